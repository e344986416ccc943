/*
 * Lets the user create an interview record by entering a name and an 18-character ID number,
 * picking a company, and submitting. The name and ID number can also be filled by scanning the
 * front of an ID card with the OCR camera screen. Company list fetch and submit each run on a
 * worker thread and report to a main-looper Handler with what 2 (company list reply), 1 (submit
 * reply) or 9 (unusable reply or exception). The fetched companies fill `list`, the wheel popup
 * sets `companyCode` from it, and submit sends that code with the shown name. On success it flags
 * the interview list for refresh, opens DetectActivity with the returned id and closes itself.
 */
package com.elrania.audit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.customview.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//面审单新增
public class InterViewCreate extends BaseActivity {
    /**
     * Request code passed to startActivityForResult in toOCR and matched again in onActivityResult
     * to pick out the camera screen's reply.
     */
    public static final int MEGADATA_PERSON_OCR = 1;
    /**
     * Assigned in onCreate before getCompany starts its worker, so the first posted message always
     * finds a handler bound to the main looper.
     */
    private Handler messageHandler; // 用于返回主线程更新UI
    /**
     * Each network call creates and shows a new dialog in this field, and the worker thread
     * dismisses whichever instance the field holds before posting its message.
     */
    WaitingDialog waitingDialog;

    ImageButton im_titlebar_left;
    Button submit_btn;
    EditText name_et; //姓名
    EditText idcard_et; //身份证号
    ImageView name_camera; //摄像头

    /**
     * Filled only by handler case 2; an empty list makes the company row show a toast instead of
     * opening the picker.
     */
    List<CompanyModel> list=new ArrayList<>();
    RelativeLayout company_rl;//所属公司
    TextView company_tv;
    /**
     * Stays empty until the wheel's confirm button finds a list entry whose name equals the
     * centered item; sent as idOffice on submit.
     */
    private String companyCode="";

    /**
     * One company entry: the name is shown in the wheel and matched on confirm, and the code is
     * what submit sends.
     */
    private class CompanyModel{
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    /**
     * Order matters here: the handler is created before getCompany so its worker can post results,
     * and the views are bound before any click can reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interviewcreate);

        //初始化OCR
        Ap.iniOCR();
        //sdk的token状态是否过期
        Ap.checkTokenStatus();

        waitingDialog = new WaitingDialog(InterViewCreate.this);
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();

        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        getCompany();
    }

    /**
     * Posts an empty parameter map to the company endpoint off the UI thread; when offline it only
     * toasts, starts no thread and leaves the list empty.
     */
    private void getCompany(){
        if (Ap.isNetworkConnected()) {
            waitingDialog = new WaitingDialog(InterViewCreate.this);
            waitingDialog.show();

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The full endpoint is the base service URL string resource with the
                        // endpoint path resource appended.
                        String strUrlPath = getString(R.string.dataserviceurl)+getString(R.string.inter_interviewcreate_getcompany);
                        Map<String, String> params = new HashMap<String, String>();
                        String strResult = Ap.submitPostData(strUrlPath, params, true);

                        Log.e("getCompany", "strResult========"+strResult);

                        // A reply counts as JSON only when it begins with "{"; an empty or other
                        // reply becomes message 9, which shows the generic data error toast.
                        if ("".equals(strResult) || strResult == null || !strResult.startsWith("{")) {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                            return;
                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("getCompany", "getCompany 异常=="+e.getLocalizedMessage());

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
     * Called only after submitCheck passes; reads the four form values on the worker thread and
     * posts them to the create endpoint, reporting the reply as message 1.
     */
    private void SubmitCreate(){
        if (Ap.isNetworkConnected()) {
            waitingDialog = new WaitingDialog(InterViewCreate.this);
            waitingDialog.show();

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl)+getString(R.string.inter_interviewcreatenew);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("name", name_et.getText().toString()); //姓名
                        params.put("idNo", idcard_et.getText().toString()); //身份证号
                        // Code chosen in the wheel popup, sent beside the displayed company name
                        // so the server receives both.
                        params.put("idOffice", companyCode); //所属公司代码
                        params.put("nameOffice", company_tv.getText().toString()); //所属公司名称
                        String strResult = Ap.submitPostData(strUrlPath, params, true);

                        Log.e("SubmitCreate", "strResult========"+strResult);

                        if ("".equals(strResult) || strResult == null || !strResult.startsWith("{")) {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                            return;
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
                        Log.e("SubmitCreate", "submit 异常=="+e.getLocalizedMessage());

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
     * Binds the form views and wires the submit, camera and company-row clicks.
     */
    private void initView() {
        name_et = (EditText) findViewById(R.id.name_et);
        idcard_et = (EditText) findViewById(R.id.idcard_et);
        name_camera = (ImageView) findViewById(R.id.name_camera);

        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // When any check fails, submitCheck has already shown the reason, so nothing is
               // sent.
               if(submitCheck()){
                   SubmitCreate();
               }
            }
        });

        name_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toOCR();
            }
        });

        company_rl = (RelativeLayout) findViewById(R.id.company_rl);
        company_tv = (TextView) findViewById(R.id.company_tv);
        company_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the company reply arrives, or after it failed, the list is empty and only
                // a toast appears.
                if(list.size()>0){
                    showWheelPop();
                }else{
                    AppToast.show("暂无所属公司可供选择");
                }
            }
        });
    }

    /**
     * Shows a full-screen focusable popup with a dimmed background, loads every company name into
     * the wheel in list order, and centers the first one.
     */
    @SuppressLint("InflateParams")
    private void showWheelPop() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.wheelpopwindow, null);

        final PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置动画
        // The submit button only supplies the window to attach to; the popup is placed at the
        // bottom of the screen.
        window.showAtLocation(findViewById(R.id.submit_btn), Gravity.BOTTOM, 0, 0);

        final WheelView wheel=view.findViewById(R.id.wheel);
        for(int i=0;i<list.size();i++){
            wheel.addData(list.get(i).getName());
        }

        // Centering index 0 means confirming without scrolling picks the first company.
        wheel.setCenterItem(0);

        TextView confirm_btn=view.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown name is then matched back to a code by a full scan with no break, so
                // with duplicate names the last match wins: entries "A"/01 and "A"/02 give
                // companyCode 02.
                company_tv.setText(wheel.getCenterItem().toString());

                for(int i=0;i<list.size();i++){
                    if(list.get(i).getName().equals(wheel.getCenterItem().toString()))
                    {
                        companyCode=list.get(i).getCode();

                        Log.e("companyCode", "companyCode======"+companyCode);
                    }
                }

                window.dismiss();
            }
        });

        // Cancel closes the popup without touching the displayed name or companyCode, so a prior
        // choice stays.
        TextView cancle_btn=view.findViewById(R.id.cancle_btn);
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its toast; returns true
     * only when all pass. The ID check counts characters only, so 17 characters toasts the
     * wrong-length message while any 18 characters pass.
     */
    private boolean submitCheck() {
        boolean flag = false;

        if (name_et.length() == 0) {
            AppToast.show("请输入姓名");
        } else if (idcard_et.length() == 0) {
            AppToast.show("请输入借款人身份证号");
        }else if (idcard_et.length() != 18) {
            AppToast.show("身份证号位数不正确");
        }else if (company_tv.length() == 0) {
            AppToast.show("请选择所属公司");
        } else {
            flag = true;
        }

        return flag;
    }

    //OCR
    private void toOCR(){
        try {
            // The camera screen is opened only when this permission check returns true; otherwise
            // the method does nothing further.
            if (Ap.checkGalleryPermission(this)) {
                Intent intent = new Intent(this, CameraActivity.class);
                // The camera screen writes the captured image to the same file that
                // onActivityResult later reads.
                intent.putExtra("outputFilePath",
                        getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra("nativeEnable", true);
                intent.putExtra("nativeEnableManual", true);
                // Only the card front is requested here, so the back branch in onActivityResult is
                // reached only if the camera screen returns that type.
                intent.putExtra("contentType", "IDCardFront");
                startActivityForResult(intent, MEGADATA_PERSON_OCR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MegaData","toOCR Exception====="+e.getMessage());
        }
    }

    /**
     * Fixed file name in the app's private files directory; each scan overwrites the previous
     * image.
     */
    private File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any reply carrying an Intent goes on to recognition
        // based on its contentType extra.
        if (requestCode == MEGADATA_PERSON_OCR && data != null) {

            try{
                String contentType = data.getStringExtra("contentType");
                String filePath = getSaveFile(getApplication()).getAbsolutePath();

                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        recIDCard("front", filePath);
                    } else if ("IDCardBack".equals(contentType)) {
                        recIDCard("back", filePath);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e("onActivityResult","onActivityResult   Exception====================="+e.getMessage());
            }
        }
    }

    /**
     * 识别身份证照片
     * 身份证扫描并录入
     */
    private void recIDCard(String idCardSide, String filePath) {
        // Builds recognition parameters from the saved image and card side, with direction
        // detection on and image quality 20, and runs recognition asynchronously.
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);

        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // A non-null result overwrites whatever the user already typed in both fields; a
                // null result leaves them unchanged.
                if (result != null) {
                    // 身份证信息有系统自动填写到界面上
                    Log.e("recIDCard=====",result.toString());
                    //姓名
                    String name= result.getName().toString();
                    //身份证号
                    String idcard=result.getIdNumber().toString();

                    name_et.setText(name);
                    idcard_et.setText(idcard);
                }
            }

            @Override
            public void onError(OCRError error) {
                // Recognition failures are shown to the user with the SDK's error message and
                // leave the form unchanged.
                AppToast.show("扫描异常：" + error.getMessage());
            }
        });
    }

    //关闭OCR扫面
    @Override
    protected void onDestroy() {
        // 释放内存资源
        CameraNativeHelper.release();
        super.onDestroy();
    }

    /**
     * Runs on the main looper, so each branch may update views and start activities directly.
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
                        // Both JSON branches read "ret" and "message", and getString throws when
                        // either is missing, which lands in the catch and only prints the stack
                        // trace.
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        // Success is tested by comparing string forms, so a numeric ret such as
                        // 200 matches a SuccessCode of 200 as "200".
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            // Tells the interview list screen to reload when it is next shown.
                            Ap.interviewlistRefresh=true;

                            // The new record's id from result.id is passed to DetectActivity as
                            // the "id" extra, and finish removes this form so back does not return
                            // to it.
                            String oid = rootObj.getJSONObject("result").getString("id");
                            //跳转拍照页面
                            Intent itDetect = new Intent(InterViewCreate.this, DetectActivity.class).putExtra("id", oid);
                            startActivity(itDetect);

                            finish();//关闭当前页面
                        } else {
                            // Without a server message the generic data error text is shown
                            // instead.
                            if (mess == null || "".equals(mess)) {
                                AppToast.show(getString(R.string.backdataerror));
                            } else {
                                AppToast.show(mess);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 9:
                    AppToast.show(getString(R.string.backdataerror));
                    break;

                case 2:
                    try {
                        //解析所属公司列表
                        JSONObject rootObj = new JSONObject(msg.obj.toString());
                        String code = rootObj.getString("ret");
                        String mess = rootObj.getString("message");
                        if (code.equals(String.valueOf(Ap.SuccessCode))) {
                            // Each element needs both "name" and "code"; a missing key throws, so
                            // entries added before it stay in the list and the rest are skipped.
                            JSONArray resultja=rootObj.getJSONArray("result");
                            CompanyModel model=null;
                            for(int i=0;i<resultja.length();i++)
                            {
                                JSONObject obj=resultja.getJSONObject(i);

                                model =new CompanyModel();
                                model.setName(obj.getString("name"));
                                model.setCode(obj.getString("code"));
                                list.add(model);
                            }
                        } else {
                            if (mess == null || "".equals(mess)) {
                                AppToast.show(getString(R.string.backdataerror));
                            } else {
                                AppToast.show(mess);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
