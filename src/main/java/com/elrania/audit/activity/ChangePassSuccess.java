/*
 * Shows a confirmation screen after a password change. Both its button and the back key open
 * LoginActivity and finish this screen, so it leaves the back stack.
 */
package com.elrania.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.elrania.audit.R;

public class ChangePassSuccess extends BaseActivity {
    Button btn;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepasssuc );

        btn= (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent( ChangePassSuccess.this,LoginActivity.class));
				finish();
			}
		});
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean ret=false;
    	// Back is handled here without calling super, and ret stays false. Every other key goes to
    	// the default handling.
    	if(keyCode==KeyEvent.KEYCODE_BACK){

    		startActivity(new Intent( ChangePassSuccess.this,LoginActivity.class));
			finish();
        }else {
            ret=super.onKeyDown(keyCode,event);
        }
    	return ret;
    }
}
