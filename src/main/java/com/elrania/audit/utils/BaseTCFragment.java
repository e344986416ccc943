/*
 * Base fragment for screens that inflate a subclass-chosen layout, bind views with ButterKnife and
 * load data once through initData. onCreateView must run before the request helpers, because it
 * creates the context and the progress dialog they use. Each request helper shows that dialog,
 * sends an OkHttp request, dismisses the dialog on either outcome, and turns the response into the
 * requested class with JsonUtil before calling the listener. Errors are shown as a toast, which is
 * reused between messages.
 */
package com.elrania.audit.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elrania.audit.net.RequestCallBack;
import com.elrania.audit.net.RequestCallBackWithError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * Fragment的基类
 * */
public abstract class BaseTCFragment extends Fragment {


	/**
	 * Created in onCreateView; every request helper shows it and dismisses it in both callbacks.
	 */
	protected NetProgressDialog dialog;
	protected Context context;
	/**
	 * Refreshed on every onResume from the current network state, and read through isHttp_success.
	 */
	private boolean http_success = false;
	private boolean isNeedRequestUser = false;
    private String titleText;
	Unbinder unbinder;
	/**
	 * Keeps initData to one call per fragment instance, even when the view is destroyed and
	 * created again (for example on the back stack).
	 */
	private boolean isInit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getContext();
		dialog = new NetProgressDialog(context, "加载中...");
		View view = inflater.inflate(getContentView(), container, false);
		// Released in onDestroyView so the bound views are not held after the view is gone.
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	/**
	 * log.e日志信息
	 */
	protected void L_e(String tag, String message) {
		// Empty or null messages are logged as a placeholder warning, since Log rejects a null
		// message.
		if (!TextUtils.isEmpty(message)) {
			Log.e(tag, message);
		} else {
			Log.e(tag, "数据为空，可能发生错误");
		}
	}

	/**
	 * log.d日志信息
	 */
	protected void L_d(String tag, String message) {
		if (!TextUtils.isEmpty(message)) {
			Log.d(tag, message);
		} else {
			Log.d(tag, "数据为空，可能发生错误");
		}
	}

	public boolean isHttp_success() {
		return http_success;
	}

	/**
	 * Layout resource id inflated in onCreateView.
	 */
	public abstract int getContentView();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!isInit)
		{
			isInit = true;
			initData();
		}
	}

	public void initData() {

	}

	/**
	 * Created once and reused, so a new message replaces the text of the one on screen instead of
	 * queuing another toast.
	 */
	Toast toast;

	protected void showToast(String text) {
		if (toast == null) {
			// Needs context, so it must be called after onCreateView.
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

	protected void newActivity(Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	protected void newActivity(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		http_success = PublicStatics.isNetworkConnected(context);
	}

	/**
	 * Like postHttpMessage, but a network error also calls listener.requestError. A parsing
	 * exception in onResponse is not caught here.
	 */
	public <T> void postHttpMessageWithError(String url, Map<String, String> params, final Class<T> clazz, final RequestCallBackWithError<T> listener) {
		dialog.show();
		PostFormBuilder pb = OkHttpUtils.post().url(url);
		pb.params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Log.e("errornet", "" + e);
				dialog.dismiss();
				showToast("网络连接出错!!");
				if (listener!= null) listener.requestError();
			}

			@Override
			public void onResponse(String s, int i) {
				dialog.dismiss();
				if(listener != null) {
					T data = JsonUtil.jsonToBean(s, clazz);
					listener.requestSuccess(data);
				}
			}
		});
	}

	/**
	 * 带有Header的Post请求
	 */
	public <T> void postHttpMessagewithheader(String url, Map<String, String> params,String sid, final Class<T> clazz, final RequestCallBack<T> listener) {
		dialog.show();
		// The sid value is sent as a request header of the same name.
		PostFormBuilder pb = OkHttpUtils.post().addHeader("sid", sid).url(url);
		pb.params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Log.e("errornet", "" + e);
				dialog.dismiss();
				showToast("网络连接出错!!");
			}
			@Override
            public void onResponse(String s, int i) {
				// The raw response is logged before parsing.
				Log.e("respdebug", s);
                dialog.dismiss();
                if(listener != null) {
                    T data = JsonUtil.jsonToBean(s, clazz);
                    listener.requestSuccess(data);
                }
			}
		});
	}


    /**
     * GET variant; a parsing failure shows a toast instead of reaching the listener.
     */
    public <T> void getHttpMessage(String url, final Class<T> clazz, final RequestCallBack<T> listener) {
        dialog.show();
        OkHttpUtils.get().url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.dismiss();
                        showToast("网络连接出错");
                    }

					@Override
                    public void onResponse(String s, int i) {
                        dialog.dismiss();
                        try {
                                if (listener != null) {
                                    T data = JsonUtil.jsonToBean(s, clazz);
                                    listener.requestSuccess(data);
                                }
                        } catch (Exception e) {
                        	// The listener gets no call when parsing fails, so callers see neither
                        	// success nor error.
                        	showToast("数据解析错误");
                        }
                    }
                });
    }

	public <T> void postHttpMessage(String url, Map<String, String> params, final Class<T> clazz, final RequestCallBack<T> listener) {
		dialog.show();
		PostFormBuilder pb = OkHttpUtils.post().url(url);
		pb.params(params).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int i) {
				dialog.dismiss();
				showToast("网络连接出错!!");
			}

			@Override
			public void onResponse(String s, int i) {
				dialog.dismiss();
				try {
					if (listener != null) {
						T data = JsonUtil.jsonToBean(s, clazz);
						listener.requestSuccess(data);
					}
				} catch (Exception e) {
					// As in getHttpMessage, the listener is skipped when parsing or its own
					// requestSuccess throws.
					showToast("返回数据异常");
				}
			}
		});
	}

	/**
	 * Stores the flag only; nothing in this class reads it.
	 */
	public void setIsNeedRequestUser(boolean isNeedRequestUser) {
		this.isNeedRequestUser = isNeedRequestUser;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Requires onCreateView to have run, since unbinder is only assigned there.
		unbinder.unbind();
	}
}
