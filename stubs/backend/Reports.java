// Stand-in for the app's web backend (which cannot be had): study reports, exam analyses and dashboards,
// computed from the recorded lesson progress and exam attempts (also a parent's view of the children's).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Reports {
    private static final DateTimeFormatter TYPED_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    private final Store s;

    Reports(Store s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Handler> r) {
        // chapter tests
        r.put("attented_chapter_exam_course", q -> attemptedCourses(q.seg(0), "chap"));
        r.put("attented_chapter_exam_name", q -> latestPerExam(q.seg(0), q.seg(1), "chap", true));
        r.put("get_chapter_exam_history", q -> history(q.seg(0), q.seg(1), "chap", q.seg(2)));
        r.put("get_both_performance_analysis", this::analysis);
        r.put("get_both_graphical_analysis", this::analysis);
        // FA / SA
        r.put("attented_fa_exam_course", q -> attemptedCourses(q.seg(0), "fa"));
        r.put("exam_fa_dropdown_by_course_id", q -> latestPerExam(q.seg(0), q.seg(1), "fa", true));
        r.put("get_fa_exam_history", q -> history(q.seg(0), q.seg(1), "fa", q.seg(2)));
        r.put("analysis_data_fa", q -> faSaAnalysis(q, "fa"));
        r.put("attented_sa_exam_course", q -> attemptedCourses(q.seg(0), "sa"));
        r.put("exam_sa_dropdown_by_course_id", q -> latestPerExam(q.seg(0), q.seg(1), "sa", true));
        r.put("get_sa_exam_history", q -> history(q.seg(0), q.seg(1), "sa", q.seg(2)));
        r.put("analysis_data_sa", q -> faSaAnalysis(q, "sa"));
        r.put("reviewed_questions", q -> {
            JSONArray out = new JSONArray();
            Store.Attempt a = Exams.attempt(s, q.seg(2));
            if (a == null || !a.reg.equals(q.seg(0))) return out;
            for (JSONObject row : a.rows) {
                out.put(new JSONObject().put("QUESTION_ID", row.optString("QUESTION_ID")).put("REVIEWED", row.optString("REVIEWED"))
                        .put("RIGHT_ANSWER", row.optString("RIGHT_ANSWER")).put("USER_ANSWER_ID", row.optString("USER_ANSWER_ID")));
            }
            return out;
        });
        r.put("rank_and_total_students_taken", this::rank);
        // mock tests
        r.put("mock_attented_chapter_exam_course", q -> attemptedCourses(q.p("reg_id"), "mock"));
        r.put("mock_get_chapter_exam_history", q -> latestPerExam(q.p("reg_id"), q.p("course_id"), "mock", false));
        r.put("view_mock_retest_history", q -> {
            Store.Mock m = s.mocks.get(q.p("mock_id"));
            return m == null || !m.reg.equals(q.p("reg_id")) ? new JSONArray() : history(m.reg, m.course, "mock", m.id);
        });
        r.put("mock_show_chapter_names", q -> {
            JSONArray out = new JSONArray();
            Store.Mock m = s.mocks.get(q.p("mock_id"));
            if (m == null || !m.reg.equals(q.p("reg_id"))) return out;
            for (String id : Store.ids(m.chapters)) {
                out.put(new JSONObject().put("EXAM_CHAPTER_NAME", Store.find(s.exams, "EXAM_CHAPTER_ID", id).optString("EXAM_CHAPTER_NAME")));
            }
            return out;
        });
        r.put("datewise_analysis", this::datewiseAnalysis);
        // study reports (own, or a child's by its reg id)
        r.put("studied_main_category", q -> studiedBoards(q.seg(0)));
        r.put("studied_category", q -> studiedCategories(q.seg(0), q.seg(1)));
        r.put("studied_courses", q -> studiedCourses(q.seg(0), q.seg(1)));
        r.put("get_course_studied_report", q -> courseReport(q.seg(0), q.seg(1)));
        r.put("get_completion_percentage", q -> completion(q.seg(0), q.seg(1)));
        r.put("k12_course_studied", q -> {
            JSONArray out = new JSONArray();
            for (String c : studiedCourseIds(q.seg(0))) out.put(courseIdName(c));
            return out;
        });
        r.put("k12_chapter_report", this::chapterReport);
        r.put("get_chapter_lesson_report", q -> {
            JSONArray out = new JSONArray();
            Map<String, Store.Study> latest = progress(q.seg(0));
            for (JSONObject l : Store.all(s.lessons, "CHAPTER_ID", q.seg(2))) {
                if (!l.optString("COURSE_ID").equals(q.seg(1))) continue;
                Store.Study st = latest.get(l.optString("LESSON_ID"));
                out.put(new JSONObject().put("lessonid", l.optString("LESSON_ID")).put("lcomplete", String.valueOf(st == null ? 0 : st.pct))
                        .put("chaptername", s.chapter(q.seg(2)).optString("CHAPTER_NAME")).put("lessonname", l.optString("LESSON_NAME"))
                        .put("studydate", st == null ? "" : st.at.format(Store.DAY)));
            }
            return out;
        });
        r.put("datewise_report", q -> datewise(q.seg(0), q.seg(1), q.seg(2)));
        // dashboards
        r.put("dashboard_last_activities", this::lastActivities);
        r.put("total_studied_lessons", q -> new JSONObject().put("total", progress(q.seg(0)).size()));
        r.put("attended_all_exams", q -> {
            int n = 0;
            for (Store.Attempt a : s.attempts) if (a.reg.equals(q.seg(0))) n++;
            return new JSONObject().put("total", n);
        });
        r.put("livedashboardapp", this::liveDashboard);
        // parent's view of the children
        r.put("sibs_id", this::sibs);
        r.put("sibs_datewise", q -> child(q.seg(0), q.seg(1)) == null ? new JSONArray() : datewise(q.seg(1), q.seg(2), q.seg(3)));
    }

    // ---- exam attempts ----

    private List<Store.Attempt> attempts(String reg, String course, String kind, String exam) {
        List<Store.Attempt> out = new ArrayList<>();
        for (Store.Attempt a : s.attempts) {
            if ((reg == null || a.reg.equals(reg)) && (course == null || a.course.equals(course)) && a.kind.equals(kind)
                    && (exam == null || a.exam.equals(exam))) out.add(a);
        }
        return out;
    }

    private JSONObject courseIdName(String course) throws JSONException {
        JSONObject c = s.course(course);
        return new JSONObject().put("COURSE_ID", course).put("COURSE_NAME", c == null ? "" : c.optString("COURSE_NAME"));
    }

    private Object attemptedCourses(String reg, String kind) throws JSONException {
        Set<String> seen = new LinkedHashSet<>();
        for (Store.Attempt a : attempts(reg, null, kind, null)) seen.add(a.course);
        JSONArray out = new JSONArray();
        for (String c : seen) out.put(courseIdName(c).put("REG_ID", reg));
        return out;
    }

    private String examName(Store.Attempt a) {
        if (a.kind.equals("chap")) {
            JSONObject e = Store.find(s.exams, "EXAM_CHAPTER_ID", a.exam);
            return e == null ? "" : e.optString("EXAM_CHAPTER_NAME");
        }
        return a.kind.toUpperCase(Locale.ROOT) + " " + a.exam;
    }

    /** The id and name keys of an attempt row, per kind. */
    private JSONObject head(Store.Attempt a) throws JSONException {
        JSONObject o = new JSONObject().put("COURSE_ID", a.course).put("REG_ID", a.reg).put("EXAM_RESULT_ID", a.kind.equals("mock") ? a.exam : a.id);
        switch (a.kind) {
            case "fa":
                return o.put("FA_EXAM_NAME", examName(a)).put("FA_EXAM_ID", a.exam);
            case "sa":
                return o.put("SA_EXAM_NAME", examName(a)).put("SA_EXAM_ID", a.exam);
            case "mock":
                Store.Mock m = s.mocks.get(a.exam);
                return o.put("MOCK_ID", m.id).put("MOCK_EXAM_NAME", mockName(m)).put("CHAPTER_COUNT", String.valueOf(m.chapterCount))
                        .put("EXAM_CHAPTER_ID", m.chapters);
            default:
                return o.put("EXAM_CHAPTER_NAME", examName(a)).put("EXAM_CHAPTER_ID", a.exam);
        }
    }

    private String mockName(Store.Mock m) {
        int n = 0;
        for (Store.Mock o : s.mocks.values()) {
            if (o.reg.equals(m.reg) && o.course.equals(m.course)) n++;
            if (o == m) break;
        }
        return "Mock Test " + n;
    }

    /** The attempt columns every history row carries. */
    private static JSONObject cols(JSONObject o, Store.Attempt a, String percentKey) throws JSONException {
        return o.put("EXAM_DATE", a.at.format(Store.DAY)).put("TOTAL_QUESTIONS", String.valueOf(a.total))
                .put("CORRECT_ANSWERS", String.valueOf(a.correct)).put("INCORRECT_ANSWERS", String.valueOf(a.incorrect))
                .put("UNANSWERED", String.valueOf(a.unanswered)).put(percentKey, String.valueOf(a.percentage))
                .put("AVERAGE_SCORE", String.valueOf(a.average)).put("USER_SCORE", String.valueOf(a.correct))
                .put("TOP_SCORE", String.valueOf(a.top)).put("EXAM_TIME", String.valueOf(a.examTime))
                .put("USER_EXAM_TIME", String.valueOf(a.userTime));
    }

    /** One row per exam (its latest attempt): the exam lists, or the mock history with its attempt count. */
    private Object latestPerExam(String reg, String course, String kind, boolean listOnly) throws JSONException {
        Map<String, Store.Attempt> latest = new LinkedHashMap<>();
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Store.Attempt a : attempts(reg, course, kind, null)) {
            latest.put(a.exam, a);
            count.merge(a.exam, 1, Integer::sum);
        }
        JSONArray out = new JSONArray();
        for (Store.Attempt a : latest.values()) {
            JSONObject row = head(a);
            if (listOnly) row.put("EXAM_DATE", a.at.format(Store.DAY));
            else cols(row, a, "PERCENTAGE").put("ATTEMPT", String.valueOf(count.get(a.exam)));
            out.put(row);
        }
        return out;
    }

    private Object history(String reg, String course, String kind, String exam) throws JSONException {
        JSONArray out = new JSONArray();
        for (Store.Attempt a : attempts(reg, course, kind, exam)) out.put(cols(head(a), a, "PERCENTAGE"));
        return out;
    }

    private static String minutes(double seconds) {
        return String.format(Locale.ROOT, "%.2f", seconds / 60);
    }

    /** This attempt against every attempt (all users) of the same test. */
    private Object analysis(BackendServer.Req q) throws JSONException {
        Store.Attempt a = Exams.attempt(s, q.p("exam_result_id"));
        if (a == null || !a.reg.equals(q.p("reg_id"))) return new JSONObject().put("data", JSONObject.NULL);
        List<Store.Attempt> all = attempts(null, a.course, a.kind, a.exam);
        int best = 0, sum = 0, sumTime = 0, bestTime = Integer.MAX_VALUE;
        for (Store.Attempt b : all) {
            best = Math.max(best, b.correct);
            sum += b.correct;
            sumTime += b.userTime;
            bestTime = Math.min(bestTime, b.userTime);
        }
        int rc = 0, ri = 0, ru = 0;
        for (JSONObject row : a.rows) {
            if (!row.optString("REVIEWED").equals("Y")) continue;
            if (row.optString("USER_ANSWER_ID").equals("0")) ru++;
            else if (row.optString("RIGHT_ANSWER").equals("Y")) rc++;
            else ri++;
        }
        String report = a.percentage >= 80 ? "Excellent" : a.percentage >= 60 ? "Good" : a.percentage >= 35 ? "Average" : "Needs improvement";
        JSONObject d = new JSONObject()
                .put("time_taken", minutes(a.userTime)).put("total_time_given", minutes(a.examTime))
                .put("avg_time", minutes((double) sumTime / all.size())).put("best_time", minutes(bestTime))
                .put("correct_ans", String.valueOf(a.correct)).put("incorrect_ans", String.valueOf(a.incorrect))
                .put("unanswered", String.valueOf(a.unanswered)).put("mark_review", String.valueOf(a.markReview))
                .put("mark_review_correct", String.valueOf(rc)).put("mark_review_incorrect", String.valueOf(ri))
                .put("mark_review_unans", String.valueOf(ru))
                .put("acc_percent", a.answered == 0 ? JSONObject.NULL : String.valueOf(a.correct * 100 / a.answered))
                .put("user_score", String.valueOf(a.correct)).put("tot_score", String.valueOf(a.total))
                .put("avg_score", String.valueOf(Math.round((double) sum / all.size()))).put("best_score", String.valueOf(best))
                .put("tot_ques", String.valueOf(a.total)).put("atten_ques", String.valueOf(a.answered))
                .put("num_corr_ques", String.valueOf(a.correct)).put("pass_percent", String.valueOf(a.percentage))
                .put("report", report);
        return new JSONObject().put("data", d);
    }

    private Object faSaAnalysis(BackendServer.Req q, String kind) throws JSONException {
        Store.Attempt a = Exams.attempt(s, q.seg(3));
        if (a == null || !a.reg.equals(q.seg(0)) || !a.kind.equals(kind)) return new JSONObject();
        String k = kind.toUpperCase(Locale.ROOT);
        return cols(head(a), a, "PERCENTAGE").put("TOTAL_" + k + "_QUESTIONS", String.valueOf(a.total))
                .put("ATTENDED_" + k + "_QUESTIONS", String.valueOf(a.answered)).put("CORRECT_ANSWERS_" + k, String.valueOf(a.correct));
    }

    /** Rank of this attempt's score among each user's best score on the same test. */
    private Object rank(BackendServer.Req q) throws JSONException {
        Store.Attempt a = Exams.attempt(s, q.seg(3));
        if (a == null || !a.reg.equals(q.seg(0))) return new JSONObject().put("rank", "0").put("total_students_attempt", "0");
        Map<String, Integer> bestByUser = new LinkedHashMap<>();
        for (Store.Attempt b : attempts(null, a.course, a.kind, a.exam)) bestByUser.merge(b.reg, b.correct, Math::max);
        int rank = 1;
        for (Map.Entry<String, Integer> e : bestByUser.entrySet()) if (!e.getKey().equals(a.reg) && e.getValue() > a.correct) rank++;
        return new JSONObject().put("rank", String.valueOf(rank)).put("total_students_attempt", String.valueOf(bestByUser.size()));
    }

    private static LocalDate typedDay(String text, LocalDate otherwise) {
        try {
            return LocalDate.parse(text, TYPED_DAY);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private Object datewiseAnalysis(BackendServer.Req q) throws JSONException {
        LocalDate from = typedDay(q.seg(1), LocalDate.MIN), to = typedDay(q.seg(2), LocalDate.MAX);
        JSONArray out = new JSONArray();
        for (Store.Attempt a : s.attempts) {
            LocalDate d = a.at.toLocalDate();
            if (!a.reg.equals(q.seg(0)) || d.isBefore(from) || d.isAfter(to)) continue;
            if (a.kind.equals("chap")) {
                JSONObject c = s.course(a.course);
                out.put(cols(head(a), a, "percentage").put("coursename", c == null ? "" : c.optString("COURSE_NAME"))
                        .put("echapname", examName(a)).put("MOCK_EXAM_NAME", JSONObject.NULL));
            } else if (a.kind.equals("mock")) {
                out.put(cols(head(a), a, "PERCENTAGE").put("echapname", JSONObject.NULL));
            }
        }
        return out;
    }

    // ---- lesson progress ----

    /** The user's latest progress per lesson (highest percent, latest date), in the order first studied. */
    Map<String, Store.Study> progress(String reg) {
        Map<String, Store.Study> out = new LinkedHashMap<>();
        for (Store.Study st : s.studies) {
            if (!st.reg.equals(reg)) continue;
            Store.Study seen = out.get(st.lesson);
            Store.Study agg = new Store.Study();
            agg.reg = reg;
            agg.lesson = st.lesson;
            agg.pct = seen == null ? st.pct : Math.max(seen.pct, st.pct);
            agg.at = st.at;
            out.put(st.lesson, agg);
        }
        return out;
    }

    private Set<String> studiedCourseIds(String reg) {
        Set<String> out = new LinkedHashSet<>();
        for (String lesson : progress(reg).keySet()) out.add(s.lesson(lesson).optString("COURSE_ID"));
        return out;
    }

    private Object studiedBoards(String reg) throws JSONException {
        Set<String> seen = new LinkedHashSet<>();
        for (String c : studiedCourseIds(reg)) {
            JSONObject cat = s.categoryOfCourse(c);
            if (cat != null) seen.add(cat.optString("MAIN_CATEGORY_ID"));
        }
        JSONArray out = new JSONArray();
        for (String b : seen) {
            out.put(new JSONObject().put("MAIN_CATEGORY_ID", b).put("MAIN_CATEGORY_NAME", s.board(b).optString("MAIN_CATEGORY_NAME")));
        }
        return out;
    }

    private Object studiedCategories(String reg, String board) throws JSONException {
        Set<String> seen = new LinkedHashSet<>();
        for (String c : studiedCourseIds(reg)) {
            JSONObject cat = s.categoryOfCourse(c);
            if (cat != null && cat.optString("MAIN_CATEGORY_ID").equals(board)) seen.add(cat.optString("CATEGORY_ID"));
        }
        JSONArray out = new JSONArray();
        for (String c : seen) out.put(new JSONObject().put("CATEGORY_ID", c).put("CATEGORY_NAME", s.category(c).optString("CATEGORY_NAME")));
        return out;
    }

    private Object studiedCourses(String reg, String category) throws JSONException {
        JSONArray out = new JSONArray();
        Set<String> studied = studiedCourseIds(reg);
        for (String c : s.coursesOf(category)) if (studied.contains(c)) out.put(courseIdName(c));
        return out;
    }

    private JSONObject courseReport(String reg, String course) throws JSONException {
        JSONArray titles = new JSONArray();
        JSONObject plans = new JSONObject();
        Map<String, Store.Study> latest = progress(reg);
        for (Store.Study st : latest.values()) {
            JSONObject l = s.lesson(st.lesson);
            if (!l.optString("COURSE_ID").equals(course)) continue;
            String chapter = s.chapter(l.optString("CHAPTER_ID")).optString("CHAPTER_NAME");
            titles.put(new JSONObject().put("lessonid", st.lesson).put("lcomplete", String.valueOf(st.pct)).put("chaptername", chapter)
                    .put("lessonname", l.optString("LESSON_NAME")).put("studydate", st.at.format(Store.DAY)));
            JSONArray sessions = new JSONArray();
            for (Store.Study each : s.studies) {
                if (!each.reg.equals(reg) || !each.lesson.equals(st.lesson)) continue;
                sessions.put(new JSONObject().put("lessonid", st.lesson).put("chaptername", chapter).put("lessonname", l.optString("LESSON_NAME"))
                        .put("studydate", each.at.format(Store.DAY)).put("starttime", each.at.format(Store.CLOCK))
                        .put("endtime", each.at.format(Store.CLOCK)));
            }
            plans.put(st.lesson, sessions);
        }
        return new JSONObject().put("lessonplans_title", titles).put("lessonplans", plans);
    }

    /** Second segment: a course id, or (child manager) a child's reg id, for all that child's courses. */
    private JSONObject completion(String reg, String courseOrChild) throws JSONException {
        List<String> courseIds = new ArrayList<>();
        String who = reg;
        if (s.course(courseOrChild) != null) {
            courseIds.add(courseOrChild);
        } else if (child(reg, courseOrChild) != null) {
            who = courseOrChild;
            for (String cat : Store.ids(s.user(who).categoryId)) courseIds.addAll(s.coursesOf(cat));
        }
        Map<String, Store.Study> latest = progress(who);
        int total = 0, done = 0;
        for (String c : courseIds) {
            for (JSONObject l : Store.all(s.lessons, "COURSE_ID", c)) {
                total++;
                Store.Study st = latest.get(l.optString("LESSON_ID"));
                if (st != null && st.pct >= 100) done++;
            }
        }
        return new JSONObject().put("lessonplantotal", String.valueOf(total)).put("lessonplan_user", String.valueOf(done))
                .put("percentage", String.valueOf(total == 0 ? 0 : done * 100 / total));
    }

    private Object chapterReport(BackendServer.Req q) throws JSONException {
        JSONArray out = new JSONArray();
        Map<String, Store.Study> latest = progress(q.seg(0));
        JSONObject course = s.course(q.seg(1));
        if (course == null) return out;
        for (JSONObject ch : Store.all(s.chapters, "COURSE_ID", q.seg(1))) {
            List<JSONObject> ls = Store.all(s.lessons, "CHAPTER_ID", ch.optString("CHAPTER_ID"));
            int sum = 0;
            for (JSONObject l : ls) {
                Store.Study st = latest.get(l.optString("LESSON_ID"));
                sum += st == null ? 0 : st.pct;
            }
            out.put(new JSONObject().put("CHAPTER_NAME", ch.optString("CHAPTER_NAME")).put("CHAPTER_ID", ch.optString("CHAPTER_ID"))
                    .put("COURSE_NAME", course.optString("COURSE_NAME"))
                    .put("CHAPTER_STUDY_PERCENTAGE", String.valueOf(ls.isEmpty() ? 0 : sum / ls.size())));
        }
        return out;
    }

    /** One row per lesson and day studied in the range (dates typed as yyyy-M-d). */
    private JSONArray datewise(String reg, String fromText, String toText) throws JSONException {
        LocalDate from = typedDay(fromText, LocalDate.MIN), to = typedDay(toText, LocalDate.MAX);
        Map<String, Store.Study> perDay = new LinkedHashMap<>();
        for (Store.Study st : s.studies) {
            LocalDate d = st.at.toLocalDate();
            if (!st.reg.equals(reg) || d.isBefore(from) || d.isAfter(to)) continue;
            String key = st.lesson + "/" + d;
            Store.Study seen = perDay.get(key);
            if (seen == null || seen.pct < st.pct) perDay.put(key, st);
        }
        JSONArray out = new JSONArray();
        for (Store.Study st : perDay.values()) {
            JSONObject l = s.lesson(st.lesson);
            out.put(new JSONObject().put("coursename", s.course(l.optString("COURSE_ID")).optString("COURSE_NAME"))
                    .put("lessonname", l.optString("LESSON_NAME")).put("chapname", s.chapter(l.optString("CHAPTER_ID")).optString("CHAPTER_NAME"))
                    .put("lcomplete", String.valueOf(st.pct)).put("studydate", st.at.format(Store.DAY)));
        }
        return out;
    }

    // ---- dashboards ----

    private Object lastActivities(BackendServer.Req q) throws JSONException {
        String reg = q.seg(0);
        int days = q.seg(2).matches("\\d+") ? Integer.parseInt(q.seg(2)) : 5;
        Map<LocalDate, Set<String>> lessons = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        Map<LocalDate, Integer> exams = new LinkedHashMap<>();
        for (Store.Study st : s.studies) if (st.reg.equals(reg)) lessons.computeIfAbsent(st.at.toLocalDate(), d -> new LinkedHashSet<>()).add(st.lesson);
        for (Store.Attempt a : s.attempts) {
            if (!a.reg.equals(reg)) continue;
            lessons.computeIfAbsent(a.at.toLocalDate(), d -> new LinkedHashSet<>());
            exams.merge(a.at.toLocalDate(), 1, Integer::sum);
        }
        if (lessons.isEmpty()) return "null";
        JSONArray out = new JSONArray();
        for (Map.Entry<LocalDate, Set<String>> e : lessons.entrySet()) {
            if (out.length() == days) break;
            out.put(new JSONObject().put("studydate", e.getKey().format(Store.DAY)).put("num_of_lessons", String.valueOf(e.getValue().size()))
                    .put("num_of_exam", String.valueOf(exams.getOrDefault(e.getKey(), 0))));
        }
        return out;
    }

    /** livedashboardapp: this day/week/month against the one before. */
    private Object liveDashboard(BackendServer.Req q) throws JSONException {
        Store.User u = s.user(q.p("REG_ID"));
        if (u == null) return "\"false\"";
        int span = q.p("daytype").equalsIgnoreCase("MONTHLY") ? 30 : q.p("daytype").equalsIgnoreCase("WEEKLY") ? 7 : 1;
        LocalDate curFrom = Store.today().minusDays(span - 1), prevFrom = curFrom.minusDays(span);
        List<String> courseIds = new ArrayList<>();
        for (String cat : Store.ids(u.categoryId)) courseIds.addAll(s.coursesOf(cat));
        Map<String, Store.Study> latest = progress(u.regId);

        JSONArray lessStud = new JSONArray(), examAttend = new JSONArray(), lessStatus = new JSONArray(), testStatus = new JSONArray();
        int[] lessTot = new int[2], examTot = new int[2];
        for (String c : courseIds) {
            JSONObject course = s.course(c);
            int[] lc = new int[2], ec = new int[2];
            Set<String> counted = new LinkedHashSet<>(); // a lesson counts once per period
            for (Store.Study st : s.studies) {
                int k = period(st.at, curFrom, prevFrom);
                if (st.reg.equals(u.regId) && s.lesson(st.lesson).optString("COURSE_ID").equals(c) && k >= 0 && counted.add(k + st.lesson)) lc[k]++;
            }
            for (Store.Attempt a : s.attempts) if (a.reg.equals(u.regId) && a.course.equals(c)) count(ec, a.at, curFrom, prevFrom);
            lessTot[0] += lc[0];
            lessTot[1] += lc[1];
            examTot[0] += ec[0];
            examTot[1] += ec[1];
            lessStud.put(countRow(course, lc));
            examAttend.put(countRow(course, ec));
            int studied = 0, lessonsIn = Store.all(s.lessons, "COURSE_ID", c).size();
            for (Store.Study st : latest.values()) if (s.lesson(st.lesson).optString("COURSE_ID").equals(c)) studied++;
            Set<String> tests = new LinkedHashSet<>();
            for (Store.Attempt a : s.attempts) if (a.reg.equals(u.regId) && a.course.equals(c) && a.kind.equals("chap")) tests.add(a.exam);
            int testsIn = Store.all(s.exams, "COURSE_ID", c).size();
            lessStatus.put(statusRow(course, studied, lessonsIn));
            testStatus.put(statusRow(course, tests.size(), testsIn));
        }
        int[] logins = new int[2];
        for (JSONObject l : s.logins) {
            if (l.optString("reg_id").equals(u.regId)) count(logins, LocalDateTime.parse(l.optString("at"), Store.STAMP), curFrom, prevFrom);
        }
        long[] spent = new long[2];
        int[] sessions = new int[2];
        for (Store.Session se : s.sessions) {
            if (!se.reg.equals(u.regId)) continue;
            int k = period(se.start, curFrom, prevFrom);
            if (k < 0) continue;
            spent[k] += java.time.Duration.between(se.start, se.end).toMinutes();
            sessions[k]++;
        }
        long cur = sessions[0] == 0 ? 0 : spent[0] / sessions[0], prev = sessions[1] == 0 ? 0 : spent[1] / sessions[1];
        int active = 0, nonAcademic = 0;
        for (JSONObject cat : s.categories) {
            JSONObject b = s.board(cat.optString("MAIN_CATEGORY_ID"));
            if (b.optString("SCHOOL_BOARD").equals("Y")) continue;
            for (String c : s.coursesOf(cat.optString("CATEGORY_ID"))) {
                nonAcademic++;
                for (Store.Study st : latest.values()) {
                    if (s.lesson(st.lesson).optString("COURSE_ID").equals(c)) {
                        active++;
                        break;
                    }
                }
            }
        }
        return new JSONObject()
                .put("lessstudcount", totals(lessTot)).put("lessstud", lessStud)
                .put("examattendcount", totals(examTot)).put("examattend", examAttend)
                .put("lessstatus", lessStatus).put("teststatus", testStatus)
                .put("weeklylogin", new JSONObject().put("applog", String.valueOf(logins[0])).put("weblog", "0")
                        .put("appcompare", change(logins[0], logins[1])).put("webcompare", "0"))
                .put("avgspent", new JSONObject().put("curravg", String.valueOf(cur)).put("wkdiff", String.valueOf(Math.abs(cur - prev)))
                        .put("lastweek", String.valueOf(prev)).put("sign", String.valueOf(Long.signum(cur - prev))))
                .put("nonacademic", new JSONObject().put("activ", String.valueOf(active)).put("coursecount", String.valueOf(nonAcademic)));
    }

    /** 0 = current period, 1 = the one before, -1 = neither. */
    private static int period(LocalDateTime at, LocalDate curFrom, LocalDate prevFrom) {
        LocalDate d = at.toLocalDate();
        if (d.isAfter(Store.today())) return -1;
        if (!d.isBefore(curFrom)) return 0;
        return d.isBefore(prevFrom) ? -1 : 1;
    }

    private static void count(int[] into, LocalDateTime at, LocalDate curFrom, LocalDate prevFrom) {
        int k = period(at, curFrom, prevFrom);
        if (k >= 0) into[k]++;
    }

    private static JSONObject totals(int[] c) throws JSONException {
        return new JSONObject().put("todaylesscount", String.valueOf(c[0])).put("yestlesscount", String.valueOf(c[1]))
                .put("totcompare", change(c[0], c[1]));
    }

    private static JSONObject countRow(JSONObject course, int[] c) throws JSONException {
        return new JSONObject().put("COURSE_ID", course.optString("COURSE_ID")).put("COURSE_NAME", course.optString("COURSE_NAME"))
                .put("COURSE_DISPLAY_NAME", course.optString("COURSE_DISPLAY_NAME")).put("todaycount", String.valueOf(c[0]))
                .put("yestcount", String.valueOf(c[1])).put("comparison", change(c[0], c[1]));
    }

    /** The change against the period before, in per cent (the app shows it with a "%"); from nothing to something is 100. */
    private static String change(int cur, int prev) {
        return String.valueOf(prev == 0 ? (cur == 0 ? 0 : 100) : (cur - prev) * 100 / prev);
    }

    private static JSONObject statusRow(JSONObject course, int over, int total) throws JSONException {
        return new JSONObject().put("subname", course.optString("COURSE_DISPLAY_NAME")).put("COURSE_ID", course.optString("COURSE_ID"))
                .put("totover", String.valueOf(over)).put("totless", String.valueOf(total))
                .put("studyavg", String.valueOf(total == 0 ? 0 : over * 100 / total));
    }

    // ---- parent's view ----

    /** The child account, when it is in the parent's family. */
    private Store.User child(String parentReg, String childReg) {
        Store.User p = s.user(parentReg), c = s.user(childReg);
        if (p == null || c == null) return null;
        for (Store.User k : Accounts.children(s, p)) if (k == c) return c;
        return null;
    }

    /** sibs_id/<reg>[/<child>[/<board>[/<category>[/<course>]]]]. */
    private Object sibs(BackendServer.Req q) throws JSONException {
        Store.User p = s.user(q.seg(0));
        if (p == null) return new JSONArray();
        if (q.seg.size() == 1) {
            JSONArray out = new JSONArray();
            for (Store.User c : Accounts.children(s, p)) out.put(new JSONObject().put("childid", c.regId).put("childname", c.fullName()));
            return out;
        }
        Store.User c = child(q.seg(0), q.seg(1));
        if (c == null) return q.seg.size() == 5 ? new JSONObject() : new JSONArray();
        switch (q.seg.size()) {
            case 2:
                return studiedBoards(c.regId);
            case 3:
                return studiedCategories(c.regId, q.seg(2));
            case 4:
                return studiedCourses(c.regId, q.seg(3));
            default:
                return courseReport(c.regId, q.seg(4));
        }
    }
}
