/*
 * Robolectric tests that drive login, the main tabs, the home screen, the update check and a push
 * click against the local `server`. They check toasts, saved preferences, started intents and
 * shown dialogs. Where the home figures matter, a test edits the server's JSON state under its
 * lock and then pauses and resumes the tab controller so the screen asks again. Background replies
 * are awaited with `waitFor`, which polls a condition, so the assertions after it run only once
 * that condition has held.
 */
package com.elrania.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.elrania.audit.activity.AuditList;
import com.elrania.audit.activity.BarCharActivity;
import com.elrania.audit.activity.DishonestSearch;
import com.elrania.audit.activity.GPSActivity;
import com.elrania.audit.activity.InterViewActivity;
import com.elrania.audit.activity.LoginActivity;
import com.elrania.audit.activity.MainActivity;
import com.elrania.audit.activity.MainTabhost;
import com.elrania.audit.activity.MineActivity;
import com.elrania.audit.activity.MsgDetail;
import com.elrania.audit.activity.SearchActivity;
import com.elrania.audit.activity.WebViewNoTitle2Activity;
import com.elrania.audit.application.AppPreferences;
import com.elrania.audit.push.PushActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login, the main tabs with the home screen, the update check and a push click. */
public class HomeTest extends AppTestCase {

    @Test
    public void loginSavesUserAndTicketAndOpensTabs() throws IOException {
        // This first screen is used only to follow the agreement link; the login itself happens on
        // the separate screen returned by `login()` further down.
        LoginActivity first = open(LoginActivity.class, null);
        click(first, R.id.xieyi);
        WebViewNoTitle2Activity privacy = follow(first, WebViewNoTitle2Activity.class);
        WebView web = (WebView) privacy.findViewById(R.id.webview);
        // the privacy page is the setting's address, which the server answers with the page
        assertEquals(server.base + "/download/privacy.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView only records the URL, so the page is fetched here over plain HTTP
        // to prove the server really serves it with status 200 and the expected title.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>易得车隐私协议</title>"));

        LoginActivity login = login();
        assertEquals("登录成功!", toast());
        assertTrue(AppPreferences.isUserLogined());
        assertEquals("张审批", AppPreferences.loadUserRealName());
        assertEquals("总部", AppPreferences.loadOfficeName());
        assertEquals("u1", AppPreferences.loadUserID());
        // `server.tickets` maps each issued ticket to a user id, so this proves the ticket saved
        // on the device was issued by the server for u1.
        assertEquals("u1", server.tickets.get(AppPreferences.loadTicket()));
        // what is kept with the user, the typed password among it, stays out of device backups
        assertEquals(0, login.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
        // the push alias is asked for with the user's id (the stand-in answers that there is no push service)
        assertEquals("u1", ShadowLog.getLogsForTag("userid").get(0).msg);
        // The successful login ends by starting the tab host.
        follow(login, MainTabhost.class);
    }

    @Test
    public void loginRefusesMissingInputUntickedAgreementAndWrongPassword() {
        LoginActivity login = open(LoginActivity.class, null);
        // The refusals come one per click in a fixed order: account first, then password, then the
        // agreement tick.
        click(login, R.id.login_btn);
        assertEquals("请输入账号", toast());
        type(login, R.id.name_et, "test01");
        click(login, R.id.login_btn);
        assertEquals("请输入密码", toast());
        type(login, R.id.pass_et, "123456");
        click(login, R.id.login_btn);
        assertEquals("请阅读并同意隐私协议", toast());
        // No ticket was issued, so none of the three refusals reached the server's login.
        assertTrue(server.tickets.isEmpty());

        // Clearing earlier toasts leaves only the wrong-password message for `toast()` to read.
        ShadowToast.reset();
        LoginActivity refused = login("test01", "000000");
        assertEquals("用户名或密码错误", toast());
        // The screen stays open after a refusal, and nothing is marked as logged in.
        assertFalse(refused.isFinishing());
        assertFalse(AppPreferences.isUserLogined());
        assertTrue(server.tickets.isEmpty());
    }

    @Test
    public void tabsAndHomeShowTheUserAndTheServersFigures() {
        synchronized (server) {
            // The user's photo is pointed at a file the server serves, so the avatar below can
            // load a real bitmap.
            server.user("test01").addProperty("photo", server.base + "/files/share.png");
        }
        ActivityController<MainTabhost> controller = tabs();
        MainTabhost tabs = controller.get();
        // `MainTabhost.instance` is a static field that holds the running tab host.
        assertSame(tabs, MainTabhost.instance);
        TabHost host = tabs.getTabHost();
        // `tab(host, tag)` yields the tab's intent, and its component shows which activity each
        // tag hosts.
        assertEquals(InterViewActivity.class.getName(), tab(host, "interview").getComponent().getClassName());
        assertEquals(MineActivity.class.getName(), tab(host, "mine").getComponent().getClassName());
        click(tabs, R.id.person_tv);
        // Both search shortcuts start `DishonestSearch`; only the "which" extra, "1" or "2", tells
        // them apart.
        assertEquals("1", started(tabs, DishonestSearch.class).getStringExtra("which"));
        click(tabs, R.id.enter_tv);
        assertEquals("2", started(tabs, DishonestSearch.class).getStringExtra("which"));
        click(tabs, R.id.gps_tv);
        started(tabs, GPSActivity.class);

        // The home screen is opened with the home tab's own intent, as the tab host would start
        // it.
        MainActivity home = open(MainActivity.class, tab(host, "home"));
        controller.pause().resume();
        // The figures arrive from a background request, so the first value is polled before the
        // rest are read.
        waitFor(() -> "28".equals(text(home, R.id.tv1)));
        assertEquals("588.00", text(home, R.id.tv2));
        assertEquals("6", text(home, R.id.tv3));
        assertEquals("140.00", text(home, R.id.tv4));
        assertEquals("24", text(home, R.id.newcount_tv));
        assertEquals("22", text(home, R.id.oldcount_tv));
        // The badge is the sum of the two counts: 24 new plus 22 used gives 46.
        assertEquals(46, badge());
        assertEquals("张审批", text(home, R.id.name_tv));
        assertEquals("总部", text(home, R.id.desc_tv));
        assertEquals("易得车审批 v1.0.0", text(home, R.id.version_tv));
        ImageView avatar = (ImageView) home.findViewById(R.id.avatar_iv);
        waitFor(() -> avatar.getDrawable() instanceof GlideBitmapDrawable); // the user's photo from the server
        assertEquals("关于年末审批时效的通知", text(home, R.id.msg_tv));
        click(home, R.id.msg_rl);
        assertEquals("n3", started(home, MsgDetail.class).getStringExtra("id"));
        click(home, R.id.btn1);
        assertEquals("1", started(home, AuditList.class).getStringExtra("type"));
        click(home, R.id.btn2);
        assertEquals("2", started(home, AuditList.class).getStringExtra("type"));
        click(home, R.id.search_iv);
        started(home, SearchActivity.class);
        click(home, R.id.infoclick);
        started(home, BarCharActivity.class);

        // one new car approved today, no used car left to review, no notices
        approve("1018", LocalDate.now() + " 10:00:00");
        synchronized (server) {
            for (JsonElement e : server.state.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                // Used-car orders (loansType "2") with status 1, 2 or 7 are moved to status 3,
                // which leaves the used-car count at zero.
                if ("2".equals(o.get("loansType").getAsString()) && "127".contains(o.get("status").getAsString())) {
                    o.addProperty("status", "3");
                }
            }
            // An empty notices array makes the notice row show its no-notice text.
            server.state.add("notices", new JsonArray());
        }
        controller.pause().resume();
        waitFor(() -> "29".equals(text(home, R.id.tv1)));
        assertEquals("600.00", text(home, R.id.tv2));
        assertEquals("7", text(home, R.id.tv3));
        assertEquals("152.00", text(home, R.id.tv4));
        assertEquals("23", text(home, R.id.newcount_tv));
        // With no used car to review, the count view is hidden rather than showing 0.
        assertEquals(View.GONE, home.findViewById(R.id.oldcount_tv).getVisibility());
        // The badge is now 23 new plus 0 used.
        assertEquals(23, badge());
        assertEquals("暂无最新公告", text(home, R.id.msg_tv));
        click(home, R.id.msg_rl);
        // Without a notice, tapping the notice row starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeShowsUpdateDialogOnlyForNewerVersion() {
        login();
        // An unchanged latest dialog after opening home proves that no update dialog was shown for
        // the same version.
        Dialog before = ShadowDialog.getLatestDialog();
        open(MainActivity.class, null);
        int[] seen = {0}; // the answer logged, then one more pass of the main looper to handle it
        // On the first poll that sees the log, `seen` becomes 1 and the condition is false; on the
        // next poll it becomes 2, so the main looper gets one more pass to handle the answer.
        waitFor(() -> !ShadowLog.getLogsForTag("checkUpdate").isEmpty() && ++seen[0] > 1);
        assertSame(before, ShadowDialog.getLatestDialog());

        // The server now offers 1.1.0, which is newer than the installed 1.0.0 shown on the home
        // screen.
        server.setVersion("1.1.0", "0");
        MainActivity home = open(MainActivity.class, null);
        AlertDialog dialog = updateDialog();
        String content = ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString();
        assertTrue(content, content.contains("发现新版本,请立即更新") && content.contains("1.1.0") && content.contains("首个正式版本"));
        // This dialog has no cancel button and cannot be dismissed, so the only way on is the
        // download.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancle_btn).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        download(dialog, home);
    }

    @Test
    public void notificationPromptAndUpdateDialogCloseApart() {
        login();
        // With notifications turned off, opening home also raises the prompt to enable them.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        server.setVersion("1.1.0", "0");
        int before = ShadowDialog.getShownDialogs().size();
        open(MainActivity.class, null);
        // Exactly two new dialogs are expected; their index order shows the prompt was shown
        // before the update dialog.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == before + 2);
        Dialog prompt = ShadowDialog.getShownDialogs().get(before); // asks to turn notifications on
        Dialog update = ShadowDialog.getShownDialogs().get(before + 1);
        // Cancelling the prompt must close only that dialog.
        prompt.findViewById(R.id.cancle_btn).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(update.isShowing()); // the forced update stays
    }

    @Test
    public void pushClickOpensTheTabs() {
        Intent click = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class)
                .putExtra("body", "{\"display_type\":\"notification\",\"body\":{\"title\":\"新订单\",\"text\":\"您有新的订单待审批\"},\"extra\":{\"id\":\"1018\"}}");
        PushActivity push = open(PushActivity.class, click);
        // The push screen finishes itself as soon as it has started the tab host.
        assertTrue(push.isFinishing());
        started(push, MainTabhost.class);
    }
}
