/*
 * Shows the signed-in user's profile screen: the avatar, name and office come from AppPreferences,
 * and a set of rows open other screens. Tapping the avatar opens a popup to take a photo or pick
 * one from the album. The result comes back in onActivityResult, is shrunk and recompressed by
 * compress into Ap.imgSavePath, and is then sent by uploadPhoto. Logout and upload each make their
 * HTTP call on a new thread and post the outcome to messageHandler on the main looper: code 1 is a
 * logout reply, 2 is an upload reply and 9 is a failure. The field path carries the image file
 * being worked on through all of these steps.
 */
package com.elrania.audit.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.elrania.audit.Dialog.WaitingDialog;
import com.elrania.audit.R;
import com.elrania.audit.application.Ap;
import com.elrania.audit.application.AppPreferences;
import com.elrania.audit.application.AppToast;
import com.elrania.audit.customview.CircularImage;
import com.elrania.audit.utils.BadgerUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MineActivity extends Activity {

	CircularImage avatar_iv;
	TextView name_tv, desc_tv;
	RelativeLayout about_rl, pass_rl, news_rl,feedback_rl,help_rl;
	Button logout_btn;
	WaitingDialog waitingDialog;
	/**
	 * Image file handed between openCaptureActivity, onActivityResult, compress, uploadPhoto and
	 * the upload reply handler; compress replaces it with the compressed copy just before
	 * uploading.
	 */
	private String path = "";

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the album picker and the
	 * camera apart by these values.
	 */
	public static final int RESULT_ALBUM = 2001;
	public static final int RESULT_CAPTURE = 2002;

	/**
	 * Folder chain built once at class load: with external storage at /storage/emulated/0, the
	 * capture folder becomes /storage/emulated/0/elrania/Caches/Images/capture/.
	 */
	public static final String BASE_STROAGE_PATH = String.format(
			"%1$s/elrania/", Environment.getExternalStorageDirectory()
					.getPath());
	public static final String CACHE_STROAGE_PATH = String.format("%1$sCaches/",
			BASE_STROAGE_PATH);

	public static final String CACHE_IMAGE_STROAGE_PATH = String.format(
			"%1$sImages/", CACHE_STROAGE_PATH);

	public static final String STROAGE_CAPTURE = String.format("%1$scapture/",
			CACHE_IMAGE_STROAGE_PATH);

	/**
	 * Created in onCreate on the main looper, so the worker threads in logout and uploadPhoto can
	 * hand their replies to code that touches views.
	 */
	private Handler messageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine);

		initPhotoError();
		waitingDialog = new WaitingDialog(MineActivity.this);
		initView();

		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
	}

	/**
	 * Reached only from the confirm button in showLogoutPop; it posts mobileLogin=true to the
	 * logout endpoint off the main thread, and without a network it only shows a toast.
	 */
	private void logout() {
		if (Ap.isNetworkConnected()) {
			// ----等待对话框----------------------------------------
			waitingDialog.show(); // 显示等待对话框
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataserviceurl)
								+ getString(R.string.inter_logout);

						// Post请求service接口
						Map<String, String> params = new HashMap<String, String>();
						params.put("mobileLogin", "true");
						String strResult = Ap.submitPostData(strUrlPath, params,
								true);

						Log.e("MINEACTIVITY", "strResult========" + strResult);

						// A reply that is empty or does not start with "{" is reported as message
						// 9, so only JSON-looking text reaches the parsing in case 1 of
						// handleMessage.
						if ("".equals(strResult) || strResult == null
								|| !strResult.startsWith("{")) {
							waitingDialog.dismiss(); // 隐藏等待对话框
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);

						} else {
							waitingDialog.dismiss(); // 隐藏等待对话框
							Message message = Message.obtain();
							message.what = 1;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}

					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss(); // 隐藏等待对话框
						Log.e("logout", "logout 异常==" + e.getLocalizedMessage());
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
	 * Sends the file at path as multipart part "0" with an empty field map; the reply is handled
	 * in case 2 of handleMessage.
	 */
	private void uploadPhoto() {
		if (Ap.isNetworkConnected()) {
			// ----等待对话框----------------------------------------
			waitingDialog.show(); // 显示等待对话框
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataserviceurl)
								+ getString(R.string.inter_uploadavatar);

						// Post请求service接口
						Map<String, String> map = new HashMap<String, String>();
						Map<String, File> filemap = new HashMap<String, File>();
						// path must already point at the compressed copy here, since compress
						// writes that file and calls this method right after.
						File file = new File(path);
						filemap.put("0", file);
						String strResult = Ap.postFile(strUrlPath, map, filemap);

						Log.e("uploadPhoto", "strResult========" + strResult);

						if ("".equals(strResult) || strResult == null
								|| !strResult.startsWith("{")) {
							waitingDialog.dismiss(); // 隐藏等待对话框
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							messageHandler.sendMessage(message);

						} else {
							waitingDialog.dismiss(); // 隐藏等待对话框
							Message message = Message.obtain();
							message.what = 2;
							message.obj = strResult;
							messageHandler.sendMessage(message);
						}

					} catch (Exception e) {
						e.printStackTrace();
						waitingDialog.dismiss(); // 隐藏等待对话框
						Log.e("uploadPhoto", "uploadPhoto 异常==" + e.getLocalizedMessage());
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

	private void initView() {
		avatar_iv = (CircularImage) findViewById(R.id.avatar_iv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		desc_tv = (TextView) findViewById(R.id.desc_tv);
		about_rl = (RelativeLayout) findViewById(R.id.about_rl);
		pass_rl = (RelativeLayout) findViewById(R.id.pass_rl);
		news_rl = (RelativeLayout) findViewById(R.id.news_rl);
		feedback_rl = (RelativeLayout) findViewById(R.id.feedback_rl);
		help_rl = (RelativeLayout) findViewById(R.id.help_rl);
		logout_btn = (Button) findViewById(R.id.logout_btn);

		try{
			// An empty stored avatar falls back to the bundled icon; the empty catch swallows any
			// failure so the click listeners below are still attached.
			if(!"".equals(AppPreferences.loadUserAvatar())){
				Glide.with(getApplicationContext()).load(AppPreferences.loadUserAvatar()).into(avatar_iv);
			}else{
				Glide.with(getApplicationContext()).load(R.drawable.avatar_icon).into(avatar_iv);
			}
			name_tv.setText(AppPreferences.loadUserRealName());
			desc_tv.setText(AppPreferences.loadOfficeName());
		}catch(Exception ex){
			
		}
		avatar_iv.setOnClickListener(listener);
		about_rl.setOnClickListener(listener);
		pass_rl.setOnClickListener(listener);
		news_rl.setOnClickListener(listener);
		feedback_rl.setOnClickListener(listener);
		help_rl.setOnClickListener(listener);
		logout_btn.setOnClickListener(listener);
	}

	/**
	 * One shared listener for every clickable view, dispatching on the view id; the logout button
	 * only opens a confirmation popup and does not log out by itself.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.avatar_iv:
				showAvatarPopwindow();
				break;
			case R.id.about_rl:
				startActivity(new Intent(MineActivity.this, AboutActivity.class));
				break;
			case R.id.pass_rl:
				startActivity(new Intent(MineActivity.this, ChangePassword.class));
				break;
			case R.id.news_rl:
				startActivity(new Intent(MineActivity.this, MsgActivity.class));
				break;
			case R.id.feedback_rl:
				startActivity(new Intent(MineActivity.this, FeedBack.class));
				break;
			case R.id.help_rl:
				startActivity(new Intent(MineActivity.this, HelpActivity.class));
				break;
			case R.id.logout_btn:
				showLogoutPop("确认退出登录?");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Full-screen focusable popup over a dimmed background; logout runs only from its confirm
	 * button, and both buttons dismiss the popup.
	 */
	private void showLogoutPop(String text) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View vPopupWindow = inflater.inflate(R.layout.dialog_popwindow, null, false);
		final PopupWindow window = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		//设置PopupWindow可获得焦点
		window.setFocusable(true);

		// Alpha 0xb0 is 176 of 255, about 69% opaque black, which dims the screen behind the
		// popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);

		// The logout button is only the parent view for showAtLocation; Gravity.BOTTOM with zero
		// offsets places the popup at the bottom of the window.
		window.showAtLocation(findViewById(R.id.logout_btn), Gravity.BOTTOM,0, 0);
		
		TextView text_tv = (TextView) vPopupWindow.findViewById(R.id.text_tv);
		text_tv.setText(text);
		
		Button confirm_btn = (Button) vPopupWindow.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				logout();
				window.dismiss();
			}
		});

		Button close = (Button) vPopupWindow.findViewById(R.id.close);
		close.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
			}
		});

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});

	}
	
	/**
	 * Same popup style as showLogoutPop, offering the system camera (RESULT_CAPTURE) or
	 * ImageSelector's album in single-pick mode without its own camera (RESULT_ALBUM).
	 */
	private void showAvatarPopwindow() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View vPopupWindow = inflater.inflate(R.layout.selectpic_popwindow, null,false);
		final PopupWindow window = new PopupWindow(vPopupWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		//设置PopupWindow可获得焦点
		window.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);

		window.showAtLocation(findViewById(R.id.logout_btn), Gravity.BOTTOM, 0, 0);

		Button capture_btn = (Button) vPopupWindow.findViewById(R.id.capture_btn);
		capture_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				openCaptureActivity(RESULT_CAPTURE);
				window.dismiss();
			}
		});
		Button album_btn = (Button) vPopupWindow.findViewById(R.id.album_btn);
		album_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				ImageSelector.builder()
						.useCamera(false) // 设置是否使用拍照
						.setSingle(true)  //设置是否单选
						.start(MineActivity.this, RESULT_ALBUM); // 打开相册
				
				window.dismiss();
			}
		});

		TextView close = (TextView) vPopupWindow.findViewById(R.id.close);
		close.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
			}
		});

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});

	}

	/**
	 * Decodes the image at a power-of-two sample size chosen against the screen size, then
	 * re-encodes it as JPEG until it fits in 450 KB (460800 bytes), writes the bytes to a new file
	 * and starts the upload.
	 */
	public void compress(String srcPath){
		// 图片允许最大空间   单位：KB
		double maxSize =450.00;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float hh = dm.heightPixels;// 屏幕的高度
		float ww = dm.widthPixels;// 屏幕宽度

		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
		// size can be chosen before the real decode.
		BitmapFactory.decodeFile(srcPath, opts);

		opts.inJustDecodeBounds = false; // 设置这个属性是false，表示我们的bitmap是可以用的。
		int w = opts.outWidth;// 得到图片的宽，高
		int h = opts.outHeight;

		int size = 0;
		// An image that already fits within the screen in both directions is decoded at full size.
		if (w <= ww && h <= hh) {
			size = 1;
		} else {
			// Example on a 1080x1920 screen with a 4000x3000 photo: width is larger, so scale =
			// 4000/1080 ≈ 3.70, log2 ≈ 1.89, ceil gives 2, size = 4, and the photo decodes at
			// 1000x750.
			double scale = w >= h ? w / ww : h / hh;// 宽度大的话，缩放倍数就根据宽度值来定，否则就根据高度值来定
			double log = Math.log(scale) / Math.log(2);// 以2为底的对数
			double sq = Math.ceil(log);// 向上取整
			size = (int) Math.pow(2.0d, sq) ;
		}

		opts.inSampleSize = size;// 设置缩放比例

		// 重新读入图片，注意此时已经把opts.inJustDecodeBounds 设回false了
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		// First encode at quality 100; the loop below only runs while this is over the limit.
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		System.out.println(baos.toByteArray().length);
		// Each pass encodes at the current quality and then lowers it by 20, so the qualities
		// tried run 100, 100, 80, 60 and so on.
		while (baos.toByteArray().length > maxSize*1024) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 20;
			System.out.println(baos.toByteArray().length);
		}

		try {
			// baos中  转文件过程
			File fdir = new File(Ap.imgSavePath);
			if (!fdir.exists()) {
				fdir.mkdirs();
			}
			// A fresh timestamp name leaves the source image untouched; path is set before
			// uploadPhoto because the upload thread reads it.
			path = Ap.imgSavePath + getNameByData() + ".jpg";
			FileOutputStream fos1 = new FileOutputStream(path);
			baos.writeTo(fos1);
			fos1.close();
			uploadPhoto();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

	}

	/**
	 * 跳转到拍照页面
	 *
	 * @return
	 */
	public String openCaptureActivity(int code) {
		// 调用系统相机
		Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// This string equals STROAGE_CAPTURE; the folder must exist before the camera app writes
		// into it.
		verifyDirectory(String.format("%1$scapture/", String.format("%1$sImages/", CACHE_STROAGE_PATH)));
		// The capture target is stored in path so onActivityResult can find the photo when the
		// camera returns.
		path = String.format("%1$s%2$s.jpg", STROAGE_CAPTURE, getNameByData());
		intent_photo.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(path)));
		// 将拍照结果保存至path对应的Uri中
		startActivityForResult(intent_photo, code);

		Log.e("", "path======" + path);
		return path;
	}

	/**
	 * 验证指定的目录，如果不存在则创建
	 *
	 * @param directory
	 */
	public static void verifyDirectory(String directory) {

		// A plain file sitting at the directory's path is deleted first so mkdirs can create the
		// folder in its place.
		File file = new File(directory);

		if (file.exists()) {

			if (file.isDirectory()){
				return;
			} else {
				file.delete();
			}

		}

		file.mkdirs();

	}

	/**
	 * 使用当前时间戳字符串
	 *
	 * @return
	 */
	public static String getNameByData() {

		// hh is the 12-hour clock hour, so a morning time and the matching afternoon time give the
		// same hour digits.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSS",
				Locale.getDefault());
		return dateFormat.format(new Date());

	}


	/**
	 * 动作结果回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("onActivityResult", "requestCode ==================" + requestCode);
		// Album results need data, since the picked paths come in its SELECT_RESULT list;
		// single-pick mode means the first entry is the chosen image.
		if (requestCode == RESULT_ALBUM && data != null) {
			try {
				ArrayList<String> images = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT);
				path = images.get(0);
				compress(path);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (requestCode == RESULT_CAPTURE) {
			// resultCode is not checked; a cancelled capture leaves no file at path, so the
			// existence test below skips compression.
			try {
				Log.e("RESULT_CAPTURE", "images ==================" + path);
				File file = new File(path);
				Log.e("RESULT_CAPTURE", "file exists==================" + file.exists());
				if (file.exists()) {
					compress(path);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
				Log.e("RESULT_CAPTURE", "RESULT_CAPTURE=========" + e1.getLocalizedMessage());
			}

		}

	}

	/**
	 * Returns the DATA column of the first row for the given content Uri, or null when the query
	 * returns no rows.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	private void initPhotoError() {
		// 解决拍照时传递file Uri的问题
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	/**
	 * Runs on the main looper; handles code 1 (logout reply), 2 (upload reply) and 9 (request
	 * failed or unusable reply).
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//退出登录
				try {
					JSONObject rootObj = new JSONObject(msg.obj.toString());
					String code = rootObj.getString("ret");
					String mess = rootObj.getString("message");
					
					// ret is compared as text with Ap.SuccessCode; otherwise the server message is
					// shown, or a generic error when it is empty.
					if (code.equals(String.valueOf(Ap.SuccessCode))) {
						
						// The user ID is read before ClearUser erases it, because the push alias
						// to delete is keyed by that ID.
						final String aliasId = AppPreferences.loadUserID();
						PushAgent mPushAgent = PushAgent.getInstance(MineActivity.this);
						mPushAgent.deleteAlias(aliasId, "userid", new UTrack.ICallBack() {
							@Override
							public void onMessage(boolean isSuccess, String message) {
								Log.e("deleteAlias", aliasId);
							}
						});
						AppPreferences.ClearUser();

						BadgerUtil.clearBadger(MineActivity.this);
						// Closing the tab host and this screen leaves the login screen, so back
						// does not return to screens for the signed-out user.
						if (MainTabhost.instance != null) {
							MainTabhost.instance.finish();
						}
						startActivity(new Intent(MineActivity.this, LoginActivity.class));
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
			case 2:
				//上传 图片
				try {
					JSONObject rootObj = new JSONObject(msg.obj.toString());
					String code = rootObj.getString("ret");
					String mess = rootObj.getString("message");
					if (code.equals(String.valueOf(Ap.SuccessCode))) {
						AppToast.show("上传成功");
						// path still names the compressed file that was just uploaded, so the
						// avatar is shown and saved from that local copy.
						Glide.with(getApplicationContext()).load(path).into(avatar_iv);
						AppPreferences.saveUserAvatar(path);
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
			case 9:
				//error
				AppToast.show(getString(R.string.backdataerror));
				break;
			}
		};
	};
	
	//点击返回键，重写onKeyDow()方法
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Returning without calling super keeps the back key from closing this screen.
		    if (keyCode == KeyEvent.KEYCODE_BACK ) {
		    	//禁止点击返回键
		        return false;
		    }
		    return super.onKeyDown(keyCode, event);
		}
}
