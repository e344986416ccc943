package com.elrania.audit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app as a phone does, with Robolectric as the host. Starts the
 * stand-in server, opens the launcher screen the manifest names, lets its timers run, follows each screen
 * it starts and prints it (class and visible texts) until one waits for the user.
 */
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher screen named in the manifest.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = open(screen, intent);
            // Five seconds of main-looper time let delayed starts such as the welcome timer fire.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            // Gives worker threads real time, then the idle below handles what they posted.
            SystemClock.sleep(300);
            ShadowLooper.idleMainLooper();
            System.out.println("== " + screen.getSimpleName() + ": " + texts(activity));
            // This is null when the screen started nothing, which ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
