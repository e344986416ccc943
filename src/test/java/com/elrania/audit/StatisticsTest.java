/*
 * Checks the statistics screen's two tabs against figures recomputed from the test server's
 * orders. statistics() logs in and reaches the screen from the home tab, page() finds a tab's
 * fragment view, approved() computes what a period should show, drawn() captures the texts the
 * chart paints, and tapBar() selects a bar by touch. Two tests also change the server, by
 * re-marking orders or by replacing it, to reach the empty and no-month branches.
 */
package com.elrania.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.elrania.audit.activity.BarCharActivity;
import com.elrania.audit.activity.MainActivity;
import com.elrania.audit.fragment.YueBaoBiaoFragment;
import com.elrania.audit.fragment.ZongBaoBiaoFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

/** Statistics: monthly and total reports of the approved orders, their bars and a tapped bar's figures. */
public class StatisticsTest extends AppTestCase {
    /**
     * The current year, read once per test instance; every monthly and total expectation is built
     * from it.
     */
    private final int year = LocalDate.now().getYear();

    /** Logs in, opens the home tab and its statistics block. */
    private BarCharActivity statistics() {
        MainActivity main = openTab("home", MainActivity.class).get();
        click(main, R.id.infoclick);
        return follow(main, BarCharActivity.class);
    }

    /**
     * Returns the root view of the first fragment of the given type in the screen's fragment
     * manager, and fails the test if there is none.
     */
    private static View page(BarCharActivity bar, Class<? extends Fragment> cls) {
        for (Fragment f : bar.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Count and amount in 万元 of the orders approved in the period (approval date prefix), from the server's state. */
    private String[] approved(String prefix) {
        // Counts orders with status "5" whose checksucDate starts with the prefix and sums their
        // loansMoney; two orders of 150000 and 100000 give {"2", "25.00"}, since 250000 / 10000 is
        // printed with two decimals.
        int n = 0;
        double money = 0;
        for (JsonElement e : server.state.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if ("5".equals(o.get("status").getAsString()) && o.has("checksucDate") && o.get("checksucDate").getAsString().startsWith(prefix)) {
                n++;
                money += o.get("loansMoney").getAsDouble();
            }
        }
        return new String[]{String.valueOf(n), String.format(Locale.US, "%.2f", money / 10000)};
    }

    /**
     * Zero-pads the month to match the date prefix, so month 3 becomes "-03" after the year.
     */
    private static String ym(int year, int month) {
        return String.format(Locale.US, "%d-%02d", year, month);
    }

    /** The texts the chart draws: per bar its value, then its axis label. */
    private static List<String> drawn(View chart) {
        // Draws the chart onto an off-screen bitmap of its own size and reads back each text the
        // shadow canvas recorded, in order; the chart must already be laid out, since a zero width
        // or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas shadow = Shadow.extract(canvas);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) out.add(shadow.getDrawnTextEvent(i).text);
        return out;
    }

    /** Taps the middle of bar i of n. */
    private static void tapBar(View chart, int i, int n) {
        // x is the centre of slot i when the width is split evenly into n bars: width 1000, n 4
        // and i 0 give 1000 * 0.5 / 4 = 125; the down and up events at mid-height, 50 ms apart,
        // form one tap.
        float x = chart.getWidth() * (i + 0.5f) / n;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
    }

    @Test
    public void monthlyReportShowsLastMonthAndATappedMonth() {
        approve("1018", LocalDate.now() + " 09:30:00"); // an order approved today moves this month's figures
        BarCharActivity bar = statistics();
        View month = page(bar, YueBaoBiaoFragment.class);
        // The figures arrive after the report request, so the count text is awaited before any
        // assertion.
        waitFor(() -> text(month, R.id.num).length() > 0);
        int months = LocalDate.now().getMonthValue();
        // The monthly tab starts on the current month (getMonthValue gives 1 to 12).
        String[] last = approved(ym(year, months));
        assertEquals(last[0] + "单", text(month, R.id.num));
        assertEquals(last[1] + "万元", text(month, R.id.price));
        // The shown month is not zero-padded, unlike the ym() prefix.
        assertEquals(year + "-" + months, text(month, R.id.yuefen));
        assertEquals(String.valueOf(months), text(bar.findViewById(R.id.titlebar), R.id.yue));

        View chart = month.findViewById(R.id.chart);
        List<String> bars = new ArrayList<>();
        // There is one bar per month from January to the current month, each drawn as its amount
        // and then its month number.
        for (int m = 1; m <= months; m++) {
            // The chart prints the amount as a float, so "25.00" becomes "25.0" and "3.50" becomes
            // "3.5".
            bars.add(String.valueOf(Float.parseFloat(approved(ym(year, m))[1])));
            bars.add(String.valueOf(m));
        }
        assertEquals(bars, drawn(chart));

        tapBar(chart, 0, months);
        String[] first = approved(ym(year, 1));
        assertEquals(first[0] + "单", text(month, R.id.num));
        // After a tap the price also appears in the float form, not with two decimals.
        assertEquals(Float.parseFloat(first[1]) + "万元", text(month, R.id.price));
        assertEquals(year + "-1", text(month, R.id.yuefen));
        assertEquals("1", text(bar.findViewById(R.id.titlebar), R.id.yue));
        click(bar, R.id.im_titlebar_left);
        assertTrue(bar.isFinishing());
    }

    @Test
    public void totalReportShowsYearsOrTheEmptyText() {
        BarCharActivity bar = statistics();
        ((TabLayout) bar.findViewById(R.id.tab)).getTabAt(1).select();
        View total = page(bar, ZongBaoBiaoFragment.class);
        waitFor(() -> text(total, R.id.num).length() > 0);
        // The first bar's year is the earliest approval year among status "5" orders, read from
        // the first four characters of checksucDate, starting from the current year.
        int firstYear = year;
        for (JsonElement e : server.state.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if ("5".equals(o.get("status").getAsString())) {
                firstYear = Math.min(firstYear, Integer.parseInt(o.get("checksucDate").getAsString().substring(0, 4)));
            }
        }
        String[] last = approved(String.valueOf(year));
        assertEquals(last[0] + "单", text(total, R.id.num));
        assertEquals(last[1] + "万元", text(total, R.id.price));
        assertEquals(String.valueOf(year), text(total, R.id.yuefen));
        View chart = total.findViewById(R.id.chart);
        List<String> bars = new ArrayList<>();
        for (int y = firstYear; y <= year; y++) {
            bars.add(String.valueOf(Float.parseFloat(approved(String.valueOf(y))[1])));
            bars.add(String.valueOf(y));
        }
        assertEquals(bars, drawn(chart));
        // The seed must hold an order approved in an earlier year, so that tapping bar 0 selects a
        // year other than the current one.
        assertTrue("the seed spans years", firstYear < year);
        tapBar(chart, 0, year - firstYear + 1);
        assertEquals(approved(String.valueOf(firstYear))[0] + "单", text(total, R.id.num));
        assertEquals(String.valueOf(firstYear), text(total, R.id.yuefen));

        // no approved order at all: no yearly data, the empty text instead of the chart
        synchronized (server) {
            // Moving every status "5" order to status "6" leaves nothing for approved() or for the
            // yearly report.
            for (JsonElement e : server.state.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if ("5".equals(o.get("status").getAsString())) o.addProperty("status", "6");
            }
        }
        // A newly opened screen loads the changed state; the total tab then shows emptytv with
        // 暂无数据 and hides both the chart and the year.
        BarCharActivity empty = open(BarCharActivity.class, null);
        View none = page(empty, ZongBaoBiaoFragment.class);
        waitFor(() -> none.findViewById(R.id.emptytv).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(none, R.id.emptytv));
        assertEquals(View.GONE, none.findViewById(R.id.chart).getVisibility());
        assertFalse(none.findViewById(R.id.yuefen).isShown());
    }

    @Test
    public void monthlyReportWithoutMonthsStaysOpen() throws IOException {
        // The test server is stopped, and a bare HttpServer answers every path with a success body
        // whose yue and nian arrays are empty.
        server.stop(); // a backend that has no month to report
        HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        none.createContext("/", ex -> {
            byte[] b = "{\"ret\":\"200\",\"message\":\"\",\"result\":{\"yue\":[],\"nian\":[]}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        none.start();
        try {
            BarCharActivity bar = open(BarCharActivity.class, null);
            // Each tab's response is logged under respdebug, so two entries mean both requests
            // were handled; an empty month list must then leave num blank without closing the
            // screen.
            waitFor(() -> ShadowLog.getLogsForTag("respdebug").size() == 2); // both tabs answered
            assertEquals("", text(page(bar, YueBaoBiaoFragment.class), R.id.num));
            assertFalse(bar.isFinishing());
        } finally {
            none.stop(0);
        }
    }
}
