// Stand-in for the app's web backend (which cannot be had): HTTP plumbing, routing and the test hooks.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's endpoints under /app/ (index.php/capp/..., index.php/cas_engine/..., myprofile_images/...,
 * m/termcondition.htm), lesson thumbnails under /thumbnail/ and lesson videos under /media/. Every endpoint takes
 * GET or POST, parameters from the query string and from an urlencoded or multipart body.
 */
public class BackendServer {

    /** One endpoint: computes the reply (a String sent as plain text, a JSONObject/JSONArray, or a Reply). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A parsed request: positional path segments after the endpoint name, parameters and uploaded files. */
    static final class Req {
        final String endpoint;
        final List<String> seg;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String endpoint, List<String> seg) {
            this.endpoint = endpoint;
            this.seg = seg;
        }

        /** The parameter's value, "" when absent. */
        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        /** Positional segment i, "" when absent. */
        String seg(int i) {
            return i < seg.size() ? seg.get(i) : "";
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    static final Reply NOT_FOUND = new Reply(404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(BackendServer.class.getResourceAsStream("seed.json"));
        store.server = this;
        new Accounts(store).register(routes);
        new Catalogue(store).register(routes);
        new Exams(store).register(routes);
        new Reports(store).register(routes);
        new Payments(store).register(routes);
        new Referrals(store).register(routes);
        new Notices(store).register(routes);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** For ConfigApp.BASEURL. */
    public String baseUrl() {
        return root() + "app/";
    }

    /** For ConfigApp.BASEURL_THUMBNAIL. */
    public String thumbnailUrl() {
        return root() + "thumbnail/";
    }

    /** For ConfigApp.BASEURL_VIDEOSTREAM. */
    public String videoUrl() {
        return root() + "media/";
    }

    // ---- test hooks ----

    /** The last OTP sent to this mobile number or to the user with this e-mail, or null. */
    public String lastOtp(String mobileOrEmail) {
        synchronized (store) {
            return store.lastOtp.get(mobileOrEmail.trim().toLowerCase());
        }
    }

    /**
     * Adds a code a test wants to use. type RETAIL, PROMO or RTN: an access code giving value days of free access;
     * REF: a referral code of the user with ownerEmail (null: none) giving value free days; DISCOUNT: value rupees off a plan.
     */
    public void addAccessCode(String code, String type, String ownerEmail, int value) {
        synchronized (store) {
            store.addCode(code, type, ownerEmail, value);
        }
    }

    /** Billing stand-in outcome: false (default) answers every payment as unpaid. */
    public void setPaymentsPaid(boolean paid) {
        synchronized (store) {
            store.paymentsPaid = paid;
        }
    }

    /** Ends the user's subscription (shared with the family accounts): valid_to becomes yesterday. */
    public void expireSubscription(String email) {
        synchronized (store) {
            Store.User u = store.userByLogin(email);
            if (u != null) for (Store.User m : store.familyOf(u)) m.validTo = Store.today().minusDays(1);
        }
    }

    /** Records that the user with donorEmail pays for the user with beneficiaryEmail; the beneficiary's access is not changed. */
    public void addBeneficiary(String donorEmail, String beneficiaryEmail) {
        synchronized (store) {
            Store.User d = store.userByLogin(donorEmail), b = store.userByLogin(beneficiaryEmail);
            if (d != null && b != null) b.donorId = d.regId;
        }
    }

    /** Moves the user to these class/programme category ids (comma list); the boards follow. */
    public void setUserClass(String email, String categoryIds) {
        synchronized (store) {
            Store.User u = store.userByLogin(email);
            if (u != null) store.setClasses(u, categoryIds);
        }
    }

    /** What the app sent to a recording endpoint (app_payment_failure_dets, beforepay, ...), oldest first. */
    public List<JSONObject> logged(String endpoint) {
        synchronized (store) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : store.logs) if (o.optString("_endpoint").equals(endpoint)) out.add(o);
            return out;
        }
    }

    /** Moves the user's lesson progress and test results recorded so far back by some days, as if done then. */
    public void backdate(String email, int days) {
        synchronized (store) {
            Store.User u = store.userByLogin(email);
            if (u == null) return;
            for (Store.Study st : store.studies) if (st.reg.equals(u.regId)) st.at = st.at.minusDays(days);
            for (Store.Attempt a : store.attempts) if (a.reg.equals(u.regId)) a.at = a.at.minusDays(days);
        }
    }

    /** The notification service sends the user a notice now; it is the newest in the user's inbox. */
    public void sendNotice(String email, String title, String body) {
        synchronized (store) {
            Store.User u = store.userByLogin(email);
            if (u == null) return;
            try {
                store.notices.add(new JSONObject().put("Notif_log_id", String.valueOf(store.notices.size() + 1))
                        .put("reg_id", u.regId).put("Notif_title", title).put("Notif_body", body).put("createddate", Store.stamp()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=UTF-8", "Server error".getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws Exception {
        List<String> parts = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) parts.add(percentDecode(s));
        }
        if (parts.isEmpty()) return NOT_FOUND;
        switch (parts.get(0)) {
            case "thumbnail":
                return parts.size() == 2 ? Catalogue.thumbnail(parts.get(1)) : NOT_FOUND;
            case "media":
                synchronized (store) {
                    return Catalogue.video(store, parts.subList(1, parts.size()));
                }
            case "app":
                break;
            default:
                return NOT_FOUND;
        }
        if (parts.size() == 3 && parts.get(1).equals("myprofile_images")) {
            synchronized (store) {
                byte[] img = store.images.get(parts.get(2));
                return img == null ? NOT_FOUND : bytes("image/jpeg", img);
            }
        }
        if (parts.size() == 3 && parts.get(1).equals("m") && parts.get(2).equals("termcondition.htm")) {
            return bytes("text/html; charset=UTF-8", Store.TERMS.getBytes(StandardCharsets.UTF_8));
        }
        String key;
        int first;
        if (parts.size() >= 4 && parts.get(1).equals("index.php") && parts.get(2).equals("capp")) {
            key = parts.get(3);
            first = 4;
        } else if (parts.size() == 4 && parts.get(1).equals("index.php") && parts.get(2).equals("cas_engine")) {
            key = "cas_engine/" + parts.get(3);
            first = 4;
        } else {
            return NOT_FOUND;
        }
        Handler h = routes.get(key);
        if (h == null) return NOT_FOUND;
        Req r = new Req(key, new ArrayList<>(parts.subList(first, parts.size())));
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.params);
        readBody(ex, r);
        Object out;
        synchronized (store) {
            out = h.handle(r);
        }
        if (out instanceof Reply) return (Reply) out;
        if (out instanceof JSONObject || out instanceof JSONArray) {
            return bytes("application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes("text/plain; charset=UTF-8", String.valueOf(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Percent-decoding of one path segment ('+' stays '+'). */
    private static String percentDecode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) parseMultipart(body, type.substring(b + 9).replace("\"", "").split(";")[0].trim(), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8).trim(), r.params);
        }
    }

    /** multipart/form-data: text parts become parameters, parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerAttr(head, "name");
            String file = headerAttr(head, "filename");
            if (name != null) {
                if (file != null) r.files.put(name, data);
                else r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(attr + "=")) return piece.substring(attr.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BASEURL            " + s.baseUrl());
        System.out.println("BASEURL_THUMBNAIL  " + s.thumbnailUrl());
        System.out.println("BASEURL_VIDEOSTREAM " + s.videoUrl());
    }
}
