// Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp), which no registry here serves:
// receives the response body as text, or the failure; called on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
