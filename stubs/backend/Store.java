// Stand-in for the app's web backend (which cannot be had): the data, in memory, seeded from seed.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");
    /** A new free account's trial (the app's own registration screen says "Free Trial - 1 Day"). */
    static final int FREE_TRIAL_DAYS = 1;
    static final int DOWNLOAD_LIMIT = 10;
    static final String NO_PICTURE = "profile_monster.jpg";
    static final String TERMS = "<html><body><h3>Terms and Conditions</h3><p>Lessons and tests are for the personal use of "
            + "the registered learner. A free trial ends on its expiry date; premium access lasts for the paid plan's "
            + "months.</p></body></html>";

    BackendServer server;

    // ---- catalogue (seed) ----
    final List<JSONObject> boards, categories, courses, chapters, lessons, plans, notices, cities, ifsc;
    final List<JSONObject> exams = new ArrayList<>();      // chapter tests: EXAM_CHAPTER_ID, COURSE_ID, CHAPTER_ID, ...
    final List<JSONObject> questions = new ArrayList<>();  // CHAPTER_QUESTION_ID, EXAM_CHAPTER_ID, QUESTION, ...
    final List<JSONObject> answers = new ArrayList<>();    // CHAPTER_ANSWER_ID, CHAPTER_QUESTION_ID, ANSWER, RIGHT_ANSWER
    final List<JSONObject> faExams;                        // cycle (FA) tests over chapter tests: FA_EXAM_ID, COURSE_ID, EXAM_CHAPTER_IDS
    final List<String> states = new ArrayList<>();

    // ---- state ----
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JSONObject> pending = new HashMap<>();  // reg_genotp uid -> typed details
    final Map<String, String> otps = new HashMap<>();         // purpose key -> otp
    final Map<String, String> lastOtp = new HashMap<>();      // mobile / e-mail (lower case) -> last otp sent
    final Map<String, Code> codes = new LinkedHashMap<>();
    final List<Study> studies = new ArrayList<>();
    final Set<String> bookmarks = new HashSet<>(), reminders = new HashSet<>(), downloads = new HashSet<>(); // "reg/lesson"
    final List<Attempt> attempts = new ArrayList<>();
    final Map<String, Mock> mocks = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, JSONObject> orders = new LinkedHashMap<>();
    final Set<String> checksums = new HashSet<>();
    final List<JSONObject> payments = new ArrayList<>();
    final Set<String> seen = new HashSet<>();                 // "reg/notice id"
    final List<JSONObject> logs = new ArrayList<>();
    final List<JSONObject> logins = new ArrayList<>();        // reg_id, device, at (sign-ins)
    final List<Session> sessions = new ArrayList<>();       // app sessions (logout_mail_report)
    final List<JSONObject> errorReports = new ArrayList<>();
    boolean paymentsPaid;
    private int nextReg = 10001, nextId = 1;
    private final SecureRandom random = new SecureRandom();

    static final class User {
        String regId, firstName = "", middleName = "", lastName = "", email = "", mobile = "", password = "";
        String mainCategoryId = "", categoryId = "", state = "", city = "", country = "India", address = "", postal = "";
        String gender = "", dobYear = "", dobMonth = "", dobDay = "", father = "", mother = "";
        String schoolName = "", schoolLocation = "", schoolCity = "", schoolState = "";
        String userType = "F", regType = "FREE", role = "S", regVia = "APP", accessCode = "", platform = "", fcm = "";
        String imagePath = NO_PICTURE, created = "";
        String familyId = "0", fatherId = "0", motherId = "0", studId = "0", siblingId = "0";
        String addAccount = "N", siblingAccount = "N", familyAccount = "N", donorId = "0", beneId = "0";
        String pendingPlan = "", verifiedMobile = "";
        LocalDate validFrom, validTo;
        boolean active;
        JSONObject bank;

        String fullName() {
            return (firstName + " " + lastName).trim();
        }
    }

    /** A code a test added: value is days of free access (RETAIL, PROMO, RTN, REF) or rupees off a plan (DISCOUNT). */
    static final class Code {
        String code, type, ownerReg;
        int value;
    }

    /** One report of watching a lesson (lesson_report_entry). */
    static final class Study {
        String reg, lesson;
        int pct;
        LocalDateTime at;
    }

    /** One saved exam (chapter "chap", "fa", "sa" or "mock"); for a mock, exam is the MOCK_ID. */
    static final class Attempt {
        String id, reg, course, kind, exam;
        int total, correct, incorrect, unanswered, answered, markReview, percentage, average, top, examTime, userTime, number;
        LocalDateTime at;
        final List<JSONObject> rows = new ArrayList<>();
    }

    static final class Session {
        String reg, device;
        LocalDateTime start, end;
    }

    static final class Mock {
        String id, reg, course, chapters;
        int chapterCount;
        List<String> questionIds;
    }

    Store(InputStream seedStream) throws IOException {
        JSONObject seed;
        try (InputStream in = seedStream) {
            seed = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
            boards = list(seed.getJSONArray("boards"));
            categories = list(seed.getJSONArray("categories"));
            courses = list(seed.getJSONArray("courses"));
            chapters = list(seed.getJSONArray("chapters"));
            lessons = list(seed.getJSONArray("lessons"));
            plans = list(seed.getJSONArray("plans"));
            notices = list(seed.getJSONArray("notifications"));
            cities = list(seed.getJSONArray("cities"));
            ifsc = list(seed.getJSONArray("ifsc"));
            faExams = list(seed.getJSONArray("fa_exams"));
            JSONArray st = seed.getJSONArray("states");
            for (int i = 0; i < st.length(); i++) states.add(st.getString(i));
            int n = 0;
            for (JSONObject notice : notices) notice.put("Notif_log_id", String.valueOf(++n));
            int q = 4001, a = 6001;
            for (JSONObject e : list(seed.getJSONArray("chapter_exams"))) {
                JSONArray qs = (JSONArray) e.remove("QUESTIONS");
                e.put("CHAPTER_QUESTIONS_COUNT", String.valueOf(qs.length()));
                exams.add(e);
                for (int i = 0; i < qs.length(); i++, q++) {
                    JSONObject src = qs.getJSONObject(i);
                    questions.add(new JSONObject().put("CHAPTER_QUESTION_ID", String.valueOf(q))
                            .put("EXAM_CHAPTER_ID", e.getString("EXAM_CHAPTER_ID")).put("COURSE_ID", e.getString("COURSE_ID"))
                            .put("QUESTION", src.getString("QUESTION")).put("IMAGE_NAME", JSONObject.NULL).put("DISPLAY_STATUS", "Y"));
                    JSONArray opts = src.getJSONArray("OPTIONS");
                    for (int k = 0; k < opts.length(); k++, a++) {
                        answers.add(new JSONObject().put("CHAPTER_ANSWER_ID", String.valueOf(a))
                                .put("CHAPTER_QUESTION_ID", String.valueOf(q)).put("ANSWER", opts.getString(k))
                                .put("IMAGE_NAME", "").put("RIGHT_ANSWER", k == src.getInt("RIGHT") ? "Y" : "N")
                                .put("DISPLAY_STATUS", "Y"));
                    }
                }
            }
        } catch (org.json.JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
    }

    private static List<JSONObject> list(JSONArray arr) throws org.json.JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) out.add(arr.getJSONObject(i));
        return out;
    }

    // ---- time and ids ----

    static LocalDate today() {
        return LocalDate.now();
    }

    static String stamp() {
        return LocalDateTime.now().format(STAMP);
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    // ---- catalogue lookups ----

    static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject o : rows) if (o.optString(key).equals(value)) return o;
        return null;
    }

    static List<JSONObject> all(List<JSONObject> rows, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows) if (o.optString(key).equals(value)) out.add(o);
        return out;
    }

    static JSONArray array(List<JSONObject> rows) {
        JSONArray out = new JSONArray();
        for (JSONObject o : rows) out.put(o);
        return out;
    }

    JSONObject course(String id) {
        return find(courses, "COURSE_ID", id);
    }

    JSONObject category(String id) {
        return find(categories, "CATEGORY_ID", id);
    }

    JSONObject board(String id) {
        return find(boards, "MAIN_CATEGORY_ID", id);
    }

    JSONObject lesson(String id) {
        return find(lessons, "LESSON_ID", id);
    }

    JSONObject chapter(String id) {
        return find(chapters, "CHAPTER_ID", id);
    }

    /** The category ids of a comma list, without blanks. */
    static List<String> ids(String commaList) {
        List<String> out = new ArrayList<>();
        for (String s : commaList.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** Course ids of a category, in its order. */
    List<String> coursesOf(String categoryId) {
        JSONObject c = category(categoryId);
        return c == null ? new ArrayList<>() : ids(c.optString("COURSE_ID"));
    }

    /** The category holding a course. */
    JSONObject categoryOfCourse(String courseId) {
        for (JSONObject c : categories) if (ids(c.optString("COURSE_ID")).contains(courseId)) return c;
        return null;
    }

    // ---- users ----

    User user(String regId) {
        return users.get(regId);
    }

    /** By e-mail (any case) or mobile number. */
    User userByLogin(String login) {
        String l = login.trim();
        for (User u : users.values()) {
            if (!l.isEmpty() && (u.email.equalsIgnoreCase(l) || u.mobile.equals(l))) return u;
        }
        return null;
    }

    boolean emailTaken(String email) {
        for (User u : users.values()) if (!email.trim().isEmpty() && u.email.equalsIgnoreCase(email.trim())) return true;
        return false;
    }

    boolean mobileTaken(String mobile) {
        for (User u : users.values()) if (!mobile.trim().isEmpty() && u.mobile.equals(mobile.trim())) return true;
        return false;
    }

    /** A new account on the free trial; not active until an OTP confirms it unless said otherwise. */
    User newUser(String fullName, String email, String mobile, String password, String categoryIds, boolean active) {
        User u = new User();
        u.regId = String.valueOf(nextReg++);
        String[] names = fullName.trim().split("\\s+", 2);
        u.firstName = names[0];
        u.lastName = names.length > 1 ? names[1] : "";
        u.email = email.trim();
        u.mobile = mobile.trim();
        u.password = password;
        u.created = stamp();
        u.active = active;
        u.validFrom = today();
        u.validTo = today().plusDays(FREE_TRIAL_DAYS);
        setClasses(u, categoryIds);
        users.put(u.regId, u);
        return u;
    }

    /** Sets the user's categories (classes / programmes) and the boards they belong to. */
    void setClasses(User u, String categoryIds) {
        List<String> cats = new ArrayList<>(), boardIds = new ArrayList<>();
        for (String id : ids(categoryIds)) {
            JSONObject c = category(id);
            if (c == null) continue;
            cats.add(id);
            if (!boardIds.contains(c.optString("MAIN_CATEGORY_ID"))) boardIds.add(c.optString("MAIN_CATEGORY_ID"));
        }
        u.categoryId = String.join(",", cats);
        u.mainCategoryId = String.join(",", boardIds);
    }

    /** "CBSE - Class 6" for each of the user's categories. */
    String className(User u) {
        List<String> out = new ArrayList<>();
        for (String id : ids(u.categoryId)) {
            JSONObject c = category(id), b = c == null ? null : board(c.optString("MAIN_CATEGORY_ID"));
            if (c != null) out.add((b == null ? "" : b.optString("MAIN_CATEGORY_NAME") + " - ") + c.optString("CATEGORY_NAME"));
        }
        return String.join(", ", out);
    }

    /** The subscription runs to the end of its valid_to day. */
    static boolean valid(User u) {
        return u.validTo != null && !today().isAfter(u.validTo);
    }

    /** Grants a period (free trial, promo or paid plan) to an account and to the family accounts sharing it. */
    void grant(User u, String regType, LocalDate from, LocalDate to) {
        for (User m : familyOf(u)) {
            m.regType = regType;
            m.userType = regType.equals("PREM") ? "E" : "F";
            m.validFrom = from;
            m.validTo = to;
            boolean head = m.familyId.equals("0") || m.familyId.equals(m.regId);
            m.addAccount = regType.equals("PREM") && head ? "Y" : "N";
        }
    }

    /** The account with its family (same FAMILY_ID), or just the account. */
    List<User> familyOf(User u) {
        List<User> out = new ArrayList<>();
        if (u.familyId.equals("0")) {
            out.add(u);
            return out;
        }
        for (User m : users.values()) if (m.familyId.equals(u.familyId)) out.add(m);
        return out;
    }

    /** Extends by a paid plan of some months, from today or from the current end if still running. */
    void grantMonths(User u, int months) {
        boolean running = u.regType.equals("PREM") && valid(u);
        grant(u, "PREM", running ? u.validFrom : today(), (running ? u.validTo : today()).plusMonths(months));
    }

    // ---- OTPs: 6 random digits per purpose, "sent" to the console ----

    String sendOtp(String purposeKey, String mobile, String email, String purpose) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(purposeKey, otp);
        if (!mobile.isEmpty()) lastOtp.put(mobile.trim().toLowerCase(), otp);
        if (!email.isEmpty()) lastOtp.put(email.trim().toLowerCase(), otp);
        System.out.println("[SMS to " + mobile + "] Your " + purpose + " OTP is " + otp);
        return otp;
    }

    boolean otpMatches(String purposeKey, String otp) {
        String want = otps.get(purposeKey);
        return want != null && want.equals(otp.trim());
    }

    // ---- codes ----

    void addCode(String code, String type, String ownerEmail, int value) {
        Code c = new Code();
        c.code = code.trim();
        c.type = type.trim().toUpperCase();
        User owner = ownerEmail == null ? null : userByLogin(ownerEmail);
        c.ownerReg = owner == null ? "" : owner.regId;
        c.value = value;
        codes.put(c.code.toUpperCase(), c);
    }

    Code code(String code) {
        return codes.get(code.trim().toUpperCase());
    }

    // ---- logs ----

    void log(String what, Map<String, String> params) {
        JSONObject o = new JSONObject(params);
        try {
            o.put("_endpoint", what).put("_at", stamp());
        } catch (org.json.JSONException ignored) {
        }
        logs.add(o);
    }
}
