/*
 * Robolectric tests for the dishonesty searches. They check the person form's input, the person
 * and enterprise result screens, the record screens that reopen stored results, and the sample and
 * agreement image pages. Searches go through person() and enterprise(). These fill the form,
 * follow the started result activity, and wait until it shows either entries or its no-data text.
 * Expected values are read from the server's JSON state. Each search, found or not, is expected to
 * add one record to that state's history for its kind. The record tests list those records and
 * open them after the live data has been emptied.
 */
package com.elrania.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrania.audit.activity.DishonestEnterResult;
import com.elrania.audit.activity.DishonestRecord;
import com.elrania.audit.activity.DishonestResult;
import com.elrania.audit.activity.DishonestSearch;
import com.elrania.audit.activity.ImgActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;

/** Dishonesty searches: person and enterprise, their checks, results, histories and sample pages. */
public class DishonestTest extends AppTestCase {
    /**
     * Each key is both a field of a court entry and, with the suffix _tv, the name of the view id
     * that shows it. A key added here needs a view id of that name in the entry layout.
     */
    private static final String[] ENTRY = {"court", "province", "baseonno", "filingdate", "caseno", "baseonorg", "duty",
            "performance", "description", "pubdate"};

    private static <T extends Activity> T waitShown(T a) {
        // A result screen is done when either its list has children or its no-data text is shown.
        // The activity is returned unchanged so calls can be chained.
        waitFor(() -> ((LinearLayout) a.findViewById(R.id.ll)).getChildCount() > 0 || a.findViewById(R.id.nodata_tv).isShown());
        return a;
    }

    /** Each entry of the result's list shows the given court entries' fields, missing ones as 无. */
    private static void assertEntries(Activity a, JsonArray expected) {
        LinearLayout ll = a.findViewById(R.id.ll);
        // There is one child per entry, in the same order as the server's array.
        assertEquals(expected.size(), ll.getChildCount());
        for (int i = 0; i < expected.size(); i++) {
            JsonObject e = expected.get(i).getAsJsonObject();
            for (String k : ENTRY) {
                int id = a.getResources().getIdentifier(k + "_tv", "id", a.getPackageName());
                // An entry missing a key must show 无. For example, the province removed at setup
                // must appear as 无 in the second child.
                assertEquals(k, e.has(k) ? e.get(k).getAsString() : "无", text(ll.getChildAt(i), id));
            }
        }
    }

    private JsonArray history(String kind) {
        JsonObject h = server.state.getAsJsonObject(kind);
        // History is kept per kind under the key u1. A kind with no records yet gives an empty
        // array, so its size reads 0.
        return h.has("u1") ? h.getAsJsonArray("u1") : new JsonArray();
    }

    private static String date(JsonArray kept, int i) {
        // Returns the createDate of the i-th kept record, as the server stored it. The screens are
        // expected to show it unchanged.
        return kept.get(i).getAsJsonObject().get("createDate").getAsString();
    }

    private DishonestResult person(DishonestSearch search, String idcard, String name) {
        type(search, R.id.idcard_et, idcard);
        type(search, R.id.name_et, name);
        click(search, R.id.search_btn);
        // The result activity is taken from the search's started intent; the search screen stays
        // open for further searches.
        return waitShown(follow(search, DishonestResult.class));
    }

    private DishonestEnterResult enterprise(DishonestSearch search, String keyword) {
        type(search, R.id.enter_et, keyword);
        click(search, R.id.search_btn);
        return waitShown(follow(search, DishonestEnterResult.class));
    }

    @Test
    public void personSearchChecksItsInput() {
        DishonestSearch search = openEntry(R.id.person_tv, DishonestSearch.class);
        assertEquals("失信被执行人查询", text(search, R.id.title_tv));
        click(search, R.id.search_btn);
        assertEquals("请输入被查询人身份证号", toast());
        // 17 digits are rejected as the wrong length. The 18-digit number below passes that check,
        // and the name is asked for next.
        type(search, R.id.idcard_et, "11010119800101123");
        click(search, R.id.search_btn);
        assertEquals("身份证号位数不正确", toast());
        type(search, R.id.idcard_et, "110101198001011234");
        click(search, R.id.search_btn);
        assertEquals("请输入被查询人姓名", toast());
        // None of the three refusals starts an activity.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void personFoundShowsTheCourtsEntriesAndIsKept() {
        JsonObject person = server.state.getAsJsonArray("court").get(0).getAsJsonObject();
        synchronized (server) {
            // This is done under the server's lock before the search, so the reply already lacks
            // the province of entry two.
            person.getAsJsonArray("list").get(1).getAsJsonObject().remove("province");
        }
        DishonestResult result = person(openEntry(R.id.person_tv, DishonestSearch.class), "110101198001011234", "赵失信");
        assertEquals("法院失信公告 (共2条)", text(result, R.id.count_tv));
        assertEntries(result, person.getAsJsonArray("list"));
        View first = ((LinearLayout) result.findViewById(R.id.ll)).getChildAt(0);
        // The first entry also shows the person: name, id number, sex and age.
        assertEquals(Arrays.asList("赵失信", "110101198001011234", "男", "46"),
                Arrays.asList(text(first, R.id.name_tv), text(first, R.id.idcard_tv), text(first, R.id.sex_tv), text(first, R.id.age_tv)));

        JsonObject kept = history("shixinHistory").get(0).getAsJsonObject();
        // The found search is kept with status 0, and the screen's time is that record's
        // createDate.
        assertEquals("0", kept.get("status").getAsString());
        assertEquals("赵失信", kept.get("name").getAsString());
        assertEquals(kept.get("createDate").getAsString(), text(result, R.id.time_tv));
    }

    @Test
    public void personWithoutEntriesOrWrongIdentityShowsWhy() {
        DishonestSearch search = openEntry(R.id.person_tv, DishonestSearch.class);
        DishonestResult none = person(search, "440103197712120019", "孙良民");  // known to the court, no entries
        assertTrue(none.findViewById(R.id.nodata_tv).isShown());
        assertEquals("未查询到失信记录", text(none, R.id.nodata_tv));
        DishonestResult unknown = person(search, "110101199901011111", "周无名");
        assertEquals("未查询到失信记录", text(unknown, R.id.nodata_tv));
        DishonestResult wrong = person(search, "110101198001011234", "赵有信");
        assertEquals("身份信息有误,请核对后重新查询", text(wrong, R.id.nodata_tv));
        // The no-entry, unknown and wrong-identity searches are each kept, giving three records.
        assertEquals(3, history("shixinHistory").size());
    }

    @Test
    public void enterpriseSearchShowsNameCodeAndEntriesOrError() {
        DishonestSearch search = openEntry(R.id.enter_tv, DishonestSearch.class);
        assertEquals("企业失信查询", text(search, R.id.title_tv));
        click(search, R.id.search_btn);
        assertEquals("请输入被查询企业的公司全称、注册号或社会统一信用代码", toast());

        JsonObject ent = server.state.getAsJsonArray("enterprises").get(1).getAsJsonObject();
        DishonestEnterResult found = enterprise(search, "91310115MA1K2EFG3Y");
        // subList(1, 5) takes the four texts after the first: the name and code labels with their
        // values.
        assertEquals(Arrays.asList("企业名称：", "上海宏达融资租赁有限公司", "社会统一信用代码：", "91310115MA1K2EFG3Y"), texts(found).subList(1, 5));
        assertEquals("法院失信公告 (共2条)", text(found, R.id.count_tv));
        assertEntries(found, ent.getAsJsonArray("info"));

        DishonestEnterResult unknown = enterprise(search, "不存在的公司");
        assertEquals("查询信息有误", text(unknown, R.id.nodata_tv));
        // Both the found and the unknown enterprise searches are kept.
        assertEquals(2, history("qiyeHistory").size());
    }

    @Test
    public void personHistoryOpensStoredResults() {
        DishonestSearch search = openEntry(R.id.person_tv, DishonestSearch.class);
        person(search, "110101198001011234", "赵失信");
        person(search, "110101199901011111", "周无名");
        person(search, "320102198506153321", "钱不对");
        synchronized (server) {  // the stored result is shown, not asked again
            // The court data is emptied, so anything the record screen shows must come from the
            // stored results, not a new query.
            server.state.add("court", new JsonArray());
        }
        click(search, R.id.record_tv);
        DishonestRecord record = follow(search, DishonestRecord.class);
        LinearLayout rows = record.findViewById(R.id.ll);
        waitFor(() -> rows.getChildCount() == 3);
        JsonArray kept = history("shixinHistory");
        // The record list is newest first. Row 0 is the third search (kept index 2) and row 2 is
        // the first (kept index 0).
        assertEquals(Arrays.asList("钱不对", "320102198506153321", "查询信息有误", "查询时间: " + date(kept, 2), "信息有误"), texts(rows.getChildAt(0)));
        assertEquals("未查询到失信记录", text(rows.getChildAt(1), R.id.content_tv));
        assertEquals("法院失信公告: 查询到2条失信记录", text(rows.getChildAt(2), R.id.content_tv));

        rows.getChildAt(2).performClick();
        DishonestResult stored = waitShown(follow(record, DishonestResult.class));
        // The reopened result keeps the first search's time and its two entries, even though the
        // court data is now empty.
        assertEquals(date(kept, 0), text(stored, R.id.time_tv));
        assertEquals("法院失信公告 (共2条)", text(stored, R.id.count_tv));
        rows.getChildAt(0).performClick();
        DishonestResult wrong = waitShown(follow(record, DishonestResult.class));
        assertEquals("身份信息有误,请核对后重新查询", text(wrong, R.id.nodata_tv));
    }

    @Test
    public void enterpriseHistoryOpensStoredResults() {
        DishonestSearch search = openEntry(R.id.enter_tv, DishonestSearch.class);
        enterprise(search, "北京恒信汽车贸易有限公司");
        enterprise(search, "不存在的公司");
        // A copy of the entries is taken before the enterprises are replaced. It serves as the
        // expected list for the stored result.
        JsonArray info = server.state.getAsJsonArray("enterprises").get(0).getAsJsonObject().getAsJsonArray("info").deepCopy();
        synchronized (server) {
            server.state.add("enterprises", new JsonArray());
        }
        click(search, R.id.record_tv);
        DishonestRecord record = follow(search, DishonestRecord.class);
        LinearLayout rows = record.findViewById(R.id.ll);
        waitFor(() -> rows.getChildCount() == 2);
        JsonArray kept = history("qiyeHistory");
        // Row 0 is the later, failed search, shown with its query text. Row 1 is the found
        // enterprise, shown with its name and code.
        assertEquals(Arrays.asList("查询信息: 不存在的公司", "查询信息有误", "查询时间: " + date(kept, 1), "信息有误"), texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("北京恒信汽车贸易有限公司", "社会统一信用代码: 91110105MA01ABCD1X", "查询时间: " + date(kept, 0), "查询成功"),
                texts(rows.getChildAt(1)));

        rows.getChildAt(1).performClick();
        DishonestEnterResult stored = waitShown(follow(record, DishonestEnterResult.class));
        assertEquals(date(kept, 0), text(stored, R.id.time_tv));
        assertEntries(stored, info);
        rows.getChildAt(0).performClick();
        DishonestEnterResult wrong = waitShown(follow(record, DishonestEnterResult.class));
        assertEquals("查询信息有误", text(wrong, R.id.nodata_tv));
        // A stored failed search also keeps its own query time.
        assertEquals(date(kept, 1), text(wrong, R.id.time_tv));
    }

    @Test
    public void samplesAndAgreementsShowTheirPages() {
        DishonestSearch person = openEntry(R.id.person_tv, DishonestSearch.class);
        // Each triple is a button id, the title of the page it opens, and the drawable that page
        // must show.
        Object[][] pages = {{R.id.simple_btn, "样例", R.drawable.dishonest_example}, {R.id.p1, "用户协议", R.drawable.useragree},
                {R.id.p2, "授权协议", R.drawable.licenseagree}};
        for (Object[] p : pages) {
            click(person, (Integer) p[0]);
            ImgActivity page = follow(person, ImgActivity.class);
            assertEquals(p[1], text(page, R.id.title_tv));
            // getCreatedFromResId tells which drawable resource the image view's picture was
            // created from.
            assertEquals(p[2], shadowOf(((ImageView) page.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
        }
        // The enterprise form is opened directly with which set to 2, and its sample button shows
        // the enterprise sample.
        DishonestSearch enterprise = open(DishonestSearch.class, new Intent().putExtra("which", "2"));
        click(enterprise, R.id.simple_btn);
        ImgActivity sample = follow(enterprise, ImgActivity.class);
        assertEquals(R.drawable.dishonestenter_example, shadowOf(((ImageView) sample.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
        click(sample, R.id.im_titlebar_left);
        // The title bar's left button finishes the page.
        assertTrue(sample.isFinishing());
    }
}
