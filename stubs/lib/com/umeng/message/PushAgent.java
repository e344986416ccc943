// Stand-in for Umeng push's PushAgent (com.umeng.message): the SDK Maven Central serves needs Umeng's push service and its Android native libraries, neither of which can run here;
// there is no push service here, so alias calls answer that they failed.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static final String NO_SERVICE = "推送服务不可用";
    private static PushAgent sInstance;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        callBack.onMessage(false, NO_SERVICE);
    }

    public void deleteAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        callBack.onMessage(false, NO_SERVICE);
    }
}
