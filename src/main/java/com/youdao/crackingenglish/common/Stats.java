/*
 * Wraps the logging tracker library. init configures it once with a server that carries device
 * parameters. Every other method builds a string map and forwards it either through doEvent, which
 * batches uploads, or doEventRealTime, which sends at once. Builder collects pairs and drops null
 * or empty values, and its send and sendOnline choose between those two paths. The timing, crash
 * and other helpers fill fixed keys and then go through the batched path. isInitialized only
 * reports whether init has run; no method here checks it.
 */
package com.youdao.crackingenglish.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.youdao.commoninfo.Env;
import com.youdao.crackingenglish.common.constant.Consts;
import com.youdao.crackingenglish.common.constant.HttpConsts;
import com.youdao.crackingenglish.common.constant.StatsConsts;
import com.youdao.logstats.manager.LogConfig;
import com.youdao.logstats.manager.YDLogTracker;
import com.youdao.logstats.model.Server;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Stats {

    private static final String TAG = "Stats";
    private static Gson gson;
    private static boolean sInitialized = false;

    /**
     * Device details from Env.agent() and the category value are set on the default server's
     * parameters, not on each event map.
     */
    public static void init(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("category", StatsConsts.CATEGORY_VALUE);
        params.put("imei", Env.agent().imei());
        params.put("model", Env.agent().model());
        params.put("mid", Env.agent().mid());
        params.put("screen", Env.agent().screen());
        params.put("vendor", Env.agent().vendor());
        params.put("version", Env.agent().version());
        params.put("keyfrom", Env.agent().keyFrom());

        Server server = new Server(HttpConsts.STATS_URL);
        server.setParams(params);

        LogConfig logConfig = new LogConfig.Builder(context)
                .setDefaultServer(server)
                .setDebugMode(Consts.INSTANCE.getLogDebug())
                .build();
        YDLogTracker.init(logConfig);
        // Set only after YDLogTracker.init returns, so an exception during configuration leaves
        // isInitialized false.
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * 多次日志聚合提交
     */
    public static void doEvent(@NonNull Map<String, String> params) {
        YDLogTracker.doEvent(params);
    }

    /**
     * 日志立即提交，不进行聚合
     */
    public static void doEventRealTime(@NonNull Map<String, String> params) {
        YDLogTracker.doEventRealTime(params);
    }

    public static void onResume(@NonNull Context context) {
        onResume(context, null);
    }

    public static void onResume(@NonNull Context context, @Nullable Map<String, String> params) {
        YDLogTracker.onResume(context, params);
    }

    public static void onPause(@NonNull Context context) {
        onPause(context, null);
    }

    public static void onPause(@NonNull Context context, @Nullable Map<String, String> params) {
        YDLogTracker.onPause(context, params);
    }

    private static Gson getGson() {
        if(gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 专门用来记录cost时间的统计
     */
    public static void doTimingStatistics(String other, long cost) {
        doTimingStatistics(other, cost, null);
    }

    /**
     * 专门用来记录cost和keyword时间的统计
     */
    public static void doTimingStatistics(String other, long cost, String keyword) {
        doTimingStatistics(other, cost, keyword, null, null);
    }

    /**
     * 专门用来记录cost 、 keyword、type和des时间的统计
     */
    public static void doTimingStatistics(String other, long cost, String keyword, String type, String des) {
        // The cost is sent as decimal text, so cost 1500 gives duration "1500". q, type and des
        // are added only when non-empty, so doTimingStatistics("load", 1500) sends just other and
        // duration.
        Map<String, String> params = new HashMap<>();
        params.put("other", other);
        params.put("duration", String.valueOf(cost));
        if (!TextUtils.isEmpty(keyword)) {
            params.put("q", keyword);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (!TextUtils.isEmpty(des)) {
            params.put("des", des);
        }
        doEvent(params);
    }

    public static void force() {
        YDLogTracker.forceUpload();
    }

    public static void doCrashStatistics(String des) {
        // Goes through Builder, so a null or empty des leaves out the des key and only other=crash
        // is sent.
        Stats.buildOther("crash").put("des", des).send();
    }

    public static void doOtherStatistics(String other, String des) {
        doOtherStatistics(other, des, null, null);
    }

    public static void doOtherStatistics(String other, String des, String type, String msg) {
        // The null type and msg passed by the two-argument overload are simply omitted by Builder.
        Stats.buildOther(other)
                .put("des", des)
                .put("type", type)
                .put("msg", msg)
                .send();
    }

    /**
     * Each factory starts a fresh Builder with its category key already set. A null or empty name
     * leaves that key out as well.
     */
    public static Builder buildAction(String action) {
        return new Builder().put(StatsConsts.ACTION_KEY, action);
    }

    public static Builder buildOther(String other) {
        return new Builder().put(StatsConsts.OTHER_KEY, other);
    }

    public static Builder buildShow(String show) {
        return new Builder().put(StatsConsts.SHOW_KEY, show);
    }

    public static class Builder {

        /**
         * Each Builder owns one map. build returns that same map, not a copy, so puts made after
         * build change what was returned.
         */
        private Map<String, String> params = new HashMap<>();

        public Builder() {
            this.params = new HashMap<>();
        }

        /**
         * Any value is converted with toString, so Integer 3 becomes "3" and Double 1.5 becomes
         * "1.5". Null values and values whose text is empty are skipped. A repeated key overwrites
         * the earlier value.
         */
        private Builder putAndCheck(String key, Object value) {
            if (value != null) {
                String val = value.toString();
                if (!TextUtils.isEmpty(val)) {
                    params.put(key, val);
                }
            }

            return this;
        }

        public Builder put(String key, String value) {
            return putAndCheck(key, value);
        }

        public Builder put(String key, Integer value) {
            return putAndCheck(key, value);
        }

        public Builder put(String key, Long value) {
            return putAndCheck(key, value);
        }

        public Builder put(String key, Double value) {
            return putAndCheck(key, value);
        }

        public Builder put(String key, Float value) {
            return putAndCheck(key, value);
        }

        /**
         * Copies every entry through the same check, so null or empty values in the map are
         * dropped; a null map is ignored.
         */
        public Builder put(Map<String, ?> map) {
            if (map != null) {
                for (Map.Entry<String, ?> entry: map.entrySet()) {
                    putAndCheck(entry.getKey(), entry.getValue());
                }
            }

            return this;
        }

        /**
         * 错峰上传日志
         */
        public void send() {
            // Sending does not clear the map, so calling send twice submits the same parameters
            // again.
            doEvent(build());
        }

        public void sendOnline() {
            doEventRealTime(build());
        }

        public Map<String, String> build() {
            return params;
        }
    }

    public static void rlog(JSONObject jsonObject) {
        // Null objects are dropped here; anything else goes to the tracker's JSON overload of
        // doEvent.
        if (jsonObject == null) {
            return;
        }

        YDLogTracker.doEvent(jsonObject);
    }
}
