// Stand-in for the app's web backend (which cannot be had): the notification inbox with seen-marks, and the
// log endpoints, which record what they receive.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Notices {
    /** Rows per page: the app keeps asking for more only after a load that ends with more than 20 rows. */
    static final int PAGE = 25;
    private final Store s;

    Notices(Store s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Handler> r) {
        r.put("notification_cas", q -> page(q.p("reg_id"), Integer.MAX_VALUE));
        // limit_id: the Notif_log_id of the oldest row the app holds
        r.put("notification_alert_repeat", q -> q.p("limit_id").matches("\\d+")
                ? page(q.p("reg_id"), Integer.parseInt(q.p("limit_id"))) : new JSONArray());
        r.put("message_seen_status", q -> mark(q, "seen/"));
        r.put("message_del_status", q -> mark(q, "del/"));
        for (String name : new String[]{"visitor_log", "insert_app_download"}) {
            r.put(name, q -> {
                s.log(name, q.params);
                return "true";
            });
        }
        r.put("logout_mail_report", q -> {
            // one segment: URL-encoded "<start>/<end>/<device>", times yyyy-MM-dd HH:mm:ss
            String[] parts = q.seg(1).split("/", 3);
            s.log("logout_mail_report", Map.of("reg_id", q.seg(0), "report", q.seg(1)));
            if (s.user(q.seg(0)) == null || parts.length < 2) return "false";
            try {
                Store.Session se = new Store.Session();
                se.reg = q.seg(0);
                se.start = LocalDateTime.parse(parts[0].trim(), Store.STAMP);
                se.end = LocalDateTime.parse(parts[1].trim(), Store.STAMP);
                se.device = parts.length > 2 ? parts[2] : "";
                s.sessions.add(se);
            } catch (RuntimeException e) {
                return "false";
            }
            return "true";
        });
    }

    /**
     * Up to PAGE of the user's notices older than the given id, newest first. A notice sent to everyone (no reg_id)
     * is logged for the accounts that existed when it was sent.
     */
    private JSONArray page(String reg, int before) throws org.json.JSONException {
        JSONArray out = new JSONArray();
        Store.User u = s.user(reg);
        if (u == null) return out;
        List<JSONObject> all = new ArrayList<>(s.notices);
        for (int i = all.size() - 1; i >= 0 && out.length() < PAGE; i--) {
            JSONObject n = all.get(i);
            String id = n.optString("Notif_log_id");
            boolean mine = n.has("reg_id") ? n.optString("reg_id").equals(reg) : u.created.compareTo(n.optString("createddate")) <= 0;
            if (!mine || Integer.parseInt(id) >= before || s.seen.contains("del/" + reg + "/" + id)) continue;
            JSONObject row = new JSONObject(n.toString());
            row.remove("reg_id");
            out.put(row.put("is_seen", s.seen.contains("seen/" + reg + "/" + id) ? "1" : "0"));
        }
        return out;
    }

    private Object mark(BackendServer.Req q, String kind) throws org.json.JSONException {
        boolean ok = s.user(q.p("reg_id")) != null && Store.find(s.notices, "Notif_log_id", q.p("log_id")) != null;
        if (ok) s.seen.add(kind + q.p("reg_id") + "/" + q.p("log_id"));
        return new JSONObject().put("status", ok ? "true" : "false");
    }
}
