package com.elrania.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrania.audit.activity.AuditList;
import com.elrania.audit.activity.LoginActivity;
import com.elrania.audit.activity.MainTabhost;
import com.elrania.audit.server.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The one shared test helper: the stand-in server on the app's address, fresh for each test, the device's media store, and ways to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;

    @Before
    public void startServer() {
        // A fresh server for each test, so orders changed by one test are not seen by the next.
        server = StandInServer.start(18080);
        // The app's media store calls reach MediaStand through this authority.
        Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopServer() {
        shadowOf(Looper.getMainLooper()).idle(); // what a test's last click posted (ButterKnife re-arms its clicks so) runs before the next test
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's worker threads answer through it), for twenty seconds at most (a loaded machine is slow). */
    protected static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of wall time, not looper time, because the replies come from real
        // threads.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before checking, so callbacks already posted count on the first try.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one met exactly at the end still
            // passes.
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 20 s");
            }
            try {
                // A short sleep gives worker threads time to answer without a busy loop.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and makes the screen visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The intent of the screen that {@code from} started last, checked to be {@code cls}. */
    protected static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so a second call yields an earlier
        // one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen that {@code from} started last, checked to be {@code cls}, opened with its intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return open(cls, started(from, cls));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Logs in through the login screen and waits until it hands over to the main tabs. */
    protected LoginActivity login(String name, String pass) {
        final LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.name_et, name);
        type(login, R.id.pass_et, pass);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // Cleared first, so a non-null toast below belongs to this login attempt.
        ShadowToast.reset();
        click(login, R.id.login_btn);
        // Returns on either outcome: the screen finishing means accepted, a toast means refused.
        waitFor(() -> login.isFinishing() || toast() != null);
        return login;
    }

    protected LoginActivity login() {
        LoginActivity login = login("test01", "123456");
        if (!login.isFinishing()) {
            fail("login refused: " + toast());
        }
        return login;
    }

    /** Logs in and opens the main tabs as the login screen does. */
    protected ActivityController<MainTabhost> tabs() {
        // Built from the intent the login screen started, so the tabs get the same extras as in
        // the app.
        return Robolectric.buildActivity(MainTabhost.class, started(login(), MainTabhost.class)).setup();
    }

    /** The intent of the screen of the tab with the tag. */
    protected static Intent tab(TabHost host, String tag) {
        // Works only for tabs whose content was set as an intent.
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(host).getSpecByTag(tag))).getContentAsIntent();
    }

    /** Logs in, opens the main tabs and the screen of the tab with the tag. */
    protected <T extends Activity> ActivityController<T> openTab(String tag, Class<T> cls) {
        // The tab's screen is built on its own, outside the tab host.
        return Robolectric.buildActivity(cls, tab(tabs().get().getTabHost(), tag)).setup();
    }

    /** Logs in, opens the main tabs, taps the entry and opens the screen it starts. */
    protected <T extends Activity> T openEntry(int entry, Class<T> cls) {
        MainTabhost tabs = tabs().get();
        click(tabs, entry);
        return follow(tabs, cls);
    }

    /** The new-car audit list, as the home screen's first button opens it. */
    protected static ActivityController<AuditList> auditList() {
        return Robolectric.buildActivity(AuditList.class, new Intent().putExtra("title", "新车审批").putExtra("type", "1")).setup();
    }

    /** The text of the TextView with the id. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the views shown under root (or, for a list row not attached, the visible ones), in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A row from rows() has no parent and is never shown, so only its own visibility is
        // checked in collect.
        if (root.getParent() == null || root.isShown()) {
            collect(root, out);
        }
        return out;
    }

    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE views hide their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews, so their labels and input count too; empty texts
        // are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The colour resource's value. */
    protected static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /** The popup window shown last, checked to be showing. */
    protected static PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup shown", popup != null && popup.isShowing());
        return popup;
    }

    /** Taps the first button (确定, 保存图片) of the popup shown last. */
    protected static void confirm() {
        // capture_btn is the first button of both popups, so this confirms either.
        popup().getContentView().findViewById(R.id.capture_btn).performClick();
    }

    /** The update dialog, once it shows. */
    protected static AlertDialog updateDialog() {
        // The dialog shows only after a network reply, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the update dialog's confirm button: the browser opens the download page. */
    protected void download(AlertDialog dialog, Activity from) {
        dialog.findViewById(R.id.confirm_btn).performClick();
        Intent download = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.base + "/page/download", download.getDataString());
    }

    /** The count the app last put on the launcher icon. */
    protected static int badge() {
        Intent badge = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The last matching broadcast wins; with none, badge stays null and getIntExtra
            // throws.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) badge = i;
        }
        return badge.getIntExtra("badge_count", -1);
    }

    /** The texts of each data row of a list (header and footer rows left out). */
    protected static List<List<String>> rows(ListView lv) {
        List<List<String>> out = new ArrayList<>();
        // The adapter's count includes header and footer rows, so they are subtracted.
        int n = lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
        for (int i = 0; i < n; i++) {
            out.add(texts(row(lv, i)));
        }
        return out;
    }

    /** Data row i of a list. */
    protected static View row(ListView lv, int i) {
        // A fresh row from the adapter with no recycled view; it is not attached to the list.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** Taps data row i of a list. */
    protected static void tap(ListView lv, int i) {
        lv.performItemClick(row(lv, i), lv.getHeaderViewsCount() + i, 0);
    }

    /** Scrolls the list to its end (dy > 0) or its top (dy < 0) as a finger would. */
    protected static void scroll(ListView lv, int dy) {
        // At most 100 steps, so a list that cannot move any further does not loop forever.
        for (int i = 0; i < 100 && (dy > 0 ? lv.getLastVisiblePosition() < lv.getCount() - 1 : lv.getFirstVisiblePosition() > 0); i++) {
            lv.scrollListBy(dy);
        }
    }

    /** The finger drags the list down from its top and lets go. */
    protected static void pull(View v) {
        // All events share one time; the finger goes down at y 10 and moves in twelve 50 px steps
        // to y 610, 600 px in all.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500, 610, 0));
    }

    /** The order's approval step with the idCheckList. */
    protected static JsonObject step(JsonObject order, String idCheckList) {
        for (JsonElement e : order.getAsJsonArray("steps")) {
            if (idCheckList.equals(e.getAsJsonObject().get("idCheckList").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Thrown, not returned as null, so a wrong id fails where it is asked for.
        throw new AssertionError("no step " + idCheckList);
    }

    /** Approves the server's order at the date, as another device would. */
    protected void approve(String id, String date) {
        // Holding the server's monitor keeps both fields changed together for code that locks it
        // too.
        synchronized (server) {
            server.order(id).addProperty("status", "5");
            server.order(id).addProperty("checksucDate", date);
        }
    }

    /** The bytes of a file the server keeps at the url. */
    protected byte[] stored(String url) {
        // Keys are the url's last segment: base + "/files/idcard_front.png" is looked up as
        // "idcard_front.png".
        assertTrue(url, url.startsWith(server.base + "/files/"));
        return server.files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** Writes the bytes to the file, its folder made. */
    protected static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /** The device's camera answers what the screen asked last: it writes the data where asked. */
    protected static File capture(Activity a, String action, byte[] data) throws IOException {
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(action, capture.getAction());
        // Writes to the path the screen put in EXTRA_OUTPUT, as a camera app would.
        File file = write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), data);
        // A camera given an output location answers with no data intent, so null is passed.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        return file;
    }

    /** A one-colour JPEG picture of the size. */
    protected static byte[] jpeg(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One colour only; the size is what tests check after scaling.
        bmp.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The device's media store, which a capture intent's file:// output is handed to (targetSdk < 30): it keeps the file. */
    public static class MediaStand extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Hands back a file Uri of the path in arg; every other method answers null or 0.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
