// Stand-in for the app's servers: the content read from stubs/server/data and the in-memory state the calls change.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    final File dir;
    final JsonArray levels;
    final JsonArray lessons;
    final JsonObject startup;
    final JsonArray warmup;
    final JsonObject evaluation;
    final JsonObject levelTests;
    final JsonArray products;
    final JsonObject appVersion;
    final JsonObject adPositions;

    /** exerciseId -> exercise (with its lessonId), in course order. */
    final Map<String, JsonObject> exercises = new LinkedHashMap<>();
    /** exerciseId -> {levelId, unitId}. */
    final Map<String, int[]> exerciseUnit = new HashMap<>();

    // Sign-in state.
    final Map<String, Account> accounts = new HashMap<>();
    /** DICT_SESS and DICT_LOGIN values -> userId. */
    final Map<String, String> sessions = new HashMap<>();
    /** DICT-PC values -> userId. */
    final Map<String, String> persist = new HashMap<>();
    final Set<String> appIds = new HashSet<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> smsOutbox = new HashMap<>();
    /** URS token -> {mobile, app id}. */
    final Map<String, String[]> ursTokens = new HashMap<>();
    /** Web sign-in: pci -> {pc, tp} handed out by rp; pc -> userId once the user signed in on the page. */
    final Map<String, String[]> webLogins = new HashMap<>();
    final Map<String, String> webSignedIn = new HashMap<>();

    // Learning and billing state.
    final Map<String, Learner> learners = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    int orderSeq;

    // Usage statistics: each batch the log server took, as "query\nbody"; while logDown it refuses them.
    final List<String> logBatches = new ArrayList<>();
    boolean logDown;

    private final SecureRandom random = new SecureRandom();

    Store(File dir) throws IOException {
        this.dir = dir;
        levels = read("levels.json").getAsJsonArray();
        lessons = read("lessons.json").getAsJsonArray();
        startup = read("startup.json").getAsJsonObject();
        warmup = read("warmup.json").getAsJsonArray();
        evaluation = read("evaluation.json").getAsJsonObject();
        levelTests = read("leveltests.json").getAsJsonObject();
        products = read("products.json").getAsJsonArray();
        appVersion = read("appversion.json").getAsJsonObject();
        adPositions = read("adpositions.json").getAsJsonObject();
        for (JsonElement l : lessons) {
            JsonObject lesson = l.getAsJsonObject();
            for (JsonElement e : lesson.getAsJsonArray("exercises")) {
                String id = e.getAsJsonObject().get("exerciseId").getAsString();
                exercises.put(id, e.getAsJsonObject());
                exerciseUnit.put(id, new int[]{lesson.get("levelId").getAsInt(), lesson.get("unitId").getAsInt()});
            }
        }
    }

    private JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    File media(String name) {
        File f = new File(new File(dir, "media"), name);
        return name.contains("/") || name.contains("..") || !f.isFile() ? null : f;
    }

    String token(String prefix) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder(prefix);
        for (byte x : b) {
            s.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return s.toString();
    }

    String smsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---- content helpers ----

    JsonObject level(int levelId) {
        for (JsonElement l : levels) {
            if (l.getAsJsonObject().get("levelId").getAsInt() == levelId) {
                return l.getAsJsonObject();
            }
        }
        return null;
    }

    List<Integer> unitIds(int levelId) {
        List<Integer> ids = new ArrayList<>();
        JsonObject level = level(levelId);
        if (level != null) {
            for (JsonElement u : level.getAsJsonArray("units")) {
                ids.add(u.getAsJsonObject().get("unitId").getAsInt());
            }
        }
        return ids;
    }

    int maxLevelId() {
        int max = 1;
        for (JsonElement l : levels) {
            max = Math.max(max, l.getAsJsonObject().get("levelId").getAsInt());
        }
        return max;
    }

    int maxOnlineLevelId() {
        int max = 0;
        for (JsonElement l : levels) {
            JsonObject level = l.getAsJsonObject();
            JsonObject props = level.getAsJsonObject("propertyMap");
            if (props != null && props.has("isOnline") && props.get("isOnline").getAsInt() != 0) {
                max = Math.max(max, level.get("levelId").getAsInt());
            }
        }
        return max;
    }

    List<JsonObject> lessonsOf(int levelId, int unitId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement l : lessons) {
            JsonObject lesson = l.getAsJsonObject();
            if (lesson.get("levelId").getAsInt() == levelId && lesson.get("unitId").getAsInt() == unitId) {
                list.add(lesson);
            }
        }
        return list;
    }

    /** Exercise ids of a unit (levelId, unitId), or of a whole level when unitId is null, in course order. */
    List<String> exercisesOf(int levelId, Integer unitId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, int[]> e : exerciseUnit.entrySet()) {
            if (e.getValue()[0] == levelId && (unitId == null || e.getValue()[1] == unitId)) {
                ids.add(e.getKey());
            }
        }
        List<String> ordered = new ArrayList<>();
        for (String id : exercises.keySet()) {
            if (ids.contains(id)) {
                ordered.add(id);
            }
        }
        return ordered;
    }

    // ---- state ----

    /** A signed-in identity on the account server. */
    static final class Account {
        String userId;
        String username;
        String from;
        String imageUrl;
        String mobile;
        boolean signedInBefore;
    }

    static final class Sms {
        String code;
        long sentAt;
        int failures;
    }

    Learner learner(String userId) {
        Learner l = learners.get(userId);
        if (l == null) {
            Account a = accounts.get(userId);
            l = new Learner(userId, a);
            learners.put(userId, l);
        }
        return l;
    }

    /** The app's User, as its model names the fields. */
    static final class User {
        String userId;
        String username;
        String photo;
        int gender;
        long birthDay;
        String description;
        String school;
        String accountFrom;
        String job;
        String interests;
    }

    /** The app's UserPlan. */
    static final class Plan {
        String userId;
        int curLevel = 1;
        int curUnit = 1;
        int maxUnit;
        int startLevel;
        int destLevel;
        boolean needLevelEvaluation;
        int pushTimePlan;
        int weekDayPlan;
        int studySecondPlan = 600;
        long lastUpdateTime = System.currentTimeMillis();
        String evaluationStatus = "PENDING";
        int evaluationEpoch;
    }

    /** The app's UserDay. */
    static final class Day {
        String userId;
        int exerciseCount;
        int totalScore;
        int averageScore;
        int star;
        int knowledgeCount;
        int wordCount;
        int studySecond;
        int recordSecond;
        boolean accomplish;
        boolean punchIn;
        long createDate = System.currentTimeMillis();
        long lastUpdateTime = System.currentTimeMillis();
        transient LocalDate date = LocalDate.now();
    }

    /** The app's UserStat. */
    static final class Stat {
        String userId;
        int exerciseCount;
        int totalScore;
        int averageScore;
        int star;
        int knowledgeCount;
        int wordCount;
        int studySecond;
        int recordSecond;
        int punchDay;
        int continuePunchDay;
        long lastPunchTime;
        long lastUpdateTime = System.currentTimeMillis();
        transient LocalDate lastPunchDate;
    }

    static final class ExerciseRecord {
        int lastScore;
        int maxScore;
        boolean finished;
        long lastUpdateTime;
        /** Pages whose scores have been sent. */
        final Set<String> pages = new HashSet<>();
    }

    static final class Learner {
        final User user = new User();
        boolean registered;
        Plan plan;
        Day day;
        Stat stat;
        Map<String, ExerciseRecord> records;
        Set<String> submissions;
        int evaluationRound;
        List<Double> roundScores;
        Map<String, JsonObject> oralScores;
        Map<Integer, JsonObject> levelResults;
        Map<Long, Integer> levelTestIds;
        long levelTestSeq;

        Learner(String userId, Account account) {
            user.userId = userId;
            if (account != null) {
                user.username = account.username;
                user.photo = account.imageUrl;
                user.accountFrom = accountFrom(account.from);
            }
            clear();
        }

        /** Drops all learning state (plan, day, totals, progress, evaluations); keeps the user. */
        void clear() {
            plan = new Plan();
            plan.userId = user.userId;
            day = new Day();
            day.userId = user.userId;
            stat = new Stat();
            stat.userId = user.userId;
            records = new HashMap<>();
            submissions = new HashSet<>();
            evaluationRound = 0;
            roundScores = new ArrayList<>();
            oralScores = new HashMap<>();
            levelResults = new HashMap<>();
            levelTestIds = new HashMap<>();
        }

        /** Today's UserDay, started afresh when the date has changed. */
        Day today() {
            if (!LocalDate.now().equals(day.date)) {
                day = new Day();
                day.userId = user.userId;
                day.accomplish = plan.studySecondPlan <= 0;
            }
            return day;
        }

        ExerciseRecord record(String exerciseId) {
            ExerciseRecord r = records.get(exerciseId);
            if (r == null) {
                r = new ExerciseRecord();
                records.put(exerciseId, r);
            }
            return r;
        }

        boolean finished(String exerciseId) {
            ExerciseRecord r = records.get(exerciseId);
            return r != null && r.finished;
        }

        private static String accountFrom(String from) {
            if ("urs-phone".equals(from)) {
                return "URS_PHONE";
            } else if ("qq".equals(from)) {
                return "QQ";
            } else if ("tsina".equals(from)) {
                return "WEIBO";
            } else if ("weixin".equals(from)) {
                return "WE_CHAT";
            }
            return "UNKNOWN";
        }
    }

    /** The app's Order. */
    static final class Order {
        int id;
        String orderId;
        String userId;
        String transactionId = "";
        String productId;
        String productType;
        int quantity;
        int productPrice;
        int discountPrice;
        int totalPrice;
        String orderStatus = "NEW";
        String payType = "";
        long createTime = System.currentTimeMillis();
        long payTime;
        long serviceStartTime;
        long serviceEndTime;
        int expireTime = 30;
        String remark = "";
        String productName;
        boolean continuous;
    }

    JsonObject product(String productId) {
        for (JsonElement p : products) {
            if (p.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    Order order(String userId, String orderId) {
        for (Order o : orders) {
            if (o.userId.equals(userId) && o.orderId.equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    /**
     * The user's authorities: one per product type, from paid orders only. Payments never
     * complete on these stand-ins, so this stays empty.
     */
    Map<String, JsonObject> authorities(String userId) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (Order o : orders) {
            if (o.userId.equals(userId) && "PAYED".equals(o.orderStatus)) {
                JsonObject a = new JsonObject();
                a.addProperty("userId", userId);
                a.addProperty("productType", o.productType);
                a.addProperty("permanent", false);
                a.addProperty("continuous", o.continuous);
                a.addProperty("serviceStartTime", o.serviceStartTime);
                a.addProperty("serviceEndTime", o.serviceEndTime);
                map.put(o.productType, a);
            }
        }
        return map;
    }
}
