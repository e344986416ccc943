// Stand-in for Umeng push's UmengNotifyClickActivity (com.umeng.message): the SDK Maven Central serves needs Umeng's push service and its Android native libraries, neither of which can run here;
// opened by a notification click, it hands the intent it was opened with to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}
