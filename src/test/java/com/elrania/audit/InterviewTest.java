/*
 * Robolectric tests of the interview tab. They cover the list of approved orders with paging,
 * pull-to-refresh and name search, and the new-interview form with its field checks, ID-card scan
 * and company wheel. They also cover recording the two videos, uploading them through
 * `UploadService`, and the records screen with playback and re-upload. Results are checked on the
 * server's records through `server.record(id)`. The upload service is never run by itself: a test
 * takes the started intent and runs it with `runUpload`, so the reported status can be checked
 * before ("1") and after ("2") the upload, and as "3" when an upload fails. `pullFailing` replaces
 * the `server` field with a new server during a test.
 */
package com.elrania.audit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.elrania.audit.activity.DetectActivity;
import com.elrania.audit.activity.InterViewActivity;
import com.elrania.audit.activity.InterViewCreate;
import com.elrania.audit.activity.InterViewRecord;
import com.elrania.audit.activity.VideoViewActivity;
import com.elrania.audit.customview.WheelView;
import com.elrania.audit.server.StandInServer;
import com.elrania.audit.service.UploadService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the interview tab — list, new interview, recording the videos, records. */
public class InterviewTest extends AppTestCase {
    /**
     * This is the action of the broadcast sent after an upload, which is the receiver class's own
     * name; the upload test checks the last broadcast carries it.
     */
    private static final String REFRESH = "com.elrania.audit.activity.InterViewRecord.InterViewRecordReceiver";

    @Test
    public void listShowsSearchesRefreshesAndOpensScreens() {
        InterViewActivity list = interviewTab().get();
        ListView lv = list.findViewById(R.id.lstv);
        JsonObject newest = server.order("1058");
        // The newest order, 1058, fills the first row in this order: name, ID number, order
        // number, approval time and the button text.
        assertEquals(Arrays.asList(s(newest, "name"), s(newest, "idNo"), "订单号: " + s(newest, "orderNo"),
                "审批时间: " + s(newest, "checksucDate"), "面签"), rows(lv).get(0));
        // the reply's names and ID numbers stay out of the device log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(s(newest, "idNo"))));

        // scrolling to the end loads the second page: 27 approved orders await an interview
        layout(lv);
        scroll(lv, 400);
        // The first page has 20 rows and the second adds 7, for 27 in all.
        waitFor(() -> rows(lv).size() == 27);

        // pulling down asks again: an order approved meanwhile comes first
        approve("1018", "2099-01-01 00:00:00");
        scroll(lv, -400);
        pull(lv);
        // The refresh starts over at a single page of 20 rows.
        waitFor(() -> rows(lv).size() == 20 && rows(lv).get(0).get(0).equals("谢涛"));

        // the keyboard's search key filters by name
        TextView search = list.findViewById(R.id.search_et);
        search.setText("宋");
        // The search is run by the editor's search action; setting the text alone does not filter
        // the list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(lv).size() == 2);
        assertEquals("宋丽", rows(lv).get(0).get(0));
        assertEquals("宋志强", rows(lv).get(1).get(0));

        // a row, or its button, opens the video screen for that order
        tap(lv, 0);
        assertEquals("1075", follow(list, DetectActivity.class).getIntent().getStringExtra("id"));
        row(lv, 1).findViewById(R.id.btn).performClick();
        assertEquals("1078", follow(list, DetectActivity.class).getIntent().getStringExtra("id"));

        click(list, R.id.createnew_tv);
        started(list, InterViewCreate.class);
        click(list, R.id.record_tv);
        started(list, InterViewRecord.class);

        // BACK does not leave the tab
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event of BACK are sent, and the tab still does not finish.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(list.isFinishing());
    }

    @Test
    public void listCanBePulledAgainAfterFailedPulls() {
        ListView lv = interviewTab().get().findViewById(R.id.lstv);
        layout(lv);
        // After a failed offline pull and a failed pull with the server down, a normal pull must
        // still refresh the list.
        pullFailing(lv);
        approve("1018", "2099-01-01 00:00:00");
        pull(lv);
        waitFor(() -> rows(lv).get(0).get(0).equals("谢涛"));
    }

    @Test
    public void newInterviewChecksItsFieldsThenIsCreated() throws IOException {
        ActivityController<InterViewActivity> tab = interviewTab();
        InterViewActivity list = tab.get();
        click(list, R.id.createnew_tv);
        // The tab is paused and stopped as it would be when covered, so `restart().resume()` at
        // the end tests the way back to it.
        tab.pause().stop();
        InterViewCreate create = follow(list, InterViewCreate.class);
        // The form shows a loading dialog until its data arrives.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        click(create, R.id.submit_btn);
        assertEquals("请输入姓名", toast());
        type(create, R.id.name_et, "赵小明");
        click(create, R.id.submit_btn);
        assertEquals("请输入借款人身份证号", toast());
        // Seventeen digits give the digit-count error; the eighteen digits typed next pass that
        // check.
        type(create, R.id.idcard_et, "11010119900101123");
        click(create, R.id.submit_btn);
        assertEquals("身份证号位数不正确", toast());
        type(create, R.id.idcard_et, "110101199001011234");
        click(create, R.id.submit_btn);
        assertEquals("请选择所属公司", toast());
        // None of the refused submits created record M2.
        assertNull(server.record("M2"));

        // the ID-card scan: a picture with no card on it fills nothing, the card's picture fills name and number
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A blank 400×250 JPEG yields the scan-error toast, and the typed name stays.
        scan(create, jpeg(400, 250));
        waitFor(() -> toast().startsWith("扫描异常："));
        assertEquals("赵小明", text(create, R.id.name_et));
        // A picture with a real card overwrites both the typed name and the ID number.
        scan(create, getClass().getResourceAsStream("/idcard-front.jpg").readAllBytes());
        waitFor(() -> text(create, R.id.name_et).equals("王晓东"));
        assertEquals("110108199003074512", text(create, R.id.idcard_et));

        // the company is picked on the wheel, once the server's companies have reached the screen
        waitFor(() -> {
            // The tap is retried inside `waitFor` because the popup only opens once the companies
            // have loaded.
            click(create, R.id.company_rl);
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return shown != null && shown.isShowing();
        });
        PopupWindow pop = popup();
        ((WheelView) pop.getContentView().findViewById(R.id.wheel)).setCenterItem(1);
        pop.getContentView().findViewById(R.id.confirm_btn).performClick();
        assertFalse(pop.isShowing());
        assertEquals("安信融资担保有限公司", text(create, R.id.company_tv));

        click(create, R.id.submit_btn);
        waitFor(create::isFinishing);
        JsonObject rec = server.record("M2");
        assertEquals("王晓东", s(rec, "name"));
        assertEquals("110108199003074512", s(rec, "idNo"));
        assertEquals("C002", s(rec, "idOffice"));
        assertEquals("安信融资担保有限公司", s(rec, "nameOffice"));
        // Once the record is created, the form finishes and opens the video screen with the new id
        // M2.
        assertEquals("M2", follow(create, DetectActivity.class).getIntent().getStringExtra("id"));

        // back on the list it asks again (an order approved meanwhile shows)
        approve("1018", "2099-01-01 00:00:00");
        // Returning to the tab reloads its list, so order 1018, approved meanwhile, shows first.
        tab.restart().resume();
        waitFor(() -> rows(list.findViewById(R.id.lstv)).get(0).get(0).equals("谢涛"));
    }

    @Test
    public void newInterviewWithoutCompaniesSaysSo() {
        // The company list is emptied before login, so the form loads no companies at all.
        server.state.add("companies", new JsonArray());
        login();
        InterViewCreate create = open(InterViewCreate.class, null);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Idling the main looper handles any posted replies before the tap.
        ShadowLooper.idleMainLooper();
        click(create, R.id.company_rl);
        assertEquals("暂无所属公司可供选择", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void bothRecordedVideosReachTheServer() throws IOException {
        InterViewActivity list = interviewTab().get();
        DetectActivity detect = detect(list);
        Application app = RuntimeEnvironment.getApplication();

        // The two videos are recorded one after the other, each with its own button, status view
        // and record fields chosen by `which`.
        for (int which = 1; which <= 2; which++) {
            byte[] video = ("video " + which).getBytes(StandardCharsets.UTF_8);
            File file = record(detect, which == 1 ? R.id.video1_btn : R.id.video2_btn, video);
            TextView status = detect.findViewById(which == 1 ? R.id.status1_tv : R.id.status2_tv);
            assertEquals("视频" + which + ": 已录制,正在上传", status.getText().toString());

            // `peek` leaves the started service in the queue for `getNextStartedService` to take
            // below.
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            JsonObject rec = server.record("1058");
            // Before the upload runs, the server already has status "1" and the device path of the
            // file.
            assertEquals("1", s(rec, "mqVideoStatus" + which));
            assertEquals(file.getAbsolutePath(), s(rec, "mqPath" + which));

            ShadowToast.reset();
            // The toast is cleared first, so the success toast seen below comes from this upload.
            runUpload(shadowOf(app).getNextStartedService());
            waitFor(() -> "视频上传成功!".equals(toast()));
            assertEquals("2", s(rec, "mqVideoStatus" + which));
            // `stored` reads the bytes the server saved under the first name in the record's video
            // list, and they must equal the recorded bytes.
            assertArrayEquals(video, stored(rec.getAsJsonArray("mianqianVideo" + which).get(0).getAsString()));

            Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals(REFRESH, refresh.getAction());
            // The last broadcast is matched to the records screen's receiver, which refreshes that
            // list.
            assertTrue(shadowOf(app).getReceiversForIntent(refresh).get(0) instanceof InterViewRecord.InterViewRecordReceiver);
        }
        // After both videos are uploaded, the record's `mianqianStatus` reads "0".
        assertEquals("0", s(server.record("1058"), "mianqianStatus"));
    }

    @Test
    public void recordsPlayVideosAndReuploadAFailedOne() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A local file is placed where the re-upload can find it, and its path is stored as 1070's
        // second video path.
        File local = write(new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "1070_2.mp4"), "signature".getBytes(StandardCharsets.UTF_8));
        server.record("1070").addProperty("mqPath2", local.getAbsolutePath());

        InterViewActivity list = openTab("interview", InterViewActivity.class).get();
        click(list, R.id.record_tv);
        InterViewRecord records = follow(list, InterViewRecord.class);
        ListView lv = records.findViewById(R.id.lstv);
        waitFor(() -> rows(lv).size() == 3);
        View done = rowOf(lv, "姓名: 宋秀英");
        View uploading = rowOf(lv, "姓名: 黄娜");
        assertEquals("面签成功", text(done, R.id.status_tv));
        // Rows are found by their name text, since their order is not what is checked.
        assertEquals("正在上传", text(uploading, R.id.status_tv));

        // "2" plays the uploaded video
        done.findViewById(R.id.btn2).performClick();
        VideoViewActivity player = follow(records, VideoViewActivity.class);
        assertEquals(server.base + "/files/mq2.mp4", player.getIntent().getStringExtra("url"));
        // a video that cannot be played ends the waiting
        VideoView vv = (VideoView) ((ViewGroup) player.findViewById(R.id.video_view_container)).getChildAt(0);
        // A loading dialog is shown while the player waits, and an error from the player closes
        // it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(vv).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // "3" reports the local file again ("1") and uploads it
        assertEquals(R.drawable.reupload_icon, icon(uploading, R.id.btn2));
        uploading.findViewById(R.id.btn2).performClick();
        // The tap starts the service at once, while the server's status only changes to "1"
        // afterwards.
        assertNotNull(shadowOf(app).peekNextStartedService());
        waitFor(() -> "1".equals(s(server.record("1070"), "mqVideoStatus2")));
        Intent upload = shadowOf(app).getNextStartedService();
        // At status "1" the button turns grey.
        waitFor(() -> icon(rowOf(lv, "姓名: 黄娜"), R.id.btn2) == R.drawable.mianqian_sign_icon_grey);
        // "1" does nothing
        rowOf(lv, "姓名: 黄娜").findViewById(R.id.btn2).performClick();
        assertNull(shadowOf(records).getNextStartedActivity());
        // The grey button starts neither a screen nor a service.
        assertNull(shadowOf(app).getNextStartedService());

        runUpload(upload);
        waitFor(() -> "视频上传成功!".equals(toast()));
        assertEquals("2", s(server.record("1070"), "mqVideoStatus2"));
        // the service's broadcast reaches the manifest receiver, which refreshes the list after 300 ms
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitFor(() -> icon(rowOf(lv, "姓名: 黄娜"), R.id.btn2) == R.drawable.mianqian_sign_icon);
        assertEquals("面签成功", text(rowOf(lv, "姓名: 黄娜"), R.id.status_tv));
    }

    @Test
    public void failedUploadIsMarkedForReupload() throws IOException {
        InterViewActivity list = interviewTab().get();
        DetectActivity detect = detect(list);
        Application app = RuntimeEnvironment.getApplication();

        // the recorded file is gone before the upload: the upload throws and status "3" is reported
        File file = record(detect, R.id.video1_btn, new byte[]{1, 2, 3});
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertTrue(file.delete());
        runUpload(shadowOf(app).getNextStartedService());
        waitFor(() -> "3".equals(s(server.record("1058"), "mqVideoStatus1")));
        // The failed record keeps the device path, which the re-upload below relies on.
        assertEquals(file.getAbsolutePath(), s(server.record("1058"), "mqPath1"));

        // the record offers a re-upload, which needs the local file
        click(list, R.id.record_tv);
        InterViewRecord records = follow(list, InterViewRecord.class);
        ListView rl = records.findViewById(R.id.lstv);
        waitFor(() -> rowOf(rl, "姓名: 彭霞") != null);
        // The re-upload needs the local file; with it gone, only a toast is shown, no service
        // starts and the status stays "3".
        rowOf(rl, "姓名: 彭霞").findViewById(R.id.btn1).performClick();
        assertEquals("本地文件不存在", toast());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("3", s(server.record("1058"), "mqVideoStatus1"));
    }

    @Test
    public void recordRowsAreReusedCleanlyAndPulledAgainAfterFailures() {
        // Record M1 gets video 1 status "2" but no video list, so its row has no video to play.
        server.record("M1").addProperty("mqVideoStatus1", "2"); // uploaded, its video not listed yet
        InterViewActivity list = openTab("interview", InterViewActivity.class).get();
        click(list, R.id.record_tv);
        InterViewRecord records = follow(list, InterViewRecord.class);
        ListView lv = records.findViewById(R.id.lstv);
        waitFor(() -> rows(lv).size() == 3);

        // the row view of a record with both videos, reused for one whose video is not listed yet, keeps neither its icon nor its click
        View reused = lv.getAdapter().getView(lv.getHeaderViewsCount() + 2, rowOf(lv, "姓名: 宋秀英"), lv);
        assertTrue(texts(reused).contains("姓名: 钱多多"));
        // The reused view must show the grey icon and drop the old click handler.
        assertEquals(R.drawable.mianqian_que_icon_grey, icon(reused, R.id.btn1));
        reused.findViewById(R.id.btn1).performClick();
        assertNull(shadowOf(records).getNextStartedActivity());

        layout(lv);
        pullFailing(lv);
        // While the server is back, record 1070 is set to status "0", which the next pull must
        // show as success.
        server.record("1070").addProperty("mianqianStatus", "0");
        pull(lv);
        waitFor(() -> text(rowOf(lv, "姓名: 黄娜"), R.id.status_tv).equals("面签成功"));
    }

    @Test
    public void uploadServiceRestartedWithoutItsIntentUploadsNothing() {
        UploadService upload = Robolectric.buildService(UploadService.class).create().get();
        // A restarted service gets a null intent, and `onStartCommand` must return `START_STICKY`
        // without starting an upload.
        assertEquals(Service.START_STICKY, upload.onStartCommand(null, 0, 1));
    }

    // ---- helpers ----

    /** Pulls the list offline (only a toast), then with the server down (the error toast); then the server is back. */
    private void pullFailing(ListView lv) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With no active network, the pull stops at the check-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(lv);
        assertEquals(app.getString(R.string.plzchecknet), toast());
        shadowOf(cm).setActiveNetworkInfo(on);
        // The old server is kept so that its tickets can be copied to the new one.
        StandInServer down = server;
        down.stop();
        pull(lv);
        // With the server stopped, the pull ends with the back-data error toast.
        waitFor(() -> app.getString(R.string.backdataerror).equals(toast()));
        server = StandInServer.start(18080);
        // The new server on port 18080 takes over the issued tickets, so the logged-in user's
        // ticket stays valid.
        server.tickets.putAll(down.tickets);
    }

    /** Logs in and opens the interview tab, its first page loaded. */
    private ActivityController<InterViewActivity> interviewTab() {
        ActivityController<InterViewActivity> tab = openTab("interview", InterViewActivity.class);
        // The first page holds 20 rows.
        waitFor(() -> rows(tab.get().findViewById(R.id.lstv)).size() == 20);
        return tab;
    }

    /** Taps the first row's button: the video screen for that order. */
    private static DetectActivity detect(InterViewActivity list) {
        row(list.findViewById(R.id.lstv), 0).findViewById(R.id.btn).performClick();
        return follow(list, DetectActivity.class);
    }

    /** Taps a record button, plays the camera app: writes the video to the file asked for and answers OK. */
    private static File record(DetectActivity detect, int button, byte[] video) throws IOException {
        click(detect, button);
        // `capture` answers the camera intent the screen started and returns the file it was asked
        // to write.
        return capture(detect, MediaStore.ACTION_VIDEO_CAPTURE, video);
    }

    /** Taps the ID-card button: the Baidu camera asks the device's camera, which takes the picture, and answers the screen. */
    private static void scan(InterViewCreate create, byte[] picture) throws IOException {
        click(create, R.id.name_camera);
        // The same camera intent is used to open `CameraActivity` and later to deliver its result
        // back to the form.
        Intent camIntent = shadowOf(create).getNextStartedActivity();
        CameraActivity camera = open(CameraActivity.class, camIntent);
        capture(camera, MediaStore.ACTION_IMAGE_CAPTURE, picture);
        // The camera screen's result code and intent are handed back to the form as the answer to
        // its request.
        shadowOf(create).receiveResult(camIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** Runs the upload service as started. */
    private static void runUpload(Intent intent) {
        assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
        // `startCommand(0, 1)` runs `onStartCommand` with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
    }

    private static int icon(View row, int button) {
        // The drawable's source resource id identifies which icon the button shows.
        return shadowOf(row.findViewById(button).getBackground()).getCreatedFromResId();
    }

    private static void layout(View v) {
        // An exact 1080×1920 size lets the list lay out its rows for scrolling and pulling.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The first row that shows the text, or null. */
    private static View rowOf(ListView lv, String text) {
        List<List<String>> rows = rows(lv);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                // The index in `rows` is the same one `row` uses, so the matching text leads to
                // its view.
                return row(lv, i);
            }
        }
        return null;
    }

    private static String s(JsonObject o, String key) {
        // A missing object, a missing key or a non-primitive value all give "", so the assertions
        // can compare strings without null checks.
        return o == null || o.get(key) == null || !o.get(key).isJsonPrimitive() ? "" : o.get(key).getAsString();
    }
}
