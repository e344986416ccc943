// Stand-in for Baidu OCR's CameraActivity (com.baidu.ocr), which no registry here serves:
// there is no camera here; it answers RESULT_OK with the contentType it was given, and finishes.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("contentType", getIntent().getStringExtra("contentType"));
        setResult(RESULT_OK, result);
        finish();
    }
}
