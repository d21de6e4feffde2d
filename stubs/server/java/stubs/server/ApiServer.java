// Stand-in for the app's servers: the API at http://api.example/oral/ (content, learning, user, orders), answered from the data files and state.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ApiServer {

    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final int ERR_PARAM = 1000;
    static final int ERR_SIGN = 1001;
    static final int ERR_NOT_FOUND = 1004;
    static final int ERR_SESSION = 2002;
    static final int ERR_PUNCHED = 2101;
    static final int ERR_EVALUATION_STATE = 3001;
    static final int ERR_LEVEL_TEST = 3101;
    static final int ERR_NO_PERMISSION = 4100;
    static final int ERR_UNPAID_ORDER = 4101;
    static final int ERR_NO_PRODUCT = 4104;
    static final int ERR_TRIAL = 4105;
    static final int ERR_ORDER = 4106;

    private final Store store;

    ApiServer(Store store) {
        this.store = store;
    }

    /** The userId of the request's session cookie (DICT_SESS or DICT_LOGIN), or null. */
    static String sessionUser(Store store, Call c) {
        for (String name : new String[]{"DICT_SESS", "DICT_LOGIN"}) {
            String value = c.cookies.get(name);
            if (value != null && store.sessions.containsKey(value)) {
                return store.sessions.get(value);
            }
        }
        return null;
    }

    void handle(Call c) throws IOException {
        if (!c.path.startsWith("/oral/")) {
            c.error(404, ERR_NOT_FOUND, "not found");
            return;
        }
        String resource = c.path.substring("/oral/".length());
        if (resource.startsWith("media/")) {
            File f = store.media(resource.substring("media/".length()));
            if (f == null) {
                c.error(404, ERR_NOT_FOUND, "no such file");
            } else {
                c.file(f, f.getName().endsWith(".wav") ? "audio/wav" : "image/png");
            }
            return;
        }
        String call = resource + "?" + c.param("method");
        synchronized (store) {
            if (resource.equals("log")) {
                log(c);
                return;
            }
            // Calls that do not need a session.
            switch (call) {
                case "appversion?getLatest":
                    getLatest(c);
                    return;
                case "adPosition?get":
                    adPosition(c);
                    return;
                case "product?listAll":
                    products(c);
                    return;
                default:
                    break;
            }
            String userId = sessionUser(store, c);
            if (userId == null) {
                c.error(401, ERR_SESSION, "登录已失效，请重新登录");
                return;
            }
            Store.Learner l = store.learner(userId);
            switch (call) {
                case "user?startup": startup(c, l); break;
                case "user?register": register(c, l); break;
                case "user?get": userAll(c, l); break;
                case "user?getUserPlan": plan(c, l); break;
                case "user?updatePlan": updatePlan(c, l); break;
                case "user?updateInfo": updateInfo(c, l); break;
                case "user?punchIn": punchIn(c, l); break;
                case "user?clearAll": clearAll(c, l); break;
                case "level?listAll": listLevelUnit(c); break;
                case "lesson?listUserLessonExercise": listUserLessonExercise(c, l); break;
                case "exercise?get": getExercise(c, l); break;
                case "exercise?score": if (signed(c)) scoreExercise(c, l); break;
                case "evaluation?resetOrNew": resetOrNew(c, l); break;
                case "evaluation?listWarmup": listWarmup(c, l); break;
                case "evaluation?listAndScore": if (signed(c)) listAndScore(c, l); break;
                case "evaluation?clear": clearEvaluation(c, l); break;
                case "evaluation/level?list": listLevelTest(c, l); break;
                case "evaluation/level?score": if (signed(c)) scoreLevelTest(c, l); break;
                case "evaluation/level?getResult": levelTestResult(c, l); break;
                case "rank?getScoreRate": scoreRate(c, l); break;
                case "userProduct?listAuthorities": listAuthorities(c, l); break;
                case "userProduct?createAuthority": createAuthority(c); break;
                case "order?create": createOrder(c, l); break;
                case "order?listAll": listOrders(c, l); break;
                case "order?cancel": cancelOrder(c, l); break;
                case "order?checkCreateOrder": checkCreateOrder(c, l); break;
                default: c.error(404, ERR_NOT_FOUND, "unknown call " + call);
            }
        }
    }

    // ---- usage statistics ----

    /** The log server: a POST of a JSON array of events, with the device parameters in the query. */
    private void log(Call c) throws IOException {
        if (store.logDown) {
            c.error(503, ERR_NOT_FOUND, "log server down");
            return;
        }
        JsonElement events;
        try {
            events = new JsonParser().parse(c.bodyText);
        } catch (RuntimeException e) {
            events = null;
        }
        if (!"POST".equals(c.method) || events == null || !events.isJsonArray()) {
            c.error(400, ERR_PARAM, "参数错误");
            return;
        }
        store.logBatches.add(c.exchange.getRequestURI().getRawQuery() + "\n" + c.bodyText);
        c.ok(new JsonObject());
    }

    // ---- sign ----

    /**
     * Checks the "sign" query parameter as the app's SignParamsInterceptor makes it: every
     * non-empty form parameter (name as sent, value decoded) and query parameter (name and value
     * decoded, the value decoded once more) as "name=value&", sorted case-insensitively, then
     * "key=YOUR_SIGN_KEY"; upper-case hex MD5.
     */
    static boolean signOk(Call c) {
        String sign = null;
        List<String> list = new ArrayList<>();
        for (String[] p : c.rawForm) {
            if (!"sign".equals(p[0]) && p[1] != null && !p[1].isEmpty()) {
                list.add(p[0] + "=" + Call.decode(p[1]) + "&");
            }
        }
        for (String[] p : c.rawQuery) {
            String name = Call.decode(p[0]);
            String value = p[1] == null ? null : Call.decode(p[1]);
            if ("sign".equals(name)) {
                sign = value;
            } else if (value != null && !value.isEmpty()) {
                list.add(name + "=" + value + "&");
            }
        }
        Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
        StringBuilder text = new StringBuilder();
        for (String s : list) {
            text.append(s);
        }
        text.append("key=").append(SIGN_KEY);
        return sign != null && sign.equals(md5(text.toString()).toUpperCase(Locale.ROOT));
    }

    private boolean signed(Call c) throws IOException {
        if (signOk(c)) {
            return true;
        }
        c.error(400, ERR_SIGN, "签名错误");
        return false;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : d) {
                s.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- user ----

    private void startup(Call c, Store.Learner l) throws IOException {
        JsonObject body = new JsonObject();
        body.add("exerciseCategory", store.startup.get("exerciseCategory"));
        Map<String, JsonObject> auth = store.authorities(l.user.userId);
        if (auth.containsKey("MAIN_COURSE")) {
            body.add("mainCourseAuthority", auth.get("MAIN_COURSE"));
        }
        if (auth.containsKey("MAIN_COURSE_TRIAL")) {
            body.add("mainCourseTrialAuthority", auth.get("MAIN_COURSE_TRIAL"));
        }
        body.addProperty("maxOnlineLevelId", store.maxOnlineLevelId());
        c.ok(body);
    }

    private void register(Call c, Store.Learner l) throws IOException {
        JsonObject body = new JsonObject();
        body.add("user", Call.GSON.toJsonTree(l.user));
        body.addProperty("newRegister", !l.registered);
        l.registered = true;
        c.ok(body);
    }

    private JsonObject planJson(Store.Learner l) {
        l.plan.maxUnit = store.unitIds(l.plan.curLevel).size();
        return Call.GSON.toJsonTree(l.plan).getAsJsonObject();
    }

    private void userAll(Call c, Store.Learner l) throws IOException {
        JsonObject body = new JsonObject();
        body.add("user", Call.GSON.toJsonTree(l.user));
        body.add("userStat", Call.GSON.toJsonTree(l.stat));
        body.add("userDay", Call.GSON.toJsonTree(l.today()));
        body.add("userPlan", planJson(l));
        c.ok(body);
    }

    private void plan(Call c, Store.Learner l) throws IOException {
        JsonObject body = new JsonObject();
        body.add("userPlan", planJson(l));
        c.ok(body);
    }

    private void updatePlan(Call c, Store.Learner l) throws IOException {
        Integer destLevel = c.intParam("destLevel");
        Long pushTime = c.longParam("pushTimePlan");
        Integer weekDays = c.intParam("weekDayPlan");
        Integer seconds = c.intParam("studySecondPlan");
        if (destLevel != null && store.level(destLevel) == null || seconds != null && seconds < 0) {
            c.error(400, ERR_PARAM, "参数错误");
            return;
        }
        if (destLevel != null) l.plan.destLevel = destLevel;
        if (pushTime != null) l.plan.pushTimePlan = pushTime.intValue();
        if (weekDays != null) l.plan.weekDayPlan = weekDays;
        if (seconds != null) l.plan.studySecondPlan = seconds;
        l.plan.lastUpdateTime = System.currentTimeMillis();
        Store.Day day = l.today();
        day.accomplish = day.studySecond >= l.plan.studySecondPlan;
        plan(c, l);
    }

    private void updateInfo(Call c, Store.Learner l) throws IOException {
        JsonObject info = c.jsonBody;
        if (info == null) {
            c.error(400, ERR_PARAM, "参数错误");
            return;
        }
        if (info.has("gender") && !info.get("gender").isJsonNull()) l.user.gender = info.get("gender").getAsInt();
        if (info.has("job") && !info.get("job").isJsonNull()) l.user.job = info.get("job").getAsString();
        if (info.has("interests") && !info.get("interests").isJsonNull()) l.user.interests = info.get("interests").getAsString();
        JsonObject body = new JsonObject();
        body.add("user", Call.GSON.toJsonTree(l.user));
        c.ok(body);
    }

    private void punchIn(Call c, Store.Learner l) throws IOException {
        Store.Day day = l.today();
        if (day.punchIn) {
            c.error(200, ERR_PUNCHED, "今天已经打过卡了");
            return;
        }
        LocalDate today = LocalDate.now();
        day.punchIn = true;
        day.lastUpdateTime = System.currentTimeMillis();
        Store.Stat stat = l.stat;
        stat.continuePunchDay = today.minusDays(1).equals(stat.lastPunchDate) ? stat.continuePunchDay + 1 : 1;
        stat.punchDay++;
        stat.lastPunchDate = today;
        stat.lastPunchTime = System.currentTimeMillis();
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        c.ok(body);
    }

    private void clearAll(Call c, Store.Learner l) throws IOException {
        l.clear();
        c.ok(new JsonObject());
    }

    // ---- levels, lessons, exercises ----

    private void listLevelUnit(Call c) throws IOException {
        JsonObject body = new JsonObject();
        body.add("levelUnits", store.levels);
        c.ok(body);
    }

    /** Whether a unit is reached: any unit of an earlier level, or of the current level up to the current unit. */
    private boolean reached(Store.Learner l, int level, int unit) {
        return level < l.plan.curLevel || level == l.plan.curLevel && unit <= l.plan.curUnit;
    }

    /** LOCKED, UNLOCKED or FINISHED for this learner. */
    private String status(Store.Learner l, String exerciseId) {
        if (l.finished(exerciseId)) {
            return "FINISHED";
        }
        int[] lu = store.exerciseUnit.get(exerciseId);
        if (!reached(l, lu[0], lu[1])) {
            return "LOCKED";
        }
        List<String> unit = store.exercisesOf(lu[0], lu[1]);
        int i = unit.indexOf(exerciseId);
        // The app's rule: the next exercise opens once the one before has 3 stars.
        Store.ExerciseRecord before = i == 0 ? null : l.records.get(unit.get(i - 1));
        return i == 0 || before != null && star(before.maxScore) >= 3 ? "UNLOCKED" : "LOCKED";
    }

    /** The same rule as the app: with the main course any reached unit, without it only the current unit. */
    private boolean permitted(Store.Learner l, String exerciseId) {
        int[] lu = store.exerciseUnit.get(exerciseId);
        if (store.authorities(l.user.userId).containsKey("MAIN_COURSE")) {
            return reached(l, lu[0], lu[1]);
        }
        return lu[0] == l.plan.curLevel && lu[1] == l.plan.curUnit;
    }

    private JsonObject userExercise(Store.Learner l, String exerciseId) {
        JsonObject e = store.exercises.get(exerciseId);
        Store.ExerciseRecord r = l.records.get(exerciseId);
        JsonObject u = new JsonObject();
        u.addProperty("userId", l.user.userId);
        u.addProperty("exerciseId", exerciseId);
        for (String k : new String[]{"sentencePatterns", "grammar", "keyWords", "category", "name", "description", "icon", "scene"}) {
            u.add(k, e.get(k));
        }
        u.add("wordCount", e.get("wordCount"));
        u.addProperty("lastScore", r == null ? 0 : r.lastScore);
        u.addProperty("maxScore", r == null ? 0 : r.maxScore);
        u.addProperty("finished", r != null && r.finished);
        u.addProperty("lastUpdateTime", r == null ? 0 : r.lastUpdateTime);
        int[] lu = store.exerciseUnit.get(exerciseId);
        u.addProperty("sequence", store.exercisesOf(lu[0], lu[1]).indexOf(exerciseId) + 1);
        u.addProperty("status", status(l, exerciseId));
        return u;
    }

    private void listUserLessonExercise(Call c, Store.Learner l) throws IOException {
        Integer level = c.intParam("levelId");
        Integer unit = c.intParam("unitId");
        if (level == null || unit == null || !store.unitIds(level).contains(unit)) {
            c.error(200, ERR_NOT_FOUND, "没有这个单元");
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject lesson : store.lessonsOf(level, unit)) {
            JsonArray exercises = new JsonArray();
            boolean allFinished = true;
            boolean anyOpen = false;
            for (JsonElement e : lesson.getAsJsonArray("exercises")) {
                String id = e.getAsJsonObject().get("exerciseId").getAsString();
                JsonObject u = userExercise(l, id);
                String status = u.get("status").getAsString();
                allFinished &= "FINISHED".equals(status);
                anyOpen |= !"LOCKED".equals(status);
                exercises.add(u);
            }
            JsonObject userLesson = new JsonObject();
            userLesson.add("lessonId", lesson.get("lessonId"));
            userLesson.add("name", lesson.get("name"));
            userLesson.add("nameCHN", lesson.get("nameCHN"));
            userLesson.addProperty("status", allFinished ? "FINISHED" : anyOpen ? "UNLOCKED" : "LOCKED");
            JsonObject item = new JsonObject();
            item.add("userLesson", userLesson);
            item.add("userExercises", exercises);
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("userLessonExercises", list);
        c.ok(body);
    }

    private void getExercise(Call c, Store.Learner l) throws IOException {
        String id = c.param("exerciseId");
        if (id == null || !store.exercises.containsKey(id)) {
            c.error(200, ERR_NOT_FOUND, "没有这个练习");
            return;
        }
        if ("LOCKED".equals(status(l, id)) || !permitted(l, id)) {
            c.error(200, ERR_NO_PERMISSION, "练习未解锁");
            return;
        }
        JsonObject e = store.exercises.get(id).deepCopy();
        e.remove("wordCount");
        JsonObject body = new JsonObject();
        body.add("exercise", e);
        c.ok(body);
    }

    private static int star(int score) {
        return score >= 90 ? 4 : score >= 80 ? 3 : score >= 70 ? 2 : score >= 60 ? 1 : 0;
    }

    private void scoreExercise(Call c, Store.Learner l) throws IOException {
        String id = c.param("exerciseId");
        Integer score = c.intParam("score");
        Long lastUpdateTime = c.longParam("lastUpdateTime");
        if (id == null || score == null || lastUpdateTime == null) {
            c.error(400, ERR_PARAM, "参数错误");
            return;
        }
        if (!store.exercises.containsKey(id)) {
            c.error(200, ERR_NOT_FOUND, "没有这个练习");
            return;
        }
        if ("LOCKED".equals(status(l, id)) || !permitted(l, id)) {
            c.error(200, ERR_NO_PERMISSION, "练习未解锁");
            return;
        }
        int[] lu = store.exerciseUnit.get(id);
        boolean duplicate = !l.submissions.add(id + ":" + lastUpdateTime);
        int studySecond = (int) Math.max(0, c.longParam("studySecond") == null ? 0 : c.longParam("studySecond"));
        if (!duplicate) {
            score = Math.max(0, Math.min(100, score));
            Store.ExerciseRecord r = l.record(id);
            r.lastScore = score;
            r.maxScore = Math.max(r.maxScore, score);
            r.lastUpdateTime = lastUpdateTime;
            r.finished |= coversAllPages(id, c.param("pageScoreList"), r.pages);
            int recordSecond = (int) Math.max(0, c.longParam("recordSecond") == null ? 0 : c.longParam("recordSecond"));
            Store.Day day = l.today();
            day.exerciseCount++;
            day.totalScore += score;
            day.averageScore = day.totalScore / day.exerciseCount;
            day.star += star(score);
            day.studySecond += studySecond;
            day.recordSecond += recordSecond;
            day.accomplish = day.studySecond >= l.plan.studySecondPlan;
            day.lastUpdateTime = System.currentTimeMillis();
            Store.Stat stat = l.stat;
            stat.exerciseCount++;
            stat.totalScore += score;
            stat.averageScore = stat.totalScore / stat.exerciseCount;
            stat.studySecond += studySecond;
            stat.recordSecond += recordSecond;
            stat.star = 0;
            stat.knowledgeCount = 0;
            stat.wordCount = 0;
            for (Map.Entry<String, Store.ExerciseRecord> e : l.records.entrySet()) {
                stat.star += star(e.getValue().maxScore);
                if (e.getValue().finished) {
                    stat.knowledgeCount++;
                    stat.wordCount += store.exercises.get(e.getKey()).get("wordCount").getAsInt();
                }
            }
            stat.lastUpdateTime = System.currentTimeMillis();
        }
        boolean unitComplete = allFinished(l, store.exercisesOf(lu[0], lu[1]));
        boolean levelComplete = allFinished(l, store.exercisesOf(lu[0], null));
        if (!duplicate && unitComplete && lu[0] == l.plan.curLevel && lu[1] == l.plan.curUnit) {
            List<Integer> units = store.unitIds(lu[0]);
            int next = units.indexOf(lu[1]) + 1;
            if (next < units.size()) {
                l.plan.curUnit = units.get(next);
            } else {
                // After the last unit the app shows the level test, as the unit after it.
                l.plan.curUnit = lu[1] + 1;
            }
            if (levelComplete) {
                l.plan.needLevelEvaluation = true;
            }
            l.plan.lastUpdateTime = System.currentTimeMillis();
        }
        JsonObject u = userExercise(l, id);
        u.addProperty("unitComplete", unitComplete);
        u.addProperty("levelComplete", levelComplete);
        u.addProperty("duplicateScore", duplicate);
        u.addProperty("studySecond", studySecond);
        JsonObject body = new JsonObject();
        body.add("userExercise", u);
        c.ok(body);
    }

    private boolean allFinished(Store.Learner l, List<String> ids) {
        for (String id : ids) {
            if (!l.finished(id)) {
                return false;
            }
        }
        return !ids.isEmpty();
    }

    /**
     * Whether pageScoreList ([{"id":pageId,"s":n}], the pages not sent before) together with the
     * pages sent before names every graded page (score above 0) of the exercise.
     */
    private boolean coversAllPages(String exerciseId, String pageScoreList, Set<String> scored) {
        try {
            for (JsonElement e : new JsonParser().parse(pageScoreList == null ? "[]" : pageScoreList).getAsJsonArray()) {
                scored.add(e.getAsJsonObject().get("id").getAsString());
            }
        } catch (RuntimeException e) {
            return false;
        }
        for (JsonElement p : store.exercises.get(exerciseId).getAsJsonArray("pageList")) {
            if (p.getAsJsonObject().get("score").getAsInt() > 0 && !scored.contains(p.getAsJsonObject().get("pageId").getAsString())) {
                return false;
            }
        }
        return true;
    }

    // ---- placement evaluation ----

    private void resetOrNew(Call c, Store.Learner l) throws IOException {
        Integer reset = c.intParam("reset");
        String status = l.plan.evaluationStatus;
        boolean unfinished = "WARMUP".equals(status) || "ONGOING".equals(status);
        if (!(reset != null && reset == 0 && unfinished)) {
            l.plan.evaluationStatus = "WARMUP";
            l.evaluationRound = 0;
            l.roundScores.clear();
            l.oralScores.clear();
            l.plan.lastUpdateTime = System.currentTimeMillis();
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        c.ok(body);
    }

    private void listWarmup(Call c, Store.Learner l) throws IOException {
        if (!"WARMUP".equals(l.plan.evaluationStatus)) {
            c.error(200, ERR_EVALUATION_STATE, "没有进行中的热身");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("warmup", store.warmup);
        c.ok(body);
    }

    private JsonArray rounds() {
        return store.evaluation.getAsJsonArray("rounds");
    }

    private JsonObject evaluationAnswer(boolean end, int level, int round, JsonArray pages) {
        JsonObject e = new JsonObject();
        e.addProperty("isEnd", end);
        e.addProperty("level", level);
        e.addProperty("round", round);
        e.add("pages", pages);
        JsonObject body = new JsonObject();
        body.add("userEvaluation", e);
        return body;
    }

    private JsonObject currentRound(Store.Learner l) {
        JsonObject r = rounds().get(l.evaluationRound - 1).getAsJsonObject();
        return evaluationAnswer(false, r.get("level").getAsInt(), l.evaluationRound, r.getAsJsonArray("pages"));
    }

    private void listAndScore(Call c, Store.Learner l) throws IOException {
        Integer round = c.intParam("round");
        String status = l.plan.evaluationStatus;
        if (round == null) {
            if ("WARMUP".equals(status)) {
                l.plan.evaluationStatus = "ONGOING";
                l.evaluationRound = 1;
                c.ok(currentRound(l));
            } else if ("ONGOING".equals(status)) {
                c.ok(currentRound(l));
            } else {
                c.error(200, ERR_EVALUATION_STATE, "没有进行中的测评");
            }
            return;
        }
        if (!"ONGOING".equals(status)) {
            c.error(200, ERR_EVALUATION_STATE, "没有进行中的测评");
            return;
        }
        if (round < l.evaluationRound) {
            c.ok(currentRound(l));
            return;
        }
        JsonObject scores = jsonObject(c.param("scores"));
        if (round > l.evaluationRound || scores == null) {
            c.error(400, ERR_PARAM, "参数错误");
            return;
        }
        JsonObject oral = jsonObject(c.param("oralScores"));
        if (oral != null) {
            for (Map.Entry<String, JsonElement> e : oral.entrySet()) {
                if (e.getValue().isJsonObject()) {
                    l.oralScores.put(e.getKey(), e.getValue().getAsJsonObject());
                }
            }
        }
        JsonObject r = rounds().get(round - 1).getAsJsonObject();
        double average = average(r.getAsJsonArray("pages"), scores, null);
        l.roundScores.add(average);
        int roundLevel = r.get("level").getAsInt();
        boolean passed = average >= store.evaluation.get("passScore").getAsInt();
        if (passed && round < rounds().size()) {
            l.evaluationRound = round + 1;
            c.ok(currentRound(l));
            return;
        }
        int level = passed ? Math.min(roundLevel + 1, store.maxLevelId()) : roundLevel;
        Store.Plan p = l.plan;
        p.evaluationStatus = "FINISHED";
        p.evaluationEpoch++;
        p.startLevel = level;
        p.curLevel = level;
        List<Integer> units = store.unitIds(level);
        p.curUnit = units.isEmpty() ? 1 : units.get(0);
        p.needLevelEvaluation = false;
        p.lastUpdateTime = System.currentTimeMillis();
        c.ok(evaluationAnswer(true, level, round, new JsonArray()));
    }

    private void clearEvaluation(Call c, Store.Learner l) throws IOException {
        l.plan.evaluationStatus = "PENDING";
        l.plan.startLevel = 0;
        l.plan.lastUpdateTime = System.currentTimeMillis();
        l.evaluationRound = 0;
        l.roundScores.clear();
        l.oralScores.clear();
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        c.ok(body);
    }

    private static JsonObject jsonObject(String text) {
        try {
            JsonElement e = new JsonParser().parse(text == null ? "" : text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String pageId(JsonObject page) {
        for (String k : new String[]{"pageId", "evaluationPageId", "warmupPageId"}) {
            if (page.has(k)) {
                return page.get(k).getAsString();
            }
        }
        return "";
    }

    /**
     * Average of the 0-100 page scores weighted by the pages' points (a missing page counts 0;
     * pages without points, which are not graded, do not count); pages below passScore go into weak.
     */
    private static double average(JsonArray pages, JsonObject scores, Set<String> weak, int passScore) {
        double sum = 0;
        double points = 0;
        for (JsonElement e : pages) {
            JsonObject page = e.getAsJsonObject();
            JsonElement s = scores.get(pageId(page));
            double v = 0;
            try {
                v = s == null ? 0 : Math.max(0, Math.min(100, s.getAsDouble()));
            } catch (RuntimeException ignored) {
                v = 0;
            }
            int weight = page.has("score") ? page.get("score").getAsInt() : 1;
            if (weight <= 0) {
                continue;
            }
            sum += v * weight;
            points += weight;
            if (weak != null && v < passScore && page.has("capacity")) {
                weak.add(page.get("capacity").getAsString());
            }
        }
        return points == 0 ? 0 : sum / points;
    }

    private double average(JsonArray pages, JsonObject scores, Set<String> weak) {
        return average(pages, scores, weak, store.evaluation.get("passScore").getAsInt());
    }

    // ---- level tests ----

    private JsonObject levelTest(int level) {
        JsonObject levels = store.levelTests.getAsJsonObject("levels");
        return levels.has(String.valueOf(level)) ? levels.getAsJsonObject(String.valueOf(level)) : null;
    }

    private boolean canTest(Store.Learner l, int level) {
        return level < l.plan.curLevel || level == l.plan.curLevel && l.plan.needLevelEvaluation;
    }

    private void listLevelTest(Call c, Store.Learner l) throws IOException {
        Integer level = c.intParam("level");
        JsonObject test = level == null ? null : levelTest(level);
        if (test == null) {
            c.error(200, ERR_NOT_FOUND, "没有这个等级的测试");
            return;
        }
        if (!canTest(l, level)) {
            c.error(200, ERR_LEVEL_TEST, "学完本等级的全部单元后才能测试");
            return;
        }
        long id = level * 1000L + ++l.levelTestSeq;
        l.levelTestIds.put(id, level);
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.add("pages", test.getAsJsonArray("pages"));
        JsonObject body = new JsonObject();
        body.add("levelEvaluation", e);
        c.ok(body);
    }

    private JsonObject emptyResult(int level) {
        JsonObject test = levelTest(level);
        JsonObject r = new JsonObject();
        r.addProperty("level", level);
        r.addProperty("nextLevel", 0);
        r.addProperty("hasFinished", false);
        r.addProperty("passed", false);
        r.addProperty("everPassed", false);
        r.addProperty("upgradeSuccess", false);
        r.addProperty("normalizedScore", 0);
        r.add("hasLearned", test == null ? new JsonPrimitive("") : test.get("hasLearned"));
        r.add("toLearn", test == null ? new JsonPrimitive("") : test.get("toLearn"));
        r.add("weakness", new JsonArray());
        return r;
    }

    private void scoreLevelTest(Call c, Store.Learner l) throws IOException {
        Long id = c.longParam("id");
        Integer level = c.intParam("level");
        JsonObject scores = jsonObject(c.param("scores"));
        if (id == null || level == null || scores == null || levelTest(level) == null) {
            c.error(400, ERR_PARAM, "参数错误");
            return;
        }
        Integer issued = l.levelTestIds.get(id);
        JsonObject body = new JsonObject();
        if (issued == null && l.levelResults.containsKey(level)) {
            // A resent submission of a test already scored.
            body.add("levelEvaluationResult", l.levelResults.get(level));
            c.ok(body);
            return;
        }
        if (issued == null || issued.intValue() != level) {
            c.error(400, ERR_PARAM, "没有这次测试");
            return;
        }
        l.levelTestIds.remove(id);
        int passScore = store.levelTests.get("passScore").getAsInt();
        Set<String> weak = new LinkedHashSet<>();
        double score = average(levelTest(level).getAsJsonArray("pages"), scores, weak, passScore);
        boolean passed = score >= passScore;
        JsonObject previous = l.levelResults.get(level);
        JsonObject r = emptyResult(level);
        r.addProperty("hasFinished", true);
        r.addProperty("passed", passed);
        r.addProperty("everPassed", passed || previous != null && previous.get("everPassed").getAsBoolean());
        r.addProperty("normalizedScore", Math.round(score * 10) / 10.0);
        JsonArray weakness = new JsonArray();
        for (String w : weak) {
            weakness.add(w);
        }
        r.add("weakness", weakness);
        if (passed && level == l.plan.curLevel && store.level(level + 1) != null) {
            Store.Plan p = l.plan;
            p.curLevel = level + 1;
            List<Integer> units = store.unitIds(p.curLevel);
            p.curUnit = units.isEmpty() ? 1 : units.get(0);
            p.needLevelEvaluation = false;
            p.lastUpdateTime = System.currentTimeMillis();
            r.addProperty("nextLevel", p.curLevel);
            r.addProperty("upgradeSuccess", true);
        }
        l.levelResults.put(level, r);
        body.add("levelEvaluationResult", r);
        c.ok(body);
    }

    private void levelTestResult(Call c, Store.Learner l) throws IOException {
        Integer level = c.intParam("level");
        if (level == null || store.level(level) == null) {
            c.error(200, ERR_NOT_FOUND, "没有这个等级");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("levelEvaluationResult", l.levelResults.containsKey(level) ? l.levelResults.get(level) : emptyResult(level));
        c.ok(body);
    }

    // ---- rank, version, ad ----

    /** rate = share of learners with scores whose average is at or below this learner's. */
    private void scoreRate(Call c, Store.Learner l) throws IOException {
        JsonObject body = new JsonObject();
        if (l.stat.exerciseCount == 0) {
            body.addProperty("rate", 0.0);
            body.addProperty("score", 0);
        } else {
            int all = 0;
            int notAbove = 0;
            for (Store.Learner other : store.learners.values()) {
                if (other.stat.exerciseCount > 0) {
                    all++;
                    if (other.stat.averageScore <= l.stat.averageScore) {
                        notAbove++;
                    }
                }
            }
            body.addProperty("rate", (double) notAbove / all);
            body.addProperty("score", l.stat.averageScore);
        }
        c.ok(body);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** update 1 (force) below minVersion, the data's update kind below the latest version, else 0. */
    private void getLatest(Call c) throws IOException {
        String version = c.param("version");
        if (version == null) {
            c.error(400, ERR_PARAM, "参数错误");
            return;
        }
        JsonObject data = store.appVersion;
        String latest = data.get("version").getAsString();
        int update = 0;
        if (compareVersions(version, data.get("minVersion").getAsString()) < 0) {
            update = 1;
        } else if (compareVersions(version, latest) < 0) {
            update = data.get("update").getAsInt();
        }
        JsonObject v = new JsonObject();
        v.addProperty("version", latest);
        v.addProperty("update", update);
        JsonObject body = new JsonObject();
        body.add("latestVersion", v);
        c.ok(body);
    }

    private void adPosition(Call c) throws IOException {
        String name = c.param("name");
        JsonObject ad = name == null || !store.adPositions.has(name) ? null : store.adPositions.getAsJsonObject(name);
        long now = System.currentTimeMillis();
        if (ad == null || now < ad.get("startTime").getAsLong() || now > ad.get("endTime").getAsLong()) {
            c.error(200, ERR_NOT_FOUND, "没有这个广告位");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("adPosition", ad);
        c.ok(body);
    }

    // ---- products, orders, authorities ----

    /** The app reads this body as a JSON string, so the product list goes out as a string literal. */
    private void products(Call c) throws IOException {
        JsonObject list = new JsonObject();
        list.addProperty("errorCode", 0);
        list.add("products", store.products);
        c.json(200, new JsonPrimitive(Call.GSON.toJson(list)));
    }

    private void listAuthorities(Call c, Store.Learner l) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject a : store.authorities(l.user.userId).values()) {
            list.add(a);
        }
        JsonObject body = new JsonObject();
        body.add("authorities", list);
        c.ok(body);
    }

    /** Billing grants nothing unpaid: the trial is refused (as a refused request, so the app takes its error path). */
    private void createAuthority(Call c) throws IOException {
        c.error(403, ERR_TRIAL, "暂不提供试用");
    }

    private boolean hasUnpaidOrder(Store.Learner l) {
        for (Store.Order o : store.orders) {
            if (o.userId.equals(l.user.userId) && ("NEW".equals(o.orderStatus) || "PAYING".equals(o.orderStatus))) {
                return true;
            }
        }
        return false;
    }

    private void checkCreateOrder(Call c, Store.Learner l) throws IOException {
        String productId = c.param("productId");
        if (productId == null || store.product(productId) == null) {
            c.error(200, ERR_NO_PRODUCT, "没有这个商品");
        } else if (hasUnpaidOrder(l)) {
            c.error(200, ERR_UNPAID_ORDER, "还有未支付的订单");
        } else {
            JsonObject body = new JsonObject();
            body.addProperty("success", true);
            c.ok(body);
        }
    }

    private void createOrder(Call c, Store.Learner l) throws IOException {
        String productId = c.param("productId");
        Integer quantity = c.intParam("quantity");
        JsonObject product = productId == null ? null : store.product(productId);
        if (product == null) {
            c.error(200, ERR_NO_PRODUCT, "没有这个商品");
            return;
        }
        if (quantity == null || quantity < 1) {
            c.error(400, ERR_PARAM, "参数错误");
            return;
        }
        if (hasUnpaidOrder(l)) {
            c.error(200, ERR_UNPAID_ORDER, "还有未支付的订单");
            return;
        }
        Store.Order o = new Store.Order();
        o.id = ++store.orderSeq;
        o.orderId = "OD" + o.createTime + String.format("%04d", o.id);
        o.userId = l.user.userId;
        o.productId = productId;
        o.productType = product.get("productType").getAsString();
        o.productName = product.get("name").getAsString();
        o.continuous = product.get("continuous").getAsBoolean();
        o.quantity = quantity;
        o.productPrice = product.get("price").getAsInt();
        long now = System.currentTimeMillis();
        boolean discount = now >= product.get("discountStartTime").getAsLong() && now <= product.get("discountEndTime").getAsLong();
        o.discountPrice = discount ? product.get("discountPrice").getAsInt() : o.productPrice;
        o.totalPrice = o.discountPrice * quantity;
        o.remark = c.param("keyfrom") == null ? "" : c.param("keyfrom");
        store.orders.add(o);
        JsonObject body = new JsonObject();
        body.add("order", Call.GSON.toJsonTree(o));
        c.ok(body);
    }

    private void listOrders(Call c, Store.Learner l) throws IOException {
        JsonArray list = new JsonArray();
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            if (store.orders.get(i).userId.equals(l.user.userId)) {
                list.add(Call.GSON.toJsonTree(store.orders.get(i)));
            }
        }
        JsonObject body = new JsonObject();
        body.add("orders", list);
        c.ok(body);
    }

    private void cancelOrder(Call c, Store.Learner l) throws IOException {
        String orderId = c.param("orderId");
        Store.Order o = orderId == null ? null : store.order(l.user.userId, orderId);
        if (o == null || !("NEW".equals(o.orderStatus) || "PAYING".equals(o.orderStatus))) {
            c.error(200, ERR_ORDER, "订单不存在或不能取消");
            return;
        }
        o.orderStatus = "CANCELED";
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        c.ok(body);
    }
}
