// Stands in for the app's backend, which cannot be had here: the review chain of an order.
// Each order has steps (stage "10" 大数据, "20" 审批, and for loans of 300000 or more "30" 副行长 and "40" 行长);
// the first step with checkCode "0" is pending. The logged-in user reviews stages 10 and 20 (status 7/1/2),
// stages 30/40 belong to other reviewers (status 3, remindable). Seed orders get their chain by replaying
// the decisions that lead to their seed status.
package com.elrania.audit.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.elrania.audit.server.StandInServer.pick;
import static com.elrania.audit.server.StandInServer.s;

final class Orders {
    private Orders() {
    }

    static final String[] RECORD = {"id", "orderNo", "name", "idNo", "mobile", "loansType", "consumeType", "loansMoney",
            "month", "createDate", "submitDate", "status", "nameUser", "interviewName", "nameOffice"};
    static final String[] STEP = {"checkCode", "checkEnname", "checkMemo", "checkName", "date", "idCheckList",
            "modelName", "reMemo", "time"};

    static void build(JsonObject o) {
        String submit = s(o, "submitDate");
        if (!o.has("orderNo")) {
            o.addProperty("orderNo", "FF" + submit.substring(0, 10).replace("-", "") + s(o, "id"));
        }
        if (!o.has("createDate")) o.addProperty("createDate", submit);
        if (!o.has("interviewName")) o.addProperty("interviewName", "");
        if (!o.has("contract")) o.add("contract", new JsonArray());
        o.add("steps", new JsonArray());
        o.add("circulation", new JsonArray());
        o.addProperty("seq", 0);
        circulate(o, "0", submit, s(o, "nameUser"), "100", "", new JsonArray(), "1", "100");
        addStep(o, "10", "dashuju", "大数据审批", "张审批", -1);
        addStep(o, "20", "shenpi", "审批", "张审批", -1);
        if (money(o) >= 300000) {
            addStep(o, "30", "fuhangzhang", "副行长审批", "王副行长", -1);
            addStep(o, "40", "hangzhang", "行长审批", "赵行长", -1);
        }
        String target = s(o, "status");
        String when = "5".equals(target) ? s(o, "checksucDate") : submit;
        o.addProperty("status", "7");
        switch (target) {
            case "1":
                replay(o, "10", when);
                break;
            case "2":
                replay(o, "10", when);
                replay(o, "20", when);
                supplement(o, "已补充收入证明", new JsonArray(), "0", s(o, "nameUser"), when);
                break;
            case "3":
                replay(o, "10", when);
                replay(o, "10", when);
                break;
            case "4":
                replay(o, "10", when);
                replay(o, "20", when);
                break;
            case "5":
                while (!"5".equals(s(o, "status"))) replay(o, "10", when);
                break;
            case "6":
                replay(o, "10", when);
                replay(o, "30", when);
                break;
            default:
                break;
        }
    }

    private static void replay(JsonObject o, String code, String when) {
        String memo = "10".equals(code) ? "同意" : "20".equals(code) ? "请补充收入证明" : "征信不良,不予通过";
        decide(o, code, memo, new JsonArray(), "1", s(pending(o), "checkName"), when);
    }

    static double money(JsonObject o) {
        try {
            return Double.parseDouble(s(o, "loansMoney"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray steps(JsonObject o) {
        return o.getAsJsonArray("steps");
    }

    private static JsonObject addStep(JsonObject o, String stage, String enname, String model, String name, int at) {
        int seq = o.get("seq").getAsInt() + 1;
        o.addProperty("seq", seq);
        JsonObject st = new JsonObject();
        st.addProperty("stage", stage);
        st.addProperty("idCheckList", s(o, "id") + "-" + seq);
        st.addProperty("checkEnname", enname);
        st.addProperty("modelName", model);
        st.addProperty("checkName", name);
        st.addProperty("checkCode", "0");
        st.addProperty("checkMemo", "");
        st.addProperty("date", "未审批");
        st.addProperty("time", "");
        st.addProperty("reMemo", "");
        JsonArray a = steps(o);
        if (at < 0 || at >= a.size()) {
            a.add(st);
        } else {
            JsonArray b = new JsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (i == at) b.add(st);
                b.add(a.get(i));
            }
            o.add("steps", b);
        }
        return st;
    }

    /** The step waiting for a decision, or null when the order is finished. */
    static JsonObject pending(JsonObject o) {
        String st = s(o, "status");
        if ("5".equals(st) || "6".equals(st)) return null;
        for (JsonElement e : steps(o)) {
            if ("0".equals(s(e.getAsJsonObject(), "checkCode"))) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean awaitsUser(JsonObject o) {
        String st = s(o, "status");
        return "1".equals(st) || "2".equals(st) || "7".equals(st);
    }

    private static void circulate(JsonObject o, String stage, String when, String name, String code, String memo,
                                  JsonArray imgs, String isComment, String icon) {
        JsonObject c = new JsonObject();
        c.addProperty("stage", stage);
        c.addProperty("createDate", when);
        c.addProperty("checkName", name);
        c.addProperty("checkCode", code);
        c.addProperty("checkMemo", memo);
        c.add("checkImgArrs", imgs);
        c.addProperty("shishizhuangtai", icon);
        c.addProperty("isComment", isComment);
        c.addProperty("name2", name);
        o.getAsJsonArray("circulation").add(c);
    }

    private static void done(JsonObject st, String code, String memo, String name, String when) {
        st.addProperty("checkCode", code);
        st.addProperty("checkMemo", memo);
        st.addProperty("checkName", name);
        st.addProperty("date", when.substring(0, 10));
        st.addProperty("time", when.length() > 11 ? when.substring(11) : "");
    }

    /** Decides the pending step: "10" pass, "20" ask for a supplement, "30" reject. */
    static void decide(JsonObject o, String code, String memo, JsonArray imgs, String isComment, String name, String when) {
        JsonObject st = pending(o);
        done(st, code, memo, name, when);
        circulate(o, s(st, "stage"), when, name, code, memo, imgs, isComment, code);
        if ("10".equals(code)) {
            JsonObject next = pending(o);
            if (next == null) {
                o.addProperty("status", "5");
                o.addProperty("checksucDate", when);
            } else if ("10".equals(s(next, "stage")) || "20".equals(s(next, "stage"))) {
                o.addProperty("status", "1");
            } else {
                o.addProperty("status", "3");
                next.addProperty("dingStatus", "1");
            }
        } else if ("20".equals(code)) {
            JsonObject sp = addStep(o, s(st, "stage"), "tijiaoren", "补充材料", s(o, "nameUser"), indexOf(o, st) + 1);
            sp.addProperty("supp", true);
            o.addProperty("status", "4");
        } else {
            o.addProperty("status", "6");
        }
    }

    /** The submitter's reply to "20": the asking reviewer gets the order back (status "2"). */
    static void supplement(JsonObject o, String memo, JsonArray imgs, String isComment, String name, String when) {
        JsonObject sp = pending(o);
        int i = indexOf(o, sp);
        JsonObject asker = steps(o).get(i - 1).getAsJsonObject();
        done(sp, "99", memo, name, when);
        sp.remove("supp");
        asker.addProperty("reMemo", memo);
        addStep(o, s(asker, "stage"), s(asker, "checkEnname"), s(asker, "modelName"), s(asker, "checkName"), i + 1);
        circulate(o, s(sp, "stage"), when, name, "99", memo, imgs, isComment, "99");
        o.addProperty("status", "2");
    }

    private static int indexOf(JsonObject o, JsonObject st) {
        JsonArray a = steps(o);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) == st) return i;
        }
        return -1;
    }

    static JsonObject findStep(JsonObject o, String idCheckList) {
        return StandInServer.find(steps(o), "idCheckList", idCheckList);
    }

    // ---- views ----
    static String statusLabel(String status) {
        switch (status) {
            case "1": return "待审批";
            case "2": return "待重审";
            case "3": return "等待其他人审批";
            case "4": return "等待提交人补充";
            case "5": return "已通过";
            case "6": return "未通过";
            case "7": return "大数据审批";
            default: return "";
        }
    }

    /** An order as the order list and the search list show it. */
    static JsonObject record(JsonObject o, String base) {
        JsonObject r = pick(o, RECORD);
        r.addProperty("circulationStates", statusLabel(s(o, "status")));
        r.addProperty("htmlPath", base + "/page/report?id=" + s(o, "id"));
        r.addProperty("idCheckList", awaitsUser(o) ? s(pending(o), "idCheckList") : "");
        r.addProperty("hasContract", hasContract(o));
        return r;
    }

    static String hasContract(JsonObject o) {
        return o.getAsJsonArray("contract").size() > 0 ? "0" : "1";
    }

    /** A step of the flow: isMe "1" = the user's pending step, "0" = a supplement awaiting the user. */
    static JsonObject step(JsonObject o, JsonObject st) {
        JsonObject r = pick(st, STEP);
        boolean pend = st == pending(o);
        r.addProperty("isMe", pend && st.has("supp") ? "0" : pend && awaitsUser(o) ? "1" : "2");
        if (st.has("dingStatus")) r.addProperty("dingStatus", s(st, "dingStatus"));
        return r;
    }

    static JsonObject flow(JsonObject o) {
        JsonObject r = pick(o, "name", "idNo", "orderNo", "submitDate");
        r.addProperty("hasContract", hasContract(o));
        for (String stage : new String[]{"10", "20", "30", "40"}) {
            JsonArray a = new JsonArray();
            for (JsonElement e : steps(o)) {
                if (stage.equals(s(e.getAsJsonObject(), "stage"))) a.add(step(o, e.getAsJsonObject()));
            }
            r.add(stage, a);
        }
        return r;
    }

    /** An order's detail. */
    static JsonObject detail(JsonObject o, String base) {
        String f = base + "/files/";
        JsonObject d = new JsonObject();
        JsonObject p = pick(o, "name", "idNo", "mobile", "address");
        p.addProperty("addressInfo", "");
        p.add("idCardImgsArrs", StandInServer.strings(f + "idcard_front.png", f + "idcard_back.png"));
        p.add("creditImgsArrs", StandInServer.strings(f + "credit.png"));
        d.add("personal", p);
        JsonObject l = pick(o, "loansMoney", "month");
        l.addProperty("loanUse", "1".equals(s(o, "loansType")) ? "购买新车" : "二手车交易");
        d.add("loansInfo", l);
        JsonObject c = pick(o, "carType", "color");
        c.addProperty("frameNumber", "LFV" + s(o, "idNo").substring(6, 14) + s(o, "id"));
        c.addProperty("remarks", "");
        c.add("registrationImgsArrs", StandInServer.strings(f + "register.png"));
        c.add("carImgsArrs", StandInServer.strings(f + "car1.png", f + "car2.png"));
        c.add("checkImgsArrs", new JsonArray());
        JsonArray cars = new JsonArray();
        cars.add(c);
        d.add("carList", cars);
        JsonObject h = new JsonObject();
        h.add("homeVisitImgsArrs", StandInServer.strings(f + "home1.png"));
        h.addProperty("homeMemo", "家访地址: " + s(o, "address"));
        h.add("homeVisitVideoArrs", StandInServer.strings(f + "visit.mp4"));
        h.addProperty("homeVideoMemo", "");
        d.add("homgVisit", h);
        JsonArray groups = new JsonArray();
        JsonArray cur = null;
        String stage = null;
        for (JsonElement e : o.getAsJsonArray("circulation")) {
            JsonObject ce = e.getAsJsonObject();
            if (cur == null || !s(ce, "stage").equals(stage)) {
                cur = new JsonArray();
                groups.add(cur);
                stage = s(ce, "stage");
            }
            cur.add(pick(ce, "createDate", "checkName", "checkCode", "checkMemo", "checkImgArrs", "shishizhuangtai", "isComment", "name2"));
        }
        d.add("circulation", groups);
        return d;
    }
}
