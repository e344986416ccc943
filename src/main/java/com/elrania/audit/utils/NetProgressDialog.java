/*
 * A ProgressDialog given its message at construction; it stays hidden until a caller calls show().
 */
package com.elrania.audit.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class NetProgressDialog extends ProgressDialog {

    public NetProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
