/*
 * Application subclass that also serves as a static toolbox. It keeps itself as the global Context
 * and offers blocking HTTP helpers on one shared OkHttpClient, plus version comparison,
 * formatting, notification and camera-permission helpers and OCR token setup. getContext and every
 * helper that uses it need onCreate to have run first. The network helpers block and return raw
 * body text; the activities call them on worker threads and parse the JSON themselves.
 */
package com.elrania.audit.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.elrania.audit.activity.ImageViewerActivity;

import java.io.File;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Ap extends Application {

    /**
     * Callers compare it as text with the "ret" field, so the server must send "200".
     */
    public static final int SuccessCode = 200;

    public static String imageThumb = "?thumb=image";
    public static String videoThumb = "?thumb=video";
    public static int imageQuality = 60;
    /**
     * Built once at class load from the external storage root plus the "elrania" folder.
     */
    public static String imgSavePath = Environment.getExternalStorageDirectory() + "/elrania/";

    public static boolean isAuditRefresh = false;
    public static boolean interviewlistRefresh = false;

    private static final int REQUEST_CAMERA = 100;

    private static Ap instance;
    /**
     * One client serves all requests so connections are pooled; postFile evicts from this same
     * pool.
     */
    private static OkHttpClient client = new OkHttpClient();
    /**
     * Set only by a successful iniOCR callback; nothing here resets it.
     */
    private static boolean hasGotToken = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Ap getApplication() {
        return instance;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 表单提交（阻塞，在子线程调用），withTicket为true时带上header sid
     */
    public static String submitPostData(String url, Map<String, String> params, boolean withTicket) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // Each map entry becomes one form field; a HashMap gives no fixed field order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (withTicket) {
            // The stored ticket goes in the "sid" header; postFile always sends it.
            request.header("sid", AppPreferences.loadTicket());
        }
        return execute(request.build());
    }

    /**
     * 文件上传（阻塞，在子线程调用）
     */
    public static String postFile(String url, Map<String, String> params, Map<String, File> files) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // A name whose type cannot be guessed falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) {
                type = "application/octet-stream";
            }
            body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse(type), file));
        }
        Request request = new Request.Builder().url(url)
                .header("sid", AppPreferences.loadTicket())
                .post(body.build())
                .build();
        try {
            return execute(request);
        } catch (Exception e) {
            // 读文件失败时半发的请求留在连接池的连接上, 下个请求会被当作它的内容: 丢掉空闲连接
            client.connectionPool().evictAll();
            throw e;
        }
    }

    private static String execute(Request request) throws Exception {
        Response response = client.newCall(request).execute();
        try {
            // Returns the body for any HTTP status. Closing in finally releases the connection
            // even if reading throws.
            return response.body().string();
        } finally {
            response.close();
        }
    }

    public static String getAppVersionName() throws PackageManager.NameNotFoundException {
        Context context = getContext();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * 服务器版本比当前安装版本新时返回true
     */
    public static boolean compareVersion(String serverVersion) {
        try {
            // Parts are compared as numbers and missing parts count as 0. Example: server "1.10"
            // against local "1.9.5" ties on 1, then 10 > 9 returns true. "2.0" against "2" is
            // equal and gives false.
            String[] server = serverVersion.split("\\.");
            String[] local = getAppVersionName().split("\\.");
            for (int i = 0; i < Math.max(server.length, local.length); i++) {
                int s = i < server.length ? versionPart(server[i]) : 0;
                int l = i < local.length ? versionPart(local[i]) : 0;
                if (s != l) {
                    return s > l;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null argument or a part too large for an int, yields false.
            e.printStackTrace();
        }
        return false;
    }

    private static int versionPart(String part) {
        // Non-digits are stripped: "3b" reads as 3 and "rc" as 0.
        String digits = part.replaceAll("\\D", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
    }

    //打开本应用的通知设置
    public static void toNOTISETTING(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    public static String formatMoney(String money) {
        try {
            // Example: "1234.5" becomes "1,234.50"; text that is not a number, including null, is
            // returned unchanged.
            return new DecimalFormat("#,##0.00").format(Double.parseDouble(money));
        } catch (Exception e) {
            return money;
        }
    }

    //秒数转为 mm:ss
    public static String getTime(int seconds) {
        // Example: 125 becomes "02:05". Minutes are not capped, so 6000 gives "100:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void imageViewer(Activity activity, ArrayList<String> urls, String current) {
        // indexOf gives -1 when current is not in urls, and that index is passed on as it is.
        ImageViewerActivity.createInstance(activity, urls, urls.indexOf(current));
    }

    public static void iniOCR() {
        OCR.getInstance(getContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                // 未取得token: hasGotToken 仍为 false, checkTokenStatus 会提示
            }
        }, getContext());
    }

    public static void checkTokenStatus() {
        // Also shows the toast while iniOCR is still pending, since the token arrives
        // asynchronously.
        if (!hasGotToken) {
            AppToast.show("token还未成功获取");
        }
    }

    //检查相机权限，未授权时申请
    public static boolean checkGalleryPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false right after asking; the user's answer reaches the activity's permission
        // callback with request code 100.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        return false;
    }
}
