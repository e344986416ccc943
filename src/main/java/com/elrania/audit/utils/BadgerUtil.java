/*
 * Sets the launcher icon badge number either by broadcasting it in two intent formats that a
 * listening home screen may pick up, or by writing it through reflection into a Notification
 * object.
 */
package com.elrania.audit.utils;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 桌面图标角标
 */
public class BadgerUtil {

    //通用角标广播（三星、LG、索尼等桌面）
    public static void setCount(int count, Context context) {
        String packageName = context.getPackageName();
        // Stays empty when the package has no launch intent or that intent names no component; the
        // empty name is still broadcast.
        String className = "";
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            ComponentName component = launch.getComponent();
            if (component != null) {
                className = component.getClassName();
            }
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", className);
        context.sendBroadcast(intent);

        Intent sony = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        sony.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
        // Zero or a negative count sets SHOW_MESSAGE false, which is how clearBadger hides the
        // badge; MESSAGE carries the count as text, so 3 becomes "3".
        sony.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
        sony.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        sony.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
        context.sendBroadcast(sony);
    }

    //小米：角标数写入通知的 extraNotification
    public static void setXiaomiBadge(int count, Notification notification) {
        try {
            // A missing field or method, refused access, or a null extraNotification all end in
            // the catch, which prints the trace and leaves the count unset.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearBadger(Context context) {
        setCount(0, context);
    }
}
