/*
 * Loads the photo URLs attached to a record and shows them as a grid of thumbnails. onCreate reads
 * the record id from the intent, then getContract posts it on a worker thread and hands the reply
 * to MessageHandler on the main looper. Message 1 fills contractlist from result.contract1 and
 * attaches a GridAdapter; message 9 shows a generic error. Tapping a thumbnail opens the image
 * viewer with the whole list.
 */
package com.elrania.audit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.customview.GridViewInScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投保单合影图
 */
@SuppressLint("HandlerLeak")
public class ContractActivity extends BaseActivity {
    /**
     * Record id from the "id" intent extra; it is the only parameter sent to the server and
     * becomes null when the extra is absent.
     */
    private String id = "";
    ImageButton im_titlebar_left;
    GridViewInScroll gridview;
    GridAdapter gridadapter;
    /**
     * Collects photo URLs from the server; the adapter reads this same list object.
     */
    ArrayList<String> contractlist = new ArrayList<String>();
    WaitingDialog waitingDialog;
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reads the intent before super.onCreate, so id is set before any later setup step.
        getIntentParams();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contractactivity);
        initPhotoError();
        waitingDialog = new WaitingDialog(ContractActivity.this);
        initView();
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        // Called last, after messageHandler exists, because the worker thread posts its result to
        // it.
        getContract();
    }

    /**
     * Posts id to the contract endpoint on a worker thread. A reply that is non-null, non-empty
     * and starts with "{" goes to the handler as message 1; anything else, or an exception, goes
     * as message 9, with the dialog dismissed first on each path. Without a network connection no
     * request is made and a toast asks the user to check it.
     */
    @SuppressWarnings("deprecation")
    private void getContract() {
        if (Ap.isNetworkConnected()) {
            waitingDialog = new WaitingDialog(ContractActivity.this);
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        String strUrlPath = getString(R.string.dataserviceurl) + getString(R.string.inter_getcontract);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", id);

                        String strResult = Ap.submitPostData(strUrlPath, params, true);
                        Log.e("getContract", "strResult========" + strResult);
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            waitingDialog.dismiss();
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = strResult;
                            messageHandler.sendMessage(msg);
                        } else {
                            waitingDialog.dismiss();
                            Message msg = Message.obtain();
                            msg.what = 9;
                            msg.obj = "";
                            messageHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("getContract", "searchOrder 异常==" + e.getLocalizedMessage());
                        Message msg = Message.obtain();
                        msg.what = 9;
                        msg.obj = "";
                        messageHandler.sendMessage(msg);
                    }
                }
            });
            t.start();
        } else {
            AppToast.show(getString(R.string.plzchecknet));
        }
    }

    private void initView() {
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridview = (GridViewInScroll) findViewById(R.id.gridview);

    }

    /**
     * Installs a StrictMode VM policy built from a newly created builder, replacing the
     * process-wide VM policy before the views are set up.
     */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    private void getIntentParams() {
        Intent in = getIntent();
        id = in.getStringExtra("id");
    }


    /**
     * Read-only thumbnail grid over a list of URLs; the item id is the position.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private ArrayList<String> list;

        public GridAdapter(Context context, ArrayList<String> _list) {
            list = _list;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row on every call rather than reusing convertView; if the inflater is null
         * it returns null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (layoutInflater != null) {
                view = layoutInflater.inflate(R.layout.addpic_view_big, null);
                ImageView add = (ImageView) view.findViewById(R.id.add);
                ImageView del = (ImageView) view.findViewById(R.id.del);

                final int pos = position;
                // The thumbnail request uses the stored URL with Ap.imageThumb appended, while the
                // viewer below gets the plain URL.
                Glide.with(getApplicationContext()).load(list.get(position) + Ap.imageThumb).into(add);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // pos is captured as final so the click passes the tapped URL along with
                        // the full list.
                        Ap.imageViewer(ContractActivity.this, list, list.get(pos));

                    }
                });
                // The delete icon from the shared layout is hidden because this screen only
                // displays photos.
                del.setVisibility(View.GONE);

            }

            return view;
        }

    }

    /**
     * Runs on the main looper so it can update the grid; msg.what 1 is the photo-list reply, 2 and
     * 3 are photo-upload replies, and 9 is a failed request.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //获取合影图
                    try {

                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            // Photo URLs are read from result.contract1; a missing key throws and
                            // ends in the generic error toast.
                            JSONObject resultObj = rootObj.getJSONObject("result");
                            JSONArray contract1 = resultObj.getJSONArray("contract1");

                            // Appends to contractlist without clearing it, then builds a new
                            // adapter over it; an empty array leaves the grid with no items.
                            for (int i = 0; i < contract1.length(); i++) {
                                contractlist.add(contract1.get(i).toString());
                            }
                            gridadapter = new GridAdapter(ContractActivity.this, contractlist);
                            gridview.setAdapter(gridadapter);
                        } else {
                            if (mess == null || "".equals(mess)) {
                                AppToast.show(getString(R.string.backdataerror));
                            } else {
                                AppToast.show(mess);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.show(getString(R.string.backdataerror));
                    }
                    break;
                // For an upload reply, success needs no action here. A rejected reply shows the
                // server message or the generic error, and an unparsable reply shows the
                // upload-failed toast.
                case 2: //照片1上传
                    try {

                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {

                        } else {
                            if (mess == null || "".equals(mess)) {
                                AppToast.show(getString(R.string.backdataerror));
                            } else {
                                AppToast.show(mess);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.show("图片上传失败");
                    }
                    break;
                case 3: //合影图2上传
                    try {

                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {

                        } else {
                            if (mess == null || "".equals(mess)) {
                                AppToast.show(getString(R.string.backdataerror));
                            } else {
                                AppToast.show(mess);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.show("图片上传失败");
                    }
                    break;


                // Sent by the worker thread for an unusable reply or an exception.
                case 9:
                    AppToast.show(getString(R.string.backdataerror));
                    break;
            }
        }

    }

}
