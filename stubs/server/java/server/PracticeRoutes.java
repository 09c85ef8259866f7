// Stand-in for the app's backend server: practice by question bank or knowledge point, saving and
// scoring answers, wrong questions, history, rankings and integrals, the day's status, public practice.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.BackendServer.*;
import static server.CourseRoutes.*;

public class PracticeRoutes {
    static JsonObject bank(Req r, String id) {
        JsonObject b = byId("questionBanks", id);
        return b != null && (b.has("public") || str(b, "companyId").equals(companyId(r))) ? b : null;
    }
    static List<JsonObject> pick(List<JsonObject> from, int n) {
        Collections.shuffle(from);
        return from.subList(0, Math.max(0, Math.min(n, from.size())));
    }
    static JsonObject q2(JsonObject q, JsonObject answers) {
        JsonObject o = question(q, true);
        String a = answers == null ? null : str(answers, str(q, "id"));
        if (!empty(a) && !a.equals("null")) o.addProperty("userAnswer", a);
        return o;
    }
    static JsonArray q2s(JsonObject p) {
        JsonArray a = new JsonArray();
        for (JsonElement id : p.getAsJsonArray("quesIds")) a.add(q2(byId("practiceQuestions", id.getAsString()), p.getAsJsonObject("answers")));
        return a;
    }
    static Object begin(Req r, List<JsonObject> qs, String bankId, String name) {
        String uid = uid(r);
        if (uid == null) return need();
        JsonArray ids = new JsonArray();
        qs.forEach(q -> ids.add(q.get("id")));
        JsonObject p = obj("id", String.valueOf(nextId(S.arr("practices"))), "userId", uid, "createTime", System.currentTimeMillis(), "bankId", bankId,
                "name", name, "quesIds", ids, "answers", new JsonObject(), "status", 0);
        S.arr("practices").add(p);
        return ok(obj("practiceId", str(p, "id"), "eduQuestionList", q2s(p)));
    }
    /** answerList arrives as the text of a Java List of Maps ("[{quesId=3, answer=A}, ...]") or as JSON. */
    static Map<String, String> answerList(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (empty(s)) return m;
        if (s.contains("\"")) {
            for (JsonElement e : JsonParser.parseString(s).getAsJsonArray()) m.put(str(e.getAsJsonObject(), "quesId"), str(e.getAsJsonObject(), "answer"));
            return m;
        }
        Matcher mm = Pattern.compile("\\{([^{}]*)\\}").matcher(s);
        while (mm.find()) {
            Map<String, String> kv = new LinkedHashMap<>();
            for (String part : mm.group(1).split(",\\s*")) { int i = part.indexOf('='); if (i > 0) kv.put(part.substring(0, i).trim(), part.substring(i + 1).trim()); }
            m.put(kv.get("quesId"), kv.get("answer"));
        }
        return m;
    }
    static Object answer(Req r, boolean commit) {
        String uid = uid(r);
        if (uid == null) return need();
        JsonObject p = byId("practices", r.p("id"));
        if (p == null || !uid.equals(str(p, "userId"))) return err(RES_FAIL, "no such practice");
        if (num(p, "status") == 1) return err(RES_FAIL, "practice already submitted");
        Map<String, String> m;
        try { m = answerList(r.p("answerList")); } catch (Exception e) { return err(RES_FAIL, "bad answerList"); }
        m.forEach((k, v) -> { if (k != null && !empty(v) && !v.equals("null")) p.getAsJsonObject("answers").addProperty(k, v); });
        if (commit) score(p, System.currentTimeMillis());
        return ok(null);
    }
    /** Scores a practice against the right answers; every question not answered right goes to the wrong-question list. */
    static void score(JsonObject p, long time) {
        int right = 0;
        String uid = str(p, "userId");
        for (JsonElement id : p.getAsJsonArray("quesIds")) {
            JsonObject q = byId("practiceQuestions", id.getAsString());
            String a = str(p.getAsJsonObject("answers"), id.getAsString());
            if (right(q, a)) { right++; continue; }
            JsonObject w = null;
            for (JsonObject o : list("practiceWrongs")) if (uid.equals(str(o, "userId")) && id.getAsString().equals(str(o, "quesId"))) w = o;
            if (w == null) S.arr("practiceWrongs").add(w = obj("pwId", nextPwId(), "userId", uid, "quesId", id.getAsString()));
            w.addProperty("pwCreateTime", time);
        }
        p.addProperty("rightCount", right);
        p.addProperty("status", 1);
        p.addProperty("commitTime", time);
    }
    static int nextPwId() { int n = 0; for (JsonObject o : list("practiceWrongs")) n = Math.max(n, num(o, "pwId")); return n + 1; }

    static long since(int field) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        if (field == Calendar.WEEK_OF_YEAR) { c.setFirstDayOfWeek(Calendar.MONDAY); c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); if (c.getTimeInMillis() > System.currentTimeMillis()) c.add(Calendar.DATE, -7); }
        if (field == Calendar.MONTH) c.set(Calendar.DAY_OF_MONTH, 1);
        if (field == Calendar.YEAR) c.set(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }
    /** Per user of the company: {userId, rightNum, totalNum} from the practices submitted since from, sorted by sortType. */
    static List<JsonObject> board(Req r, long from, String sort) {
        List<JsonObject> l = new ArrayList<>();
        String cid = companyId(r);
        for (JsonObject u : list("users")) {
            if (!str(u, "companyId").equals(cid)) continue;
            int right = 0, total = 0;
            for (JsonObject p : list("practices"))
                if (str(u, "id").equals(str(p, "userId")) && num(p, "status") == 1 && lng(p, "commitTime") >= from) { right += num(p, "rightCount"); total += p.getAsJsonArray("quesIds").size(); }
            if (total > 0) l.add(obj("userId", str(u, "id"), "userName", str(u, "username"), "picPath", str(u, "path"), "rightNum", right, "totalNum", total));
        }
        Comparator<JsonObject> c = "rightRate".equals(sort) ? Comparator.comparingDouble(o -> -(double) num(o, "rightNum") / num(o, "totalNum"))
                : Comparator.comparingInt(o -> -num(o, "totalNum".equals(sort) ? "totalNum" : "rightNum"));
        l.sort(c);
        return l;
    }
    static JsonObject meIn(List<JsonObject> l, String uid) { for (JsonObject o : l) if (uid.equals(str(o, "userId"))) return o; return null; }
    static int rank(List<JsonObject> l, String uid) { return meIn(l, uid) == null ? 0 : l.indexOf(meIn(l, uid)) + 1; }
    static Object rankList(Req r, int field) {
        if (uid(r) == null) return need();
        List<JsonObject> l = board(r, since(field), r.p("sortType"));
        JsonArray a = page(l, r);
        for (JsonElement e : a) e.getAsJsonObject().remove("userId");
        return ok(obj("list", a, "totalCount", l.size()));
    }
    static Object rankInfo(Req r, int field) {
        String uid = uid(r);
        if (uid == null) return need();
        List<JsonObject> byTotal = board(r, since(field), "totalNum"), byRate = board(r, since(field), "rightRate");
        JsonObject me = meIn(byTotal, uid);
        return ok(obj("ranking4TotalNum", rank(byTotal, uid), "ranking4RightRate", rank(byRate, uid), "firstTotalCount", byTotal.isEmpty() ? 0 : num(byTotal.get(0), "totalNum"),
                "rightCount", me == null ? 0 : num(me, "rightNum"), "totalCount", me == null ? 0 : num(me, "totalNum")));
    }
    static Object integral(Req r, int field) {
        String uid = uid(r);
        if (uid == null) return need();
        JsonObject me = meIn(board(r, since(field), "rightNum"), uid);
        return ok(obj("value", me == null ? -1 : num(me, "rightNum")));
    }
    static List<JsonObject> mine(Req r, String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : list("practices")) if (uid.equals(str(p, "userId"))) l.add(p);
        l.sort(Comparator.comparingLong((JsonObject p) -> -lng(p, "createTime")));
        return l;
    }
    static Object dayQuestions(Req r, List<JsonObject> from, int n) {
        if (uid(r) == null) return need();
        JsonArray a = new JsonArray();
        pick(from, n).forEach(q -> a.add(q2(q, null)));
        return obj("res", RES_OK, "data", a, "date", System.currentTimeMillis());
    }
    static List<JsonObject> visibleQuestions(Req r, boolean publicOnly) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : list("practiceQuestions")) {
            JsonObject b = bank(r, str(q, "bankId"));
            if (b != null && (!publicOnly || b.has("public"))) l.add(q);
        }
        return l;
    }

    public static void register(BackendServer s) {
        long now = System.currentTimeMillis();
        // seeded practices are given in hours before the server's start; submitted ones are scored now
        for (JsonObject p : list("practices")) {
            p.addProperty("createTime", now - lng(p, "hoursAgo") * 3600000L);
            if (num(p, "status") == 1) score(p, lng(p, "createTime"));
        }
        s.route("com/ctrl/practiceV1_5/getClassify", r -> ok(S.arr("knowledgeGroups")));
        s.route("com/ctrl/questionBank/getQuestionBankList", r -> {
            if (uid(r) == null) return need();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject b : list("questionBanks"))
                if (str(b, "companyId").equals(companyId(r)) && match(str(b, "qName"), r.p("bankName"))) l.add(obj("id", num(b, "id"), "qName", str(b, "qName")));
            return ok(obj("list", page(l, r)));
        });
        s.route("com/ctrl/questionBank/checkQuestBankStatus", r -> uid(r) == null ? need() : ok(obj("status", bank(r, r.p("qbId")) != null ? 1 : 0)));
        s.route("com/ctrl/practiceV1_5/beginPractice4Bank", r -> {
            JsonObject b = bank(r, r.p("bankId"));
            if (b == null) return uid(r) == null ? need() : err(RES_FAIL, "no such question bank");
            List<JsonObject> qs = new ArrayList<>();
            for (JsonObject q : list("practiceQuestions")) if (str(b, "id").equals(str(q, "bankId"))) qs.add(q);
            return begin(r, pick(qs, (int) dbl(r.p("quesCount"))), str(b, "id"), str(b, "qName"));
        });
        s.route("com/ctrl/practiceV1_5/beginPractice", r -> {
            List<String> ids = List.of(String.valueOf(r.p("classifyIds")).split(","));
            List<JsonObject> qs = new ArrayList<>();
            for (JsonObject q : visibleQuestions(r, false)) if (ids.contains(str(q, "classifyId"))) qs.add(q);
            StringBuilder name = new StringBuilder();
            for (JsonObject g : list("knowledgeGroups")) for (JsonElement k : g.getAsJsonArray("questionClassifies"))
                if (ids.contains(str(k.getAsJsonObject(), "id"))) name.append(name.length() > 0 ? "," : "").append(str(k.getAsJsonObject(), "name"));
            return begin(r, pick(qs, 10), null, name.toString());
        });
        s.route("com/ctrl/practiceV1_5/saveAnswerQues", r -> answer(r, false));
        s.route("com/ctrl/practiceV1_5/commit", r -> answer(r, true));
        s.route("com/ctrl/practiceV1_5/review", r -> {
            String uid = uid(r);
            if (uid == null) return need();
            JsonObject p = byId("practices", r.p("id"));
            if (p == null || !uid.equals(str(p, "userId"))) return err(RES_FAIL, "no such practice");
            return obj("res", RES_OK, "data", q2s(p), "practiceId", str(p, "id"));
        });
        s.route("com/ctrl/practiceV1_5/getHistoryPractice", r -> {
            String uid = uid(r);
            if (uid == null) return need();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject p : mine(r, uid)) {
                if (!empty(r.p("date")) && !fmt(lng(p, "createTime"), "yyyy-M-d").equals(r.p("date"))) continue;
                l.add(obj("id", str(p, "id"), "createTime", lng(p, "createTime"), "status", num(p, "status"), "bankName", str(p, "bankId") == null ? null : str(p, "name"),
                        "classifyWithString", str(p, "name"), "quesCount", p.getAsJsonArray("quesIds").size(), "rightCount", num(p, "rightCount")));
            }
            return ok(page(l, r));
        });
        s.route("com/ctrl/practiceV1_5/queryPracticeWrong", r -> {
            String uid = uid(r);
            if (uid == null) return need();
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject w : list("practiceWrongs")) if (uid.equals(str(w, "userId"))) {
                JsonObject o = question(byId("practiceQuestions", str(w, "quesId")), true);
                o.add("pwId", w.get("pwId"));
                o.add("pwCreateTime", w.get("pwCreateTime"));
                l.add(o);
            }
            l.sort(Comparator.comparingLong((JsonObject o) -> -lng(o, "pwCreateTime")));
            return ok(obj("allCount", l.size(), "data", page(l, r)));
        });
        s.route("com/ctrl/practiceV1_5/deletePracticeWrong", r -> {
            String uid = uid(r);
            if (uid == null) return need();
            int n = 0;
            for (String id : String.valueOf(r.p("practiceWrongIdStr")).split(",")) {
                JsonObject w = find(S.arr("practiceWrongs"), "pwId", id.trim());
                if (w != null && uid.equals(str(w, "userId"))) { S.arr("practiceWrongs").remove(w); n++; }
            }
            return n > 0 ? ok(null) : err(RES_FAIL, "nothing removed");
        });
        s.route("com/ctrl/practiceV1_5/dayDoPractice", r -> {
            String uid = uid(r);
            if (uid == null) return need();
            for (JsonObject p : mine(r, uid)) if (lng(p, "createTime") >= since(Calendar.DATE)) return ok(new JsonArray());
            JsonArray a = new JsonArray();
            a.add(obj("status", 0));
            return ok(a);
        });
        s.route("com/ctrl/practiceV1_5/getUserLatestPracticeTime", r -> {
            String uid = uid(r);
            if (uid == null) return need();
            List<JsonObject> l = mine(r, uid);
            return ok(obj("days", l.isEmpty() ? -1 : (int) Math.ceil((since(Calendar.DATE) - lng(l.get(0), "createTime")) / 86400000.0)));
        });
        s.route("com/ctrl/practiceV1_5/getUserTodayIntegral", r -> integral(r, Calendar.DATE));
        s.route("com/ctrl/practiceV1_5/getUserThisWeekIntegral", r -> integral(r, Calendar.WEEK_OF_YEAR));
        s.route("com/ctrl/practiceV1_5/getUserThisWeekRanking", r -> {
            String uid = uid(r);
            return uid == null ? need() : ok(obj("value", rank(board(r, since(Calendar.WEEK_OF_YEAR), "rightNum"), uid)));
        });
        s.route("com/ctrl/practiceV1_5/getUserWeekRankingInfo", r -> rankInfo(r, Calendar.WEEK_OF_YEAR));
        s.route("com/ctrl/practiceV1_5/getUserMonthRankingInfo", r -> rankInfo(r, Calendar.MONTH));
        s.route("com/ctrl/practiceV1_5/getUserYearRankingInfo", r -> rankInfo(r, Calendar.YEAR));
        s.route("com/ctrl/practiceV1_5/getOrgThisWeekRankingList", r -> rankList(r, Calendar.WEEK_OF_YEAR));
        s.route("com/ctrl/practiceV1_5/getOrgThisMonthRankingList", r -> rankList(r, Calendar.MONTH));
        s.route("com/ctrl/practiceV1_5/getOrgThisYearRankingList", r -> rankList(r, Calendar.YEAR));
        s.route("com/practice/platform/list", r -> dayQuestions(r, visibleQuestions(r, true), 10));
        // challenge mode (the game): answered by tapping one lettered option, so single-choice questions only
        s.route("com/ctrl/practiceV1_5/beginPractice4ChagMode", r -> {
            List<JsonObject> l = visibleQuestions(r, false);
            l.removeIf(q -> !"single".equals(str(q, "quesType")));
            return dayQuestions(r, l, 10);
        });
        s.route("com/exam/question/getQuestionByRandom", r -> dayQuestions(r, visibleQuestions(r, false), 10));
    }
}
