/*
 * Static helpers for Android activities and the device: window flags and metrics, network state,
 * intents for the album, camera, dialer, browser and settings, clipboard copy and paste, the soft
 * keyboard, package and task queries, and string formatting of durations and prices. Methods that
 * take an Activity or View act on it directly; the others use a Context read once from
 * Ap.getContext() when the class loads, so that call must already return a usable context before
 * any of them runs. openCaptureActivity returns the path the camera is told to write to, and that
 * path can later be passed to scanForAlbum so the media scanner indexes the new photo.
 */
package com.elrania.audit.utils.imageviewer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elrania.audit.application.Ap;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * 应用通用操作类
 */
public class ApplicationUtils {

	/**
	 * Assigned only in the static initializer, so it keeps whatever Ap.getContext() returned at
	 * class load.
	 */
	private static Context _context =null;

	static {
		_context=Ap.getContext();
	}

	/**
	 * Window features must be requested before the activity's content view is set, or Android
	 * throws.
	 */
	public static void setTitleHidden(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setFullScreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void setNormalScreen(Activity activity){
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * An absent active network, such as in airplane mode, gives a null NetworkInfo and so false.
	 */
	public static boolean detectNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Returns a ConnectivityManager type constant for the connected active network, or -1 when
	 * nothing is connected.
	 */
	public static int getNetworkType(){
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return (ni!=null && ni.isConnected())?ni.getType():-1;
	}
	/**
	 * 获得屏幕分辨率
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Converts pixel width to density-independent width at the 160 dpi baseline; for example 1080
	 * px at 480 dpi gives 1080*160/480 = 360. Integer division truncates any remainder.
	 */
	public static int getDPLogicWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int smallDPI = 160;
		int curDPI = metrics.densityDpi;
		return metrics.widthPixels * smallDPI / curDPI;
	}

	public static int  getStatusBarHeight(Activity activity){
		Rect frame = new Rect();
		// The top of the visible frame equals the status bar height only once the window is laid
		// out; before that the frame can be empty and this returns 0.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	public static void openNetworkConfig(Activity activity) {
		// HONEYCOMB_MR2 is API 13, so newer devices open the main settings screen and older ones
		// the wireless settings.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
			activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		else
			activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	}

	/**
	 * Held statically so the anonymous callbacks in scanForAlbum can reach the connection; each
	 * call replaces it.
	 */
	private static MediaScannerConnection _mediaScannerConnection;
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void openAlbumActivity(Activity activity, int requestCode) {
		// The picked image comes back through onActivityResult under requestCode.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static String openCaptureActivity(Activity activity, int requestCode) {
		// The camera writes the full image to the EXTRA_OUTPUT file, so the caller keeps the
		// returned path to find the photo when the result arrives.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		FileUtils.verifyDirectory(UnifiedImageFormat.STROAGE_CAPTURE);
		// Directory and name are joined with no separator, so STROAGE_CAPTURE must already end in
		// one.
		String fullname = String.format("%1$s%2$s.jpg", UnifiedImageFormat.STROAGE_CAPTURE, FormatUtils.getNameByData());
		intent.putExtra(MediaStore.EXTRA_OUTPUT,	Uri.fromFile(new File(fullname)));
		activity.startActivityForResult(intent, requestCode);
		return fullname;
	}

	/**
	 * Works asynchronously: connect() leads to onMediaScannerConnected, which scans the file, and
	 * onScanCompleted then disconnects. Any exception while setting up is caught and dropped, so
	 * the call returns with no sign of failure.
	 */
	public static void scanForAlbum(final String fullname) {
		try {
			_mediaScannerConnection=new MediaScannerConnection(_context, new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
					if(_mediaScannerConnection!=null) _mediaScannerConnection.scanFile(fullname, "image/*");
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
					if(_mediaScannerConnection!=null) _mediaScannerConnection.disconnect();
				}
			});
			_mediaScannerConnection.connect();
		} catch (Exception e) {
		}

	}

	public static void callPhone(final Activity activity,final String phoneLabel) {
		// The number is placed after "tel:" as given; ACTION_CALL dials at once and needs the
		// CALL_PHONE permission.
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%1$s",	phoneLabel))));
	}

	public static void openExternalUrl(Activity activity, String url) {
		// If no installed app handles the URL, startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean detectSDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static String getDeviceID() {
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPlatformName() {
		return "Android OS";
	}
	public static String getSystemVersion() {
		StringBuilder sb = new StringBuilder();
		// Gives text such as "9 SDK28", with "Unknown" in place of a null release string.
		sb.append((Build.VERSION.RELEASE == null) ? "Unknown" : Build.VERSION.RELEASE);
		sb.append(" ");
		sb.append("SDK" + Build.VERSION.SDK_INT);
		return sb.toString();
	}

	public static String getDeviceName() {
		StringBuilder sb = new StringBuilder();
		// Gives "brand model", each part replaced by "Unknown" when null.
		sb.append((Build.BRAND == null) ? "Unknown" : Build.BRAND);
		sb.append(" ");
		sb.append((Build.MODEL == null) ? "Unknown" : Build.MODEL);
		return sb.toString();
	}

	/**
	 * 判断App是否在前台运行
     */
	public static boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the device
		boolean result = false;
		// True only when a running process has exactly the package name and foreground importance;
		// a null process list gives false.
		ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) return result;
		String packageName = _context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		return result;
	}

	public static void openInputWindowDelay(final View inputView){
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the UI thread; the keyboard request is made 250 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				openInputWindow(inputView);
			}
		},250);
	}

	public static void openInputWindow(final View inputView) {
		InputMethodManager manager = (InputMethodManager) inputView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.showSoftInput(inputView, 0);
	}

	public static void closeInputWindow(final View inputView) {
		InputMethodManager manager = (InputMethodManager) inputView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses the view's window token; a detached view has no token and no window to hide the
		// keyboard from.
		manager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
	}

	public static boolean isAppInstalled(Activity activity, String uri) {
		// The argument is compared case-insensitively against installed package names; null or
		// empty returns false without querying the package manager.
		if (uri == null || uri.length() == 0) return false;
		PackageManager pm = activity.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		if (pinfo != null)
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn == null) continue;
				if (pn.equalsIgnoreCase(uri)) return true;
			}
		return false;
	}

	public static int getDrawableIdentifier(String name) {
		// Builds a name like "<package>:drawable/ic_logo" and returns its resource id, or 0 when
		// no such drawable exists.
		return _context.getResources().getIdentifier(String.format("%1$s:drawable/%2$s", _context.getPackageName(), name), null, null);
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyToClipboard(String message) {
		// API 11 and up store a plain-text clip; older versions use the text-only clipboard
		// service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("LeHuoCB", message);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(message);
		}
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static String pasteFromClipboard() {
		// Only the first clip item is read: plain text returns its text, a URI list returns the
		// URI string, and any other MIME type or an empty clipboard returns null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.hasPrimaryClip()) {
				ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
				if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
					if (item.getText() != null) return item.getText().toString();
				} else if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST)) {
					if (item.getUri() != null) return item.getUri().toString();
				}
			}
		} else {
			android.text.ClipboardManager clipboard =(android.text.ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.getText() != null) return clipboard.getText().toString();
		}
		return null;
	}

	/**
	 * 设置APP全局背景颜色渐变
     */
	public static void setWindowbackgroundColor(Activity activity, float bgAlpha){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Alpha runs from 0 (transparent) to 1 (opaque) and applies to the whole window.
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	public static double KeepTwoDecimalPlaces(double oldNum){
		// valueOf goes through Double.toString, so 2.675 becomes "2.675" and rounds half-up to
		// 2.68.
		BigDecimal bigDecimal = BigDecimal.valueOf(oldNum);
		bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.doubleValue();
	}

	public static int getWindowHeight(){
		// Reads the context from Ap.getContext() on every call instead of using _context.
		WindowManager systemService = (WindowManager) Ap.getContext().getSystemService(Context.WINDOW_SERVICE);
		return systemService.getDefaultDisplay().getHeight();
	}

	public static boolean isExsitMianActivity(Class<?> activity) {
		Intent intent = new Intent(Ap.getContext(), activity);
		// A null result means the class does not resolve to an activity, and the method returns
		// false.
		ComponentName cmpName = intent.resolveActivity(Ap.getContext().getPackageManager());
		boolean flag = false;
		if (cmpName != null) { // 说明系统中存在这个activity
			ActivityManager am = (ActivityManager) Ap.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			// True only when the activity is the base activity of one of the up to ten tasks
			// returned.
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获取从栈顶开始往下查找的10个activity
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
				if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 毫秒数格式化时间
	 */
	public static String formatLongToTimeStr(Long s) {
		int hour = 0;

		int minute = 0;
		int second = 0;
		// Milliseconds below a whole second are dropped, and a null argument throws
		// NullPointerException on unboxing. For example, 90061000 ms gives 90061 s, then 1501 min
		// and 1 s, then 25 h and 1 min.
		second = (int) (s / 1000);

		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}

		String strt = second + "";
		if (second == 0) {
			strt = "00";
		}

		String strm = minute + "";

		// Any field below 10 gets a leading zero, so 5 becomes "05" and 0 becomes "00".
		if (second < 10) {
			strt = "0" + second;
		}

		String strh = hour + "";

		if (minute < 10) {
			strm = "0" + minute;
		}

		if (hour < 10) {
			strh = "0" + hour;
		}
		String strtime = strh + ":" + strm + ":" + strt;

		// From 24 hours up, whole days are split off and go in front with the 天 suffix; the
		// earlier 25 h case becomes "1天 01:01:01".
		if (hour >= 24) {
			int day = hour / 24;
			hour = hour % 24;
			strh = hour + "";
			if (hour < 10) {
				strh = "0" + hour;
			}
			strtime = day + "天 " + strh + ":" + strm + ":" + strt;
		}

		return strtime;
	}

	/**
	 * Pads the fraction to two digits: "12.5" becomes "12.50" and "12.0" becomes "12.00", while
	 * "12" and "12.345" are returned unchanged. A null price throws.
	 */
	public static String formatPriceDetail(String price){
		if (price.contains(".")) {
			String[] split = price.split("\\.");
			if (split[1].equals("0")) {
				price = split[0] + ".00";
			} else if (split[1].length() == 1) {
				price = price + "0";
			}
		}

		return price;
	}

	/**
	 * Drops a fraction of exactly "0", so "12.0" becomes "12"; "12.50" and "12" are returned
	 * unchanged.
	 */
	public static String formatPriceSimplify(String price){
		if (price.contains(".")) {
			String[] split = price.split("\\.");
			if (split[1].equals("0")) {
				price = split[0];
			}
		}

		return price;
	}
}
