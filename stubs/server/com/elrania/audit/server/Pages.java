// Stands in for the app's backend, which cannot be had here: the HTML pages it hands out
// (big-data report, GPS track and position, download page, privacy policy), built from StandInServer's state.
package com.elrania.audit.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static com.elrania.audit.server.StandInServer.find;
import static com.elrania.audit.server.StandInServer.s;

final class Pages {
    private Pages() {
    }

    /** The page named (report, locus, location, download, privacy), or null when there is none. */
    static String page(StandInServer srv, String name, String id) {
        switch (name) {
            case "report": {
                JsonObject o = srv.order(id);
                return o == null ? null : report(srv, o);
            }
            case "locus":
            case "location": {
                JsonObject v = find(srv.arr("vehicles"), "id", id);
                return v == null ? null : gps(v, "locus".equals(name));
            }
            case "download": {
                JsonObject v = srv.version();
                return html("下载", "<h2>易得车审批 " + esc(s(v, "version")) + "</h2><p>" + esc(s(v, "memo")) + "</p><p>发布时间: "
                        + esc(s(v, "createDate")) + "</p>");
            }
            case "privacy":
                return html("易得车隐私协议", "<h2>易得车隐私协议</h2><p>易得车审批仅供本公司员工审批贷款申请使用。"
                        + "登录账号、审批意见、上传的照片和面签视频只用于贷款审批,不向第三方提供。</p>");
            default:
                return null;
        }
    }

    private static String report(StandInServer srv, JsonObject o) {
        String idNo = s(o, "idNo");
        JsonObject person = find(srv.arr("court"), "idcard", idNo);
        int court = person == null ? 0 : person.getAsJsonArray("list").size();
        int others = 0;
        for (JsonElement e : srv.arr("orders")) {
            JsonObject x = e.getAsJsonObject();
            if (idNo.equals(s(x, "idNo")) && !s(x, "id").equals(s(o, "id"))) others++;
        }
        String risk = court > 0 ? "高" : others > 0 ? "中" : "低";
        return html("大数据报告", "<h2>大数据报告</h2><table>"
                + row("借款人", s(o, "name")) + row("身份证号", idNo) + row("手机号", s(o, "mobile"))
                + row("订单号", s(o, "orderNo")) + row("贷款金额", s(o, "loansMoney") + " 元") + row("期限", s(o, "month") + " 期")
                + row("申请时间", s(o, "submitDate")) + row("审批状态", Orders.statusLabel(s(o, "status")))
                + row("法院失信记录", court + " 条") + row("同一身份证的其他订单", others + " 笔") + row("风险等级", risk)
                + "</table>");
    }

    private static String gps(JsonObject v, boolean locus) {
        StringBuilder b = new StringBuilder("<h2>" + (locus ? "GPS轨迹" : "GPS定位") + "</h2><table>");
        b.append(row("车主", s(v, "name"))).append(row("车牌号", s(v, "carNumber"))).append(row("车架号", s(v, "frameNumber")));
        b.append(row("位置", s(v, "lat") + ", " + s(v, "lng")));
        for (JsonElement e : v.getAsJsonArray("deviceList")) {
            JsonObject d = e.getAsJsonObject();
            b.append(row(s(d, "deviceType") + "设备 " + s(d, "deviceNumber"), s(d, "status") + " " + s(d, "duration")));
        }
        return html(locus ? "GPS轨迹" : "GPS定位", b.append("</table>").toString());
    }

    private static String row(String k, String v) {
        return "<tr><th>" + esc(k) + "</th><td>" + esc(v) + "</td></tr>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
