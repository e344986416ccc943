/*
 * Robolectric tests that log in against the test server and drive the audit detail screen. They
 * cover its loaded sections, countdown, flow link and phone call, and pass and supplement
 * decisions with camera and album photos, checked against the order the server keeps. They also
 * cover a refused decision, leaving before the data arrives, and the picture viewer and video
 * player the screen opens. The helpers at the end build the detail intent, wait for sections to
 * load, and find list rows, viewer pages, grids and texts.
 */
package com.elrania.audit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elrania.audit.activity.AuditDetail;
import com.elrania.audit.activity.AuditFlow;
import com.elrania.audit.activity.AuditList;
import com.elrania.audit.activity.ImageViewerActivity;
import com.elrania.audit.activity.VideoViewActivity;
import com.elrania.audit.model.MyApplyModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

public class AuditDetailTest extends AppTestCase {

    @Test
    public void detailShowsServerSectionsTimelineAndActions() {
        login();
        AuditDetail detail = openDetail("1018");
        List<String> t = texts(detail);
        // containsAll checks presence, not order, so extra texts on the screen do not fail the
        // test.
        assertTrue(t.toString(), t.containsAll(Arrays.asList("审批流程", "借款人信息", "借款人姓名", "谢涛", "借款人电话", "13510809644",
                "车辆信息", "本田 雅阁", "车辆购买信息", "120,000.00", "家访信息", "家访地址: 杭州市西湖区文三路53号",
                "审批流转信息", "发起申请", "张审批(已通过)", "同意", "通过", "不通过", "补充材料")));
        // Each grid is found through its section title; the expected counts are those for order
        // 1018.
        assertEquals(2, grid(detail, "借款人身份证图片").getAdapter().getCount());
        assertEquals(1, grid(detail, "家访视频").getAdapter().getCount());

        TextView countdown = (TextView) detail.findViewById(R.id.timeline_tv);
        // The countdown is read twice, with the main looper advanced 60 s in between. A text
        // starting 29:5 must then start 28:5, which shows the timer runs on the looper's clock.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("时效：30分钟      倒计时：29:5"));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("时效：30分钟      倒计时：28:5"));

        click(detail, R.id.all_tv);
        Intent flow = started(detail, AuditFlow.class);
        assertEquals("1018", flow.getStringExtra("id"));

        // ACTION_CALL needs CALL_PHONE, so the permission is granted before the number is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        textView(detail, "13510809644").performClick();
        // Tapping the number opens a dialog whose texts are read from its own window. Its 拨打
        // button must then start the call to the same number.
        List<String> dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.containsAll(Arrays.asList("拨打电话给：13510809644", "拨打", "取消")));
        textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拨打").performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13510809644", call.getDataString());
    }

    @Test
    public void decisionWithPicturesChangesOrderAndReloadsList() throws IOException {
        login();
        ActivityController<AuditList> lc = auditList();
        AuditList list = lc.get();
        ListView lv = (ListView) list.findViewById(R.id.lstv);
        // The list loads asynchronously, so the test waits until some row has status "1" and then
        // takes the first such row.
        waitFor(() -> position(lv, m -> "1".equals(m.getStatus())) >= 0);
        int at = position(lv, m -> "1".equals(m.getStatus()));
        MyApplyModel row = (MyApplyModel) lv.getItemAtPosition(at);
        lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, 0);
        // The list is paused while the detail covers it. It is resumed at the end, after which the
        // decided order must leave the list.
        lc.pause();
        AuditDetail detail = loaded(follow(list, AuditDetail.class));
        LinearLayout pics = (LinearLayout) detail.findViewById(R.id.pic_ll);
        type(detail, R.id.remark_et, "资料齐全,同意");

        // camera: the camera app writes the photo where the app asked
        addPicture(pics, R.id.capture_btn);
        capture(detail, MediaStore.ACTION_IMAGE_CAPTURE, jpeg(40, 30));
        // The strip's last child is the "+" tile, so the count runs from 1, to 2 after the camera
        // photo, to 3 after the album photo.
        waitFor(() -> pics.getChildCount() == 2);

        // album: the picker answers with a file path
        addPicture(pics, R.id.album_btn);
        Intent album = shadowOf(detail).getNextStartedActivity();
        File picked = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"), jpeg(40, 30));
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picked.getPath()));
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        waitFor(() -> pics.getChildCount() == 3);

        // Deleting the first picture leaves one picture plus the tile, so exactly one image is
        // expected in the submission.
        pics.getChildAt(0).findViewById(R.id.del).performClick();
        assertEquals(2, pics.getChildCount());

        click(detail, R.id.pass_btn);
        confirm();
        waitFor(detail::isFinishing);
        assertEquals("提交成功", toast());

        JsonObject order = server.order(row.getId());
        // The pass decision must appear as checkCode "10" on this row's step and in the newest
        // circulation entry, together with the typed memo.
        assertEquals("10", step(order, row.getIdCheckList()).get("checkCode").getAsString());
        JsonArray circ = order.getAsJsonArray("circulation");
        JsonObject entry = circ.get(circ.size() - 1).getAsJsonObject();
        assertEquals("10", entry.get("checkCode").getAsString());
        assertEquals("资料齐全,同意", entry.get("checkMemo").getAsString());
        assertEquals("1", entry.get("isComment").getAsString());
        JsonArray imgs = entry.getAsJsonArray("checkImgArrs");
        assertEquals(1, imgs.size());
        byte[] stored = stored(imgs.get(0).getAsString());
        // Bytes FF D8 are the JPEG start-of-image marker, so the stored upload must be a JPEG.
        assertEquals(0xFF, stored[0] & 0xFF);
        assertEquals(0xD8, stored[1] & 0xFF);

        lc.resume();
        // After resume, the list is expected to reload without the decided order.
        waitFor(() -> position(lv, m -> m.getId().equals(row.getId())) < 0);
    }

    @Test
    public void albumPhotoIsUploadedScaledDownAndKeptAsPicked() throws IOException {
        login();
        AuditDetail detail = openDetail("1018");
        LinearLayout pics = (LinearLayout) detail.findViewById(R.id.pic_ll);
        addPicture(pics, R.id.album_btn);
        Intent album = shadowOf(detail).getNextStartedActivity();
        // At 1600 pixels wide, the photo is wider than the 800 pixels the upload may have, so it
        // must be scaled down.
        byte[] photo = jpeg(1600, 1200);
        File picked = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg"), photo);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picked.getPath()));
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        waitFor(() -> pics.getChildCount() == 2);

        // The picked file must stay byte-for-byte as written; only the uploaded copy is scaled.
        assertArrayEquals(photo, Files.readAllBytes(picked.toPath()));
        // The upload is taken to be the first stored file whose name starts with "u".
        byte[] uploaded = server.files.entrySet().stream().filter(e -> e.getKey().startsWith("u")).findFirst().get().getValue();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds makes the decode read only the dimensions, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth > 0 && size.outWidth <= 800);
    }

    @Test
    public void leavingBeforeTheDetailArrivesIsNoCrash() {
        login();
        ActivityController<AuditDetail> c;
        synchronized (server) { // the reply comes after the screen is closed
            c = Robolectric.buildActivity(AuditDetail.class, detailIntent("1018")).setup();
            c.pause().stop().destroy();
        }
        LinearLayout ll = (LinearLayout) c.get().findViewById(R.id.ll);
        // Sections appearing on the destroyed screen show that the late reply was handled. The
        // test passes if nothing throws along the way.
        waitFor(() -> ll.getChildCount() > 0);
    }

    @Test
    public void refusedDecisionKeepsScreenWithServerMessage() {
        login();
        AuditDetail detail = openDetail("1018");
        synchronized (server) {
            server.order("1018").addProperty("status", "6");// rejected meanwhile on another device
        }
        type(detail, R.id.remark_et, "同意");
        click(detail, R.id.pass_btn);
        confirm();
        // The server's message arrives as a toast, and unlike a success, the screen must not
        // finish.
        waitFor(() -> "该订单当前无需您审批".equals(toast()));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void supplementFromFlowSendsItBackToReviewer() {
        login();
        AuditFlow flow = open(AuditFlow.class, new Intent().putExtra("id", "1054"));
        LinearLayout stage = (LinearLayout) flow.findViewById(R.id.ll2);
        // The flow stages load asynchronously; order 1054 is expected to show two.
        waitFor(() -> stage.getChildCount() == 2);
        stage.getChildAt(1).performClick();// the 补充材料 step after the reviewer's request (isMe "0")
        AuditDetail detail = loaded(follow(flow, AuditDetail.class));
        // The detail opened from that step must show the 补充 action.
        assertTrue(texts(detail).contains("补充"));
        type(detail, R.id.remark_et, "已补充银行流水");
        click(detail, R.id.buchong_btn);
        confirm();
        waitFor(detail::isFinishing);
        assertEquals("提交成功", toast());

        JsonObject order = server.order("1054");
        // Supplementing must move the order to status "2" and append a circulation entry with
        // checkCode "99" and the memo.
        assertEquals("2", order.get("status").getAsString());
        JsonArray circ = order.getAsJsonArray("circulation");
        JsonObject entry = circ.get(circ.size() - 1).getAsJsonObject();
        assertEquals("99", entry.get("checkCode").getAsString());
        assertEquals("已补充银行流水", entry.get("checkMemo").getAsString());
    }

    @Test
    public void viewerPagesSavesAndCloses() {
        login();
        AuditDetail detail = openDetail("1018");
        GridView grid = grid(detail, "借款人身份证图片");
        // Tapping the second tile opens the viewer on page 1 of 2, with the matching indicator dot
        // selected.
        grid.getAdapter().getView(1, null, grid).performClick();
        ImageViewerActivity viewer = follow(detail, ImageViewerActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pagerImageViewer);
        LinearLayout points = (LinearLayout) viewer.findViewById(R.id.layoutImageViewerPoint);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, points.getChildCount());
        assertTrue(points.getChildAt(1).isSelected());
        // Changing the page must move the selection to the new page's dot.
        pager.setCurrentItem(0);
        assertTrue(points.getChildAt(0).isSelected());
        assertFalse(points.getChildAt(1).isSelected());

        ImageView image = page(viewer, server.base + "/files/idcard_front.png");
        // The test waits for the image to load before saving it.
        waitFor(() -> image.getDrawable() != null);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder may not exist yet, in which case the count before is 0. Either way the save
        // must add exactly one file.
        int before = pictures.exists() ? pictures.list().length : 0;
        image.performLongClick();
        confirm();
        assertEquals("保存成功", toast());
        assertEquals(before + 1, pictures.list().length);

        // A single tap on the image must close the viewer.
        image.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoThumbnailPlaysUrl() {
        login();
        AuditDetail detail = openDetail("1018");
        GridView grid = grid(detail, "家访视频");
        grid.getAdapter().getView(0, null, grid).performClick();
        VideoViewActivity video = follow(detail, VideoViewActivity.class);
        // The player is the container's first child. It must hold the order's visit video URL and
        // be in the started state.
        VideoView vv = (VideoView) ((ViewGroup) video.findViewById(R.id.video_view_container)).getChildAt(0);
        assertEquals(server.base + "/files/visit.mp4", shadowOf(vv).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
        click(video, R.id.back);
        assertTrue(video.isFinishing());
    }

    /** AuditDetail as AuditList opens it for a pending (status "1") order, its sections loaded. */
    private AuditDetail openDetail(String id) {
        return loaded(open(AuditDetail.class, detailIntent(id)));
    }

    private Intent detailIntent(String id) {
        // The first step with checkCode "0" is used; the isEmpty check skips later matches. If no
        // step matches, the extra stays an empty string.
        String step = "";
        for (JsonElement e : server.order(id).getAsJsonArray("steps")) {
            if (step.isEmpty() && "0".equals(e.getAsJsonObject().get("checkCode").getAsString())) {
                step = e.getAsJsonObject().get("idCheckList").getAsString();
            }
        }
        return new Intent().putExtra("id", id)
                .putExtra("isTimeLine", true).putExtra("isFlow", true)
                .putExtra("idCheckList", step).putExtra("status", "1");
    }

    /** The detail screen, once its sections have loaded. */
    private static AuditDetail loaded(AuditDetail detail) {
        LinearLayout ll = (LinearLayout) detail.findViewById(R.id.ll);
        // A non-empty section container shows that the server's reply has been laid out.
        waitFor(() -> ll.getChildCount() > 0);
        return detail;
    }

    /** The position of the first list row that matches, or -1. */
    private static int position(ListView lv, Predicate<MyApplyModel> match) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            // Items that are not MyApplyModel are skipped. The returned index counts every adapter
            // position, so it can be passed straight to getView and performItemClick.
            if (item instanceof MyApplyModel && match.test((MyApplyModel) item)) {
                return i;
            }
        }
        return -1;
    }

    /** The image of the viewer's page showing the url. */
    private static ImageView page(ImageViewerActivity viewer, String url) {
        // Idling first lets the pager create its page fragments before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            // Each page fragment carries its URL in the ARGS_URL argument, which is matched
            // exactly.
            if (url.equals(f.getArguments().getString("ARGS_URL"))) {
                return (ImageView) f.getView().findViewById(R.id.imageImageObserverFragment);
            }
        }
        throw new AssertionError("no page for " + url);
    }

    /** Taps the "+" tile and picks the source (capture_btn 拍照 / album_btn 从相册选择) in the popup. */
    private static void addPicture(LinearLayout pics, int source) {
        // The strip's last child holds the "+" tile that opens the source popup.
        pics.getChildAt(pics.getChildCount() - 1).findViewById(R.id.add).performClick();
        popup().getContentView().findViewById(source).performClick();
    }

    /** The picture/video grid under the given title. */
    private static GridView grid(Activity a, String title) {
        // The title's parent view is the section, and the gridview is looked up inside that
        // section.
        View section = (View) textView(a.getWindow().getDecorView(), title).getParent();
        return (GridView) section.findViewById(R.id.gridview);
    }

    private static TextView textView(Activity a, String text) {
        return textView(a.getWindow().getDecorView(), text);
    }

    private static TextView textView(View root, String text) {
        // Searches depth-first in child order. The first TextView whose whole text equals the
        // given one is returned, or null if none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
