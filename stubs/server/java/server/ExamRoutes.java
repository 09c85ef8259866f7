// Stand-in for the app's backend server: exams with time windows, the exam paper, saving single
// answers, submitting, scoring against the right answers, scores and result details.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.BackendServer.*;
import static server.CourseRoutes.*;

public class ExamRoutes {
    static final String[] TYPES = {"single", "multiple", "judge", "blank", "answer"};
    static final String[] EVERY = {"everysing", "everymult", "everyjudge", "everyblank", "everyans"};

    static List<JsonObject> questions(JsonObject exam) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : list("examQuestions")) if (str(exam, "id").equals(str(q, "examId"))) l.add(q);
        return l;
    }
    static JsonObject record(JsonObject exam, String uid) {
        for (JsonObject o : list("examRecords")) if (str(exam, "id").equals(str(o, "examId")) && str(o, "userId").equals(uid)) return finishIfOver(exam, o);
        return null;
    }
    /** The user's time ends at the window's end or when the exam duration since entering runs out. */
    static long deadline(JsonObject exam, JsonObject rec) { return Math.min(lng(exam, "endLong"), lng(rec, "startLong") + num(exam, "duration") * 60000L); }
    static JsonObject finishIfOver(JsonObject exam, JsonObject rec) {
        if (!rec.has("endLong") && System.currentTimeMillis() >= deadline(exam, rec)) score(exam, rec, deadline(exam, rec));
        return rec;
    }
    static JsonObject ans(JsonObject rec, JsonObject q) {
        JsonObject a = rec == null || !rec.has("answers") ? null : rec.getAsJsonObject("answers").getAsJsonObject(str(q, "id"));
        return a == null ? new JsonObject() : a;
    }
    /** Points the answer earns: full for a right choice, blanks pro rata; essay questions are not auto-marked. */
    static double points(JsonObject q, JsonObject a) {
        double full = dbl(str(q, "score"));
        String t = str(q, "quesType");
        if (t.equals("answer")) return 0;
        if (!t.equals("blank")) return right(q, str(a, "answer")) ? full : 0;
        int n = 0, ok = 0;
        for (int i = 1; q.has("blankAnswer" + i); i++, n++)
            if (String.valueOf(str(q, "blankAnswer" + i)).trim().equals(String.valueOf(str(a, "blankAnswer" + i)).trim())) ok++;
        return n == 0 ? 0 : full * ok / n;
    }
    static void score(JsonObject exam, JsonObject rec, long end) {
        double g = 0;
        boolean essay = false;
        for (JsonObject q : questions(exam)) { g += points(q, ans(rec, q)); essay |= str(q, "quesType").equals("answer"); }
        rec.addProperty("endLong", end);
        rec.addProperty("grade", Math.round(g * 10) / 10.0);
        rec.addProperty("marked", essay ? 0 : 1); // 0: the grade leaves out subjective questions
    }
    static boolean visible(Req r, JsonObject exam) { return exam != null && str(exam, "companyId").equals(companyId(r)); }
    static List<JsonObject> exams(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : list("exams")) if (visible(r, e) && match(str(e, "examName"), r.p("examName"))) l.add(e);
        return l;
    }
    static boolean finished(JsonObject exam, JsonObject rec) { return (rec != null && rec.has("endLong")) || System.currentTimeMillis() >= lng(exam, "endLong"); }
    static JsonObject times(JsonObject e, JsonObject o) {
        long s = lng(e, "startLong"), t = lng(e, "endLong");
        o.addProperty("id", num(e, "id")); o.addProperty("examName", str(e, "examName"));
        o.addProperty("startTime2", fmt(s, "yyyy-MM-dd HH:mm:ss")); o.addProperty("endTime2", fmt(t, "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("startTime2Long", s); o.addProperty("endTime2Long", t);
        return o;
    }
    /** st 1: entered and running, 2: open, 3: not open yet. */
    static JsonObject current(JsonObject e, JsonObject rec, String uid) {
        long now = System.currentTimeMillis();
        JsonObject o = times(e, obj("duration", str(e, "duration"), "userId", uid, "startTimeLong", rec == null ? 0 : lng(rec, "startLong")));
        o.addProperty("st", rec != null ? 1 : now >= lng(e, "startLong") ? 2 : 3);
        return o;
    }
    static int ranking(JsonObject e, double grade) {
        int n = 1;
        for (JsonObject o : list("examRecords")) if (str(e, "id").equals(str(o, "examId")) && o.has("endLong") && dbl(str(o, "grade")) > grade) n++;
        return n;
    }
    static double total(JsonObject e) { double t = 0; for (JsonObject q : questions(e)) t += dbl(str(q, "score")); return t; }
    static JsonObject history(JsonObject e, JsonObject rec) {
        boolean done = rec != null && rec.has("endLong");
        JsonObject o = times(e, obj("endTime", fmt(lng(done ? rec : e, "endLong"), "yyyy-MM-dd HH:mm:ss"), "scores", total(e)));
        o.addProperty("status", !done ? "未参加" : num(rec, "marked") == 1 ? "已阅卷" : "阅卷中");
        if (done) { o.addProperty("grade", dbl(str(rec, "grade"))); o.addProperty("ranking", ranking(e, dbl(str(rec, "grade")))); }
        // objective questions, and those of them answered, which scoring has marked
        int objective = 0, marked = 0;
        for (JsonObject q : questions(e)) if (!str(q, "quesType").equals("answer")) { objective++; if (ans(rec, q).size() > 0) marked++; }
        o.addProperty("objectiveQuesCount", objective);
        o.addProperty("isSubCount", marked);
        return o;
    }
    static Object lists(Req r, boolean cur, boolean paged) {
        String uid = uid(r);
        if (uid == null) return need();
        List<JsonObject> l = new ArrayList<>();
        List<JsonObject> es = exams(r);
        es.sort(Comparator.comparingLong((JsonObject e) -> cur ? lng(e, "startLong") : -lng(e, "endLong")));
        for (JsonObject e : es) {
            JsonObject rec = record(e, uid);
            if (cur != finished(e, rec)) l.add(cur ? current(e, rec, uid) : history(e, rec));
        }
        return ok(obj("list", paged ? page(l, r) : arr(l), "totalCount", l.size(), "currentTimeLong", System.currentTimeMillis()));
    }
    static JsonObject paper(JsonObject e) {
        JsonObject p = obj("questCount", questions(e).size(), "scores", total(e));
        for (int i = 0; i < TYPES.length; i++) {
            int n = 0; double sum = 0, every = 0;
            for (JsonObject q : questions(e)) if (TYPES[i].equals(str(q, "quesType"))) { n++; sum += dbl(str(q, "score")); every = dbl(str(q, "score")); }
            p.addProperty(TYPES[i] + "Count", n);
            p.addProperty(TYPES[i] + "Score", sum);
            p.addProperty(EVERY[i] + "Score", every);
        }
        return p;
    }
    /** The exam as the entrance and score screens read it (model Exam). */
    static Object exam(Req r) {
        String uid = uid(r);
        if (uid == null) return need();
        JsonObject e = byId("exams", r.p("examId") != null ? r.p("examId") : r.p("id"));
        if (!visible(r, e)) return err(2100, "exam not found");
        JsonObject rec = record(e, uid);
        long now = System.currentTimeMillis();
        if (now >= lng(e, "endLong") && rec == null) return err(2100, "exam is over");
        JsonObject o = obj("id", num(e, "id"), "examName", str(e, "examName"), "duration", str(e, "duration"),
                "startTime", fmt(lng(e, "startLong"), "yyyy-MM-dd HH:mm:ss.SSS"), "endTime", fmt(lng(e, "endLong"), "yyyy-MM-dd HH:mm:ss.SSS"),
                "status", now < lng(e, "startLong") ? "normal" : now < lng(e, "endLong") ? "start" : "end",
                "examStatus", rec == null ? "unAnswer" : rec.has("endLong") ? "end" : "start", "examPaper", paper(e));
        if (rec != null) o.addProperty("examStartTime", String.valueOf(lng(rec, "startLong")));
        if (rec != null && rec.has("endLong")) {
            o.addProperty("examEndTime", String.valueOf(lng(rec, "endLong")));
            o.addProperty("marked", num(rec, "marked"));
            o.addProperty("grade", dbl(str(rec, "grade")));
            o.addProperty("ranking", ranking(e, dbl(str(rec, "grade"))));
        }
        return ok(o);
    }
    /** Entering the exam: starts the user's clock and hands out the questions with the answers saved so far. */
    static Object paperQuestions(Req r) {
        String uid = uid(r);
        if (uid == null) return need();
        JsonObject e = byId("exams", r.p("id")), rec;
        long now = System.currentTimeMillis();
        if (!visible(r, e)) return err(2100, "exam not found");
        if (now < lng(e, "startLong") || now >= lng(e, "endLong")) return err(2100, "exam is not open");
        if ((rec = record(e, uid)) == null) S.arr("examRecords").add(rec = obj("examId", str(e, "id"), "userId", uid, "startLong", now, "answers", new JsonObject()));
        if (rec.has("endLong")) return err(1300, "already submitted");
        JsonObject d = obj("restTime", deadline(e, rec) - now);
        for (String t : TYPES) d.add(t, new JsonArray());
        for (JsonObject q : questions(e)) {
            JsonObject o = question(q, false), a = ans(rec, q);
            o.addProperty("examId", num(e, "id"));
            if (a.has("answer")) o.add("answer", a.get("answer"));
            if (a.has("imgSrc")) o.add("imgSrc", a.get("imgSrc"));
            for (int i = 1; q.has("blankAnswer" + i); i++) if (a.has("blankAnswer" + i)) o.add("blankAnswer" + i, a.get("blankAnswer" + i));
            d.getAsJsonArray(str(q, "quesType")).add(o);
        }
        return ok(d);
    }
    /** Keeps what the user answered (the app's EduQuestion as JSON: answer, blankAnswerN and an essay's picture imgSrc). */
    static boolean save(JsonObject e, JsonObject rec, JsonObject edu) {
        JsonObject q = find(S.arr("examQuestions"), "id", str(edu, "id"));
        if (q == null || !str(e, "id").equals(str(q, "examId"))) return false;
        JsonObject a = new JsonObject();
        if (!empty(str(edu, "answer"))) a.add("answer", edu.get("answer"));
        if (!empty(str(edu, "imgSrc"))) a.add("imgSrc", edu.get("imgSrc"));
        for (int i = 1; i <= 10; i++) if (!empty(str(edu, "blankAnswer" + i))) a.add("blankAnswer" + i, edu.get("blankAnswer" + i));
        rec.getAsJsonObject("answers").add(str(q, "id"), a);
        return true;
    }
    static Object commit(Req r, boolean all) {
        String uid = uid(r);
        if (uid == null) return need();
        JsonObject d;
        try { d = JsonParser.parseString(r.p("data")).getAsJsonObject(); } catch (Exception ex) { return err(RES_FAIL, "bad data"); }
        JsonObject e = byId("exams", str(d, "examId")), rec = e == null ? null : record(e, uid);
        if (rec == null) return err(RES_FAIL, "exam not entered");
        if (rec.has("endLong")) return err(1300, "already submitted");
        if (!all) return d.has("edu") && save(e, rec, d.getAsJsonObject("edu")) ? ok(null) : err(RES_FAIL, "no such question");
        for (String t : TYPES) if (d.has(t) && d.get(t).isJsonArray()) for (JsonElement q : d.getAsJsonArray(t)) save(e, rec, q.getAsJsonObject());
        score(e, rec, System.currentTimeMillis());
        return ok(null);
    }
    static Object detail(Req r) {
        String uid = uid(r);
        if (uid == null) return need();
        JsonObject e = byId("exams", r.p("examId"));
        if (!visible(r, e)) return err(RES_FAIL, "exam not found");
        JsonObject rec = record(e, uid);
        if (!finished(e, rec)) return err(RES_FAIL, "exam not finished");
        JsonArray items = new JsonArray();
        for (JsonObject q : questions(e)) {
            JsonObject o = question(q, true), a = ans(rec, q);
            o.addProperty("examineeAnswer", str(a, "answer"));
            o.addProperty("quesScore", points(q, a));
            for (int i = 1; q.has("blankAnswer" + i); i++) {
                o.add("blankAnswer" + i, q.get("blankAnswer" + i));
                o.addProperty("userblankanswer" + i, str(a, "blankAnswer" + i));
            }
            items.add(o);
        }
        JsonObject p = paper(e), ep = new JsonObject();
        for (String k : new String[] {"single", "mult", "judge", "blank", "ans"})
            ep.add("every" + k + "Score", p.get((k.equals("single") ? "everysing" : "every" + k) + "Score"));
        return obj("res", RES_OK, "items", items, "eduPaper", ep);
    }

    public static void register(BackendServer s) {
        long now = System.currentTimeMillis();
        // exam windows and seeded attempts are given in minutes from the server's start
        for (JsonObject e : list("exams")) { e.addProperty("startLong", now + lng(e, "startMin") * 60000); e.addProperty("endLong", now + lng(e, "endMin") * 60000); }
        for (JsonObject rec : list("examRecords")) {
            JsonObject e = byId("exams", str(rec, "examId"));
            rec.addProperty("startLong", now + lng(rec, "startMin") * 60000);
            if (rec.has("endMin")) score(e, rec, now + lng(rec, "endMin") * 60000);
        }
        s.route("com/ctrl/exam/selectCurrentExamList", r -> lists(r, true, false));
        s.route("com/ctrl/exam/selectHisExamList", r -> lists(r, false, true));
        s.route("com/exam/exam/list", r -> lists(r, true, true));
        s.route("com/exam/exam/getOldList", r -> lists(r, false, true));
        s.route("com/ctrl/exam/getExam", ExamRoutes::exam);
        s.route("com/exam/exam/getExamScore", ExamRoutes::exam);
        s.route("com/exam/exam/getQuestion", ExamRoutes::paperQuestions);
        s.route("com/exam/detail/addDetail", r -> commit(r, false));
        s.route("com/exam/detail/submitDetail", r -> commit(r, true));
        s.route("com/exam/detail/afterExamDetail", ExamRoutes::detail);
        s.route("com/exam/detail/addDetailPic", r -> {
            if (uid(r) == null) return need();
            String f = r.files.get("file");
            return f == null ? err(RES_FAIL, "no file") : obj("res", RES_OK, "url", base(r) + f);
        });
    }
}
