/*
 * Drives the mine tab's screens end to end against the test server and the app's stored
 * preferences. Most tests log in, open MineActivity through mine() and tap a row to reach a
 * screen. After each step they check toasts, views, the server's state or the preferences. Network
 * answers arrive asynchronously, so each result is awaited with waitFor before it is asserted.
 * Several tests change server state between steps (version, tickets, notices) to drive the same
 * screen through another branch, so their steps must run in the order written.
 */
package com.elrania.audit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrania.audit.activity.AboutActivity;
import com.elrania.audit.activity.ChangePassSuccess;
import com.elrania.audit.activity.ChangePassword;
import com.elrania.audit.activity.FeedBack;
import com.elrania.audit.activity.HelpActivity;
import com.elrania.audit.activity.LoginActivity;
import com.elrania.audit.activity.MainTabhost;
import com.elrania.audit.activity.MineActivity;
import com.elrania.audit.activity.MsgActivity;
import com.elrania.audit.activity.MsgDetail;
import com.elrania.audit.application.AppPreferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab: avatar, about/update, password, feedback, help, messages, logout. */
public class MineTest extends AppTestCase {

    /**
     * Logs in first so the tab's requests carry a ticket, then opens MineActivity directly with no
     * intent rather than through the tab host.
     */
    private MineActivity mine() {
        login();
        return open(MineActivity.class, null);
    }

    @Test
    public void avatarFromAlbumIsCompressedAndUploaded() throws Exception {
        MineActivity mine = mine();
        ImageView avatar = mine.findViewById(R.id.avatar_iv);
        waitFor(() -> avatar.getDrawable() != null); // the default avatar, decoded by Glide
        click(mine, R.id.avatar_iv);
        // Tapping the avatar shows a popup, and its album button starts an image pick for result,
        // which is captured here instead of opening a gallery.
        popup().getContentView().findViewById(R.id.album_btn).performClick();
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The 2000 by 1500 JPEG is wider than the width check below allows, so that check shows
        // the upload was scaled down; the original bytes are kept to prove the picked file is left
        // untouched.
        byte[] picked = jpeg(2000, 1500);
        File jpeg = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"), picked);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(jpeg.getPath());
        // Answers the pick as the image selector would, with the chosen paths in the select_result
        // string list; the activity then compresses and uploads, and the awaited toast 上传成功 marks
        // the end.
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        waitFor(() -> "上传成功".equals(toast()));

        // The server records the uploaded photo's name on the user, stored() reads back the bytes
        // kept under it, and decoding with inJustDecodeBounds reads only the size.
        String photo = server.user("test01").get("photo").getAsString();
        byte[] stored = stored(photo);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(stored, 0, stored.length, o);
        assertTrue("not scaled down: " + o.outWidth, o.outWidth > 0 && o.outWidth < 2000);
        // the user's picture stays as it was; the new avatar is the uploaded copy kept on the device, shown again when the tab opens
        assertArrayEquals(picked, Files.readAllBytes(jpeg.toPath()));
        assertArrayEquals(stored, Files.readAllBytes(new File(AppPreferences.loadUserAvatar()).toPath()));
    }

    @Test
    public void aboutShowsVersionLogoAndChecksForUpdates() {
        MineActivity mine = mine();
        click(mine, R.id.about_rl);
        AboutActivity about = follow(mine, AboutActivity.class);
        assertTrue(texts(about).contains("Android v1.0.0"));
        ImageView logo = (ImageView) about.findViewById(R.id.logo);
        waitFor(() -> logo.getDrawable() != null);

        // With the server's default version, the check answers with the 当前软件为最新版本 toast.
        click(about, R.id.version_rl);
        waitFor(() -> "当前软件为最新版本".equals(toast()));

        // setVersion takes the new version and the isMandatory flag; "1" gives the optional
        // update, whose dialog shows the version, its notes and a visible cancel button.
        server.setVersion("1.1.0", "1");
        click(about, R.id.version_rl);
        AlertDialog dialog = updateDialog();
        String content = ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString();
        assertTrue(content, content.contains("发现新版本,是否更新?") && content.contains("1.1.0") && content.contains("首个正式版本"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancle_btn).getVisibility());
        download(dialog, about);

        // isMandatory "0": a forced update, no way to cancel
        server.setVersion("1.1.0", "0");
        click(about, R.id.version_rl);
        // The forced case must produce a new dialog, so the wait is for the latest dialog to
        // differ from the optional one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) forced.findViewById(R.id.content_tv)).getText().toString().contains("发现新版本,请立即更新"));
        assertEquals(View.GONE, forced.findViewById(R.id.cancle_btn).getVisibility());
        // Not cancelable, so the back key cannot dismiss the forced dialog either.
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void aboutClosedBeforeTheUpdateAnswerShowsNoDialog() {
        MineActivity mine = mine();
        click(mine, R.id.about_rl);
        AboutActivity about = follow(mine, AboutActivity.class);
        ImageView logo = (ImageView) about.findViewById(R.id.logo);
        waitFor(() -> logo.getDrawable() != null);
        server.setVersion("1.1.0", "1");
        // The latest dialog is remembered before the check; if the late answer still opened a
        // dialog on the closed screen, a newer one would replace it here.
        Dialog before = ShadowDialog.getLatestDialog();
        click(about, R.id.version_rl);
        // Closing the screen right after the tap makes the update answer arrive for a finishing
        // activity.
        click(about, R.id.im_titlebar_left);
        int[] seen = {0}; // the second answer logged, then one more pass of the main looper to handle it
        waitFor(() -> ShadowLog.getLogsForTag("checkUpdate").size() > 1 && ++seen[0] > 1);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void passwordChangeRefusesBadInputThenLogsOutAndNewPasswordLogsIn() {
        // Logs in through the tab host this time, because a successful change is expected to
        // finish MainTabhost.instance.
        MineActivity mine = openTab("mine", MineActivity.class).get();
        click(mine, R.id.pass_rl);
        ChangePassword change = follow(mine, ChangePassword.class);
        click(change, R.id.btn);
        assertEquals("请输入密码", toast());
        type(change, R.id.pass_et, "123456");
        click(change, R.id.btn);
        assertEquals("请输入新密码", toast());
        type(change, R.id.newpass_et, "abc789");
        click(change, R.id.btn);
        assertEquals("请再次输入新密码", toast());
        type(change, R.id.renewpass_et, "abc780");
        click(change, R.id.btn);
        // Mismatched new passwords show the tip2 row with no request; tip1 appears later for a
        // wrong current password, only after the server answers.
        assertEquals(View.VISIBLE, change.findViewById(R.id.tip2_ll).getVisibility());

        type(change, R.id.renewpass_et, "abc789");
        type(change, R.id.pass_et, "wrong1");
        click(change, R.id.btn);
        waitFor(() -> change.findViewById(R.id.tip1_ll).getVisibility() == View.VISIBLE);
        // The refused attempt leaves the server's stored password at its seed value 123456.
        assertEquals("123456", server.user("test01").get("password").getAsString());

        // The ticket is kept so the test can check that the server drops it after the change and
        // that the local copy becomes an empty string.
        String ticket = AppPreferences.loadTicket();
        type(change, R.id.pass_et, "123456");
        click(change, R.id.btn);
        waitFor(change::isFinishing);
        assertEquals("abc789", server.user("test01").get("password").getAsString());
        assertFalse(server.tickets.containsKey(ticket));
        assertEquals("", AppPreferences.loadTicket());
        // A password change finishes the tab host too, not just the change screen.
        assertTrue(MainTabhost.instance.isFinishing());
        ChangePassSuccess success = follow(change, ChangePassSuccess.class);
        assertTrue(texts(success).contains("密码修改成功"));
        click(success, R.id.btn);
        follow(success, LoginActivity.class);
        // A fresh success screen checks the other exit: the back key also leads to login.
        ChangePassSuccess again = open(ChangePassSuccess.class, null);
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        follow(again, LoginActivity.class);

        ShadowToast.reset();
        // Afterwards the old password is refused with the 用户名或密码错误 toast, and only the new one
        // finishes the login screen.
        assertFalse(login("test01", "123456").isFinishing());
        assertEquals("用户名或密码错误", toast());
        ShadowToast.reset();
        assertTrue(login("test01", "abc789").isFinishing());
    }

    @Test
    public void feedbackNeedsTextAndIsKeptByTheServer() {
        MineActivity mine = mine();
        click(mine, R.id.feedback_rl);
        FeedBack feedback = follow(mine, FeedBack.class);
        click(feedback, R.id.confirm_btn);
        assertEquals("请输入反馈意见", toast());

        // Tapping tv3 selects the feedback type that the server is then expected to hold as 程序错误.
        click(feedback, R.id.tv3);
        type(feedback, R.id.et, "列表加载太慢");
        click(feedback, R.id.confirm_btn);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功!", toast());
        JsonArray kept = server.state.getAsJsonArray("feedback");
        assertEquals(1, kept.size());
        JsonObject f = kept.get(0).getAsJsonObject();
        assertEquals("程序错误", f.get("type").getAsString());
        assertEquals("列表加载太慢", f.get("info").getAsString());
        // The stored feedback carries the logged-in user's id.
        assertEquals(server.user("test01").get("id").getAsString(), f.get("userId").getAsString());
    }

    @Test
    public void helpShowsTheHelpTextAndBackCloses() {
        MineActivity mine = mine();
        click(mine, R.id.help_rl);
        HelpActivity help = follow(mine, HelpActivity.class);
        // The help body is the help_text string resource, found as one visible text.
        assertTrue(texts(help).contains(help.getString(R.string.help_text)));
        click(help, R.id.im_titlebar_left);
        assertTrue(help.isFinishing());
    }

    @Test
    public void messagesListedAndShownInDetail() {
        MineActivity mine = mine();
        click(mine, R.id.news_rl);
        MsgActivity msgs = follow(mine, MsgActivity.class);
        LinearLayout list = (LinearLayout) msgs.findViewById(R.id.ll);
        // Rows are added after the notice list loads, so the count is awaited before it is
        // compared with the server's notices, row by row in the same order.
        waitFor(() -> list.getChildCount() > 0);
        JsonArray notices = server.state.getAsJsonArray("notices");
        assertEquals(notices.size(), list.getChildCount());
        for (int i = 0; i < notices.size(); i++) {
            JsonObject n = notices.get(i).getAsJsonObject();
            List<String> row = texts(list.getChildAt(i));
            String d = n.get("createDate").getAsString();
            // Each row has exactly four texts: the year (first four characters of createDate), the
            // MM-dd part (characters 5 to 9 of a yyyy-MM-dd date), the title and the info.
            assertEquals(row.toString(), 4, row.size());
            assertTrue(row.toString(), row.contains(d.substring(0, 4)) && row.contains(d.substring(5, 10))
                    && row.contains(n.get("title").getAsString()) && row.contains(n.get("info").getAsString()));
        }

        JsonObject second = notices.get(1).getAsJsonObject();
        // The second row is tapped so the detail is checked against a notice other than the first.
        list.getChildAt(1).performClick();
        MsgDetail detail = follow(msgs, MsgDetail.class);
        TextView title = (TextView) detail.findViewById(R.id.title_tv);
        waitFor(() -> title.length() > 0);
        String d = second.get("createDate").getAsString();
        assertEquals(second.get("title").getAsString(), title.getText().toString());
        assertEquals(second.get("info").getAsString(), text(detail, R.id.content_tv));
        // The detail joins the same two date parts with one space, giving yyyy MM-dd.
        assertEquals(d.substring(0, 4) + " " + d.substring(5, 10), text(detail, R.id.date_tv));
        assertEquals(second.get("author").getAsString(), text(detail, R.id.sender_tv));

        // no notices: the no-data text
        synchronized (server) {
            // Empties the notices while holding the server's lock; a newly opened list then finds
            // nothing and shows nodata_tv with 暂无消息.
            server.state.add("notices", new JsonArray());
        }
        MsgActivity empty = open(MsgActivity.class, null);
        waitFor(() -> empty.findViewById(R.id.nodata_tv).isShown());
        assertTrue(texts(empty).contains("暂无消息"));
    }

    @Test
    public void logoutDropsTicketClearsUserAndOpensLogin() {
        MineActivity mine = openTab("mine", MineActivity.class).get();
        String ticket = AppPreferences.loadTicket();

        // refused by the server: a toast, the user stays logged in
        server.tickets.remove(ticket);
        // With the ticket removed from the server, the confirmed logout is refused: the
        // expired-login toast shows, the screen stays open and the local ticket is kept.
        click(mine, R.id.logout_btn);
        View confirm = popup().getContentView();
        assertTrue(texts(confirm).contains("确认退出登录?"));
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> "登录已失效,请重新登录".equals(toast()));
        assertFalse(mine.isFinishing());
        assertEquals(ticket, AppPreferences.loadTicket());

        // Maps the ticket back to the user's id so the next logout request is accepted.
        server.tickets.put(ticket, server.user("test01").get("id").getAsString());
        click(mine, R.id.logout_btn);
        popup().getContentView().findViewById(R.id.confirm_btn).performClick();
        waitFor(mine::isFinishing);
        assertFalse(server.tickets.containsKey(ticket));
        // A successful logout clears the ticket and the real name to empty strings, marks the user
        // logged out, and finishes the tab host as well as this screen.
        assertEquals("", AppPreferences.loadTicket());
        assertEquals("", AppPreferences.loadUserRealName());
        assertFalse(AppPreferences.isUserLogined());
        assertTrue(MainTabhost.instance.isFinishing());
        assertEquals(0, badge());
        follow(mine, LoginActivity.class);

        // the old ticket no longer serves
        ShadowToast.reset();
        // Saving the dropped ticket again shows that the server no longer accepts it: the message
        // list opened with it gets the expired-login toast.
        AppPreferences.saveTicket(ticket);
        open(MsgActivity.class, null);
        waitFor(() -> "登录已失效,请重新登录".equals(toast()));
    }
}
