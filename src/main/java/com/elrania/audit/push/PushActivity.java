/*
 * Handles a tapped push notification from the Umeng SDK. The message body is parsed into a
 * UMessage, and the app's main tab screen is opened before this activity closes.
 */
package com.elrania.audit.push;

import android.content.Intent;
import android.os.Bundle;

import com.elrania.audit.R;
import com.elrania.audit.activity.MainTabhost;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends UmengNotifyClickActivity{

	private static String TAG = PushActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
        
	}

	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
		// The raw push payload arrives as a JSON string in the "body" extra.
		String body = intent.getStringExtra("body");
		try {
			UMessage msg = new UMessage(new JSONObject(body));
			Map<String,String> userData = msg.extra;
			// Both branches open MainTabhost and finish, so the extra map does not change where
			// the user lands.
			if(userData != null){
				Intent mainIntent = new Intent(PushActivity.this, MainTabhost.class);
			    startActivity(mainIntent);
			    PushActivity.this.finish();
			}else{
				Intent mainIntent = new Intent(PushActivity.this, MainTabhost.class);
			    startActivity(mainIntent);
			    PushActivity.this.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
