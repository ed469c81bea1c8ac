// Stand-in for the app's web backend (which cannot be had): chapter tests, mock tests, saving and scoring
// results against the stored right answers, and the answer sheets of past attempts.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Exams {
    private final Store s;

    Exams(Store s) {
        this.s = s;
    }

    void register(Map<String, BackendServer.Handler> r) {
        r.put("chapter_exam_by_course_id", q -> examList(q.seg(0)));
        r.put("mock_chapter_exam_by_course_id", q -> examList(q.p("course_id")));
        r.put("mock_chapter_questions_details", this::mockQuestions);
        r.put("chapter_questions_details", q -> {
            JSONObject e = Store.find(s.exams, "EXAM_CHAPTER_ID", q.seg(1));
            JSONArray out = new JSONArray();
            if (e == null || !e.optString("COURSE_ID").equals(q.seg(0))) return out;
            int n = q.seg(2).matches("\\d+") ? Integer.parseInt(q.seg(2)) : Integer.MAX_VALUE;
            for (JSONObject question : Store.all(s.questions, "EXAM_CHAPTER_ID", q.seg(1))) if (out.length() < n) out.put(question);
            return out;
        });
        // an FA (cycle) test asks the questions of its chapter tests; FA test 5 is the demo test's; no SA exams are in the catalogue
        r.put("fa_questions_by_course_id", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject fa : Store.all(s.faExams, "FA_EXAM_ID", q.seg(1))) {
                if (!fa.optString("COURSE_ID").equals(q.seg(0))) continue;
                for (String id : Store.ids(fa.optString("EXAM_CHAPTER_IDS"))) for (JSONObject question : Store.all(s.questions, "EXAM_CHAPTER_ID", id)) out.put(question);
            }
            return out;
        });
        r.put("sa_questions_by_course_id", q -> new JSONArray());
        r.put("get_chapter_answers", q -> Store.array(Store.all(s.answers, "CHAPTER_QUESTION_ID", q.seg(1))));
        r.put("mock_get_chapter_answers", q -> Store.array(Store.all(s.answers, "CHAPTER_QUESTION_ID", q.p("question_id"))));
        r.put("chapter_fake_test_check", this::timeCheck);
        r.put("mock_fake_test_check", this::timeCheck);
        r.put("insert_chapter_exam_result", q -> saveResult(q, "chap", q.p("exam_chapter_id")));
        r.put("insert_fa_exam_result", q -> saveResult(q, "fa", q.p("fa_exam_id")));
        r.put("insert_sa_exam_result", q -> saveResult(q, "sa", q.p("sa_exam_id")));
        r.put("mock_insert_chapter_exam_result", q -> saveResult(q, "mock", q.p("chapter_id")));
        r.put("each_question", this::eachQuestion);
        r.put("mock_insert_each_question_for_analysis", this::eachQuestion);
        r.put("qa_error_report_app", q -> {
            s.errorReports.add(new JSONObject(q.params).put("reported", Store.stamp()));
            System.out.println("[QA report] " + q.p("error_type") + " on question " + q.p("exam_chapter_question_id") + ": " + q.p("error_des"));
            return "true";
        });
        r.put("exam_qa", q -> answerSheet(q.seg(0), q.seg(2)));
        r.put("mock_exam_qa", q -> answerSheet(q.p("reg_id"), q.p("exam_result_id")));
        r.put("exam_ans_details", q -> answerDetails(q.seg(0)));
        r.put("mock_exam_ans_details", q -> answerDetails(q.p("chapter_question_id")));
        r.put("answer_analysis_data", q -> answerAnalysis(q.seg(0), q.seg(3), " Mins"));
        r.put("answer_analysis_data_fa", q -> answerAnalysis(q.seg(0), q.seg(3), ""));
        r.put("answer_analysis_data_sa", q -> answerAnalysis(q.seg(0), q.seg(3), ""));
        r.put("mock_answer_analysis_data", q -> answerAnalysis(q.p("reg_id"), q.p("exam_result_id"), " Mins"));
    }

    private JSONArray examList(String courseId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject e : Store.all(s.exams, "COURSE_ID", courseId)) out.put(e);
        return out;
    }

    // ---- mock tests: a fixed question set over chosen chapter tests ----

    /** The chapter tests of a comma list, sorted; null when one is not a test of the course. */
    private List<String> chapterSet(String course, String commaList) {
        List<String> ids = Store.ids(commaList);
        for (String id : ids) {
            JSONObject e = Store.find(s.exams, "EXAM_CHAPTER_ID", id);
            if (e == null || !e.optString("COURSE_ID").equals(course)) return null;
        }
        Collections.sort(ids);
        return ids;
    }

    private List<String> questionIds(List<String> examIds) {
        List<String> out = new ArrayList<>();
        for (String id : examIds) for (JSONObject q : Store.all(s.questions, "EXAM_CHAPTER_ID", id)) out.add(q.optString("CHAPTER_QUESTION_ID"));
        return out;
    }

    private Store.Mock findMock(String reg, String course, List<String> set) {
        for (Store.Mock m : s.mocks.values()) {
            if (m.reg.equals(reg) && m.course.equals(course) && m.chapters.equals(String.join(",", set))) return m;
        }
        return null;
    }

    private Object mockQuestions(BackendServer.Req q) throws JSONException {
        Store.User u = s.user(q.p("reg_id"));
        List<String> set = chapterSet(q.p("course_id"), q.p("chapter_id"));
        if (u == null || set == null || set.size() < 2) return new JSONObject();
        Store.Mock m = s.mocks.get(q.p("mock_id"));
        List<String> ids;
        if (m != null && m.reg.equals(u.regId)) {
            ids = m.questionIds;
        } else {
            Store.Mock done = findMock(u.regId, q.p("course_id"), set);
            if (done != null) return new JSONObject().put("status", "retest").put("mock_id", done.id);
            ids = questionIds(set);
        }
        JSONArray qs = new JSONArray();
        for (String id : ids) qs.put(Store.find(s.questions, "CHAPTER_QUESTION_ID", id));
        JSONObject out = new JSONObject().put("exam_time", String.valueOf(60 * ids.size())).put("sliced_array_questions", qs);
        if (m != null) out.put("mock_id", m.id);
        return out;
    }

    // ---- saving results ----

    private Object timeCheck(BackendServer.Req q) throws JSONException {
        if (s.user(q.p("reg_id")) == null) return "false";
        if (!q.p("user_exam_time").trim().matches("\\d+")) return new JSONObject().put("failure", "Invalid exam time");
        return new JSONObject().put("success", "success");
    }

    private static int num(BackendServer.Req q, String key) {
        try {
            return (int) Math.round(Double.parseDouble(q.p(key).trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Saves an attempt and returns its id (for a mock test: the MOCK_ID, which the app then uses as the result id). */
    private Object saveResult(BackendServer.Req q, String kind, String examId) {
        Store.User u = s.user(q.p("reg_id"));
        if (u == null || s.course(q.p("course_id")) == null) return "false";
        Store.Attempt a = new Store.Attempt();
        a.id = s.newId();
        a.reg = u.regId;
        a.course = q.p("course_id");
        a.kind = kind;
        a.exam = examId;
        if (kind.equals("mock")) {
            List<String> set = chapterSet(a.course, examId);
            if (set == null) return "false";
            Store.Mock m = s.mocks.get(q.p("mock_id"));
            if (m == null || !m.reg.equals(u.regId)) m = findMock(u.regId, a.course, set);
            if (m == null) {
                m = new Store.Mock();
                m.id = s.newId();
                m.reg = u.regId;
                m.course = a.course;
                m.chapters = String.join(",", set);
                m.chapterCount = set.size();
                m.questionIds = questionIds(set);
                s.mocks.put(m.id, m);
            }
            a.exam = m.id;
        } else if (kind.equals("chap") && Store.find(s.exams, "EXAM_CHAPTER_ID", examId) == null) {
            return "false";
        }
        for (Store.Attempt b : s.attempts) if (b.reg.equals(a.reg) && b.kind.equals(kind) && b.exam.equals(a.exam)) a.number++;
        a.number++;
        a.total = num(q, "total_questions");
        a.correct = num(q, "correct_answer");
        a.incorrect = num(q, "incorrect_answer");
        a.unanswered = num(q, "unanswered");
        a.answered = q.has("answered") ? num(q, "answered") : a.correct + a.incorrect;
        a.markReview = num(q, "mark_review");
        a.percentage = num(q, "percentage");
        a.average = num(q, "average_score");
        a.top = num(q, "top_score");
        a.examTime = num(q, "exam_time");
        a.userTime = num(q, "user_exam_time");
        a.at = LocalDateTime.now();
        s.attempts.add(a);
        return kind.equals("mock") ? a.exam : a.id;
    }

    /** The attempt behind a result id: the attempt itself, or the latest attempt of a mock test. */
    static Store.Attempt attempt(Store s, String resultId) {
        Store.Attempt found = null;
        for (Store.Attempt a : s.attempts) {
            if (a.id.equals(resultId)) return a;
            if (a.kind.equals("mock") && a.exam.equals(resultId)) found = a;
        }
        return found;
    }

    private static String rightAnswer(Store s, String questionId) {
        for (JSONObject a : Store.all(s.answers, "CHAPTER_QUESTION_ID", questionId)) {
            if (a.optString("RIGHT_ANSWER").equals("Y")) return a.optString("CHAPTER_ANSWER_ID");
        }
        return null;
    }

    /** Stores one row per question and scores the attempt against the stored right answers. */
    private Object eachQuestion(BackendServer.Req q) throws JSONException {
        JSONArray rows = new JSONArray(q.p("qus_chapter"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject in = rows.getJSONObject(i);
            Store.Attempt a = attempt(s, in.optString("EXAM_RESULT_ID"));
            if (a == null || !a.reg.equals(in.optString("REG_ID"))) continue;
            String qid = in.optString("QUESTION_ID"), chosen = in.optString("USER_ANSWER").trim();
            String right = rightAnswer(s, qid);
            JSONObject row = new JSONObject().put("REG_ID", a.reg).put("COURSE_ID", a.course).put("QUESTION_ID", qid)
                    .put("EXAM_RESULT_ID", in.optString("EXAM_RESULT_ID"));
            if (a.kind.equals("fa")) row.put("FA_EXAM_ID", in.optString("FA_EXAM_ID"));
            else if (a.kind.equals("sa")) row.put("SA_EXAM_ID", in.optString("SA_EXAM_ID"));
            else row.put("EXAM_CHAPTER_ID", in.optString("EXAM_CHAPTER_ID"));
            row.put("USER_TIMING", in.optString("USER_TIMING", "0")).put("REVIEWED", in.optString("REVIEWED"))
                    .put("USER_ANSWER_ID", chosen.isEmpty() ? "0" : chosen)
                    .put("RIGHT_ANSWER", right != null && right.equals(chosen) ? "Y" : "");
            a.rows.removeIf(o -> o.optString("QUESTION_ID").equals(qid));
            a.rows.add(row);
            rescore(a);
        }
        return "true";
    }

    private static void rescore(Store.Attempt a) {
        int correct = 0, answered = 0, reviewed = 0;
        for (JSONObject row : a.rows) {
            if (row.optString("RIGHT_ANSWER").equals("Y")) correct++;
            if (!row.optString("USER_ANSWER_ID").equals("0")) answered++;
            if (row.optString("REVIEWED").equals("Y")) reviewed++;
        }
        a.total = Math.max(a.total, a.rows.size());
        a.correct = correct;
        a.answered = answered;
        a.incorrect = answered - correct;
        a.unanswered = a.total - answered;
        a.markReview = reviewed;
        a.percentage = a.total == 0 ? 0 : (int) Math.ceil(correct * 100.0 / a.total);
    }

    // ---- answer sheets ----

    private Object answerSheet(String reg, String resultId) {
        Store.Attempt a = attempt(s, resultId);
        JSONArray out = new JSONArray();
        if (a != null && a.reg.equals(reg)) for (JSONObject row : a.rows) out.put(row);
        return out;
    }

    private Object answerDetails(String questionId) throws JSONException {
        JSONObject question = Store.find(s.questions, "CHAPTER_QUESTION_ID", questionId);
        JSONArray out = new JSONArray();
        if (question == null) return out;
        for (JSONObject a : Store.all(s.answers, "CHAPTER_QUESTION_ID", questionId)) {
            out.put(new JSONObject(a.toString()).put("QUESTION", question.optString("QUESTION")));
        }
        return out;
    }

    /** average_time: mean time on a question over every stored answer to this attempt's questions, in minutes. */
    private Object answerAnalysis(String reg, String resultId, String unit) throws JSONException {
        Store.Attempt a = attempt(s, resultId);
        JSONArray pct = new JSONArray();
        if (a == null || !a.reg.equals(reg)) return new JSONObject().put("average_time", JSONObject.NULL).put("correct_ans_percent", pct);
        double seconds = 0;
        int timed = 0;
        for (JSONObject mine : a.rows) {
            String qid = mine.optString("QUESTION_ID");
            int n = 0, right = 0;
            for (Store.Attempt b : s.attempts) {
                for (JSONObject row : b.rows) {
                    if (!row.optString("QUESTION_ID").equals(qid)) continue;
                    n++;
                    if (row.optString("RIGHT_ANSWER").equals("Y")) right++;
                    seconds += row.optDouble("USER_TIMING", 0);
                    timed++;
                }
            }
            pct.put(new JSONObject().put("QUS_ID", qid).put("CORRECT_PRECENTAGE", String.valueOf(n == 0 ? 0 : right * 100 / n)));
        }
        String avg = String.format(Locale.ROOT, "%.2f", timed == 0 ? 0 : seconds / timed / 60) + unit;
        return new JSONObject().put("average_time", avg).put("correct_ans_percent", pct);
    }
}
