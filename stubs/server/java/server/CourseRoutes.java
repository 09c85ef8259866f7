// Stand-in for the app's backend server: course lists, course stages, lessons, homework, collect,
// support, view counts and study records. Also holds the small helpers ExamRoutes and PracticeRoutes share.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static server.BackendServer.*;

public class CourseRoutes {
    static BackendServer S;
    static final String[] OPTS = {"optA", "optB", "optC", "optD", "optE", "optF"};

    // ---- shared helpers ----
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
    static double dbl(String v) { try { return v == null || v.isEmpty() ? 0 : Double.parseDouble(v); } catch (NumberFormatException e) { return 0; } }
    static int num(JsonObject o, String k) { return (int) dbl(str(o, k)); }
    static long lng(JsonObject o, String k) { return (long) dbl(str(o, k)); }
    static boolean empty(String s) { return s == null || s.isEmpty(); }
    static List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : S.arr(key)) l.add(e.getAsJsonObject());
        return l;
    }
    static JsonObject byId(String key, String id) { return find(S.arr(key), "id", id); }
    static JsonObject need() { return err(RES_FAIL, "need login"); }
    static String uid(Req r) { JsonObject u = r.user(); return u == null ? null : str(u, "id"); }
    /** The company of the logged-in user, else the one named by the uuid param. */
    static JsonObject company(Req r) {
        JsonObject u = r.user();
        return u != null ? find(S.arr("companies"), "id", str(u, "companyId")) : find(S.arr("companies"), "uuid", String.valueOf(r.p("uuid")).toUpperCase());
    }
    static String companyId(Req r) { return str(company(r), "id"); }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i]; Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }
    static JsonArray arr(List<? extends JsonElement> l) { JsonArray a = new JsonArray(); l.forEach(a::add); return a; }
    /** pageNum (from 1) and pageSize as the app sends them; no pageSize means everything. */
    static JsonArray page(List<? extends JsonElement> l, Req r) {
        int size = (int) dbl(r.p("pageSize")), n = Math.max(1, (int) dbl(r.p("pageNum")));
        int from = size > 0 ? (n - 1) * size : 0, to = size > 0 ? Math.min(l.size(), from + size) : l.size();
        return arr(from < to ? l.subList(from, to) : new ArrayList<JsonElement>());
    }
    static boolean match(String name, String q) { return empty(q) || (name != null && name.contains(q)); }
    static String fmt(long t, String p) { return new SimpleDateFormat(p).format(new Date(t)); }
    static long parse(String s) { try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime(); } catch (Exception e) { return 0; } }
    static String base(Req r) { String h = r.ex.getRequestHeaders().getFirst("Host"); return "http://" + (h == null ? "127.0.0.1:" + PORT : h) + "/" + CONTEXT; }
    /** Answers compare without case or spaces, and choice letters in any order. */
    static String norm(String a) {
        if (a == null || a.equals("null")) return "";
        String s = a.replaceAll("[\\s,]", "").toUpperCase();
        if (s.matches("[A-J]+")) { char[] c = s.toCharArray(); java.util.Arrays.sort(c); s = new String(c); }
        return s;
    }
    static boolean right(JsonObject q, String answer) { String a = norm(answer); return !a.isEmpty() && a.equals(norm(str(q, "answer"))); }
    /** A question as the app's question models read it: type, text, options, and optionally the key. */
    static JsonObject question(JsonObject q, boolean withKey) {
        JsonObject o = obj("id", q.get("id"), "quesType", str(q, "quesType"), "content", str(q, "content"));
        for (String k : OPTS) if (q.has(k)) o.add(k, q.get(k));
        if (withKey) for (String k : new String[] {"answer", "analysis"}) if (q.has(k)) o.add(k, q.get(k));
        return o;
    }
    static void touchStudy(String uid, String courseId) {
        JsonObject rec = null;
        for (JsonObject o : list("studyRecords")) if (uid.equals(str(o, "userId")) && courseId.equals(str(o, "courseId"))) rec = o;
        if (rec == null) S.arr("studyRecords").add(rec = obj("userId", uid, "courseId", courseId));
        rec.addProperty("time", System.currentTimeMillis());
    }

    // ---- courses ----
    static JsonObject mine(String key, String uid, String courseId) {
        for (JsonObject o : list(key)) if (str(o, "userId").equals(uid) && courseId.equals(str(o, "courseId"))) return o;
        return null;
    }
    static int count(String key, String courseId) { int n = 0; for (JsonObject o : list(key)) if (courseId.equals(str(o, "courseId"))) n++; return n; }
    static List<JsonObject> items(String courseId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject st : list("stages")) if (courseId.equals(str(st, "courseId")))
            for (JsonObject it : list("lessons")) if (str(st, "stageId").equals(str(it, "stageId"))) l.add(it);
        return l;
    }
    static JsonObject hwResult(String uid, String hwId) {
        for (JsonObject o : list("homeworkResults")) if (str(o, "userId").equals(uid) && hwId.equals(str(o, "homeworkId"))) return o;
        return null;
    }
    static JsonObject progress(String uid, String classId) {
        for (JsonObject o : list("lessonProgress")) if (str(o, "userId").equals(uid) && classId.equals(str(o, "classId"))) return o;
        return null;
    }
    /** 0..100: video/file from the study progress, homework from its score. */
    static int itemMaster(JsonObject it, String uid) {
        if (uid == null) return 0;
        JsonObject p = num(it, "resType") == 1 ? hwResult(uid, str(it, "id")) : progress(uid, str(it, "id"));
        return p == null ? 0 : num(p, num(it, "resType") == 1 ? "masterDegree" : "masterVal");
    }
    static int courseMaster(String courseId, String uid) {
        List<JsonObject> its = items(courseId);
        int sum = 0;
        for (JsonObject it : its) sum += itemMaster(it, uid);
        return its.isEmpty() ? 0 : sum / its.size();
    }
    static JsonObject course3(JsonObject c, String uid) {
        String id = str(c, "id");
        JsonObject col = uid == null ? null : mine("courseCollects", uid, id), sup = uid == null ? null : mine("courseSupports", uid, id);
        int lessons = 0, hw = 0;
        for (JsonObject it : items(id)) if (num(it, "resType") == 1) hw++; else lessons++;
        return obj("id", id, "uuid", str(c, "uuid"), "courseName", str(c, "courseName"), "courseImg", str(c, "courseImg"),
                "courseDetail", str(c, "courseDetail"), "isNew", str(c, "isNew"), "isHot", num(c, "isHot"), "viewed", num(c, "viewed"),
                "classcount", lessons, "homeworkCount", hw, "modifyTimeLong", lng(c, "timeLong"), "updateTime", lng(c, "timeLong"),
                "masterVal", String.valueOf(courseMaster(id, uid)),
                "isCollect", col == null ? 0 : 1, "collectId", col == null ? 0 : num(col, "id"), "collectCount", count("courseCollects", id),
                "isSupport", sup == null ? 0 : 1, "supportId", sup == null ? 0 : num(sup, "id"), "supportCount", count("courseSupports", id));
    }
    /** own: the user's company courses; pub: the public platform's; both null: all visible to the user. */
    static List<JsonObject> courses(Req r, Boolean pub, String name) {
        String uuid = str(company(r), "uuid"), q = name != null ? name : r.p("courseName");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : list("courses")) {
            boolean isPub = c.has("public"), own = str(c, "uuid").equals(uuid);
            if ((pub == null ? own || isPub : pub ? isPub : own) && match(str(c, "courseName"), q)) l.add(course3(c, uid(r)));
        }
        l.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "modifyTimeLong")).reversed());
        return l;
    }
    static Object courseList(Req r, Boolean pub) { return ok(obj("courseList", page(courses(r, pub, null), r))); }

    static JsonObject item(JsonObject it, String uid) {
        int type = num(it, "resType");
        JsonObject o = obj("id", str(it, "id"), "resType", type, "name", str(it, "name"), "isNew", num(it, "isNew"), "masterVal", itemMaster(it, uid));
        if (type == 1) o.addProperty("total", it.getAsJsonArray("questions").size());
        else {
            o.addProperty("url", str(it, "url"));
            o.addProperty(type == 0 ? "fileSize" : "pdfFileSize", lng(it, "fileSize"));
            if (it.has("lecturerName")) o.add("lecturerName", it.get("lecturerName"));
        }
        return o;
    }
    static Object stages(Req r, boolean videoOnly) {
        JsonObject c = byId("courses", r.p("courseId"));
        if (c == null) return err(RES_FAIL, "no such course");
        String uid = uid(r), id = str(c, "id");
        JsonArray st = new JsonArray();
        for (JsonObject s : list("stages")) if (id.equals(str(s, "courseId"))) {
            JsonArray res = new JsonArray();
            int sum = 0;
            for (JsonObject it : list("lessons")) if (str(s, "stageId").equals(str(it, "stageId")) && (!videoOnly || num(it, "resType") == 0)) {
                res.add(item(it, uid)); sum += itemMaster(it, uid);
            }
            st.add(obj("stageId", str(s, "stageId"), "stageName", str(s, "stageName"), "resList", res, "avgMaster", res.size() == 0 ? 0 : (float) sum / res.size()));
        }
        JsonObject c3 = course3(c, uid);
        JsonObject o = obj("classhourCount", c3.get("classcount"), "homeworkCount", c3.get("homeworkCount"), "isCollect", c3.get("isCollect"),
                "collectId", c3.get("collectId"), "isSupport", c3.get("isSupport"), "supportId", c3.get("supportId"));
        // the full stage request (the user's own course) answers flat, the video-only one nested
        if (videoOnly) { o.add("stageList", st); return ok(o); }
        o.addProperty("res", RES_OK);
        o.add("data", st);
        return o;
    }

    // ---- collect and support ----
    static Object add(Req r, String key, String courseParam, String outKey, int source) {
        String uid = uid(r), cid = r.p(courseParam);
        if (uid == null) return need();
        if (byId("courses", cid) == null) return err(RES_FAIL, "no such course");
        JsonObject o = mine(key, uid, cid);
        if (o == null) S.arr(key).add(o = obj("id", nextId(S.arr(key)), "userId", uid, "courseId", cid, "source", source, "time", System.currentTimeMillis()));
        return ok(obj(outKey, o.get("id")));
    }
    static Object remove(Req r, String key, String ids) {
        String uid = uid(r);
        if (uid == null) return need();
        int n = 0;
        for (String id : (ids == null ? "" : ids).split(",")) {
            JsonObject o = find(S.arr(key), "id", id.trim());
            if (o != null && uid.equals(str(o, "userId"))) { S.arr(key).remove(o); n++; }
        }
        return n > 0 ? ok(null) : err(RES_FAIL, "nothing removed");
    }
    static Object collects(Req r) {
        String uid = uid(r);
        if (uid == null) return need();
        List<JsonObject> l = new ArrayList<>();
        List<JsonObject> mineList = list("courseCollects");
        mineList.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "time")).reversed());
        for (JsonObject col : mineList) {
            JsonObject c = byId("courses", str(col, "courseId"));
            if (c == null || !uid.equals(str(col, "userId")) || !match(str(c, "courseName"), r.p("courseName"))) continue;
            JsonObject c3 = course3(c, uid);
            l.add(obj("id", col.get("id"), "collectSource", num(col, "source"), "collect", obj("id", num(c, "id"), "uuid", str(c, "uuid"),
                    "coursename", str(c, "courseName"), "courseimg", str(c, "courseImg"), "coursedetail", str(c, "courseDetail"),
                    "isNew", num(c, "isNew"), "isHot", num(c, "isHot"), "viewed", num(c, "viewed"), "collectCount", c3.get("collectCount"),
                    "supportCount", c3.get("supportCount"), "masterVal", c3.get("masterVal"), "modifyTime", fmt(lng(c, "timeLong"), "yyyy-MM-dd"))));
        }
        return ok(obj("list", page(l, r)));
    }

    // ---- lessons, homework, study ----
    static Object viewed(Req r) {
        JsonObject c = byId("courses", r.p("courseId"));
        if (c == null) return err(RES_FAIL, "no such course");
        c.addProperty("viewed", num(c, "viewed") + 1);
        return ok(null);
    }
    static Object study(Req r) {
        String uid = uid(r), cid = r.p("courseId");
        if (uid == null) return need();
        if (byId("courses", cid) == null) return err(RES_FAIL, "no such course");
        touchStudy(uid, cid);
        return ok(null);
    }
    static Object learn(Req r, boolean pdf) {
        String uid = uid(r), classId = r.p("classId");
        if (uid == null) return need();
        JsonObject it = byId("lessons", classId);
        if (it == null) return err(RES_FAIL, "no such lesson");
        JsonObject p = progress(uid, classId);
        if (p == null) S.arr("lessonProgress").add(p = obj("userId", uid, "classId", classId, "masterVal", 0));
        int m = 100;
        if (!pdf) {
            double pos = dbl(r.p("position")), dur = dbl(r.p("duration"));
            if (dur <= 0) return err(RES_FAIL, "no duration");
            m = (int) Math.min(100, pos * 100 / dur);
            p.addProperty("position", pos);
            p.addProperty("duration", dur);
        }
        p.addProperty("masterVal", Math.max(m, num(p, "masterVal")));
        String cid = r.p("courseId");
        touchStudy(uid, byId("courses", cid) != null ? cid : courseOf(it));
        return ok(null);
    }
    static String courseOf(JsonObject it) { return str(find(S.arr("stages"), "stageId", str(it, "stageId")), "courseId"); }
    static Object videoUrl(Req r, String url) {
        if (empty(url)) return err(RES_FAIL, "no url");
        return ok(new com.google.gson.JsonPrimitive(url.startsWith("http") ? url : base(r) + url));
    }
    /** A homework item; the old lesson API names a lesson, whose stage's homework is meant. */
    static JsonObject homework(String id) {
        JsonObject it = byId("lessons", id);
        if (it != null && num(it, "resType") != 1)
            for (JsonObject o : list("lessons")) if (num(o, "resType") == 1 && str(o, "stageId").equals(str(it, "stageId"))) return o;
        return it != null && num(it, "resType") == 1 ? it : null;
    }
    static JsonArray hwQuestions(JsonObject hw, String uid) {
        JsonObject res = uid == null ? null : hwResult(uid, str(hw, "id"));
        JsonArray a = new JsonArray();
        for (JsonElement e : hw.getAsJsonArray("questions")) {
            JsonObject q = question(e.getAsJsonObject(), true);
            if (res != null) q.addProperty("userAnswer", str(res.getAsJsonObject("answers"), str(q, "id")));
            a.add(q);
        }
        return a;
    }
    static JsonObject hwInfo(JsonObject hw, String uid) {
        JsonObject res = uid == null ? null : hwResult(uid, str(hw, "id"));
        return obj("id", str(hw, "id"), "name", str(hw, "name"), "total", hw.getAsJsonArray("questions").size(),
                "rightNum", res == null ? 0 : num(res, "rightNum"), "masterDegree", res == null ? 0 : dbl(str(res, "masterDegree")), "doHomework", res != null);
    }
    /** Scores the submitted questions (the app's Homework list as JSON) against the keys. */
    static Object submitHomework(Req r, JsonObject hw) {
        String uid = uid(r);
        if (uid == null) return need();
        if (hw == null) return err(RES_FAIL, "no such homework");
        JsonArray sent;
        try { sent = JsonParser.parseString(r.p("data")).getAsJsonArray(); } catch (Exception e) { return err(RES_FAIL, "bad data"); }
        JsonObject answers = new JsonObject();
        for (JsonElement e : sent) {
            JsonObject q = e.getAsJsonObject();
            String a = str(q, "userAnswer");
            if (empty(a) && q.has("question") && q.get("question").isJsonObject()) a = str(q.getAsJsonObject("question"), "examineeAnswer");
            if (!empty(a)) answers.addProperty(str(q, "id"), a);
        }
        int right = 0, total = hw.getAsJsonArray("questions").size();
        for (JsonElement e : hw.getAsJsonArray("questions")) if (right(e.getAsJsonObject(), str(answers, str(e.getAsJsonObject(), "id")))) right++;
        JsonObject old = hwResult(uid, str(hw, "id"));
        if (old != null) S.arr("homeworkResults").remove(old);
        S.arr("homeworkResults").add(obj("userId", uid, "homeworkId", str(hw, "id"), "answers", answers, "rightNum", right,
                "masterDegree", total == 0 ? 0 : right * 100 / total, "time", System.currentTimeMillis()));
        touchStudy(uid, courseOf(hw));
        return ok(null);
    }

    public static void register(BackendServer s) {
        S = s;
        for (JsonObject c : list("courses")) c.addProperty("timeLong", parse(str(c, "time")));
        for (JsonObject it : list("lessons")) if (num(it, "resType") != 1)
            try { it.addProperty("fileSize", s.staticFile(str(it, "url")).bytes.length); } catch (Exception e) { it.addProperty("fileSize", 0); }

        s.route("com/courseV1_4/orgCourseList", r -> courseList(r, false));
        s.route("com/courseV1_4/hsCourseList", r -> courseList(r, true));
        s.route("com/courseV1_4/openCourseList", r -> courseList(r, null));
        s.route("com/courseV1_4/latestCourseList", r -> courseList(r, false));
        s.route("com/course/course/courselist", r -> ok(arr(courses(r, false, null))));
        s.route("com/courseV1_4/latestCompCourseList", r -> {
            List<JsonObject> l = courses(r, false, null);
            return ok(obj("courseList", arr(l.subList(0, Math.min(6, l.size())))));
        });
        s.route("com/courseV1_4/getCourseMaster", r -> {
            JsonArray a = new JsonArray();
            for (String id : String.valueOf(r.p("courseIds")).split(","))
                if (byId("courses", id.trim()) != null) a.add(obj("courseId", id.trim(), "masterVal", String.valueOf(courseMaster(id.trim(), uid(r)))));
            return ok(a);
        });
        s.route("com/collect/collectInfo/addCourseCollection", r -> add(r, "courseCollects", "collectionId", "collectInfoId", 1));
        s.route("com/collect/collectInfo/addCourseCollectionHongsong", r -> add(r, "courseCollects", "collectionId", "collectInfoId", 2));
        s.route("com/collect/collectInfo/removeCourseCollection", r -> remove(r, "courseCollects", r.p("collectInfoId")));
        s.route("com/collect/collectInfo/removeCourseCollectionHongsong", r -> remove(r, "courseCollects", r.p("collectInfoId")));
        s.route("com/collect/collectInfo/removeCourseCollectionBatch", r -> remove(r, "courseCollects", r.p("collectInfoIdString")));
        s.route("com/collect/collectInfo/selectCourseCollectV2", CourseRoutes::collects);
        s.route("com/support/supportInfo/addCourseSupport", r -> add(r, "courseSupports", "courseId", "supportInfoId", 1));
        s.route("com/support/supportInfo/addCourseSupportHongsong", r -> add(r, "courseSupports", "courseId", "supportInfoId", 2));
        s.route("com/support/supportInfo/removeCourseSupport", r -> remove(r, "courseSupports", r.p("supportInfoId")));
        s.route("com/support/supportInfo/removeCourseSupportHongsong", r -> remove(r, "courseSupports", r.p("supportInfoId")));
        s.route("com/ctrl/course/addViewedCourse", CourseRoutes::viewed);
        s.route("com/ctrl/course/addHsViewedCourse", CourseRoutes::viewed);
        s.route("com/course/course/addLearnCount", CourseRoutes::viewed);
        s.route("com/studyHis/addStudyCourseRecord", CourseRoutes::study);
        s.route("com/ctrl/course/startStudyCourse", CourseRoutes::study);
        s.route("com/ctrl/course/startStudyHsCourse", CourseRoutes::study);
        s.route("com/studyHis/selectUserStudyCourseHis", r -> {
            String uid = uid(r);
            if (uid == null) return need();
            List<JsonObject> recs = list("studyRecords"), l = new ArrayList<>();
            recs.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "time")).reversed());
            for (JsonObject rec : recs) {
                JsonObject c = byId("courses", str(rec, "courseId"));
                if (c == null || !uid.equals(str(rec, "userId")) || !match(str(c, "courseName"), r.p("courseName"))) continue;
                JsonObject c3 = course3(c, uid);
                c3.add("modifyTimeLong", rec.get("time"));
                l.add(c3);
            }
            return ok(page(l, r));
        });
        s.route("com/courseStage/selectCourseStage", r -> stages(r, false));
        s.route("com/courseStage/selectCourseStageOnlyVideo", r -> stages(r, true));
        s.route("com/ctrl/course/courseware/studyMp4Progress", r -> learn(r, false));
        s.route("com/ctrl/course/courseware/completePdfLearning", r -> learn(r, true));
        s.route("com/courseWare/updateUserClassHourMaster", r -> {
            String uid = uid(r);
            if (uid == null) return need();
            JsonObject it = byId("lessons", r.p("classId"));
            if (it == null) return err(RES_FAIL, "no such lesson");
            JsonObject p = progress(uid, str(it, "id"));
            if (p == null) S.arr("lessonProgress").add(p = obj("userId", uid, "classId", str(it, "id"), "masterVal", 0));
            p.addProperty("status", r.p("status"));
            return ok(null);
        });
        s.route("com/courseware/getVedioUrl", r -> videoUrl(r, r.p("url")));
        s.route("com/course/classHour/getVideoUrl", r -> videoUrl(r, str(byId("lessons", r.p("hoursId")), "url")));
        s.route("com/course/classHour/getVideoUrl2", r -> videoUrl(r, str(byId("lessons", r.p("hoursId")), "url")));
        s.route("com/course/classHour/info", r -> {
            JsonObject it = byId("lessons", r.p("id"));
            return it == null ? err(RES_FAIL, "no such lesson") : ok(item(it, uid(r)));
        });
        s.route("com/course/classHour/list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : courses(r, null, ""))
                if (empty(r.p("courseId")) || r.p("courseId").equals(str(c, "id")))
                    for (JsonObject it : items(str(c, "id"))) if (match(str(it, "name"), r.p("name"))) l.add(item(it, uid(r)));
            return ok(page(l, r));
        });
        s.route("com/course/classHour/practice", r -> {
            JsonObject hw = homework(r.p("id"));
            return hw == null ? err(RES_FAIL, "no homework") : ok(hwQuestions(hw, uid(r)));
        });
        s.route("com/course/classHour/submitDetail", r -> submitHomework(r, homework(r.p("id"))));
        s.route("com/courseware/submitDetail", r -> submitHomework(r, homework(r.p("homeworkId"))));
        s.route("com/courseware/getHomeworkInfo", r -> {
            JsonObject hw = homework(r.p("homeworkId"));
            return hw == null ? err(RES_FAIL, "no such homework") : ok(hwInfo(hw, uid(r)));
        });
        s.route("com/courseware/viewHomework", r -> {
            JsonObject hw = homework(r.p("homeworkId"));
            return hw == null ? err(RES_FAIL, "no such homework") : ok(obj("questionList", hwQuestions(hw, uid(r))));
        });
        s.route("com/courseWare/getHomeWorkMaster", r -> {
            JsonArray a = new JsonArray();
            for (String id : String.valueOf(r.p("homeWorkIds")).split(",")) {
                JsonObject hw = homework(id.trim());
                if (hw != null) a.add(hwInfo(hw, uid(r)));
            }
            return ok(a);
        });
    }
}
