/*
 * Holds the settings for log-statistics uploads: server map, timeouts, upload intervals, batch
 * size, retries, database name, session length, debug flag and A/B test tag. A Builder fills in
 * defaults, takes overrides through chained setters, and build() wraps the builder itself.
 * LogConfig keeps no copies, so every getter reads the builder's fields live. setDebugMode and
 * setABTest on a built config write back into that builder, which every config built from it
 * shares.
 */
package com.youdao.logstats.manager;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.logstats.model.Server;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志统计服务配置信息
 * <p>通过建造者模式的{@link LogConfig.Builder}来建造
 */
public class LogConfig {

    /**
     * Shared backing state; changes made through the builder after build() are visible through
     * this config.
     */
    private Builder builder;

    private LogConfig(){
    }

    private LogConfig(Builder builder) {
        this.builder = builder;
    }

    /**
     * Returns the builder's own map, so puts made through it change the servers of this config.
     */
    public Map<String, Server> getServers() {
        return builder.servers;
    }

    public int getUploadTimeoutMillis() {
        return builder.uploadTimeoutMillis;
    }

    public int getWIFIUploadIntervalMillis() {
        return builder.uploadIntervalWIFIMillis;
    }

    public int getGPRSUploadIntervalMillis() {
        return builder.uploadIntervalGPRSMillis;
    }

    public int getUploadMinNum() {
        return builder.uploadMinNum;
    }

    public int getDailyRetryTimes() {
        return builder.dailyRetryTimes;
    }

    public String getLogDBName() {
        return builder.logDBName;
    }

    public boolean isDebugMode() {
        return builder.debugMode;
    }

    public void setDebugMode(boolean mode){
        builder.debugMode = mode;
    }

    public int getPageSessionContinueMillis() {
        return builder.pageSessionContinueMillis;
    }

    public String getABTest() {
        return builder.ABTest;
    }

    public void setABTest(String test){
        // Null or empty values are ignored, so the previous tag (initially "1") stays.
        if(TextUtils.isEmpty(test)) return;
        builder.setABTest(test);
    }

    public Context getContext() {
        return builder.context;
    }

    /**
     * 日志统计服务配置建造者
     */
    static public class Builder {

        private Context context;
        private int uploadTimeoutMillis;
        private int uploadIntervalWIFIMillis;
        private int uploadIntervalGPRSMillis;
        private int uploadMinNum;
        private int dailyRetryTimes;
        private String logDBName;
        private int pageSessionContinueMillis;
        private boolean debugMode;

        private Map<String,Server> servers;

        /**
         * Default A/B tag used until a non-empty value is set.
         */
        private String ABTest = "1";

        public Builder(Context context) {

            // Stores the application-level context; the check below rejects a null result.
            this.context = context.getApplicationContext();
            if( this.context == null ){
                throw new IllegalStateException("context can not be null");
            }

            // Defaults: 10 s timeout, 10 min Wi-Fi interval, 20 min mobile interval, 50 records,
            // 10 daily retries, 30 s page session, debug off.
            uploadTimeoutMillis = 10000;
            uploadIntervalWIFIMillis = 600000;
            uploadIntervalGPRSMillis = 1200000;
            uploadMinNum = 50;
            dailyRetryTimes = 10;
            logDBName = "com_youdao_logstats.db";
            pageSessionContinueMillis = 30000;
            debugMode = false;

            servers = new HashMap<String, Server>();
        }

        public Builder addServer(String serverTag, Server server){
            // A repeated tag replaces the earlier server, since the map holds one server per tag.
            servers.put(serverTag,server);
            return this;
        }

        public Builder setDefaultServer(Server server){
            // The default server lives under a fixed tag, so a second call replaces the first.
            addServer("com.youdao.logstats.default_server",server);
            return this;
        }

        public Builder setUploadTimeoutMillis(int uploadTimeoutMillis) {
            this.uploadTimeoutMillis = uploadTimeoutMillis;
            return this;
        }

        public Builder setUploadIntervalWIFIMillis(int uploadIntervalWIFIMillis) {
            //不小于10分钟
            if( uploadIntervalWIFIMillis < 600000 ) return  this;
            // Values below the 600000 ms floor are dropped silently; e.g. 300000 leaves the
            // previous interval in place.
            this.uploadIntervalWIFIMillis = uploadIntervalWIFIMillis;
            return this;
        }

        public Builder setUploadIntervalGPRSMillis(int uploadIntervalGPRSMillis) {
            //不小于20分钟
            if( uploadIntervalGPRSMillis <  1200000 ) return  this;
            // Same rule with a 1200000 ms floor; smaller values keep the current interval.
            this.uploadIntervalGPRSMillis = uploadIntervalGPRSMillis;
            return this;
        }

        public Builder setUploadMinNum(int uploadMinNum) {
            //不小于50条
            if( uploadMinNum < 50 ) return  this;
            // Below 50 the call is a no-op; e.g. 20 keeps the default 50.
            this.uploadMinNum = uploadMinNum;
            return this;
        }

        public Builder setDailyRetryTimes(int dailyRetryTimes) {
            this.dailyRetryTimes = dailyRetryTimes;
            return this;
        }

        public Builder setLogDBName(String logDBName) {
            this.logDBName = logDBName;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setABTest(String abTest) {
            this.ABTest = abTest;
            return this;
        }

        /**
         * 设置页面会话过期时间，默认30s。
         * @param pageSessionContinueMillis 过期时间 >= 30000
         */
        public Builder setPageSessionContinueMillis(int pageSessionContinueMillis) {
            //不小于30s
            if( pageSessionContinueMillis < 30000 ) return  this;
            // Reached only for values of at least 30000 ms.
            this.pageSessionContinueMillis = pageSessionContinueMillis;
            return this;
        }

        public LogConfig build(){
            // Passes this builder rather than a copy, so configs built twice from it share all
            // settings.
            return new LogConfig(this);
        }

    }

}
