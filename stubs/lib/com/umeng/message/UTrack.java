// Stand-in for Umeng push's UTrack (com.umeng.message): the SDK Maven Central serves needs Umeng's push service and its Android native libraries, neither of which can run here; holds the alias callback type.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
