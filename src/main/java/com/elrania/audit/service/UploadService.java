/*
 * Uploads a recorded video in the background for a record id and a slot ("which"). onStartCommand
 * reads the extras and starts a worker thread that posts the file. That thread hands the result to
 * a main-thread Handler: what=1 carries the server reply, and what=2 carries the request fields
 * joined by commas. On failure, the handler starts a second thread that reports status "3" for
 * that slot. Both paths end in a refresh broadcast to the record screen.
 */
package com.elrania.audit.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：后台上传
 */
public class UploadService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null) { // 被系统重启(sticky)时没有intent, 没有要上传的
            return super.onStartCommand(intent, flags, startId);
        }
        String id = intent.getStringExtra("id");
        String path = intent.getStringExtra("path");
        // The slot defaults to 1 when the caller does not set it.
        int which = intent.getIntExtra("which",1);
        startUpload(id,which,path);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs the upload off the main thread; results return only through handler messages, so UI
     * work stays on the main thread.
     */
    private void startUpload(final String id, final int which, final String src){
        //上传视频
        Thread t = new Thread(new Runnable() {
            public void run() {
                try{
                    // The slot and the id are appended as path segments, for example slot 2 and id
                    // "abc" give ".../2/abc".
                    String strUrlPath = getString(R.string.dataserviceurl)+getString(R.string.inter_uploadmianqianvideo)+which+"/"+id;

                    Map<String, String> params = new HashMap<String, String>();
                    Map<String, File> files = new HashMap<String, File>();
                    // Exactly one file is sent, under the form key "0", and no other form fields
                    // are sent.
                    files.put("0", new File(src));
                    String strResult = Ap.postFile(strUrlPath, params, files);
                    Log.e("uploadFile","strResult========"+strResult);
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = strResult;
                    // A successful HTTP call is passed on as what=1 with the raw response string;
                    // the handler decides from its "ret" field whether the upload succeeded.
                    handler.sendMessage(message);
                }catch(Exception e){
                    e.printStackTrace();
                    Log.e("startUpload","startUpload 异常====="+e.getLocalizedMessage()+"  // "+e.getMessage());
                    Message message = Message.obtain();
                    message.what = 2;
                    // The three values are joined with commas; the handler recovers them by
                    // position after splitting on ",".
                    message.obj = id+","+which+","+src;
                    handler.sendMessage(message);
                }
            }
        });
        t.start();
    }

    //发送修改数据错误请求
    private void sendUploadError(final String id, final String which, final String src) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try{
                    String strUrlPath = getString(R.string.dataserviceurl)+getString(R.string.inter_sendvideopath);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id",id);
                    // which arrives here as a String; only "1" selects the first slot's fields,
                    // and any other value goes to slot 2.
                    if("1".equals(which)){
                        params.put("mqVideoStatus1","3");
                        params.put("mqPath1",src);
                    }else{
                        params.put("mqVideoStatus2","3");
                        params.put("mqPath2",src);
                    }
                    String strResult = Ap.submitPostData(strUrlPath, params, true);

                    Log.e("sendUploadError","strResult========"+strResult);
                    // The refresh is sent only after the status request returns; if it throws, no
                    // broadcast is sent.
                    sendRefreshBroadcast();

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("sendUploadError","sendUploadError 异常====="+e.getLocalizedMessage()+"  // "+e.getMessage());
                }
            }
        });
        t.start();
    }

    /**
     * Created with no Looper argument while the service is being constructed, so handleMessage
     * runs on the main thread, where the toasts below can be shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                Log.e("UploadService","UploadService!!!!! ======"+msg.obj.toString());
                try {
                    JSONObject rootObj = new JSONObject(msg.obj.toString());
                    String code = rootObj.getString("ret");
                    String message = rootObj.getString("message");
                    // The server's "ret" value is compared as text against Ap.SuccessCode. A
                    // missing "ret" or "message" key throws into the catch below and is shown as a
                    // failure.
                    if(code.equals(String.valueOf(Ap.SuccessCode))){
                        AppToast.show("视频上传成功!");
                    }else{
                        AppToast.show("上传失败");
                    }
                    // The record screen is refreshed whether the server accepted or rejected the
                    // upload.
                    sendRefreshBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UploadService","case 1 Exception====="+e.getMessage());
                    AppToast.show("上传失败");
                }
            }else if(msg.what == 2){
                try {
                    String str = msg.obj.toString();
                    // Fields come back by position from the comma-joined string built in
                    // startUpload.
                    String id = str.split(",")[0];
                    String which = str.split(",")[1];
                    String src = str.split(",")[2];
                    sendUploadError(id,which,src);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UploadService","case 2 Exception====="+e.getMessage());
                }
            }
        };
    };

    private void  sendRefreshBroadcast(){
        Intent in = new Intent("com.elrania.audit.activity.InterViewRecord.InterViewRecordReceiver");
        // From Android 8 on, an implicit broadcast does not reach receivers declared in the
        // manifest, so the package is set to make it explicit.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            in.setPackage("com.elrania.audit");
        getApplicationContext().sendBroadcast(in);
    }
}
