/*
 * Shows one application for review and lets the reviewer submit a decision or supplementary
 * material with attached photos. onCreate reads the launch extras, then one of two background
 * requests fetches the record; the JSON reply reaches the main thread through MessageHandler as
 * message 1, which appends one section of views per present key to the container ll. Photos picked
 * from the album or camera return through onActivityResult, are shrunk by compress and uploaded by
 * uploadFile, and the returned URIs are collected in selected. A confirm popup sets auditCode and
 * starts submitAudit or submitAuditnew, whose reply (message 2) closes the screen on success.
 */
package com.elrania.audit.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.customview.GridViewInScroll;
import com.elrania.audit.model.CommentFlowModel;
import com.vondear.rxui.view.dialog.RxDialogSureCancel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核信息详情界面
 */
public class AuditDetail extends BaseActivity {

    //相册选择
    public static final int RESULT_ALBUM = 2001;
    //拍照
    public static final int RESULT_CAPTURE = 2002;

    // 基础路径
    public final static String BASE_STROAGE_PATH = String.format("%1$s/elrania/", Environment.getExternalStorageDirectory().getPath());
    // 缓存路径
    public static final String CACHE_STROAGE_PATH = String.format("%1$sCaches/", BASE_STROAGE_PATH);
    // 缓存图片路径
    public final static String CACHE_IMAGE_STROAGE_PATH = String.format("%1$sImages/", CACHE_STROAGE_PATH);

    // 拍照保存文件夹
    public static final String STROAGE_CAPTURE = String.format("%1$scapture/", CACHE_IMAGE_STROAGE_PATH);

    /**
     * Root vertical container that every section builder appends to, in the order MessageHandler
     * calls them; both popups are also anchored on the view with this id.
     */
    LinearLayout ll;

    /**
     * Holds only the most recently created picture adapter. Each GridView keeps its own adapter,
     * so this field is overwritten by every createPicItem and createCarItem call and references
     * just the last grid built.
     */
    GridAdapter gridadapter;
    /**
     * Same pattern as gridadapter for video grids: reassigned by each createVideoItem call, so it
     * references only the last video grid built.
     */
    VGridAdapter videogridadapter;

    /*审核控件*/
    EditText audit_et;
    /**
     * audit_et and pic_ll are bound by creatAuditView or creatAuditViewnew, whichever runs last,
     * and stay null until message 1 builds one of those forms; the submit methods read audit_et
     * and the upload reply adds thumbnails to pic_ll.
     */
    LinearLayout pic_ll;
    /**
     * all_tv opens AuditFlow; timeline_tv shows the 30-minute countdown and is made visible only
     * when isAll is false and isTimeLine is true.
     */
    TextView all_tv, timeline_tv;
    /**
     * Record id from the launch intent, sent as id to both fetch requests, as idOrder in
     * submissions and as the id extra to AuditFlow. getStringExtra returns null when the extra is
     * absent, which replaces this empty default.
     */
    private String id = "";
    /**
     * When true, all_tv and the countdown are hidden and the decision form is never added; it is
     * also sent to the plain fetch endpoint as the text true or false.
     */
    private boolean isAll = false;
    /**
     * Only has an effect together with isAll being false: it then shows and starts the countdown
     * and lets message 1 add the pass/reject/request-material form.
     */
    private boolean isTimeLine = false;
    /**
     * Absolute path of the photo the camera app is asked to write, set by openCaptureActivity and
     * checked for existence in onActivityResult before compressing.
     */
    private String path = "";
    /**
     * Also set to 98 for a supplement-material submission. It is assigned in the confirm popup
     * right before a submit thread starts, so the request carries the code of the button that was
     * last confirmed.
     */
    private String auditCode = "";//审核状态，10-通过，20-补充材料，30-不通过
    /**
     * Server URIs of uploaded photos, not local paths: message 3 appends the first returned URI,
     * the delete icon removes entries, and both submit methods copy the list into checkImgArrs.
     * Its size also caps the album picker at 15 minus the count.
     */
    private ArrayList<String> selected = new ArrayList<>();
    /**
     * Replaced with a fresh dialog by each fetch and submit; worker threads dismiss it on failure,
     * and after a fetch reply the delayed task on timer1 dismisses it.
     */
    WaitingDialog waitingDialog;
    /**
     * Thirty-minute countdown that drives timeline_tv; it is started only in onCreate under the
     * visibility rule below and cancelled in onDestroy so ticks stop updating the label.
     */
    private CountDownTimer timer;
    /**
     * Approval history flattened from the circulation array in message 1; createCommentFlowList
     * renders it only when it has entries. Entries are only appended here, never cleared.
     */
    private List<CommentFlowModel> comflowlist = new ArrayList<>();
    ImageButton im_titlebar_left;
    /**
     * When both checkEnname and idCheckList are non-empty, onCreate chooses the role-specific
     * fetch. idCheckList is also sent with every submission, and with the plain fetch when isAll
     * is false.
     */
    private String checkEnname = "";//角色名称
    private String idCheckList = "";//审核人id
    /**
     * Only changes the text of all_tv; both labels open the same AuditFlow screen.
     */
    private boolean isFlow = false;//是否需要显示“审批流程”选项
    /**
     * Only the value "1" makes a submission send isComment "1"; any other value, including null
     * from a missing extra, sends "0".
     */
    private String status = "";
    /**
     * The supplement-material form is added only when this equals "0"; null or any other value
     * skips it.
     */
    private String isme = "";

    /**
     * Sets up the screen in a fixed order: extras first, then views and the countdown, then the
     * main-thread handler, and only then the fetch whose reply the handler processes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so isAll, isTimeLine, isFlow and the ids are known before any
        // visibility or request decision below.
        getIntentParams();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auditdetail);
        initPhotoError();
        waitingDialog = new WaitingDialog(this);
        // The back button in the title bar simply finishes the activity; any uploaded photos and
        // typed memo are not submitted.
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        all_tv = (TextView) findViewById(R.id.all_tv);
        timeline_tv = (TextView) findViewById(R.id.timeline_tv);

        //这里会保留毫秒级的时间，注意进行转换成秒、分钟、小时、天
        timer = new CountDownTimer(1800000L, 1000) {
            // Called on the main thread about once per second. The long is cast to int before
            // dividing; 1800000 fits in an int, so for example 1799000 ms gives 1799 seconds,
            // which Ap.getTime turns into the label text. Exceptions from updating the label are
            // swallowed.
            public void onTick(long millisUntilFinished) {
                try {
                    int delayTime = (int) millisUntilFinished / 1000;
                    timeline_tv.setText("时效：30分钟      倒计时：" + Ap.getTime(delayTime));
                } catch (Exception e) {

                }
            }

            // Nothing happens at zero; the label keeps the text written by the last tick.
            public void onFinish() {

            }
        };
        // With isAll true, all_tv becomes INVISIBLE (keeping its space) and timeline_tv GONE.
        // Otherwise all_tv is shown, and the countdown is shown and started only if isTimeLine is
        // set; with both flags false timeline_tv keeps its layout default.
        if (isAll) {
            all_tv.setVisibility(View.INVISIBLE);
            timeline_tv.setVisibility(View.GONE);
        } else {
            all_tv.setVisibility(View.VISIBLE);
            if (isTimeLine) {
                timeline_tv.setVisibility(View.VISIBLE);
                timer.start();
            }

        }
        if (isFlow) {
            all_tv.setText("审批流程");
        } else {
            all_tv.setText("查看全部");
        }
        // Both labels lead to AuditFlow with the record id; isFlow does not change the
        // destination.
        all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看全部or审批流程
                startActivity(new Intent(AuditDetail.this, AuditFlow.class).putExtra("id", id));
            }
        });
        ll = (LinearLayout) findViewById(R.id.ll);
        Looper looper = Looper.getMainLooper();
        // The handler is bound to the main looper so handleMessage runs on the UI thread even
        // though the fetch, upload and submit threads post to it; it must exist before the fetch
        // below starts its thread.
        messageHandler = new MessageHandler(looper);
        // The role-specific fetch needs both the role name and the check-list id, each tested for
        // empty and null. Example: checkEnname present but idCheckList null falls back to getInfo.
        if (!"".equals(checkEnname) && checkEnname != null && !"".equals(idCheckList) && idCheckList != null) {
            getInfoForRole();
        } else {
            getInfo();
        }
    }

    /**
     * StrictMode.setVmPolicy receives a policy built from a fresh builder with no detections
     * enabled, so the process-wide VM policy is replaced with one that checks nothing.
     */
    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Cancels both timers. Because timer1 is cancelled here, message 1 checks isDestroyed before
     * scheduling on it, since scheduling on a cancelled java.util.Timer throws
     * IllegalStateException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (timer1 != null) {
            timer1.cancel();
        }
    }


    /**
     * Posts a single file under the multipart key "0" with an empty map of form fields on a new
     * thread. The raw reply goes to messageHandler as message 3 when it starts with "{",
     * otherwise, or on any exception, as message 9. When Ap.isNetworkConnected() is false no
     * thread starts and a toast is shown instead.
     */
    private void uploadFile(final String pathstr) {
        if (Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The URL is the configured service base, then the upload endpoint, then
                        // the literal uris; message 3 later reads result.uris from the reply.
                        String strUrlPath = getString(R.string.dataserviceurl) + getString(R.string.inter_uploadpic) + "uris";
                        Map<String, String> map = new HashMap<String, String>();
                        Map<String, File> filemap = new HashMap<String, File>();
                        filemap.put("0", new File(pathstr));
                        String strResult = Ap.postFile(strUrlPath, map, filemap);
                        Log.e("uploadFile", "strResult========" + strResult);
                        // "".equals(null) is false, so the explicit null test is what keeps
                        // startsWith from running on a null reply. Any body not starting with a
                        // brace, such as an HTML error page, is treated as failure.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            //操作结果
                            Message message = Message.obtain();
                            message.what = 3;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("uploadFile", "getInfo 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            // Each call starts its own thread, so several photos from one album pick are uploaded
            // concurrently and their replies may arrive in any order.
            t.start();
        } else {
            AppToast.show(getString(R.string.plzchecknet));
        }
    }


    /**
     * Decodes the image downsampled to roughly screen size, re-encodes it as JPEG at quality
     * Ap.imageQuality, writes it to a new temp file under Ap.imgSavePath, then calls uploadFile
     * with the temp path on success or the original srcPath if writing failed.
     */
    public void compress(String srcPath, int which) {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float hh = dm.heightPixels;// 屏幕分辨率高
        float ww = dm.widthPixels;// 屏幕分辨率宽
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass reads only the bounds into outWidth and outHeight without allocating pixels;
        // the flag is reset so the second decodeFile returns a real bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        opts.inJustDecodeBounds = false;

        int w = opts.outWidth;   //获取原图片的宽和高。
        int h = opts.outHeight;

        // Only images larger than the screen in either dimension are downsampled. inSampleSize
        // becomes the next power of two at or above the ratio of the longer image side to the
        // matching screen side. Example on a 1080x1920 screen: 4000x3000 gives 4000/1080 ≈ 3.70,
        // log2 ≈ 1.89, ceil 2, inSampleSize 4, a 1000x750 bitmap.
        if (!(w <= ww) || !(h <= hh)) {
            // 计算缩放比例
            double logCeil = Math.ceil(Math.log(w >= h ? w / ww : h / hh) / Math.log(2.0));
            // If the ratio is at most 1, which happens when the width is the longer side but only
            // the height exceeds the screen, the ceiling of the log is 0 or less and be comes out
            // as 1 or a fraction, which the decoder treats as no reduction.
            int be = (int) Math.pow(2.0, logCeil);
            opts.inSampleSize = be;
        }

        // decodeFile returns null for a file it cannot decode; the compress call below then throws
        // out of this method, and both callers in onActivityResult catch it.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = Ap.imageQuality;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        Log.e("compress", "file.length=======" + baos.toByteArray().length);
        try {
            try {
                // The save directory is created on demand; mkdirs creates every missing parent as
                // well.
                File fdir = new File(Ap.imgSavePath);
                if (!fdir.exists()) {// 检测文件夹是否存在，不存在则创建文件夹
                    fdir.mkdirs();

                }
                // createTempFile picks a unique name starting with upload and ending in .jpg, so
                // repeated picks do not collide; srcPath is switched to it only after the bytes
                // are written and the stream closed.
                File upload = File.createTempFile("upload", ".jpg", fdir);// 压缩图写入自己的文件，不覆盖用户原图
                FileOutputStream fos =
                        new FileOutputStream(upload);
                baos.writeTo(fos);
                fos.close();
                srcPath = upload.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // The finally block runs whether or not the temp write succeeded, so an upload is
            // attempted in both cases; closing a ByteArrayOutputStream does not discard its bytes.
            try {
                baos.flush();
                baos.close();
                uploadFile(srcPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the pass, reject and request-material buttons; only auditCode differs between
     * them. Builds one JSON object on a worker thread, sends it as the single form field param,
     * routes the reply to message 2 (body starting with a brace) or 9 (anything else or an
     * exception), and dismisses the waiting dialog on each path.
     */
    private void submitAudit() {
        if (Ap.isNetworkConnected()) {
            // A new dialog replaces the field, so the fetch dialog and this one are separate
            // objects.
            waitingDialog = new WaitingDialog(this);
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl) + getString(R.string.inter_submitaudit_new);
                        JSONObject obj = new JSONObject();
                        // Example body for a pass with a memo and one photo:
                        // {"checkCode":"10","checkMemo":"...","idOrder":id,"checkImgArrs":[uri],"isComment":"0","idCheckList":...}.
                        // The checkMemo and checkImgArrs keys are left out entirely when empty
                        // rather than sent blank.
                        obj.put("checkCode", auditCode);
                        if (audit_et.length() > 0) {
                            obj.put("checkMemo", audit_et.getText().toString());
                        }
                        obj.put("idOrder", id);
                        // Photos are sent in the order they appear in selected, which is the order
                        // the upload replies arrived, not the order the photos were picked.
                        if (selected.size() > 0) {
                            JSONArray picja = new JSONArray();
                            for (int i = 0; i < selected.size(); i++) {
                                picja.put(selected.get(i));
                            }
                            obj.put("checkImgArrs", picja);
                        }
                        if ("1".equals(status)) {
                            obj.put("isComment", "1");
                        } else {
                            obj.put("isComment", "0");
                        }
                        // org.json removes a key when put is given null, so when the idCheckList
                        // extra was absent the request carries no idCheckList key at all.
                        obj.put("idCheckList", idCheckList);
                        String paramstr = obj.toString();
                        Map<String, String> params = new HashMap<String, String>();
                        // The server receives the whole JSON as the text value of one form field
                        // named param, not as a JSON request body.
                        params.put("param", paramstr);
                        Log.e("submitAudit", "params========" + params);
                        String strResult = Ap.submitPostData(strUrlPath, params, true);
                        Log.e("submitAudit", "strResult========" + strResult);
                        // The dialog is dismissed before posting, so the handler never has to
                        // close it for a submission.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            waitingDialog.dismiss();
                            //操作结果
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("submitAudit", "getInfo 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        } else {
            AppToast.show(getString(R.string.plzchecknet));
        }
    }

    /**
     * 提交补充材料
     */
    private void submitAuditnew() {
        // Builds the same payload as submitAudit but posts it to the supplement-material endpoint.
        // It is reached only from the confirm popup with which 3, where auditCode is "98"; replies
        // use the same message 2 and 9 codes, so success also finishes the screen.
        if (Ap.isNetworkConnected()) {
            waitingDialog = new WaitingDialog(this);
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl) + getString(R.string.inter_additional_new);
                        JSONObject obj = new JSONObject();
                        obj.put("checkCode", auditCode);
                        if (audit_et.length() > 0) {
                            obj.put("checkMemo", audit_et.getText().toString());
                        }
                        obj.put("idOrder", id);
                        if (selected.size() > 0) {
                            JSONArray picja = new JSONArray();
                            for (int i = 0; i < selected.size(); i++) {
                                picja.put(selected.get(i));
                            }
                            obj.put("checkImgArrs", picja);
                        }

                        if ("1".equals(status)) {
                            obj.put("isComment", "1");
                        } else {
                            obj.put("isComment", "0");
                        }

                        obj.put("idCheckList", idCheckList);

                        String paramstr = obj.toString();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("param", paramstr);
                        Log.e("submitAudit", "params========" + params);
                        String strResult = Ap.submitPostData(strUrlPath, params, true);
                        Log.e("submitAudit", "strResult========" + strResult);
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            waitingDialog.dismiss();
                            //操作结果
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("submitAudit", "getInfo 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        } else {
            AppToast.show(getString(R.string.plzchecknet));
        }
    }


    /**
     * Album results carry the chosen paths under select_result; camera results carry no usable
     * data, so the file written to path is used instead. Other request codes, and album results
     * with null data, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_ALBUM && data != null) {
            try {
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                // Each path is compressed and uploaded on its own, so N picks start N upload
                // threads. The catch surrounds the whole loop, so an exception on one path, for
                // example an undecodable file, skips the paths after it.
                for (int i = 0; i < list.size(); i++) {
                    compress(list.get(i), RESULT_ALBUM);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == RESULT_CAPTURE) {
            try {
                // The resultCode is not checked; a cancelled capture leaves no file at path, and
                // the existence test is what skips it.
                File file = new File(path);
                if (file.exists()) {
                    compress(path, RESULT_CAPTURE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("RESULT_CAPTURE", "RESULT_CAPTURE=========" + e.getLocalizedMessage());
            }

        }
    }

    /**
     * 创建要提交的图片
     *
     * @param pathstr
     * @return
     */
    private View createPicView(final String pathstr) {
        // Tile for an uploaded picture: the thumbnail URL is the stored URI plus Ap.imageThumb,
        // tapping opens Ap.imageViewer over all of selected starting at this URI, and the delete
        // icon rebuilds pic_ll.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.addpic_view, null);
        ImageView add = (ImageView) view.findViewById(R.id.add);
        ImageView del = (ImageView) view.findViewById(R.id.del);
        Glide.with(getApplicationContext()).load(pathstr + Ap.imageThumb).into(add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //图片查看器
                Ap.imageViewer(AuditDetail.this, selected, pathstr);
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Entries equal to pathstr are removed by index; pic_ll is then rendered again
                    // from scratch as one tile per remaining URI followed by the add tile, so the
                    // add tile reappears after deleting from a full set of 15.
                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.get(i).equals(pathstr)) {
                            selected.remove(i);
                        }
                    }
                    pic_ll.removeAllViews();
                    for (int j = 0; j < selected.size(); j++) {
                        pic_ll.addView(createPicView(selected.get(j)));
                    }
                    pic_ll.addView(createAddView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Uses the same layout as a picture tile with the delete icon hidden. It is kept as the last
     * child of pic_ll, which message 3 relies on when inserting at getChildCount() - 1.
     */
    private View createAddView() {
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.addpic_view, null);
        ImageView add = (ImageView) view.findViewById(R.id.add);
        ImageView del = (ImageView) view.findViewById(R.id.del);
        del.setVisibility(View.GONE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicPopwindow();
            }
        });
        return view;
    }


    /**
     * Full-screen popup with a translucent dark background offering camera, album or close;
     * setFocusable(true) lets it take touches and the back key. Every choice dismisses it.
     */
    private void showPicPopwindow() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.selectpic_popwindow, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Both popups are shown at the bottom of the ll container; the popup itself fills the
        // screen, so the position only affects the entry animation.
        window.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
        Button capture_btn = (Button) view.findViewById(R.id.capture_btn);
        capture_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCaptureActivity(RESULT_CAPTURE);
                window.dismiss();
            }
        });
        Button album_btn = (Button) view.findViewById(R.id.album_btn);
        album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album picker limit is 15 minus the photos already uploaded, floored at 0.
                // Example: 11 uploaded gives a limit of 4; 15 or more gives 0.
                int maxCount = 0;
                if (selected.size() > 15) {
                    maxCount = 0;
                } else {
                    maxCount = 15 - selected.size();
                }
                // Multi-select is on and the picker's own camera is off; the chosen paths come
                // back to onActivityResult under RESULT_ALBUM.
                ImageSelector.builder()
                        .useCamera(false) // 设置是否使用拍照
                        .setSingle(false)  //设置是否单选
                        .setMaxSelectCount(maxCount) // 图片的最大选择数量
                        .start(AuditDetail.this, RESULT_ALBUM); // 打开相册

                window.dismiss();
            }
        });
        TextView close = (TextView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        //popwindow的显示与隐藏
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });

    }

    /**
     * 打开相机拍照
     *
     * @param code
     * @return
     */
    public String openCaptureActivity(int code) {
        // Builds the capture directory from CACHE_STROAGE_PATH, which yields the same string as
        // STROAGE_CAPTURE, ensures it exists, names the file from the current time and asks the
        // camera app to write there through EXTRA_OUTPUT. The path is kept in the path field
        // because onActivityResult reads the file from there, not from the result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String dirCapture = String.format("%1$scapture/", String.format("%1$sImages/", CACHE_STROAGE_PATH));
        verifyDirectory(dirCapture);
        this.path = String.format("%1$s%2$s.jpg", dirCapture, getNameByData());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(path))));
        startActivityForResult(intent, code);
        Log.e("", "path======" + path);
        return path;
    }

    /**
     * Ensures the path exists as a directory: an existing directory returns at once, an existing
     * plain file of that name is deleted first, then mkdirs creates the whole chain.
     */
    public static void verifyDirectory(String directory) {
        File file = new File(directory);
        if (file.exists()) {
            if (file.isDirectory()) {
                return;
            }
            file.delete();
        }
        file.mkdirs();
    }


    /**
     * Formats the current time with the default locale; the pattern joins year, month, day, hour,
     * minutes, seconds and milliseconds with no separators, so names are all digits and captures
     * taken in different milliseconds get different names.
     */
    public static String getNameByData() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSS", Locale.getDefault());
        Date curDate = new Date();
        return dateFormat.format(curDate);
    }

    /**
     * 审核操作view（通过、不通过、补充材料）
     *
     * @return
     */
    private View creatAuditView() {
        // Inflates the decision form, rebinds the shared audit_et and pic_ll fields to its
        // widgets, seeds pic_ll with the add tile, and wires pass, reject and request-material to
        // showSubmitPopWindow with which 0, 1 and 2.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.applyinfo_audit, null);
        try {
            audit_et = (EditText) view.findViewById(R.id.remark_et);
            pic_ll = (LinearLayout) view.findViewById(R.id.pic_ll);
            Button pass_btn = (Button) view.findViewById(R.id.pass_btn);
            Button nopass_btn = (Button) view.findViewById(R.id.nopass_btn);
            Button audit_btn = (Button) view.findViewById(R.id.audit_btn);
            pic_ll.addView(createAddView());
            pass_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //通过
                    showSubmitPopWindow(0);
                }
            });
            nopass_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubmitPopWindow(1);
                }
            });
            audit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubmitPopWindow(2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("creatAuditView", "creatAuditView  Exception==================" + e.getLocalizedMessage());
        }
        return view;
    }

    /**
     * 补充材料view
     *
     * @return
     */
    private View creatAuditViewnew() {
        // Same binding as creatAuditView for the supplement form, whose single button uses which
        // 3. When message 1 adds both forms, this one runs second, so audit_et and pic_ll end up
        // referring to its widgets.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.applyinfo_audit_new, null);
        try {
            audit_et = (EditText) view.findViewById(R.id.remark_et);
            pic_ll = (LinearLayout) view.findViewById(R.id.pic_ll);
            Button buchong_btn = (Button) view.findViewById(R.id.buchong_btn);
            pic_ll.addView(createAddView());
            buchong_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubmitPopWindow(3);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("creatAuditView", "creatAuditView  Exception==================" + e.getLocalizedMessage());
        }
        return view;
    }

    /**
     * 提交审核弹窗
     *
     * @param which
     */
    private void showSubmitPopWindow(final int which) {
        // Confirmation popup that reuses the ids capture_btn (confirm) and album_btn (cancel) in
        // its own layout. which maps to a status code: 0 to "10", 1 to "30" and 2 to "20" through
        // submitAudit, and 3 to "98" through submitAuditnew; any other value only dismisses.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.submit_popwindow, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);
        Button capture_btn = (Button) view.findViewById(R.id.capture_btn);
        capture_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // auditCode is written on the main thread before the submit thread starts and is
                // read by that thread when it builds the JSON.
                if (which == 0) {//通过
                    auditCode = "10";
                    submitAudit();
                } else if (which == 1) {//不通过
                    auditCode = "30";
                    submitAudit();
                } else if (which == 2) {//补充材料
                    auditCode = "20";
                    submitAudit();
                } else if (which == 3) {//补充材料
                    auditCode = "98";
                    submitAuditnew();
                }
                window.dismiss();
            }
        });
        Button album_btn = (Button) view.findViewById(R.id.album_btn);
        album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        //popwindow的显示与隐藏
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * 构造审批流程转信息模块
     */
    private void createCommentFlowList() {
        // Adds a heading, then one row per history entry, passing the index so the first row can
        // hide its connecting line.
        ll.addView(createHeadItem("审批流转信息"));
        try {
            for (int i = 0; i < comflowlist.size(); i++) {
                View view = createCommentFlowItem(comflowlist.get(i), i);
                ll.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造审批流程转信息view
     *
     * @param model
     * @return
     */
    private View createCommentFlowItem(CommentFlowModel model, int position) {
        // Renders one history entry as a timeline row. isComment "0" shows a plain dot and labels
        // code 99 as 提交人 and everything else 审批人; any other isComment, including null, shows an
        // avatar text from name2 and labels code 100 as 发起申请.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.commentflow_item, null);
        try {
            View upline = (View) view.findViewById(R.id.upline);
            ImageView point = (ImageView) view.findViewById(R.id.point);
            RelativeLayout head_rl = (RelativeLayout) view.findViewById(R.id.head_rl);
            TextView avatar_tv = (TextView) view.findViewById(R.id.avatar_tv);
            ImageView status_iv = (ImageView) view.findViewById(R.id.status_iv);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            TextView tv3 = (TextView) view.findViewById(R.id.tv3);
            TextView tv4 = (TextView) view.findViewById(R.id.tv4);
            HorizontalScrollView hs = (HorizontalScrollView) view.findViewById(R.id.hs);
            LinearLayout hll = (LinearLayout) view.findViewById(R.id.hll);
            if (position == 0) {
                // Hiding the upper line on the first row makes the timeline start at the first
                // dot; INVISIBLE keeps the row aligned with later rows.
                upline.setVisibility(View.INVISIBLE);
            } else {
                upline.setVisibility(View.VISIBLE);
            }
            if ("0".equals(model.getIsComment())) {
                point.setVisibility(View.VISIBLE);
                head_rl.setVisibility(View.GONE);
                if ("99".equals(model.getCheckCode())) {
                    tv1.setText("提交人");
                } else {
                    tv1.setText("审批人");
                }
            } else {
                point.setVisibility(View.GONE);
                head_rl.setVisibility(View.VISIBLE);
                avatar_tv.setText(model.getName2());
                if ("100".equals(model.getCheckCode())) {
                    tv1.setText("发起申请");
                } else {
                    tv1.setText("审批人");
                }

            }

            // The status suffix comes from checkCode: 10 passed, 20 need material, 30 rejected;
            // 100, 99 and unknown codes add nothing. Example: checkName A with code 30 shows
            // A(不通过).
            tv2.setText(model.getCreateDate());
            String status = "";
            if ("100".equals(model.getCheckCode())) {
                status = "";
            } else if ("10".equals(model.getCheckCode())) {
                status = "(已通过)";
            } else if ("20".equals(model.getCheckCode())) {
                status = "(补充材料)";
            } else if ("30".equals(model.getCheckCode())) {
                status = "(不通过)";
            } else if ("99".equals(model.getCheckCode())) {
                status = "";
            }

            tv3.setText(model.getCheckName() + status);

            // The right-hand icon is chosen by shishizhuangtai, not checkCode: 100 and 10 share
            // the pass icon, 20 the question icon, 30 the reject icon; 99 and other values leave
            // the layout's default image.
            if ("100".equals(model.getShishizhuangtai())) {//实时状态，用来决定右边显示图片
                status_iv.setImageResource(R.drawable.comflow_pass);
            } else if ("10".equals(model.getShishizhuangtai())) {
                status_iv.setImageResource(R.drawable.comflow_pass);
            } else if ("20".equals(model.getShishizhuangtai())) {
                status_iv.setImageResource(R.drawable.comflow_question);
            } else if ("30".equals(model.getShishizhuangtai())) {
                status_iv.setImageResource(R.drawable.comflow_nopass);
            } else if ("99".equals(model.getShishizhuangtai())) {
            }

            // With no memo tv4 becomes INVISIBLE rather than GONE, so the memo line still takes
            // its space in the row.
            if (!"".equals(model.getCheckMemo()) && model.getCheckMemo() != null) {
                tv4.setVisibility(View.VISIBLE);
                tv4.setText(model.getCheckMemo());
            } else {
                tv4.setVisibility(View.INVISIBLE);
            }
            // Each attachment becomes one thumbnail in the horizontal strip. If getCheckImgArrs
            // returns null, the exception is caught below and the row is returned as far as it was
            // filled.
            if (model.getCheckImgArrs().size() > 0) {
                hs.setVisibility(View.VISIBLE);
                for (int i = 0; i < model.getCheckImgArrs().size(); i++) {
                    hll.addView(addCommentPic(model.getCheckImgArrs(), i));
                }
            } else {
                hs.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * 添加到审批流程图片
     *
     * @param list
     * @param position
     * @return
     */
    private View addCommentPic(final ArrayList<String> list, final int position) {
        // Thumbnail for a history attachment with a 15 px right margin; tapping opens
        // Ap.imageViewer over the entry's whole list starting at this item.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.applyinfo_picgrid_item, null);
        try {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 15, 0);
            view.setLayoutParams(lp);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            Glide.with(getApplicationContext()).load(list.get(position) + Ap.imageThumb).into(iv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //图片查看器
                    Ap.imageViewer(AuditDetail.this, list, list.get(position));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 添加家访信息
     *
     * @param obj
     */
    private void addHomeVisit(final JSONObject obj) {
        // Appends the visit section: applicant home, workplace, then guarantor home and workplace,
        // each as pictures, memo and video when the key is present. The heading is added even if
        // no key matches; a JSONException, such as a key holding a non-array, stops the remaining
        // items but keeps those already added.
        try {
            ll.addView(createHeadItem("家访信息"));
            if (obj.has("homeVisitImgsArrs")) {
                ll.addView(createPicItem("家访图片（定位、街区、楼区、楼牌）", obj.getJSONArray("homeVisitImgsArrs")));
            }
            if (obj.has("homeMemo")) {
                ll.addView(createRemarkItem("家访备注", obj.getString("homeMemo")));
            }
            if (obj.has("homeVisit2ImgsArrs")) {
                ll.addView(createPicItem("家访图片（单元、进户门、室内状况）", obj.getJSONArray("homeVisit2ImgsArrs")));
            }
            if (obj.has("homeMemo2")) {
                ll.addView(createRemarkItem("家访备注2", obj.getString("homeMemo2")));
            }
            if (obj.has("homeVisitVideoArrs")) {
                ll.addView(createVideoItem("家访视频", obj.getJSONArray("homeVisitVideoArrs")));
            }
            if (obj.has("homeVideoMemo")) {
                ll.addView(createRemarkItem("视频备注", obj.getString("homeVideoMemo")));
            }
            if (obj.has("businessVisitImgsArrs")) {
                ll.addView(createPicItem("家访工作地图片", obj.getJSONArray("businessVisitImgsArrs")));
            }
            if (obj.has("businessMemo")) {
                ll.addView(createRemarkItem("家访工作地备注", obj.getString("businessMemo")));
            }
            if (obj.has("businessVideoArrs")) {
                ll.addView(createVideoItem("家访工作地视频", obj.getJSONArray("businessVideoArrs")));
            }
            if (obj.has("businessVideoMemo")) {
                ll.addView(createRemarkItem("工作地视频备注", obj.getString("businessVideoMemo")));
            }
            if (obj.has("guaHomeVisitImgsArrs")) {
                ll.addView(createPicItem("保证人家访图片（定位、街区、楼区、楼牌）", obj.getJSONArray("guaHomeVisitImgsArrs")));
            }
            if (obj.has("guaHomeMemo")) {
                ll.addView(createRemarkItem("家访备注", obj.getString("guaHomeMemo")));
            }
            if (obj.has("guaHomeVisit2ImgsArrs")) {
                ll.addView(createPicItem("保证人家访图片（单元、进户门、室内状况）", obj.getJSONArray("guaHomeVisit2ImgsArrs")));
            }
            if (obj.has("guaHomeMemo2")) {
                ll.addView(createRemarkItem("家访备注2", obj.getString("guaHomeMemo2")));
            }
            if (obj.has("guaHomeVisitVideoArrs")) {
                ll.addView(createVideoItem("保证人家访视频", obj.getJSONArray("guaHomeVisitVideoArrs")));
            }
            if (obj.has("guaHomeVideoMemo")) {
                ll.addView(createRemarkItem("视频备注", obj.getString("guaHomeVideoMemo")));
            }
            if (obj.has("guaBusinessVisitImgsArrs")) {
                ll.addView(createPicItem("保证人家访工作地图片", obj.getJSONArray("guaBusinessVisitImgsArrs")));
            }
            if (obj.has("guaBusinessMemo")) {
                ll.addView(createRemarkItem("家访工作地备注", obj.getString("guaBusinessMemo")));
            }
            if (obj.has("guaBusinessVideoArrs")) {
                ll.addView(createVideoItem("保证人家访工作地视频", obj.getJSONArray("guaBusinessVideoArrs")));
            }
            if (obj.has("guaBusinessVideoMemo")) {
                ll.addView(createRemarkItem("工作地视频备注", obj.getString("guaBusinessVideoMemo")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "addHomeVisit Exception==========" + e.getLocalizedMessage());
        }

    }

    /**
     * 添加汽车购买信息
     *
     * @param obj
     */
    private void addBuyInfo(final JSONObject obj) {
        // Loan amount, invoice price and assessed value go through Ap.formatMoney; the term,
        // mortgage rate and purpose are shown as received.
        try {
            ll.addView(createHeadItem("车辆购买信息"));
            if (obj.has("loansMoney")) {
                ll.addView(createTextItem("申请贷款金额（元）", Ap.formatMoney(obj.getString("loansMoney"))));
            }
            if (obj.has("month")) {
                ll.addView(createTextItem("申请期限（月份数）", obj.getString("month")));
            }
            if (obj.has("billMoney")) {
                ll.addView(createTextItem("车辆发票价格（元）", Ap.formatMoney(obj.getString("billMoney"))));
            }
            if (obj.has("assessMoney")) {
                ll.addView(createTextItem("车辆评估价值（元）", Ap.formatMoney(obj.getString("assessMoney"))));
            }
            if (obj.has("mortgageRate")) {
                ll.addView(createTextItem("抵押率（%）", obj.getString("mortgageRate")));
            }
            if (obj.has("loanUse")) {
                ll.addView(createTextItem("贷款用途", obj.getString("loanUse")));
            }
            if (obj.has("loanUseMemo")) {
                ll.addView(createRemarkItem("用途备注", obj.getString("loanUseMemo")));
            }
            if (obj.has("loanUseImgsArrs")) {
                ll.addView(createPicItem("用途图片", obj.getJSONArray("loanUseImgsArrs")));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "addBuyInfo Exception==========" + e.getLocalizedMessage());
        }
    }

    /**
     * 添加车辆列表信息
     *
     * @param jsonArray
     */
    private void addCarList(final JSONArray jsonArray) {
        // Each element becomes its own card numbered from 1, and the total is passed so a single
        // car gets an unnumbered title. Example: three cars give 车辆信息1, 车辆信息2 and 车辆信息3. A
        // non-object element throws and ends the loop, keeping earlier cards.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                View view = createCarItem(jsonArray.getJSONObject(i), i + 1, jsonArray.length());
                ll.addView(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "addCarList Exception==========" + e.getLocalizedMessage());
        }
    }

    /**
     * 构造车辆信息view
     *
     * @param obj
     * @param no
     * @param size
     * @return
     */
    private View createCarItem(final JSONObject obj, int no, final int size) {
        // Each text field follows one rule: its row is visible only when the key exists, and its
        // value is set from getString. The three picture grids work the same way on their array
        // keys, each with a new GridAdapter.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.applyinfo_carlist_item, null);
        try {
            TextView title_tv, color_tv, type_tv, vin_tv, engine_tv, carnumber_tv,
                    miles_tv, prodate_tv, regdate_tv, regnumber_tv, regremark_tv;
            GridViewInScroll regbook_gridview, carpic_gridview, checkpic_gridview;
            title_tv = (TextView) view.findViewById(R.id.title_tv);
            color_tv = (TextView) view.findViewById(R.id.color_tv);//车身颜色
            type_tv = (TextView) view.findViewById(R.id.type_tv);//车辆型号
            vin_tv = (TextView) view.findViewById(R.id.vin_tv);//车架号
            engine_tv = (TextView) view.findViewById(R.id.engine_tv);//发动机号
            carnumber_tv = (TextView) view.findViewById(R.id.carnumber_tv);//牌照号
            miles_tv = (TextView) view.findViewById(R.id.miles_tv);//里程数，单位KM
            prodate_tv = (TextView) view.findViewById(R.id.prodate_tv);//出厂日期
            regdate_tv = (TextView) view.findViewById(R.id.regdate_tv);//注册日期
            regnumber_tv = (TextView) view.findViewById(R.id.regnumber_tv);//注册证号
            regbook_gridview = (GridViewInScroll) view.findViewById(R.id.regbook_gridview);//机动车登记证
            carpic_gridview = (GridViewInScroll) view.findViewById(R.id.carpic_gridview);//车辆图片
            checkpic_gridview = (GridViewInScroll) view.findViewById(R.id.checkpic_gridview);//查档图片
            LinearLayout regmemo_ll = (LinearLayout) view.findViewById(R.id.regmemo_ll);
            regremark_tv = (TextView) view.findViewById(R.id.regremark_tv);

            RelativeLayout color_rl = (RelativeLayout) view.findViewById(R.id.color_rl);//车身颜色
            RelativeLayout type_rl = (RelativeLayout) view.findViewById(R.id.type_rl);//车辆型号
            RelativeLayout vin_rl = (RelativeLayout) view.findViewById(R.id.vin_rl);//车架号
            RelativeLayout engine_rl = (RelativeLayout) view.findViewById(R.id.engine_rl);//发动机号
            RelativeLayout carno_rl = (RelativeLayout) view.findViewById(R.id.carno_rl);//牌照号
            RelativeLayout miles_rl = (RelativeLayout) view.findViewById(R.id.miles_rl);//里程数，单位KM
            RelativeLayout prodate_rl = (RelativeLayout) view.findViewById(R.id.prodate_rl);//出厂日期
            RelativeLayout regdate_rl = (RelativeLayout) view.findViewById(R.id.regdate_rl);//注册日期
            RelativeLayout regno_rl = (RelativeLayout) view.findViewById(R.id.regno_rl);//注册证号
            LinearLayout regpic_ll = (LinearLayout) view.findViewById(R.id.regpic_ll);
            LinearLayout carpic_ll = (LinearLayout) view.findViewById(R.id.carpic_ll);
            LinearLayout checkpic_ll = (LinearLayout) view.findViewById(R.id.checkpic_ll);

            // The remark block needs the key present and a non-empty value; either condition
            // failing hides it.
            if (obj.has("remarks")) {
                if (!"".equals(obj.getString("remarks"))) {
                    regmemo_ll.setVisibility(View.VISIBLE);
                    regremark_tv.setText(obj.getString("remarks"));
                } else {
                    regmemo_ll.setVisibility(View.GONE);
                }
            } else {
                regmemo_ll.setVisibility(View.GONE);
            }
            // size is the length of the whole car array, so the number is shown only when there is
            // more than one car.
            if (size == 1) {
                title_tv.setText("车辆信息");
            } else {
                title_tv.setText("车辆信息" + no);
            }
            if (obj.has("color")) {//车身颜色
                color_rl.setVisibility(View.VISIBLE);
                color_tv.setText(obj.getString("color"));
            } else {
                color_rl.setVisibility(View.GONE);
            }

            if (obj.has("carType")) {//车辆型号
                type_rl.setVisibility(View.VISIBLE);
                type_tv.setText(obj.getString("carType"));
            } else {
                type_rl.setVisibility(View.GONE);
            }

            if (obj.has("frameNumber")) {//车架号
                vin_rl.setVisibility(View.VISIBLE);
                vin_tv.setText(obj.getString("frameNumber"));
            } else {
                vin_rl.setVisibility(View.GONE);
            }

            if (obj.has("engineNumber")) {//引擎号
                engine_rl.setVisibility(View.VISIBLE);
                engine_tv.setText(obj.getString("engineNumber"));
            } else {
                engine_rl.setVisibility(View.GONE);
            }

            if (obj.has("carNumber")) {//车牌号
                carno_rl.setVisibility(View.VISIBLE);
                carnumber_tv.setText(obj.getString("carNumber"));
            } else {
                carno_rl.setVisibility(View.GONE);
            }

            if (obj.has("travelNumber")) {//里程数
                miles_rl.setVisibility(View.VISIBLE);
                miles_tv.setText(obj.getString("travelNumber"));
            } else {
                miles_rl.setVisibility(View.GONE);
            }

            if (obj.has("productionTime")) {//出厂日期
                prodate_rl.setVisibility(View.VISIBLE);
                prodate_tv.setText(obj.getString("productionTime"));
            } else {
                prodate_rl.setVisibility(View.GONE);
            }

            if (obj.has("firstRegistrationTime")) {//首次登记日期
                regdate_rl.setVisibility(View.VISIBLE);
                regdate_tv.setText(obj.getString("firstRegistrationTime"));
            } else {
                regdate_rl.setVisibility(View.GONE);
            }

            if (obj.has("registrationNumber")) {//登记证号
                regno_rl.setVisibility(View.VISIBLE);
                regnumber_tv.setText(obj.getString("registrationNumber"));
            } else {
                regno_rl.setVisibility(View.GONE);
            }

            //机动车登记证
            if (obj.has("registrationImgsArrs")) {
                // The JSON array is copied into a list that the new adapter keeps for both
                // thumbnails and the image viewer.
                regpic_ll.setVisibility(View.VISIBLE);
                ArrayList<String> regbooklist = new ArrayList<>();
                JSONArray regbookja = obj.getJSONArray("registrationImgsArrs");
                for (int i = 0; i < regbookja.length(); i++) {
                    regbooklist.add(regbookja.getString(i));
                }
                gridadapter = new GridAdapter(AuditDetail.this, regbooklist);
                regbook_gridview.setAdapter(gridadapter);
            } else {
                regpic_ll.setVisibility(View.GONE);
            }

            //车辆图片
            if (obj.has("carImgsArrs")) {
                carpic_ll.setVisibility(View.VISIBLE);
                ArrayList<String> carpiclist = new ArrayList<>();
                JSONArray carpicja = obj.getJSONArray("carImgsArrs");
                for (int i = 0; i < carpicja.length(); i++) {
                    carpiclist.add(carpicja.getString(i));
                }
                gridadapter = new GridAdapter(AuditDetail.this, carpiclist);
                carpic_gridview.setAdapter(gridadapter);
            } else {
                carpic_ll.setVisibility(View.GONE);
            }

            //查挡图片
            if (obj.has("checkImgsArrs")) {
                checkpic_ll.setVisibility(View.VISIBLE);
                ArrayList<String> checkpiclist = new ArrayList<>();
                JSONArray checkpicja = obj.getJSONArray("checkImgsArrs");
                for (int i = 0; i < checkpicja.length(); i++) {
                    checkpiclist.add(checkpicja.getString(i));
                }
                gridadapter = new GridAdapter(AuditDetail.this, checkpiclist);
                checkpic_gridview.setAdapter(gridadapter);
            } else {
                checkpic_ll.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "createCarItem Exception==========" + e.getLocalizedMessage());
        }

        return view;
    }

    /**
     * 添加保证人配偶信息
     *
     * @param obj
     */
    private void addGuarCouple(final JSONObject obj) {
        // Same pattern as the other party sections: heading first, then one text, picture or
        // remark item per present key, in a fixed order independent of the reply's key order.
        try {
            ll.addView(createHeadItem("保证人配偶信息"));
            if (obj.has("name")) {
                ll.addView(createTextItem("保证人配偶姓名", obj.getString("name")));
            }
            if (obj.has("idNo")) {
                ll.addView(createTextItem("保证人配偶身份证号", obj.getString("idNo")));
            }
            if (obj.has("mobile")) {
                ll.addView(createTextItem("保证人配偶电话", obj.getString("mobile")));
            }
            if (obj.has("idCardImgsArrs")) {
                ll.addView(createPicItem("保证人配偶身份证图片", obj.getJSONArray("idCardImgsArrs")));
            }
            if (obj.has("householdRegistrationImgsArrs")) {
                ll.addView(createPicItem("保证人配偶户口本图片", obj.getJSONArray("householdRegistrationImgsArrs")));
            }
            if (obj.has("marriageCertificateImgsArrs")) {
                ll.addView(createPicItem("保证人配偶婚姻证明图片", obj.getJSONArray("marriageCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateImgsArrs")) {
                ll.addView(createPicItem("保证人配偶房产证图片", obj.getJSONArray("houseCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateMemo")) {
                ll.addView(createRemarkItem("保证人配偶房产备注", obj.getString("houseCertificateMemo")));
            }
            if (obj.has("workProofImgsArrs")) {
                ll.addView(createPicItem("营业执照、合伙协议、工作证明图片", obj.getJSONArray("workProofImgsArrs")));
            }
            if (obj.has("remarks")) {
                ll.addView(createRemarkItem("保证人配偶工作证明备注", obj.getString("remarks")));
            }
            if (obj.has("incomeBillImgsArrs")) {
                ll.addView(createPicItem("保证人配偶主体流水图片", obj.getJSONArray("incomeBillImgsArrs")));
            }
            if (obj.has("incomeBillMemo")) {
                ll.addView(createRemarkItem("保证人配偶主体流水备注", obj.getString("incomeBillMemo")));
            }
            if (obj.has("creditImgsArrs")) {
                ll.addView(createPicItem("保证人配偶征信图片", obj.getJSONArray("creditImgsArrs")));
            }
            if (obj.has("memo")) {
                ll.addView(createRemarkItem("保证人配偶备注", obj.getString("memo")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "addGuarCouple Exception==========" + e.getLocalizedMessage());
        }
    }

    /**
     * 添加保证人信息
     *
     * @param obj
     */
    private void addGuar(final JSONObject obj) {
        try {
            ll.addView(createHeadItem("保证人信息"));
            if (obj.has("name")) {
                ll.addView(createTextItem("保证人姓名", obj.getString("name")));
            }
            if (obj.has("idNo")) {
                ll.addView(createTextItem("保证人身份证号", obj.getString("idNo")));
            }
            if (obj.has("mobile")) {
                ll.addView(createTextItem("保证人电话", obj.getString("mobile")));
            }
            if (obj.has("address")) {
                // Address is address and addressInfo joined with no separator, for example X区 plus
                // Y路1号 shows as X区Y路1号; addressInfo alone, without address, is not shown.
                String addstr = obj.getString("address");
                if (obj.has("addressInfo")) {
                    addstr = addstr + obj.getString("addressInfo");
                }
                ll.addView(createTextItem("保证人地址", addstr));
            }
            if (obj.has("marriage")) {
                ll.addView(createTextItem("保证人婚姻状况", obj.getString("marriage")));
            }
            if (obj.has("idCardImgsArrs")) {
                ll.addView(createPicItem("保证人身份证图片", obj.getJSONArray("idCardImgsArrs")));
            }
            if (obj.has("householdRegistrationImgsArrs")) {
                ll.addView(createPicItem("保证人户口本图片", obj.getJSONArray("householdRegistrationImgsArrs")));
            }
            if (obj.has("marriageCertificateImgsArrs")) {
                ll.addView(createPicItem("保证人婚姻证明图片", obj.getJSONArray("marriageCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateImgsArrs")) {
                ll.addView(createPicItem("保证人房产证图片", obj.getJSONArray("houseCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateMemo")) {
                ll.addView(createRemarkItem("保证人房产备注", obj.getString("houseCertificateMemo")));
            }
            if (obj.has("workProofImgsArrs")) {
                ll.addView(createPicItem("营业执照、合伙协议、工作证明图片", obj.getJSONArray("workProofImgsArrs")));
            }
            if (obj.has("remarks")) {
                ll.addView(createRemarkItem("保证人工作证明备注", obj.getString("remarks")));
            }
            if (obj.has("incomeBillImgsArrs")) {
                ll.addView(createPicItem("保证人主体流水图片", obj.getJSONArray("incomeBillImgsArrs")));
            }
            if (obj.has("incomeBillMemo")) {
                ll.addView(createRemarkItem("保证人主体流水备注", obj.getString("incomeBillMemo")));
            }
            if (obj.has("creditImgsArrs")) {
                ll.addView(createPicItem("保证人征信图片", obj.getJSONArray("creditImgsArrs")));
            }
            if (obj.has("beizhu")) {
                ll.addView(createRemarkItem("保证人备注", obj.getString("beizhu")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "addGuar Exception==========" + e.getLocalizedMessage());
        }
    }

    /**
     * 添加抵押人配偶信息
     *
     * @param obj
     */
    private void addMortCouple(final JSONObject obj) {
        try {
            ll.addView(createHeadItem("抵押人配偶信息"));
            if (obj.has("name")) {
                ll.addView(createTextItem("抵押人配偶姓名", obj.getString("name")));
            }
            if (obj.has("idNo")) {
                ll.addView(createTextItem("抵押人配偶身份证号", obj.getString("idNo")));
            }
            if (obj.has("mobile")) {
                ll.addView(createTextItem("抵押人配偶电话", obj.getString("mobile")));
            }
            if (obj.has("idCardImgsArrs")) {
                ll.addView(createPicItem("抵押人配偶身份证图片", obj.getJSONArray("idCardImgsArrs")));
            }
            if (obj.has("householdRegistrationImgsArrs")) {
                ll.addView(createPicItem("抵押人配偶户口本图片", obj.getJSONArray("householdRegistrationImgsArrs")));
            }
            if (obj.has("marriageCertificateImgsArrs")) {
                ll.addView(createPicItem("抵押人配偶婚姻证明图片", obj.getJSONArray("marriageCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateImgsArrs")) {
                ll.addView(createPicItem("抵押人配偶房产证图片", obj.getJSONArray("houseCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateMemo")) {
                ll.addView(createRemarkItem("抵押人配偶房产备注", obj.getString("houseCertificateMemo")));
            }
            if (obj.has("workProofImgsArrs")) {
                ll.addView(createPicItem("营业执照、合伙协议、工作证明图片", obj.getJSONArray("workProofImgsArrs")));
            }
            if (obj.has("remarks")) {
                ll.addView(createRemarkItem("抵押人配偶工作证明备注", obj.getString("remarks")));
            }
            if (obj.has("incomeBillImgsArrs")) {
                ll.addView(createPicItem("抵押人配偶主体流水图片", obj.getJSONArray("incomeBillImgsArrs")));
            }
            if (obj.has("incomeBillMemo")) {
                ll.addView(createRemarkItem("抵押人配偶主体流水备注", obj.getString("incomeBillMemo")));
            }
            if (obj.has("creditImgsArrs")) {
                ll.addView(createPicItem("抵押人配偶征信图片", obj.getJSONArray("creditImgsArrs")));
            }
            if (obj.has("memo")) {
                ll.addView(createRemarkItem("抵押人配偶备注", obj.getString("memo")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "addMortCouple Exception==========" + e.getLocalizedMessage());
        }
    }

    /**
     * 添加抵押人信息
     *
     * @param obj
     */
    private void addMort(final JSONObject obj) {
        try {
            ll.addView(createHeadItem("抵押人信息"));
            // The mortgagor section starts with the relation to the borrower, before the name.
            if (obj.has("relation")) {
                ll.addView(createTextItem("抵押人与借款人关系", obj.getString("relation")));
            }
            if (obj.has("name")) {
                ll.addView(createTextItem("抵押人姓名", obj.getString("name")));
            }
            if (obj.has("idNo")) {
                ll.addView(createTextItem("抵押人身份证号", obj.getString("idNo")));
            }
            if (obj.has("mobile")) {
                ll.addView(createTextItem("抵押人电话", obj.getString("mobile")));
            }
            if (obj.has("marriageStatus")) {
                ll.addView(createTextItem("抵押人婚姻状况", obj.getString("marriageStatus")));
            }
            if (obj.has("address")) {
                String addstr = obj.getString("address");
                if (obj.has("addressInfo")) {
                    addstr = addstr + obj.getString("addressInfo");
                }
                ll.addView(createTextItem("抵押人地址", addstr));
            }
            if (obj.has("idCardImgsArrs")) {
                ll.addView(createPicItem("抵押人身份证图片", obj.getJSONArray("idCardImgsArrs")));
            }
            if (obj.has("householdRegistrationImgsArrs")) {
                ll.addView(createPicItem("抵押人户口本图片", obj.getJSONArray("householdRegistrationImgsArrs")));
            }
            if (obj.has("marriageCertificateImgsArrs")) {
                ll.addView(createPicItem("抵押人婚姻证明图片", obj.getJSONArray("marriageCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateImgsArrs")) {
                ll.addView(createPicItem("抵押人房产证图片", obj.getJSONArray("houseCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateMemo")) {
                ll.addView(createRemarkItem("抵押人房产备注", obj.getString("houseCertificateMemo")));
            }
            if (obj.has("workProofImgsArrs")) {
                ll.addView(createPicItem("营业执照、合伙协议、工作证明图片", obj.getJSONArray("workProofImgsArrs")));
            }
            if (obj.has("remarks")) {
                ll.addView(createRemarkItem("抵押人工作证明备注", obj.getString("remarks")));
            }
            if (obj.has("incomeBillImgsArrs")) {
                ll.addView(createPicItem("抵押人主体流水图片", obj.getJSONArray("incomeBillImgsArrs")));
            }
            if (obj.has("incomeBillMemo")) {
                ll.addView(createRemarkItem("抵押人主体流水备注", obj.getString("incomeBillMemo")));
            }
            if (obj.has("creditImgsArrs")) {
                ll.addView(createPicItem("抵押人征信图片", obj.getJSONArray("creditImgsArrs")));
            }
            if (obj.has("beizhu")) {
                ll.addView(createRemarkItem("抵押人备注", obj.getString("beizhu")));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "addMort Exception==========" + e.getLocalizedMessage());
        }
    }

    /**
     * 添加借款人配偶信息
     *
     * @param obj
     */
    private void addBorrowerCouple(final JSONObject obj) {
        // Unlike the other spouse sections, this one shows no memo item.
        try {
            ll.addView(createHeadItem("借款人配偶信息"));
            if (obj.has("name")) {
                ll.addView(createTextItem("借款人配偶姓名", obj.getString("name")));
            }
            if (obj.has("idNo")) {
                ll.addView(createTextItem("借款人配偶身份证号", obj.getString("idNo")));
            }
            if (obj.has("mobile")) {
                ll.addView(createTextItem("借款人配偶电话", obj.getString("mobile")));
            }
            if (obj.has("idCardImgsArrs")) {
                ll.addView(createPicItem("借款人配偶身份证图片", obj.getJSONArray("idCardImgsArrs")));
            }
            if (obj.has("householdRegistrationImgsArrs")) {
                ll.addView(createPicItem("借款人配偶户口本图片", obj.getJSONArray("householdRegistrationImgsArrs")));
            }
            if (obj.has("marriageCertificateImgsArrs")) {
                ll.addView(createPicItem("借款人配偶婚姻证明图片", obj.getJSONArray("marriageCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateImgsArrs")) {
                ll.addView(createPicItem("借款人配偶房产证图片", obj.getJSONArray("houseCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateMemo")) {
                ll.addView(createRemarkItem("借款人配偶房产备注", obj.getString("houseCertificateMemo")));
            }
            if (obj.has("workProofImgsArrs")) {
                ll.addView(createPicItem("营业执照、合伙协议、工作证明图片", obj.getJSONArray("workProofImgsArrs")));
            }
            if (obj.has("remarks")) {
                ll.addView(createRemarkItem("借款人配偶工作证明备注", obj.getString("remarks")));
            }
            if (obj.has("incomeBillImgsArrs")) {
                ll.addView(createPicItem("借款人配偶主体流水图片", obj.getJSONArray("incomeBillImgsArrs")));
            }
            if (obj.has("incomeBillMemo")) {
                ll.addView(createRemarkItem("借款人配偶主体流水备注", obj.getString("incomeBillMemo")));
            }
            if (obj.has("creditImgsArrs")) {
                ll.addView(createPicItem("借款人配偶征信图片", obj.getJSONArray("creditImgsArrs")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "addBorrowerCouple Exception==========" + e.getLocalizedMessage());
        }
    }

    /**
     * 添加借款人信息
     *
     * @param obj
     */
    private void addBorrower(final JSONObject obj) {
        try {
            ll.addView(createHeadItem("借款人信息"));
            if (obj.has("name")) {
                ll.addView(createTextItem("借款人姓名", obj.getString("name")));
            }
            if (obj.has("idNo")) {
                ll.addView(createTextItem("借款人身份证号", obj.getString("idNo")));
            }
            // The label 借款人电话 is what createTextItem tests to enable the dial dialog, so only this
            // phone row can be tapped to call.
            if (obj.has("mobile")) {
                ll.addView(createTextItem("借款人电话", obj.getString("mobile")));
            }
            if (obj.has("address")) {
                String addstr = obj.getString("address");
                if (obj.has("addressInfo")) {
                    addstr = addstr + obj.getString("addressInfo");
                }
                ll.addView(createTextItem("借款人地址", addstr));
            }
            //紧急联系人
            if (obj.has("relation1Name")) {
                // The relation1 fields describe one extra contact; each is shown independently of
                // the others.
                ll.addView(createTextItem("其他联系人姓名", obj.getString("relation1Name")));
            }
            if (obj.has("relation1")) {
                ll.addView(createTextItem("与申请人关系", obj.getString("relation1")));
            }
            if (obj.has("relation1Mobile")) {
                ll.addView(createTextItem("其他联系人电话", obj.getString("relation1Mobile")));
            }
            if (obj.has("marriage")) {
                ll.addView(createTextItem("借款人婚姻状况", obj.getString("marriage")));
            }
            if (obj.has("idCardImgsArrs")) {
                ll.addView(createPicItem("借款人身份证图片", obj.getJSONArray("idCardImgsArrs")));
            }
            if (obj.has("householdRegistrationImgsArrs")) {
                ll.addView(createPicItem("借款人户口本图片", obj.getJSONArray("householdRegistrationImgsArrs")));
            }
            if (obj.has("marriageCertificateImgsArrs")) {
                ll.addView(createPicItem("借款人婚姻证明图片", obj.getJSONArray("marriageCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateImgsArrs")) {
                ll.addView(createPicItem("借款人房产证图片", obj.getJSONArray("houseCertificateImgsArrs")));
            }
            if (obj.has("houseCertificateMemo")) {
                ll.addView(createRemarkItem("借款人房产备注", obj.getString("houseCertificateMemo")));
            }
            if (obj.has("workProofImgsArrs")) {
                ll.addView(createPicItem("营业执照、合伙协议、工作证明图片", obj.getJSONArray("workProofImgsArrs")));
            }
            if (obj.has("remarks")) {
                ll.addView(createRemarkItem("借款人工作证明备注", obj.getString("remarks")));
            }
            if (obj.has("incomeBillImgsArrs")) {
                ll.addView(createPicItem("借款人主体流水图片", obj.getJSONArray("incomeBillImgsArrs")));
            }
            if (obj.has("incomeBillMemo")) {
                ll.addView(createRemarkItem("借款人主体流水备注", obj.getString("incomeBillMemo")));
            }
            if (obj.has("creditImgsArrs")) {
                ll.addView(createPicItem("借款人征信图片", obj.getJSONArray("creditImgsArrs")));
            }
            if (obj.has("memo")) {
                ll.addView(createRemarkItem("借款人备注", obj.getString("memo")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApplyInfo", "addBorrower Exception==========" + e.getLocalizedMessage());
        }
    }

    /**
     * Single dispatcher for every worker-thread reply: what 1 is the detail fetch, 2 a submission,
     * 3 an upload, and 9 any request whose reply was absent, did not start with a brace, or threw.
     * Message 9 only shows a generic error toast.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://获取审核信息
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        // Every reply is parsed as ret, message and result; ret is compared as
                        // text with Ap.SuccessCode, and a reply without ret or message throws
                        // JSONException into the catch below.
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            //返回成功
                            JSONObject resultObj = rootObj.getJSONObject("result");
                            // Sections are appended in this fixed order regardless of the key
                            // order in the reply; an absent key skips its section.
                            if (resultObj.has("personal")) {//借款人
                                addBorrower(resultObj.getJSONObject("personal"));
                            }
                            if (resultObj.has("personalPartner")) {//借款人配偶
                                addBorrowerCouple(resultObj.getJSONObject("personalPartner"));
                            }
                            if (resultObj.has("mortgagor")) {//抵押人
                                addMort(resultObj.getJSONObject("mortgagor"));
                            }
                            if (resultObj.has("mortgagorPartner")) {//抵押人配偶
                                addMortCouple(resultObj.getJSONObject("mortgagorPartner"));
                            }
                            if (resultObj.has("guarantor")) {//保证人
                                addGuar(resultObj.getJSONObject("guarantor"));
                            }
                            if (resultObj.has("guarantorPartner")) {//保证人配偶
                                addGuarCouple(resultObj.getJSONObject("guarantorPartner"));
                            }
                            if (resultObj.has("carList")) {//车辆列表
                                addCarList(resultObj.getJSONArray("carList"));
                            }
                            if (resultObj.has("loansInfo")) {//车辆购买信息
                                addBuyInfo(resultObj.getJSONObject("loansInfo"));
                            }
                            if (resultObj.has("homgVisit")) {//家访
                                addHomeVisit(resultObj.getJSONObject("homgVisit"));
                            }

                            if (resultObj.has("circulation")) {
                                // circulation is an array of arrays; the inner arrays are
                                // flattened into comflowlist in order, and fields absent from an
                                // entry are left unset on its model.
                                JSONArray cj = resultObj.getJSONArray("circulation");
                                for (int i = 0; i < cj.length(); i++) {
                                    JSONArray itemJa = cj.getJSONArray(i);
                                    for (int j = 0; j < itemJa.length(); j++) {
                                        JSONObject obj = itemJa.getJSONObject(j);
                                        CommentFlowModel cm = new CommentFlowModel();
                                        if (obj.has("createDate")) {
                                            cm.setCreateDate(obj.getString("createDate"));
                                        }
                                        if (obj.has("checkName")) {
                                            cm.setCheckName(obj.getString("checkName"));
                                        }
                                        if (obj.has("checkCode")) {
                                            cm.setCheckCode(obj.getString("checkCode"));
                                        }
                                        if (obj.has("checkMemo")) {
                                            cm.setCheckMemo(obj.getString("checkMemo"));
                                        }
                                        if (obj.has("checkImgArrs")) {
                                            ArrayList<String> piclist = new ArrayList<>();
                                            JSONArray picJa = obj.getJSONArray("checkImgArrs");
                                            for (int k = 0; k < picJa.length(); k++) {
                                                piclist.add(picJa.get(k).toString());
                                            }
                                            cm.setCheckImgArrs(piclist);
                                        }

                                        if (obj.has("shishizhuangtai")) {
                                            cm.setShishizhuangtai(obj.getString("shishizhuangtai"));
                                        }

                                        if (obj.has("isComment")) {
                                            cm.setIsComment(obj.getString("isComment"));
                                        }

                                        if (obj.has("name2")) {
                                            cm.setName2(obj.getString("name2"));
                                        }

                                        comflowlist.add(cm);
                                    }
                                }
                                // The history block is built only when at least one entry was
                                // parsed.
                                if (comflowlist.size() > 0) {
                                    createCommentFlowList();
                                }
                            }

                            // The decision form requires isAll false and isTimeLine true, the same
                            // condition that starts the countdown; the supplement form depends
                            // only on isme being "0", so both forms can appear together.
                            if (!isAll) {
                                if (isTimeLine) {
                                    ll.addView(creatAuditView());//审核item
                                }
                            }

                            if ("0".equals(isme)) {
                                ll.addView(creatAuditViewnew());//补充item
                            }
                        } else {
                            // On a non-success ret the dialog is closed here and the server
                            // message is preferred over the generic error text.
                            waitingDialog.dismiss();
                            if (mess != null && !"".equals(mess)) {
                                AppToast.show(mess);
                            } else {
                                AppToast.show(getString(R.string.backdataerror));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                    } finally {

                        // On success the waiting dialog is closed only by task, run on timer1's
                        // thread 500 ms after this point; being in finally, the scheduling also
                        // happens after the error paths.
                        if (!isDestroyed()) {// onDestroy已取消timer1
                            timer1.schedule(task, 500);
                        }

                    }
                    break;
                case 2://提交审核
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            // The screen closes only on success, so on failure the typed memo and
                            // uploaded photos stay in place for another attempt.
                            Ap.isAuditRefresh = true;
                            //返回成功
                            AppToast.show("提交成功");
                            finish();
                        } else {
                            if (mess != null && !"".equals(mess)) {
                                AppToast.show(mess);
                            } else {
                                AppToast.show(getString(R.string.backdataerror));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.show(getString(R.string.backdataerror));
                    }
                    break;
                case 3://图片上传
                    // Only the first URI in result.uris is used. It is appended to selected and
                    // its tile inserted just before the add tile. Example: 14 photos plus the add
                    // tile is 15 children; inserting makes 16, so the add tile at the end is
                    // removed, leaving 15 photos.
                    try {
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            JSONObject resultobj = rootObj.getJSONObject("result");
                            JSONArray picja = resultobj.getJSONArray("uris");
                            selected.add(picja.get(0).toString());
                            pic_ll.addView(createPicView(picja.get(0).toString()), pic_ll.getChildCount() - 1);
                            if (pic_ll.getChildCount() == 16) {//如果有十五张图片，要移除最后一个添加图片view
                                pic_ll.removeViewAt(pic_ll.getChildCount() - 1);
                            }
                        } else {
                            if (mess != null && !"".equals(mess)) {
                                AppToast.show(mess);
                            } else {
                                AppToast.show(getString(R.string.backdataerror));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.show("图片上传失败");
                    }
                    break;
                case 9://数据返回错误
                    AppToast.show(getString(R.string.backdataerror));
                    break;

            }
        }
    }

    /**
     * 视频信息item
     *
     * @param text
     * @param ja
     * @return
     */
    private View createVideoItem(String text, JSONArray ja) {
        // Same title-plus-grid layout as createPicItem, but backed by VGridAdapter, whose tiles
        // use Ap.videoThumb and open VideoViewActivity.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.applyinfo_pics, null);
        try {
            TextView title = (TextView) view.findViewById(R.id.title);
            GridViewInScroll gridview = (GridViewInScroll) view.findViewById(R.id.gridview);
            title.setText(text);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                list.add(ja.getString(i));
            }
            videogridadapter = new VGridAdapter(AuditDetail.this, list);
            gridview.setAdapter(videogridadapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 备注信息item
     *
     * @param title
     * @param remark
     * @return
     */
    private View createRemarkItem(String title, String remark) {
        // Plain title and memo text; the memo is set exactly as received, including an empty
        // string.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.applyinfo_remark, null);
        try {
            TextView remark_title = (TextView) view.findViewById(R.id.remark_title);
            TextView remark_tv = (TextView) view.findViewById(R.id.remark_tv);
            remark_title.setText(title);
            remark_tv.setText(remark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 图片信息item
     *
     * @param text
     * @param ja
     * @return
     */
    private View createPicItem(String text, JSONArray ja) {
        // Copies the JSON array of URIs into a list for a new GridAdapter; an unreadable element
        // leaves the grid without an adapter but still returns the titled view.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.applyinfo_pics, null);
        try {
            TextView title = (TextView) view.findViewById(R.id.title);
            GridViewInScroll gridview = (GridViewInScroll) view.findViewById(R.id.gridview);
            title.setText(text);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                list.add(ja.getString(i));
            }
            gridadapter = new GridAdapter(AuditDetail.this, list);
            gridview.setAdapter(gridadapter);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("createPicItem", "createPicItem  Exception=======" + e.getMessage());
        }
        return view;
    }

    /**
     * 文本信息item
     *
     * @param key
     * @param value
     * @return
     */
    private View createTextItem(final String key, final String value) {
        // Every text row gets a click listener, but it acts only for the label 借款人电话, so the dial
        // option depends on addBorrower using exactly that label.
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.applyinfo_text, null);
        try {
            TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
            final TextView value_tv = (TextView) view.findViewById(R.id.value_tv);
            title_tv.setText(key);
            value_tv.setText(value);

            value_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("借款人电话".equals(key)) {
                        // In this dialog the cancel view is labelled 拨打 and places the call, while
                        // the sure view is labelled 取消 and only closes; keep that pairing when
                        // changing labels or handlers.
                        final RxDialogSureCancel dialogSureCancel = new RxDialogSureCancel(AuditDetail.this);
                        dialogSureCancel.setContent("拨打电话给：" + value);
                        dialogSureCancel.getContentView().setTextSize(22.0f);
                        dialogSureCancel.getTitleView().setVisibility(View.GONE);
                        dialogSureCancel.setCancel("拨打");
                        dialogSureCancel.setSure("取消");
                        dialogSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_CALL needs CALL_PHONE at run time. Without it the
                                // permission is requested with request code 1 and the dialog
                                // closes, so the user has to tap the number again after granting.
                                // The number goes into the tel: URI as received.
                                if (ActivityCompat.checkSelfPermission(AuditDetail.this, Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(AuditDetail.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    dialogSureCancel.dismiss();
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + value));
                                    startActivity(intent);
                                    dialogSureCancel.dismiss();
                                }

                            }
                        });
                        dialogSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogSureCancel.dismiss();
                            }
                        });
                        dialogSureCancel.show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 标头item
     *
     * @param text
     * @return
     */
    private View createHeadItem(String text) {
        LayoutInflater inflater = LayoutInflater.from(AuditDetail.this);
        View view = inflater.inflate(R.layout.applyinfo_head, null);
        TextView head_tv = (TextView) view.findViewById(R.id.head_tv);
        head_tv.setText(text);
        return view;
    }

    /**
     * Adapter over picture URIs for the nested GridViewInScroll grids; getView inflates a fresh
     * tile on every call and does not reuse convertView.
     */
    public class GridAdapter extends BaseAdapter {

        //动态字符串数组
        private ArrayList<String> list;
        //布局填充器
        private LayoutInflater layoutInflater;

        //构造方法，完成相关初始化
        public GridAdapter(Context context, ArrayList<String> _list) {
            list = _list;
            layoutInflater = LayoutInflater.from(context);
        }

        //获取集合元素个数
        @Override
        public int getCount() {
            return list.size();
        }

        //获取集合中指定位置元素
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        //获取元素的ID
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Glide is given the application context, so loads are tied to the application lifecycle
         * rather than this activity; tapping passes the full list and this item's URI to
         * Ap.imageViewer.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = null;
            if (layoutInflater != null) {
                //根据指定的布局文件，转成View对象
                view = layoutInflater.inflate(R.layout.applyinfo_picgrid_item, null);
                ImageView iv = (ImageView) view
                        .findViewById(R.id.iv);
                //加载缩略图
                Glide.with(getApplicationContext()).load(list.get(position) + Ap.imageThumb).into(iv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //图片查看器
                        Ap.imageViewer(AuditDetail.this, list, list.get(position));
                    }
                });

            }
            return view;
        }
    }

    /**
     * Video counterpart of GridAdapter: thumbnails use the URI plus Ap.videoThumb, while the plain
     * URI is passed to VideoViewActivity as the url extra.
     */
    public class VGridAdapter extends BaseAdapter {

        //动态字符串数组
        private List<String> list;
        //布局填充器
        private LayoutInflater layoutInflater;

        //构造方法，完成相关初始化
        public VGridAdapter(Context context, List<String> _list) {
            list = _list;
            layoutInflater = LayoutInflater.from(context);
        }

        //获取集合元素个数
        @Override
        public int getCount() {
            return list.size();
        }

        //获取集合中指定位置元素
        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        //获取元素的ID
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = null;
            if (layoutInflater != null) {
                try {
                    //根据指定的布局文件，转成View对象
                    view = layoutInflater.inflate(R.layout.applyinfo_videogrid_item, null);
                    ImageView iv = (ImageView) view
                            .findViewById(R.id.iv);
                    //加载视频缩略图
                    Glide.with(getApplicationContext()).load(list.get(position) + Ap.videoThumb).into(iv);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(AuditDetail.this, VideoViewActivity.class).putExtra("url", list.get(position)));

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return view;
        }
    }

    /**
     * 根据角色获取审核详情信息
     */
    private void getInfoForRole() {
        // Fetches the record with id, role name and check-list id as plain form fields. A reply
        // starting with a brace becomes message 1 and leaves the dialog for the delayed dismissal;
        // failures dismiss it here and post message 9.
        if (Ap.isNetworkConnected()) {
            waitingDialog = new WaitingDialog(this);
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl) + getString(R.string.inter_getapplyinfo_forrole);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", id);
                        params.put("checkEnname", checkEnname);
                        params.put("idCheckList", idCheckList);
                        String strResult = Ap.submitPostData(strUrlPath, params, true);
                        Log.e("getInfoForRole", "strResult========" + strResult);
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            //操作结果
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("getInfoForRole", "getInfo 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        } else {
            AppToast.show(getString(R.string.plzchecknet));
        }
    }

    /**
     * 获取审核详情信息
     */
    private void getInfo() {
        // Plain fetch used when the role data is incomplete. isAll is sent as the text true or
        // false, and idCheckList is added only when isAll is false; the test on the text form is
        // equivalent to checking !isAll.
        if (Ap.isNetworkConnected()) {
            waitingDialog = new WaitingDialog(this);
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl) + getString(R.string.inter_getapplyinfo_new);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", id);
                        params.put("isAll", String.valueOf(isAll));

                        if (!"true".equals(String.valueOf(isAll))) {
                            params.put("idCheckList", idCheckList);
                        }

                        String strResult = Ap.submitPostData(strUrlPath, params, true);
                        Log.e("getInfo", "strResult========" + strResult);
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            //操作结果
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("getInfo", "getInfo 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        } else {
            AppToast.show(getString(R.string.plzchecknet));
        }
    }

    /**
     * 获取页面传递过来的参数
     */
    private void getIntentParams() {
        // Each string extra is null when absent, replacing the empty-string field defaults; the
        // boolean extras default to false.
        Intent i = getIntent();
        id = i.getStringExtra("id");
        isAll = i.getBooleanExtra("isAll", false);
        isTimeLine = i.getBooleanExtra("isTimeLine", false);
        checkEnname = i.getStringExtra("checkEnname");
        idCheckList = i.getStringExtra("idCheckList");
        isme = i.getStringExtra("isme");
        isFlow = i.getBooleanExtra("isFlow", false);
        status = i.getStringExtra("status");
    }

    /**
     * timer1 and task are created with the activity instance, so both exist before onCreate; task
     * only dismisses waitingDialog and runs on the Timer's own background thread.
     */
    Timer timer1 = new Timer();
    TimerTask task = new TimerTask() {
        public void run() {
            if (waitingDialog != null) {
                //取消
                waitingDialog.dismiss();
            }
        }
    };
    /**
     * Assigned in onCreate before any request thread starts; every worker thread posts through it.
     */
    private Handler messageHandler;
}
