// Stands in for the app's backend, which cannot be had here: the /feifan/a/api/ endpoints the app calls,
// answered from StandInServer's state.
package com.elrania.audit.server;

import com.elrania.audit.server.StandInServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import static com.elrania.audit.server.StandInServer.find;
import static com.elrania.audit.server.StandInServer.now;
import static com.elrania.audit.server.StandInServer.pick;
import static com.elrania.audit.server.StandInServer.s;

final class Api {
    static final String PREFIX = "/feifan/a/api/";
    static final String EXPIRED = "登录已失效,请重新登录";
    private final StandInServer srv;

    Api(StandInServer srv) {
        this.srv = srv;
    }

    static JsonObject err(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", code);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject err(String message) {
        return err(201, message);
    }

    static JsonObject ok(JsonElement result) {
        JsonObject o = err(200, "");
        if (result != null) o.add("result", result);
        return o;
    }

    static JsonObject records(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        JsonObject r = new JsonObject();
        r.add("records", a);
        return r;
    }

    static <T> List<T> page(List<T> all, Req r, int size, int first) {
        int no;
        try {
            no = Integer.parseInt(r.get("pageNo")) - first;
        } catch (NumberFormatException e) {
            no = 0;
        }
        int from = Math.max(0, no) * size;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static String wan(double yuan) {
        return String.format(Locale.US, "%.2f", yuan / 10000);
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : srv.arr(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonArray history(String key, JsonObject user) {
        JsonObject h = srv.state.getAsJsonObject(key);
        if (!h.has(s(user, "id"))) h.add(s(user, "id"), new JsonArray());
        return h.getAsJsonArray(s(user, "id"));
    }

    JsonObject call(String path, Req r) {
        if (!path.startsWith(PREFIX)) return null;
        String op = path.substring(PREFIX.length());
        if ("login".equals(op)) return login(r);
        JsonObject user = r.sid == null ? null : find(srv.arr("users"), "id", srv.tickets.get(r.sid));
        if (user == null) {
            JsonObject o = err(401, EXPIRED);
            if ("gps/getGpsOffice".equals(op)) o.add("result", new JsonArray());
            if ("gps/getGpsList".equals(op) || "sy/getData".equals(op)) o.addProperty("ret", "401");
            return o;
        }
        if (op.startsWith("upload/")) return uploadPic(r);
        if (op.startsWith("mianqian/upload/")) return uploadVideo(op.substring("mianqian/upload/".length()), r);
        switch (op) {
            case "logout":
                srv.tickets.remove(r.sid);
                return ok(null);
            case "changePass":
                if (!s(user, "password").equals(r.get("oldPassword"))) return err("旧密码错误");
                if (r.get("newPassword").isEmpty()) return err("新密码不能为空");
                user.addProperty("password", r.get("newPassword"));
                return ok(null);
            case "checkUpdate":
                return ok(pick(srv.version(), "andPath", "memo", "version", "isMandatory", "createDate", "andShare"));
            case "uploadAvatar":
                if (r.file == null) return err("未收到图片");
                user.addProperty("photo", srv.store(r.file, r.fileName, ".jpg"));
                return ok(null);
            case "home": return home();
            case "order/list": return orderList(r);
            case "order/search": return search(r);
            case "order/info":
            case "order/infoForRole": {
                JsonObject o = srv.order(r.get("id"));
                return o == null ? err("订单不存在") : ok(Orders.detail(o, srv.base));
            }
            case "order/submitAudit": return submitAudit(r, user);
            case "order/additional": return additional(r, user);
            case "order/flow": {
                JsonObject o = srv.order(r.get("id"));
                return o == null ? err("订单不存在") : ok(Orders.flow(o));
            }
            case "order/ding": return ding(r);
            case "order/contract": {
                JsonObject o = srv.order(r.get("id"));
                if (o == null) return err("订单不存在");
                JsonObject res = new JsonObject();
                res.add("contract1", o.getAsJsonArray("contract").deepCopy());
                return ok(res);
            }
            case "msg/list": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject n : list("notices")) l.add(notice(n, "id", "title", "year", "date", "info", "introduction", "type", "author"));
                return ok(records(l));
            }
            case "msg/detail": {
                JsonObject n = find(srv.arr("notices"), "id", r.get("id"));
                return n == null ? err("公告不存在") : ok(notice(n, "title", "info", "year", "date", "author"));
            }
            case "feedback": {
                if (r.get("info").isEmpty()) return err("请输入反馈内容");
                JsonObject f = new JsonObject();
                f.addProperty("userId", s(user, "id"));
                f.addProperty("type", r.get("type"));
                f.addProperty("info", r.get("info"));
                f.addProperty("createDate", now());
                srv.arr("feedback").add(f);
                return ok(null);
            }
            case "mianqian/list": return interviewList(r);
            case "mianqian/company": {
                JsonArray a = new JsonArray();
                for (JsonObject c : list("companies")) a.add(pick(c, "name", "code"));
                return ok(a);
            }
            case "mianqian/create": return interviewCreate(r);
            case "mianqian/record": return interviewRecords(r);
            case "mianqian/videoPath": return videoPath(r);
            case "shixin/result": return shixin(r, user);
            case "shixin/record": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : history("shixinHistory", user)) l.add(0, e.getAsJsonObject().deepCopy());
                return ok(records(page(l, r, 100, 1)));
            }
            case "shixin/qiyeResult": return qiye(r, user);
            case "shixin/qiyeRecord": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : history("qiyeHistory", user)) l.add(0, e.getAsJsonObject().deepCopy());
                return ok(records(page(l, r, 100, 1)));
            }
            case "gps/getGpsOffice": {
                Set<String> names = new LinkedHashSet<>();
                for (JsonObject v : list("vehicles")) names.add(s(v, "officeName"));
                JsonArray a = new JsonArray();
                for (String n : names) {
                    JsonObject o = new JsonObject();
                    o.addProperty("officeName", n);
                    a.add(o);
                }
                return ok(a);
            }
            case "gps/getGpsList": return gpsList(r);
            case "sy/getData": return statistics();
            default:
                return null;
        }
    }

    // ---- session ----
    private JsonObject login(Req r) {
        JsonObject u = srv.user(r.get("username"));
        if (u == null || !s(u, "password").equals(r.get("password"))) return err("用户名或密码错误");
        String ticket = UUID.randomUUID().toString();
        srv.tickets.put(ticket, s(u, "id"));
        JsonObject o = err(200, "登录成功");
        for (String k : new String[]{"name", "loginName", "id", "officeCode", "officeName", "roleName"}) {
            o.addProperty(k, s(u, k));
        }
        o.addProperty("sid", ticket);
        o.addProperty("photo", s(u, "photo"));
        return o;
    }

    private JsonObject home() {
        double all = 0, month = 0;
        int allN = 0, monthN = 0, xin = 0, ershou = 0;
        String ym = LocalDate.now().toString().substring(0, 7);
        for (JsonObject o : list("orders")) {
            if ("5".equals(s(o, "status"))) {
                allN++;
                all += Orders.money(o);
                if (s(o, "checksucDate").startsWith(ym)) {
                    monthN++;
                    month += Orders.money(o);
                }
            }
            if (Orders.awaitsUser(o)) {
                if ("1".equals(s(o, "loansType"))) xin++;
                else ershou++;
            }
        }
        JsonObject latest = null;
        for (JsonObject n : list("notices")) {
            if (latest == null || s(n, "createDate").compareTo(s(latest, "createDate")) > 0) latest = n;
        }
        JsonObject h = new JsonObject();
        h.addProperty("successNum", String.valueOf(allN));
        h.addProperty("successMoney", wan(all));
        h.addProperty("monthSuccessNum", String.valueOf(monthN));
        h.addProperty("monthSuccessMoney", wan(month));
        h.addProperty("notice", s(latest, "title"));
        h.addProperty("noticeId", s(latest, "id"));
        h.addProperty("xin", xin);
        h.addProperty("ershou", ershou);
        h.addProperty("newSid", "");
        return ok(h);
    }

    private static JsonObject notice(JsonObject n, String... keys) {
        JsonObject c = n.deepCopy();
        String d = s(n, "createDate");
        c.addProperty("year", d.length() >= 4 ? d.substring(0, 4) : "");
        c.addProperty("date", d.length() >= 10 ? d.substring(5, 10) : "");
        return pick(c, keys);
    }

    // ---- orders ----
    private static boolean inTab(String status, String tab) {
        switch (tab) {
            case "1": return "1".equals(status) || "2".equals(status) || "7".equals(status);
            case "2": return "3".equals(status) || "4".equals(status);
            case "3": return "5".equals(status);
            case "4": return "6".equals(status);
            default: return false;
        }
    }

    private JsonObject orderList(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list("orders")) {
            if (s(o, "loansType").equals(r.get("loansType")) && inTab(s(o, "status"), r.get("type"))) l.add(o);
        }
        return ok(records(views(page(l, r, 20, 0))));
    }

    private JsonObject search(Req r) {
        String name = r.get("name").trim();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list("orders")) {
            if (!name.isEmpty() && s(o, "name").contains(name)) l.add(o);
        }
        return ok(records(views(page(l, r, 20, 0))));
    }

    private List<JsonObject> views(List<JsonObject> orders) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : orders) l.add(Orders.record(o, srv.base));
        return l;
    }

    private static JsonObject param(Req r) {
        try {
            return JsonParser.parseString(r.get("param")).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonArray images(JsonObject p) {
        JsonArray a = new JsonArray();
        JsonElement e = p.get("checkImgArrs");
        if (e != null && e.isJsonArray()) {
            for (JsonElement i : e.getAsJsonArray()) a.add(i.getAsString());
        }
        return a;
    }

    private JsonObject submitAudit(Req r, JsonObject user) {
        JsonObject p = param(r);
        if (p == null) return err("参数错误");
        JsonObject o = srv.order(s(p, "idOrder"));
        if (o == null) return err("订单不存在");
        String code = s(p, "checkCode");
        if (!Orders.awaitsUser(o)) return err("该订单当前无需您审批");
        if (!"10".equals(code) && !"20".equals(code) && !"30".equals(code)) return err("审批结果有误");
        if ("7".equals(s(o, "status")) && "20".equals(code)) return err("大数据审批不能要求补充材料");
        JsonObject st = Orders.pending(o);
        if (p.has("idCheckList") && !s(st, "idCheckList").equals(s(p, "idCheckList"))) return err("审批节点已变更,请刷新后重试");
        String isComment = p.has("isComment") ? s(p, "isComment") : "0";
        Orders.decide(o, code, s(p, "checkMemo"), images(p), isComment, s(user, "name"), now());
        return ok(null);
    }

    private JsonObject additional(Req r, JsonObject user) {
        JsonObject p = param(r);
        if (p == null) return err("参数错误");
        JsonObject o = srv.order(s(p, "idOrder"));
        if (o == null) return err("订单不存在");
        if (!"4".equals(s(o, "status")) || !"98".equals(s(p, "checkCode"))) return err("该订单当前无需补充材料");
        JsonObject st = Orders.pending(o);
        if (p.has("idCheckList") && !s(st, "idCheckList").equals(s(p, "idCheckList"))) return err("补充节点已变更,请刷新后重试");
        String isComment = p.has("isComment") ? s(p, "isComment") : "0";
        Orders.supplement(o, s(p, "checkMemo"), images(p), isComment, s(user, "name"), now());
        return ok(null);
    }

    private JsonObject ding(Req r) {
        JsonObject o = srv.order(r.get("id"));
        JsonObject st = o == null ? null : Orders.findStep(o, r.get("idCheckList"));
        if (st == null || !"1".equals(s(st, "dingStatus"))) return err("该节点无需催办");
        st.addProperty("dingStatus", "2");
        return ok(null);
    }

    private JsonObject uploadPic(Req r) {
        if (r.file == null) return err("未收到图片");
        JsonObject res = new JsonObject();
        res.add("uris", StandInServer.strings(srv.store(r.file, r.fileName, ".jpg")));
        return ok(res);
    }

    // ---- interviews ----
    private JsonObject interviewList(Req r) {
        String name = r.get("name").trim();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list("orders")) {
            JsonObject rec = srv.record(s(o, "id"));
            if ("5".equals(s(o, "status")) && s(o, "name").contains(name) && !"0".equals(s(rec, "mianqianStatus"))) l.add(o);
        }
        Collections.sort(l, (a, b) -> s(b, "checksucDate").compareTo(s(a, "checksucDate")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : page(l, r, 20, 0)) out.add(pick(o, "id", "orderNo", "name", "idNo", "checksucDate"));
        return ok(records(out));
    }

    private static JsonObject newRecord(String id, String name, String idNo, String orderNo) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("name", name);
        v.addProperty("idNo", idNo);
        v.addProperty("orderNo", orderNo);
        v.addProperty("mianqianStatus", "1");
        v.addProperty("createDate", now());
        for (String k : new String[]{"mqPath1", "mqPath2", "mianqianVideo1", "mianqianVideo2"}) v.addProperty(k, "");
        v.addProperty("mqVideoStatus1", "0");
        v.addProperty("mqVideoStatus2", "0");
        return v;
    }

    private JsonObject interviewCreate(Req r) {
        if (r.get("name").isEmpty() || r.get("idNo").isEmpty() || r.get("idOffice").isEmpty()) return err("请填写完整的面签信息");
        if (find(srv.arr("companies"), "code", r.get("idOffice")) == null) return err("所属公司不存在");
        int n = 1;
        while (srv.record("M" + n) != null) n++;
        JsonObject v = newRecord("M" + n, r.get("name"), r.get("idNo"), "");
        v.addProperty("idOffice", r.get("idOffice"));
        v.addProperty("nameOffice", r.get("nameOffice"));
        srv.arr("interviews").add(v);
        JsonObject res = new JsonObject();
        res.addProperty("id", "M" + n);
        return ok(res);
    }

    /** The record with this id; an approved order without one gets it now (same id). */
    private JsonObject recordFor(String id) {
        JsonObject v = srv.record(id);
        if (v != null) return v;
        JsonObject o = srv.order(id);
        if (o == null || !"5".equals(s(o, "status"))) return null;
        v = newRecord(id, s(o, "name"), s(o, "idNo"), s(o, "orderNo"));
        srv.arr("interviews").add(v);
        return v;
    }

    private JsonObject interviewRecords(Req r) {
        List<JsonObject> l = list("interviews");
        Collections.reverse(l);
        Collections.sort(l, (a, b) -> s(b, "createDate").compareTo(s(a, "createDate")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : page(l, r, 20, 0)) {
            out.add(pick(v, "id", "name", "idNo", "orderNo", "mianqianStatus", "createDate", "mqPath1", "mqPath2",
                    "mqVideoStatus1", "mqVideoStatus2", "mianqianVideo1", "mianqianVideo2"));
        }
        return ok(records(out));
    }

    private static void settle(JsonObject v) {
        boolean both = "2".equals(s(v, "mqVideoStatus1")) && "2".equals(s(v, "mqVideoStatus2"));
        v.addProperty("mianqianStatus", both ? "0" : "1");
    }

    private JsonObject videoPath(Req r) {
        JsonObject v = recordFor(r.get("id"));
        if (v == null) return err("面签记录不存在");
        boolean any = false;
        for (String n : new String[]{"1", "2"}) {
            if (r.p.containsKey("mqVideoStatus" + n)) {
                v.addProperty("mqVideoStatus" + n, r.get("mqVideoStatus" + n));
                v.addProperty("mqPath" + n, r.get("mqPath" + n));
                any = true;
            }
        }
        if (!any) return err("参数错误");
        settle(v);
        return ok(null);
    }

    private JsonObject uploadVideo(String rest, Req r) {
        int slash = rest.indexOf('/');
        String which = slash < 0 ? "" : rest.substring(0, slash);
        if (!"1".equals(which) && !"2".equals(which)) return err("参数错误");
        JsonObject v = recordFor(rest.substring(slash + 1));
        if (v == null) return err("面签记录不存在");
        if (r.file == null) return err("未收到视频");
        v.addProperty("mqVideoStatus" + which, "2");
        v.add("mianqianVideo" + which, StandInServer.strings(srv.store(r.file, r.fileName, ".mp4")));
        settle(v);
        return ok(null);
    }

    // ---- dishonesty ----
    private JsonObject shixin(Req r, JsonObject user) {
        String name = r.get("name").trim(), idno = r.get("idno").trim().toUpperCase();
        JsonObject person = null;
        for (JsonObject c : list("court")) {
            if (s(c, "idcard").equalsIgnoreCase(idno)) person = c;
        }
        JsonObject res = new JsonObject();
        JsonObject found = new JsonObject();
        String date = now(), msg;
        int status;
        if (person == null) {
            status = 210;
            msg = "未查询到失信记录";
        } else if (!s(person, "name").equals(name)) {
            status = 202;
            msg = "身份信息有误,请核对后重新查询";
        } else {
            status = 0;
            msg = "查询成功";
            JsonArray l = new JsonArray();
            for (JsonElement e : person.getAsJsonArray("list")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("sex", s(person, "sex"));
                p.addProperty("age", s(person, "age"));
                p.addProperty("idcard", s(person, "idcard"));
                l.add(p);
            }
            found.add("list", l);
            res.add("result", found);
        }
        res.addProperty("status", status);
        res.addProperty("msg", msg);
        res.addProperty("createDate", date);
        JsonArray h = history("shixinHistory", user);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", s(user, "id") + "-" + (h.size() + 1));
        entry.addProperty("name", name);
        entry.addProperty("idcard", idno);
        entry.addProperty("status", String.valueOf(status));
        entry.addProperty("createDate", date);
        entry.addProperty("result", status == 0 ? StandInServer.GSON.toJson(found) : "");
        entry.addProperty("msg", msg);
        h.add(entry);
        return ok(res);
    }

    private JsonObject qiye(Req r, JsonObject user) {
        String kw = r.get("keyword").trim();
        JsonObject ent = null;
        for (JsonObject e : list("enterprises")) {
            if (!kw.isEmpty() && (s(e, "name").equals(kw) || s(e, "code").equalsIgnoreCase(kw) || s(e, "regNo").equals(kw))) ent = e;
        }
        JsonObject res = new JsonObject();
        res.addProperty("issuc", ent == null ? "1" : "0");
        res.addProperty("name", s(ent, "name"));
        res.addProperty("code", s(ent, "code"));
        res.addProperty("keyword", kw);
        res.addProperty("createDate", now());
        res.add("info", ent == null ? new JsonArray() : ent.getAsJsonArray("info").deepCopy());
        history("qiyeHistory", user).add(res.deepCopy());
        return ok(res);
    }

    // ---- GPS and statistics ----
    private JsonObject gpsList(Req r) {
        String name = r.get("name").trim(), frame = r.get("frameNumber").trim(), office = r.get("officeName").trim();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : list("vehicles")) {
            if (s(v, "name").contains(name) && s(v, "frameNumber").toUpperCase().contains(frame.toUpperCase())
                    && (office.isEmpty() || office.equals(s(v, "officeName")))) l.add(v);
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : page(l, r, 10, 1)) {
            JsonObject g = pick(v, "name", "mobile", "carNumber", "carType", "officeName", "createDate", "frameNumber");
            g.addProperty("locusPath", srv.base + "/page/locus?id=" + s(v, "id"));
            g.addProperty("locationPath", srv.base + "/page/location?id=" + s(v, "id"));
            JsonArray devs = new JsonArray();
            for (JsonElement d : v.getAsJsonArray("deviceList")) {
                devs.add(pick(d.getAsJsonObject(), "status", "deviceType", "deviceNumber", "duration", "simNumber"));
            }
            g.add("deviceList", devs);
            out.add(g);
        }
        JsonObject o = ok(records(out));
        o.addProperty("ret", "200");
        return o;
    }

    private JsonObject statistics() {
        LocalDate today = LocalDate.now();
        int firstYear = today.getYear() + 1; // no approved order: no yearly data
        for (JsonObject o : list("orders")) {
            String d = s(o, "checksucDate");
            if ("5".equals(s(o, "status")) && d.length() >= 4) firstYear = Math.min(firstYear, Integer.parseInt(d.substring(0, 4)));
        }
        JsonArray yue = new JsonArray(), nian = new JsonArray();
        for (int m = 1; m <= today.getMonthValue(); m++) {
            JsonObject e = sum(String.format(Locale.US, "%d-%02d", today.getYear(), m));
            e.addProperty("year", String.valueOf(today.getYear()));
            e.addProperty("month", String.valueOf(m));
            yue.add(e);
        }
        for (int y = firstYear; y <= today.getYear(); y++) {
            JsonObject e = sum(String.valueOf(y));
            e.addProperty("year", String.valueOf(y));
            nian.add(e);
        }
        JsonObject res = new JsonObject();
        res.add("yue", yue);
        res.add("nian", nian);
        JsonObject o = ok(res);
        o.addProperty("ret", "200");
        return o;
    }

    /** Count and amount (万元) of the orders approved in the period that checksucDate starts with. */
    private JsonObject sum(String prefix) {
        int n = 0;
        double money = 0;
        for (JsonObject o : list("orders")) {
            if ("5".equals(s(o, "status")) && s(o, "checksucDate").startsWith(prefix)) {
                n++;
                money += Orders.money(o);
            }
        }
        JsonObject e = new JsonObject();
        e.addProperty("count", String.valueOf(n));
        e.addProperty("money", wan(money));
        return e;
    }
}
