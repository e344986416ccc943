/*
 * Records two videos for the record named by the "id" extra and hands each one off for upload. A
 * button press launches the system camera with a target file built from the record id and the
 * video number. When the camera returns OK, the same path is rebuilt and reported to the server on
 * a worker thread. The main-thread handler then starts UploadService with the id, path and number.
 * Each video's status text shows whether its upload started or the device was offline.
 */
package com.elrania.audit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.service.UploadService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 面签录制: 视频1 问答视频, 视频2 签字视频
 */
public class DetectActivity extends BaseActivity {

    ImageButton im_titlebar_left;

    Button video1_btn, video2_btn, finish_btn;

    TextView status1_tv, status2_tv;

    /**
     * Record id from the launching intent. It names the video files and is sent with every report,
     * so a missing extra becomes null here and yields file names like "null_1.mp4".
     */
    private String id = "";

    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that id is set before any view work; getIntent is already
        // valid at this point.
        getIntentParams();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.detectactivity);

        initPhotoError();

        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        video1_btn = (Button) findViewById(R.id.video1_btn);
        video2_btn = (Button) findViewById(R.id.video2_btn);
        finish_btn = (Button) findViewById(R.id.finish_btn);
        status1_tv = (TextView) findViewById(R.id.status1_tv);
        status2_tv = (TextView) findViewById(R.id.status2_tv);

        video1_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoCapture(1);
            }
        });

        video2_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoCapture(2);
            }
        });

        finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Bound to the main looper so the worker thread in sendVideoPath can hand control back to
        // the UI thread for startService.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
    }

    private void initPhotoError() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * 视频文件: 记录id_视频序号.mp4
     */
    private File getVideoFile(int which) {
        // Example: id "A7" and which 2 give A7_2.mp4 inside the app's external Movies folder, and
        // mkdirs does nothing if the folder exists. The same arguments always give the same path,
        // which is how onActivityResult finds the recording.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        return new File(dir, id + "_" + which + ".mp4");
    }

    /**
     * 打开相机录像
     *
     * @param which 1 视频1 2 视频2
     */
    private void openVideoCapture(int which) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getVideoFile(which)));
        // The video number doubles as the request code, so onActivityResult knows which file and
        // status view to use.
        startActivityForResult(intent, which);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes are ignored, and the status text stays as it
        // was.
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            String path = getVideoFile(requestCode).getAbsolutePath();
            sendVideoPath(requestCode, path);
        }
    }

    /**
     * Any number other than 1 maps to the second status view.
     */
    private TextView getStatusView(int which) {
        if (which == 1) {
            return status1_tv;
        }
        return status2_tv;
    }

    /**
     * 上报视频路径后后台上传
     *
     * @param videoCode 1 视频1 2 视频2
     * @param vpath     视频路径
     */
    private void sendVideoPath(final int videoCode, final String vpath) {
        if (Ap.isNetworkConnected()) {
            // Set on the UI thread before the request starts; the worker thread never touches
            // views.
            getStatusView(videoCode).setText("视频" + videoCode + ": 已录制,正在上传");
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataserviceurl)
                                + getString(R.string.inter_sendvideopath);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", id);
                        // Video 1 reports under the keys ending in 1 and any other number under
                        // the keys ending in 2; status "1" marks that video as recorded.
                        if (videoCode == 1) {
                            params.put("mqVideoStatus1", "1");
                            params.put("mqPath1", vpath);
                        } else {
                            params.put("mqVideoStatus2", "1");
                            params.put("mqPath2", vpath);
                        }
                        String strResult = Ap.submitPostData(strUrlPath, params, true);
                        Log.e("sendVideoPath", "strResult========" + strResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("sendVideoPath", "sendVideoPath 异常==" + e.getLocalizedMessage());
                    }
                    // Reached whether the report succeeded or threw, so the upload service starts
                    // in both cases; the server reply is only logged.
                    Message message = Message.obtain();
                    message.what = 2;
                    message.arg1 = videoCode;
                    message.obj = vpath;
                    messageHandler.sendMessage(message);
                }
            });
            t.start();
        } else {
            // Offline: nothing is reported, no upload starts, and the recorded file stays at its
            // path.
            getStatusView(videoCode).setText("视频" + videoCode + ": 已录制,未上传");
            AppToast.show(getString(R.string.plzchecknet));
        }
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the video number and obj the absolute path, both set in
                // sendVideoPath.
                case 2: // 路径已上报, 开始上传
                    startService(new Intent(DetectActivity.this, UploadService.class)
                            .putExtra("id", id)
                            .putExtra("path", msg.obj.toString())
                            .putExtra("which", msg.arg1));
                    break;
            }
        }
    }
}
