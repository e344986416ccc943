/*
 * Shows a short toast through Ap.getContext(); a call from another thread re-posts itself to the
 * main looper, so the toast is always made there.
 */
package com.elrania.audit.application;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AppToast {

    public static void show(final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        Toast.makeText(Ap.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
