/*
 * Base screen: onCreate sets the subclass's layout, binds its views with ButterKnife, creates the
 * progress dialog and then calls createView. Subclasses also get a short toast and a form POST.
 * The POST sends a sid header, keeps the dialog up while the request runs, and parses the reply
 * into the requested class for the callback.
 */
package com.elrania.audit.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.elrania.audit.net.RequestCallBack;
import com.elrania.audit.utils.JsonUtil;
import com.elrania.audit.utils.NetProgressDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    protected NetProgressDialog dialog;

    public abstract int getLayoutId();

    protected abstract void createView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before ButterKnife.bind, because bind looks the views up in it.
        // mContext and dialog are assigned before createView, so subclasses can use both there.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        mContext = this;
        dialog = new NetProgressDialog(this, "加载中...");
        createView();
    }

    protected void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 带有Header的Post请求
     */
    public <T> void postHttpMessagewithheader(String url, Map<String, String> params, String sid, final Class<T> clazz, final RequestCallBack<T> listener) {
        // Both callbacks dismiss the dialog shown here. On error the listener is not called; only
        // a toast appears.
        dialog.show();
        PostFormBuilder pb = OkHttpUtils.post().addHeader("sid", sid).url(url);
        pb.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("errornet", "" + e);
                dialog.dismiss();
                showToast("网络连接出错!!");
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.dismiss();
                if (listener != null) {
                    T data = JsonUtil.jsonToBean(response, clazz);
                    listener.requestSuccess(data);
                }
            }
        });
    }
}
