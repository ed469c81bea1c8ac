// Stand-in for the app's web backend (which cannot be had): the catalogue (boards, classes, courses, chapters,
// lessons), the access check, lesson tracking, bookmarks, reminders, downloads and the lesson media files.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Catalogue {
    private final Store s;

    Catalogue(Store s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Handler> r) {
        r.put("board_details", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : s.boards) {
                if (!b.optString("SCHOOL_BOARD").equals("Y")) continue;
                for (JSONObject c : Store.all(s.categories, "MAIN_CATEGORY_ID", b.optString("MAIN_CATEGORY_ID"))) {
                    out.put(new JSONObject().put("MAIN_CATEGORY_ID", b.optString("MAIN_CATEGORY_ID"))
                            .put("MAIN_CATEGORY_NAME", b.optString("MAIN_CATEGORY_NAME"))
                            .put("CATEGORY_ID", c.optString("CATEGORY_ID")).put("CATEGORY_NAME", c.optString("CATEGORY_NAME")));
                }
            }
            return out;
        });
        r.put("category_list", q -> Store.array(s.categories));
        r.put("course_list_by_category", q -> {
            JSONArray out = new JSONArray();
            for (String id : s.coursesOf(q.seg(0))) out.put(courseRow(id));
            return out;
        });
        r.put("course_desc_by_course_id", q -> {
            JSONObject c = s.course(q.seg(0));
            return c == null ? new JSONObject() : new JSONObject().put("COURSE_ID", q.seg(0)).put("COURSE_DESC", c.optString("COURSE_DESC"));
        });
        r.put("get_chapter_by_course_id", q -> Store.array(Store.all(s.chapters, "COURSE_ID", q.seg(0))));
        r.put("get_lesson_by_course_id", q -> Store.array(Store.all(s.lessons, "COURSE_ID", q.seg(0))));
        r.put("user_verification_reg_id", q -> new JSONObject().put("valid_status", access(s, s.user(q.seg(0)), q.seg(1))));
        r.put("lesson_report_entry", q -> {
            Store.User u = s.user(q.seg(0));
            if (u == null || s.lesson(q.seg(1)) == null || !q.seg(2).matches("\\d{1,3}")) return "false";
            Store.Study st = new Store.Study();
            st.reg = u.regId;
            st.lesson = q.seg(1);
            st.pct = Math.min(100, Integer.parseInt(q.seg(2)));
            st.at = LocalDateTime.now();
            s.studies.add(st);
            return "true";
        });
        r.put("insert_interactive_lesson", q -> {
            if (s.user(q.seg(0)) == null || s.lesson(q.seg(1)) == null) return "3";
            return s.reminders.add(q.seg(0) + "/" + q.seg(1)) ? "true" : "false";
        });
        r.put("check_user_download_limit", q -> {
            Store.User u = s.user(q.seg(0));
            if (u == null) return "false";
            int n = 0;
            for (String d : s.downloads) if (d.startsWith(u.regId + "/")) n++;
            return n < Store.DOWNLOAD_LIMIT ? "true" : "false";
        });
        r.put("insert_user_download_lesson", q -> {
            if (s.user(q.seg(0)) == null || s.lesson(q.seg(1)) == null) return "false";
            s.downloads.add(q.seg(0) + "/" + q.seg(1));
            return "true";
        });
        r.put("delete_user_download_lesson", q -> s.downloads.remove(q.seg(0) + "/" + q.seg(1)) ? "true" : "false");
        r.put("get_bookmark_status_lesson_id", q -> s.bookmarks.contains(q.seg(0) + "/" + q.seg(1)) ? "true" : "false");
        r.put("bookmark_entry", q -> {
            String key = q.seg(1) + "/" + q.seg(2);
            if (s.user(q.seg(1)) == null || s.lesson(q.seg(2)) == null) return "false";
            if (q.seg(0).equals("on")) return s.bookmarks.add(key) ? "true" : "false";
            if (q.seg(0).equals("off")) return s.bookmarks.remove(key) ? "true" : "false";
            return "false";
        });
        r.put("get_bookmark_course_id", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject l : Store.all(s.lessons, "COURSE_ID", q.seg(1))) {
                if (!s.bookmarks.contains(q.seg(0) + "/" + l.optString("LESSON_ID"))) continue;
                JSONObject ch = s.chapter(l.optString("CHAPTER_ID"));
                out.put(new JSONObject(l.toString()).put("CHAPTER_NAME", ch == null ? "" : ch.optString("CHAPTER_NAME")));
            }
            return out;
        });
    }

    /** A course_list_by_category row (also the shape of the offline courses.json). */
    JSONObject courseRow(String id) throws JSONException {
        JSONObject c = s.course(id);
        if (c == null) return new JSONObject().put("COURSE_ID", id);
        int mcq = 0;
        for (JSONObject e : Store.all(s.exams, "COURSE_ID", id)) mcq += e.optInt("CHAPTER_QUESTIONS_COUNT");
        return new JSONObject().put("COURSE_ID", id).put("COURSE_NAME", c.optString("COURSE_NAME"))
                .put("COURSE_DISPLAY_NAME", c.optString("COURSE_DISPLAY_NAME"))
                .put("DEMO_LOGO_URL", s.server.thumbnailUrl() + "course" + id + ".jpg")
                .put("CHAPTER_COUNT", String.valueOf(Store.all(s.chapters, "COURSE_ID", id).size()))
                .put("LESSON_COUNT", String.valueOf(Store.all(s.lessons, "COURSE_ID", id).size()))
                .put("MCQ_COUNT", String.valueOf(mcq));
    }

    /** "1" allowed, "2" course not in the user's classes/programmes, "0" no valid subscription (or unknown user). */
    static String access(Store s, Store.User u, String courseId) {
        if (u == null || !u.active || !Store.valid(u)) return "0";
        for (String cat : Store.ids(u.categoryId)) if (s.coursesOf(cat).contains(courseId)) return "1";
        return "2";
    }

    // ---- media ----

    /** /media/<DIRECTORY_NAME>/android/high/<ANDROID_FILE_PATH>: a few bytes of MP4 for each lesson. */
    static BackendServer.Reply video(Store s, List<String> path) {
        if (path.size() != 4 || !path.get(1).equals("android") || !path.get(2).equals("high")) return BackendServer.NOT_FOUND;
        for (JSONObject l : s.lessons) {
            if (l.optString("DIRECTORY_NAME").equals(path.get(0)) && l.optString("ANDROID_FILE_PATH").equals(path.get(3))) {
                ByteBuffer b = ByteBuffer.allocate(32);
                b.putInt(32).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                        .put("isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII));
                return BackendServer.bytes("video/mp4", b.array());
            }
        }
        return BackendServer.NOT_FOUND;
    }

    /** /thumbnail/lesson<ID>.jpg and /thumbnail/course<ID>.jpg: a tiny PNG. */
    static BackendServer.Reply thumbnail(String name) {
        if (!name.matches("(lesson|course)\\d+\\.jpg")) return BackendServer.NOT_FOUND;
        return BackendServer.bytes("image/png", png(4, 4, name.startsWith("lesson") ? 0x4A90D9 : 0xF3A9CB));
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[256];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
