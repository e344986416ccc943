/*
 * Robolectric tests for the GPS vehicle screens. Each opens the list through gps(), which enters
 * from the main tabs and waits for the first 10 rows. Rows are reached with row(), which scrolls a
 * RecyclerView position into view and idles the main looper so that its view holder exists.
 * names() repeats this for every position. Drawer animations are advanced with frames().
 * Pull-to-refresh is driven with pull(), a touch drag followed by a direct call of the layout's
 * listener. Expected values come from, or are edited in, the server's JSON state.
 */
package com.elrania.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrania.audit.activity.GPSActivity;
import com.elrania.audit.activity.GPSInfoActivity;
import com.elrania.audit.activity.WebView2Activity;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** GPS: vehicle list with paging and refresh, search, filter drawer, device info, track and position pages. */
public class GpsTest extends AppTestCase {

    /** Logs in and opens GPS from the main tabs' entry; the first page has arrived. */
    private GPSActivity gps() {
        GPSActivity gps = openEntry(R.id.gps_tv, GPSActivity.class);
        // A first page of 10 items means the list reply has been bound.
        waitFor(() -> list(gps).getAdapter().getItemCount() == 10);
        return gps;
    }

    private static RecyclerView list(GPSActivity gps) {
        return gps.findViewById(R.id.rv);
    }

    /** Scrolls row i into view and returns it. */
    private static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        // Scrolling only requests a layout. Idling the main looper runs it, so the view holder for
        // i exists; without this, findViewHolderForAdapterPosition could return null.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Every position is scrolled into view in turn, so the list is laid out as it goes. The
        // item count is read anew on each pass.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(row(rv, i), R.id.name));
        }
        return out;
    }

    /** Lets the screen's animations run as the display would: the clock moves and frames are drawn. */
    private static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the clock by 960 ms. Drawing each frame lets animations that
        // advance while being drawn, such as the drawer's slide, reach their end.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    /** Pulls the list down past the trigger. Robolectric does not call the spinner's end-of-animation hook, so the
     *  layout's listener is then told as that hook would. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 10 and moves in 20-pixel steps to 400, that is 20 moves. It is
        // released at 400, 500 ms after the start.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        // The listener is read from the support library's private field by name. If no field has
        // that name, getDeclaredField throws and the test fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void listShowsVehiclesPagesToTheEndAndRefreshes() throws Exception {
        GPSActivity gps = gps();
        RecyclerView rv = list(gps);
        View first = row(rv, 0);
        // A row lists its vehicle and then, for each device, its type, number, state and duration,
        // followed by the track and position buttons.
        assertEquals(Arrays.asList("许文博", "公司名称：总部", "车架号：LSVA000100000",
                "有线", "设备号：GW00030000", "静止", "3小时4分", "无线", "设备号：WX00050000", "行驶中", "28天", "轨迹", "定位"), texts(first));
        RecyclerView devices = first.findViewById(R.id.xian_rv);
        TextView wired = devices.getChildAt(0).findViewById(R.id.youxian), wireless = devices.getChildAt(1).findViewById(R.id.youxian);
        // The wired and wireless labels have their own colours, and the device states, still and
        // moving, have theirs.
        assertEquals(color(R.color.deep_orange2), wired.getCurrentTextColor());
        assertEquals(color(R.color.xingshi), wireless.getCurrentTextColor());
        assertEquals(color(R.color.jingzhi), ((TextView) devices.getChildAt(0).findViewById(R.id.status)).getCurrentTextColor());
        assertEquals(color(R.color.xingshi), ((TextView) devices.getChildAt(1).findViewById(R.id.status)).getCurrentTextColor());

        // the end of page 1 asks for page 2 (3 more); that is all the server has
        row(rv, 9);
        // Bringing row 9, the last of page one, into view makes the list ask for page two. Its 3
        // rows make 13, after which the server has no more.
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        assertEquals(Arrays.asList("许文博", "邓平", "郭丽", "肖刚", "董伟", "何磊", "朱娜", "马雨婷", "胡霞", "赵敏", "陈志强", "唐敏", "吴敏"), names(rv));

        // pull to refresh: back to the server's first page as it is now
        synchronized (server) {
            // The server's first vehicle is renamed before the refresh, so the new name shows that
            // page one was fetched again rather than kept.
            server.state.getAsJsonArray("vehicles").get(0).getAsJsonObject().addProperty("name", "许文");
        }
        // The list is scrolled back to its top first, as the pull gesture is meant to start from
        // there.
        row(rv, 0);
        SwipeRefreshLayout swipe = gps.findViewById(R.id.searchresult_swipeLayout);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        // The refresh replaces the 13 rows with the 10 of page one instead of appending to them.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("许文", text(row(rv, 0), R.id.name));
    }

    @Test
    public void refreshRefusedByTheServerStopsTheSpinner() throws Exception {
        GPSActivity gps = gps();
        SwipeRefreshLayout swipe = gps.findViewById(R.id.searchresult_swipeLayout);
        server.tickets.clear();  // the session has expired: the list's reply carries ret 401
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> "登录已失效,请重新登录".equals(toast()));
        // The refused reply still ends the spinner and leaves the 10 rows as they were.
        assertFalse(swipe.isRefreshing());
        assertEquals(10, list(gps).getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersByNameAndNeedsText() {
        GPSActivity gps = gps();
        EditText box = gps.findViewById(R.id.search_input_ed);
        box.requestFocus();
        // The shadow's current focus is set to the box, so the key event reaches it as focused
        // input.
        shadowOf(gps).setCurrentFocus(box);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // Enter with an empty box only toasts. After 敏 is typed, the same key searches.
        box.dispatchKeyEvent(enter);
        assertEquals("尚未输入内容", toast());

        box.setText("敏");
        box.dispatchKeyEvent(enter);
        RecyclerView rv = list(gps);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("赵敏", "唐敏", "吴敏"), names(rv));
    }

    @Test
    public void filterDrawerByOfficeResetAndConfirm() {
        GPSActivity gps = gps();
        DrawerLayout drawer = gps.findViewById(R.id.drawer_layout);
        click(gps, R.id.shai);
        // The drawer opens with an animation, so frames() runs it to its end before the open state
        // is checked.
        frames(gps);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        click(gps, R.id.jigouclick);
        PopupWindow popup = popup();
        RecyclerView offices = popup.getContentView().findViewById(R.id.rv);
        // The popup's content is measured and laid out by hand, 600 pixels wide and at most 1000
        // high. Until then the RecyclerView has no child views to read.
        offices.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        offices.layout(0, 0, 600, offices.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < offices.getChildCount(); i++) names.add(texts(offices.getChildAt(i)).get(0));
        assertEquals(Arrays.asList("总部", "一分部", "二分部"), names);
        // Picking an office closes the popup and puts the office's name into the drawer's field.
        offices.getChildAt(1).performClick();
        assertFalse(popup.isShowing());
        assertEquals("一分部", text(gps, R.id.jigoutext));

        click(gps, R.id.sure);
        frames(gps);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        RecyclerView rv = list(gps);
        // Confirming closes the drawer and reloads the list filtered to the chosen office: 4
        // vehicles.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("邓平", "董伟", "马雨婷", "陈志强"), names(rv));

        // 重置 clears the fields; 确定 then brings all offices back (全部 is no filter)
        click(gps, R.id.shai);
        frames(gps);
        View panel = gps.findViewById(R.id.drawer_content);
        ((EditText) panel.findViewById(R.id.name)).setText("邓");
        ((EditText) panel.findViewById(R.id.chejia)).setText("LSVB");
        click(gps, R.id.chongzhi);
        // After the reset, neither the typed name nor the frame number appears among the panel's
        // texts, and the office is back to 全部.
        assertEquals(Arrays.asList("客户姓名", "车架号", "报送机构", "全部", "重置", "确定"), texts(panel));
        click(gps, R.id.sure);
        // Confirming with no filter brings back the full first page of 10.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void tapOpensDeviceInfoAndBackCloses() {
        GPSActivity gps = gps();
        row(list(gps), 0).performClick();
        GPSInfoActivity info = follow(gps, GPSInfoActivity.class);
        JsonObject v = server.state.getAsJsonArray("vehicles").get(0).getAsJsonObject();
        List<String> shown = texts(info);
        // Each of these vehicle fields appears among the info screen's texts exactly as the server
        // holds it.
        for (String k : new String[]{"name", "mobile", "carNumber", "carType", "officeName", "createDate"}) {
            assertTrue(k + " " + shown, shown.contains(v.get(k).getAsString()));
        }
        RecyclerView devices = info.findViewById(R.id.rv);
        assertEquals(2, devices.getAdapter().getItemCount());
        // One row per device, numbered from 1, with its type, device number and SIM number.
        assertEquals(Arrays.asList("设备1", "有线", "设备号：", "GW00030000", "SIM卡号：", "1440000000000"), texts(row(devices, 0)));
        assertEquals(Arrays.asList("设备2", "无线", "设备号：", "WX00050000", "SIM卡号：", "1440000000001"), texts(row(devices, 1)));
        click(info, R.id.iv);
        assertTrue(info.isFinishing());
    }

    @Test
    public void trackAndPositionOpenTheVehiclesPages() {
        GPSActivity gps = gps();
        // The same card view serves both buttons. Each page's URL carries the vehicle's id g3.
        View card = row(list(gps), 2);
        card.findViewById(R.id.guiji).performClick();
        WebView2Activity page = follow(gps, WebView2Activity.class);
        assertEquals("GPS轨迹", text(page, R.id.title_tv));
        assertEquals(server.base + "/page/locus?id=g3", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // The position button opens the same web activity type with the location page instead of
        // the track page.
        card.findViewById(R.id.dingwei).performClick();
        page = follow(gps, WebView2Activity.class);
        assertEquals("GPS定位", text(page, R.id.title_tv));
        assertEquals(server.base + "/page/location?id=g3", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
