/*
 * Robolectric tests for the audit order screens. They run against the test's `server`, which holds
 * the orders as JSON. Together they cover the tabbed, paged list, the name search, the step flow
 * with its reminder, the contract pictures and the big-data decision page. Each test logs in,
 * opens screens, and waits until the server's replies have been bound before it asserts on views.
 * Reads and writes of the server's state are wrapped in the server's monitor wherever timing
 * matters. Some tests edit that state before a screen opens, so the screen shows a chosen case.
 * The private helpers at the end find list rows by borrower name, because row positions follow the
 * server's data order.
 */
package com.elrania.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrania.audit.activity.AuditDetail;
import com.elrania.audit.activity.AuditFlow;
import com.elrania.audit.activity.AuditList;
import com.elrania.audit.activity.ContractActivity;
import com.elrania.audit.activity.ImageViewerActivity;
import com.elrania.audit.activity.SearchActivity;
import com.elrania.audit.activity.WebViewActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AuditListTest extends AppTestCase {

    @Test
    public void listShowsTabsPagesAndRoutesByStatus() {
        login();
        // The edit takes the server object's monitor, the same lock the test holds around its
        // later checks of state, so it does not interleave with other access that locks it.
        // Setting loansType to 2 moves these orders off this list, and the empty-tab check further
        // down relies on that.
        synchronized (server) { // leave tab 4 of new cars empty
            for (JsonElement e : server.state.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if ("1".equals(o.get("loansType").getAsString()) && "6".equals(o.get("status").getAsString())) {
                    o.addProperty("loansType", "2");
                }
            }
        }
        // auditList() yields an ActivityController; get() takes the running activity from it.
        AuditList list = auditList().get();
        ListView lv = list.findViewById(R.id.lstv);
        // The first page holds 20 rows. Asserting before the reply is bound would see an empty
        // list.
        waitFor(() -> rows(lv).size() == 20);
        assertEquals("新车审批", text(list, R.id.title_tv));
        View bigData = row(lv, "林静");
        assertEquals("大数据审批", text(bigData, R.id.type_tv));
        assertEquals("待审批", text(bigData, R.id.status_tv));
        // Pending orders are coloured deep orange. The waiting and passed tabs below expect green
        // instead.
        assertEquals(color(R.color.deep_orange), ((TextView) bigData.findViewById(R.id.status_tv)).getCurrentTextColor());

        // scrolling to the end brings the next page, not the first one again
        scroll(lv, 300);
        // Page two adds 4 rows, so 20 + 4 = 24. The set of names also having 24 members shows that
        // no borrower appears twice, which is what a re-appended page one would cause.
        waitFor(() -> rows(lv).size() == 24);
        assertEquals(24, new HashSet<>(names(lv)).size());

        // pull to refresh goes back to the first page
        scroll(lv, -300);
        pull(lv);
        // A pull replaces the rows with page one, so the count falls from 24 back to 20 instead of
        // growing.
        waitFor(() -> rows(lv).size() == 20);

        tap(lv, "林静");
        // A big-data order opens the web page in audit mode. An ordinary pending order opens
        // AuditDetail with its id and status.
        Intent web = started(list, WebViewActivity.class);
        assertTrue(web.getBooleanExtra("isAudit", false));
        assertEquals("1009", web.getStringExtra("id"));
        tap(lv, "许刚");
        Intent detail = started(list, AuditDetail.class);
        assertEquals("1001", detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("status"));

        click(list, R.id.tab2);
        // Each tab loads its own set, and the row count tells which reply has been bound: 3 for
        // tab two, 14 for tab three.
        waitFor(() -> rows(lv).size() == 3);
        View waiting = row(lv, "肖军");
        assertEquals("等待其他人审批", text(waiting, R.id.status_tv));
        assertEquals(color(R.color.button_green), ((TextView) waiting.findViewById(R.id.status_tv)).getCurrentTextColor());

        click(list, R.id.tab3);
        waitFor(() -> rows(lv).size() == 14);
        View passed = row(lv, "高霞");
        assertEquals("已上传合同", text(passed, R.id.status_tv));
        assertEquals(color(R.color.button_green), ((TextView) passed.findViewById(R.id.status_tv)).getCurrentTextColor());
        assertEquals("已通过", text(passed, R.id.btn));
        tap(lv, "高霞");
        // A passed order whose contract is uploaded opens the step flow, not the detail screen.
        Intent flow = started(list, AuditFlow.class);
        assertEquals("1057", flow.getStringExtra("id"));

        // This tab-three row is kept so that it can be handed back to the adapter as a recycled
        // view at the end of the test.
        View manager = row(lv, "郭娟");
        assertTrue(texts(manager).contains("客户经理：孙面签"));

        click(list, R.id.tab4);
        // An empty tab is detected by the no-data text becoming visible. Waiting for zero rows
        // alone would already hold before the reply arrives.
        waitFor(() -> list.findViewById(R.id.nodata_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(lv).size());
        assertEquals("暂无数据", text(list, R.id.nodata_tv));

        // a row view reused for a pending order shows no customer manager
        click(list, R.id.tab1);
        waitFor(() -> rows(lv).size() == 20);
        // With header views present, position getHeaderViewsCount() is the first data row. Passing
        // the tab-three row, which showed a customer manager, as convertView checks that the
        // adapter hides that field again when it rebinds a reused view to a pending order.
        View reused = lv.getAdapter().getView(lv.getHeaderViewsCount(), manager, lv);
        assertEquals(View.GONE, reused.findViewById(R.id.shenpiren_tv).getVisibility());
    }

    @Test
    public void failedRequestsEndTheListsLoading() {
        login();
        // Both the search results and the list are filled first. Only then is the server stopped,
        // so the refreshes below fail on screens that already have content.
        SearchActivity search = open(SearchActivity.class, null);
        ListView found = search.findViewById(R.id.lstv);
        type(search, R.id.search_et, "英");
        click(search, R.id.search_tv);
        waitFor(() -> rows(found).size() == 4);
        AuditList list = auditList().get();
        ListView lv = list.findViewById(R.id.lstv);
        waitFor(() -> rows(lv).size() == 20);
        // From here every request fails, so each wait that follows is for the error toast, not for
        // data.
        server.stop();

        pull(found);
        failed();
        // Once the pull has failed, the header's refreshing text must be gone. The failure has to
        // reset the pull state.
        assertFalse(texts(found).toString(), texts(found).contains("正在刷新..."));

        pull(lv);
        failed();
        assertFalse(texts(lv).toString(), texts(lv).contains("正在刷新..."));
        scroll(lv, 300);
        failed();
        // After a failed load-more, the footer shows its load-more text again instead of staying
        // in a loading state.
        assertTrue(texts(lv).toString(), texts(lv).contains("加载更多..."));
    }

    @Test
    public void searchFindsOrdersByNameAndRoutesThem() {
        login();
        AuditList list = auditList().get();
        click(list, R.id.search_iv);
        SearchActivity search = follow(list, SearchActivity.class);
        ListView lv = search.findViewById(R.id.lstv);

        click(search, R.id.search_tv);
        // An empty query only toasts; no request is made and the list stays as it is.
        assertEquals("请输入搜索条件", toast());

        type(search, R.id.search_et, "英");
        click(search, R.id.search_tv);
        waitFor(() -> rows(lv).size() == 4);
        // The rows are compared as a set, because the server's order of matches is not part of
        // what is tested.
        assertEquals(new HashSet<>(Arrays.asList("借款人：张秀英", "借款人：宋秀英", "借款人：彭桂英", "借款人：潘桂英")),
                new HashSet<>(names(lv)));
        assertEquals("大数据审批", text(row(lv, "张秀英"), R.id.type_tv));
        assertEquals("已上传合同", text(row(lv, "宋秀英"), R.id.status_tv));
        assertEquals("待重审", text(row(lv, "潘桂英"), R.id.status_tv));
        // Search results route like the main list: big-data to the web page, uploaded contract to
        // the flow, and the retrial order to AuditDetail with status 2.
        tap(lv, "张秀英");
        started(search, WebViewActivity.class);
        tap(lv, "宋秀英");
        Intent flow = started(search, AuditFlow.class);
        assertEquals("1066", flow.getStringExtra("id"));
        tap(lv, "潘桂英");
        Intent detail = started(search, AuditDetail.class);
        assertEquals("2", detail.getStringExtra("status"));

        type(search, R.id.search_et, "欧阳");
        click(search, R.id.search_tv);
        // Zero rows alone would not prove the new reply arrived, so the visible no-data text is
        // checked as well.
        waitFor(() -> rows(lv).size() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.nodata_tv).getVisibility());
    }

    @Test
    public void flowShowsStepsRemindsAndOpensTheContract() {
        login();
        AuditFlow flow = openFlow("1053");
        JsonObject order = server.order("1053");
        // openFlow returns only once the header is bound, so the other header fields can be
        // compared with the server's order.
        assertEquals(order.get("idNo").getAsString(), text(flow, R.id.idcard_tv));
        assertEquals(order.get("orderNo").getAsString(), text(flow, R.id.orderid_tv));
        assertEquals(order.get("submitDate").getAsString(), text(flow, R.id.date_tv));
        List<String> shown = texts(flow);
        for (String t : new String[]{"大数据意见", "审批意见", "副行长意见", "行长意见", "审批人: 王副行长", "审批意见: 同意"}) {
            assertTrue(t + " not in " + shown, shown.contains(t));
        }
        // Step rows are the children of ll1 to ll4. Here the first big-data step shows a blue
        // point, while the vice-president step in ll3 shows a grey one.
        View bigData = ((LinearLayout) flow.findViewById(R.id.ll1)).getChildAt(0);
        assertTrue(showsDrawable(bigData.findViewById(R.id.point), R.drawable.point_blue));
        View vicePresident = ((LinearLayout) flow.findViewById(R.id.ll3)).getChildAt(0);
        assertTrue(showsDrawable(vicePresident.findViewById(R.id.point), R.drawable.point_grey));

        vicePresident.performClick();
        Intent role = started(flow, AuditDetail.class);
        // Tapping a step opens AuditDetail for that role. It carries the step id 1053-3, the same
        // id that step() looks up in the server's order.
        assertEquals("fuhangzhang", role.getStringExtra("checkEnname"));
        assertEquals("1053-3", role.getStringExtra("idCheckList"));

        ImageView remind = vicePresident.findViewById(R.id.remind_iv);
        assertEquals(View.VISIBLE, remind.getVisibility());
        assertTrue(showsDrawable(remind, R.drawable.remind_icon));
        assertTrue(texts(vicePresident).contains("催办")); // the icon's word
        remind.performClick();
        // The remind tap is confirmed on the server side: the step's dingStatus becomes 2. This is
        // read under the server's lock because the server may be writing it.
        waitFor(() -> {
            synchronized (server) {
                return "2".equals(step(server.order("1053"), "1053-3").get("dingStatus").getAsString());
            }
        });
        // The flow is opened afresh, so the icon reflects the reminder state the server now
        // returns.
        AuditFlow again = openFlow("1053");
        ImageView reminded = ((LinearLayout) again.findViewById(R.id.ll3)).getChildAt(0).findViewById(R.id.remind_iv);
        assertTrue(showsDrawable(reminded, R.drawable.reminded_icon));

        click(again, R.id.contract_ll);
        // Order 1053 has no contract, so tapping the contract entry only toasts.
        assertEquals("暂未上传合同", toast());

        AuditFlow replied = openFlow("1005"); // asked for a supplement, the submitter answered
        assertTrue(texts(replied).contains("回复意见: 已补充收入证明"));
        // For this supplemented order, the vice-president and president sections are hidden
        // instead of being shown empty.
        assertEquals(View.GONE, replied.findViewById(R.id.ll3).getVisibility());
        assertEquals(View.GONE, replied.findViewById(R.id.ll4).getVisibility());

        AuditFlow withContract = openFlow("1066");
        click(withContract, R.id.contract_ll);
        Intent contract = started(withContract, ContractActivity.class);
        assertEquals("1066", contract.getStringExtra("id"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void contractShowsPicturesAndOpensTheViewerAtOne() {
        login();
        ContractActivity contract = open(ContractActivity.class, new Intent().putExtra("id", "1066"));
        GridView grid = contract.findViewById(R.id.gridview);
        // The grid's adapter is set only once the contract reply arrives, so its presence marks
        // that the pictures are loaded.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // The view the adapter builds for position 1 is clicked directly, so its own click
        // handling is what starts the viewer.
        grid.getAdapter().getView(1, null, grid).performClick();
        ImageViewerActivity viewer = follow(contract, ImageViewerActivity.class);
        List<String> urls = (List<String>) viewer.getIntent().getSerializableExtra(ImageViewerActivity.EXTRA_IMAGE_URLS);
        assertEquals(server.order("1066").getAsJsonArray("contract").get(1).getAsString(), urls.get(1));
        // The pager opens on index 1, the zero-based position of the tapped picture; the URL list
        // keeps the server's order.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pagerImageViewer)).getCurrentItem());
    }

    @Test
    public void bigDataDecisionChangesTheOrderAndTheList() {
        login();
        ActivityController<AuditList> controller = auditList();
        AuditList list = controller.get();
        ListView lv = list.findViewById(R.id.lstv);
        waitFor(() -> rows(lv).size() == 20);

        tap(lv, "林静");
        WebViewActivity web = follow(list, WebViewActivity.class);
        assertEquals("大数据报告", text(web, R.id.title_tv));
        // The report page for order 1009 is loaded from the server's base address.
        assertEquals(server.base + "/page/report?id=1009", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        type(web, R.id.remark_et, "资料齐全");
        click(web, R.id.pass_btn);
        // Both decisions need a confirmation dialog before they are submitted. The page then
        // finishes and toasts success.
        confirm();
        waitFor(web::isFinishing);
        assertEquals("提交成功", toast());

        tap(lv, "张秀英");
        WebViewActivity web2 = follow(list, WebViewActivity.class);
        click(web2, R.id.nopass_btn);
        confirm();
        waitFor(web2::isFinishing);

        synchronized (server) {
            JsonObject passed = server.order("1009");
            // Passing sets status 1 and stores the typed remark as the first step's checkMemo.
            // Rejecting order 1003 sets it to status 6.
            assertEquals("1", passed.get("status").getAsString());
            assertEquals("资料齐全", step(passed, "1009-1").get("checkMemo").getAsString());
            assertEquals("6", server.order("1003").get("status").getAsString());
        }
        // Pausing and resuming makes the list reload. The rejected order disappears, and the
        // passed one now shows its loan type instead of the big-data label.
        controller.pause().resume();
        waitFor(() -> !names(lv).contains("借款人：张秀英"));
        assertEquals("新车消费贷款", text(row(lv, "林静"), R.id.type_tv));
    }

    // ---- helpers ----

    /** Waits for the toast of a failed request. */
    private static void failed() {
        // The toast shadow is cleared first, so an earlier error toast cannot satisfy this wait.
        // Each call needs a fresh failure.
        ShadowToast.reset();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.backdataerror).equals(toast()));
    }

    private AuditFlow openFlow(String id) {
        AuditFlow flow = open(AuditFlow.class, new Intent().putExtra("id", id));
        // The borrower name is bound from the detail reply, so a match means the whole header and
        // the steps can be read.
        waitFor(() -> text(flow, R.id.name_tv).equals(server.order(id).get("name").getAsString()));
        return flow;
    }

    private static boolean showsDrawable(View image, int res) {
        // Drawables inflated from the same resource share one ConstantState, so comparing these by
        // identity tells which resource the image shows.
        return ((ImageView) image).getDrawable().getConstantState()
                == RuntimeEnvironment.getApplication().getDrawable(res).getConstantState();
    }

    /** The borrower names the list's rows show. */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // The row count is taken once, before the loop, and each row's name is read from its
        // name_tv.
        for (int i = 0, n = rows(lv).size(); i < n; i++) {
            out.add(text(row(lv, i), R.id.name_tv));
        }
        return out;
    }

    /** The row of the borrower with the name. */
    private static View row(ListView lv, String name) {
        return row(lv, index(lv, name));
    }

    private static void tap(ListView lv, String name) {
        tap(lv, index(lv, name));
    }

    private static int index(ListView lv, String name) {
        // Rows show the name behind a borrower prefix, so callers pass only the bare name and the
        // prefix is added here.
        int i = names(lv).indexOf("借款人：" + name);
        // A name with no row fails here with its own message, instead of passing index -1 on to
        // row() or tap().
        assertTrue("no row for " + name, i >= 0);
        return i;
    }
}
