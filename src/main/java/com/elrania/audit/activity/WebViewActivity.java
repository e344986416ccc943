/*
 * Shows a web page whose address and title come from the launching intent in a WebView, and can
 * add an audit panel with pass and reject buttons below it. Pressing either button opens a
 * full-screen confirmation popup. Confirming sets the audit code and calls submitAudit, which
 * posts a JSON parameter from a worker thread. The worker reports back through messageHandler on
 * the main looper: what 1 carries the response text and what 9 signals failure. A successful ret
 * sets Ap.isAuditRefresh and closes the activity.
 */
package com.elrania.audit.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity{

    WebView webview;
    ImageButton im_titlebar_left;
    TextView title_tv;

    /**
     * Only assigned inside creatAuditView, so it stays null unless the audit panel was built.
     */
    EditText audit_et;
    LinearLayout ll;

    private String url = "";
    private String title = "";
    /**
     * Decides whether onCreate appends the audit panel; the intent extra defaults to false.
     */
    private boolean isAudit = false;
    /**
     * Filled by the popup's confirm button just before submitAudit runs, and sent as checkCode.
     */
    private String auditCode="";
    /**
     * Order id, posted as idOrder.
     */
    private String id="";
    private String idCheckList="";
    WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before any view is set up, so title and url are ready when the title
        // text is set and the page is loaded.
        getIntentParams();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewactivity);
        im_titlebar_left= (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        title_tv= (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);
        ll= (LinearLayout) findViewById(R.id.ll);

        webview= (WebView) findViewById(R.id.webview);
        webview.getSettings().setDefaultTextEncodingName("utf-8") ;
        // JavaScript is enabled and pages may open new windows.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setSupportMultipleWindows(true) ;
        webview.setWebChromeClient(new WebChromeClient());
        // Installing a WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser; the overrides only call super.
        webview.setWebViewClient(new WebViewClient(){
           @Override
           public void onPageFinished(WebView view, String url) {
               super.onPageFinished(view, url);
           }

           @Override
           public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);

           }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认处理会取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });
        webview.loadUrl(url);

        if(isAudit){
            // The panel is added as the last child of ll, only when isAudit is true.
            ll.addView(creatAuditView());
        }
        Looper looper = Looper.getMainLooper();
        // The handler is bound to the main looper so handleMessage runs on the UI thread, where it
        // can show toasts and call finish.
        messageHandler = new MessageHandler(looper);
    }

    private void submitAudit(){
        // When offline, no request is made and only a toast is shown.
        if(Ap.isNetworkConnected()){
            waitingDialog = new WaitingDialog(this);
            waitingDialog.show();
            // The blocking network call runs on a new thread, because Android rejects network I/O
            // on the main thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //1、获取路径
                        String strUrlPath = getString(R.string.dataserviceurl)+
                                getString(R.string.inter_submitaudit_new); // 提交审核结果
                        // For a pass with memo "ok" the body is
                        // {"checkCode":"10","checkMemo":"ok","idOrder":id,"isComment":"1","idCheckList":...}.
                        JSONObject obj = new JSONObject();
                        obj.put("checkCode",auditCode);
                        // checkMemo is left out entirely when the remark box is empty.
                        if(audit_et.length()>0){
                            obj.put("checkMemo",audit_et.getText().toString());
                        }
                        obj.put("idOrder",id);//订单id
                        obj.put("isComment","1");
                        obj.put("idCheckList",idCheckList);

                        String paramstr = obj.toString();
                        Map<String, String> params = new HashMap<String, String>();
                        // The whole JSON text travels as one form field named "param".
                        params.put("param", paramstr);
                        Log.e("submitAudit", "params========" + params);
                        String strResult = Ap.submitPostData(strUrlPath, params, true);
                        Log.e("submitAudit", "strResult========" + strResult);
                        // Any reply not starting with "{", such as an HTML error page, counts as
                        // failure and is sent as what 9.
                        if ("".equals(strResult) || strResult == null || !strResult.startsWith("{")) {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = strResult;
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

    private Handler messageHandler;
    /**
     * Turns worker results into UI feedback. Case 1 parses the reply, and case 9 shows a generic
     * data-error toast.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Missing "ret" or "message" keys or malformed JSON throw, and the catch
                        // below falls back to the generic error toast.
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        // ret is compared as text, and getString turns a numeric ret into its
                        // string form, so a numeric 200 would match a SuccessCode of 200.
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            // The flag is raised before finish so whatever reads it can see that
                            // an audit was submitted.
                            Ap.isAuditRefresh = true;
                            AppToast.show("提交成功");
                            WebViewActivity.this.finish();
                        }else {
                            // The server's own message is preferred, and the generic error text is
                            // used when it is empty.
                            if(mess != null && !"".equals(mess)){
                                AppToast.show(mess);
                            }else {
                                AppToast.show(getString(R.string.backdataerror));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppToast.show(getString(R.string.backdataerror));
                    }
                    break;
                case 9:
                    AppToast.show(getString(R.string.backdataerror));
            }
        }

    }

    //审核布局
    private View creatAuditView(){
        View view = LayoutInflater.from(this).inflate(R.layout.applyinfo_audit,null);
        try{
            audit_et = (EditText)view.findViewById(R.id.remark_et);
            LinearLayout pic_ll =  (LinearLayout)view.findViewById(R.id.pic);
            Button pass_btn = (Button)view.findViewById(R.id.pass_btn);
            Button nopass_btn = (Button)view.findViewById(R.id.nopass_btn);
            Button audit_btn =  (Button)view.findViewById(R.id.audit_btn);

            // The picture area and the separate audit button are hidden, so only the pass and
            // reject buttons stay usable.
            pic_ll.setVisibility(View.GONE);
            audit_btn.setVisibility(View.GONE);
            pass_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0 marks pass and 1 marks reject; showSubmitPopWindow maps these to the audit
                    // code.
                    showSubmitPopWindow(0);
                }
            });
            nopass_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubmitPopWindow(1);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            Log.e("creatAuditView", "creatAuditView  Exception==================" + e.getLocalizedMessage());
        }
        return view;
    }
//审核布局弹框内容
    private void  showSubmitPopWindow(final int which) {
        View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.submit_popwindow,null);
        //创建PopWindow对象
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
        window.setFocusable(true);//设置PopupWindow可获得焦点
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);

        //设置popwindow出现和消失动画
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        //显示PopWindow
        window.showAtLocation(findViewById(R.id.ll), Gravity.BOTTOM, 0, 0);// 第一个参数是当前popwindow所在的布局(view)

        // capture_btn is the confirm action. The popup is dismissed right after submitAudit starts
        // its thread, without waiting for the result.
        Button capture_btn = (Button)view.findViewById(R.id.capture_btn);
        capture_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通过为10，不通过为30
                if(which==0){
                    auditCode = "10";
                    submitAudit();
                }else if(which==1){
                    auditCode = "30";
                    submitAudit();
                }
                window.dismiss();
            }
        });

        // album_btn cancels and closes the popup without submitting.
        Button album_btn = (Button)view.findViewById(R.id.album_btn);
        album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        //popwindow消失时回调
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });
    }

    private void getIntentParams() {
        // getStringExtra returns null for an absent extra, so title, url, id and idCheckList can
        // be null when the caller omits them.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        isAudit=getIntent().getBooleanExtra("isAudit",false);
        id= getIntent().getStringExtra("id");
        idCheckList= getIntent().getStringExtra("idCheckList");
    }

}
