/*
 * Holds the settings for third-party account login (account server, QQ, Weibo, wx, yx and urs
 * values) in a Builder and exposes them through getters. A Builder is filled by chained setters
 * and handed to config(), which keeps a reference to it rather than copying the fields, so every
 * getter reads the builder's current value. getInstance() returns one shared instance whose
 * getters need config() to have been called on it first; create() instead configures a separate
 * new instance.
 */
package com.youdao;

/**
 * 三方账号登录配置
 */
public class YDAccountShareConfig {
    /**
     * Eagerly created shared instance; its builder stays null until config() is called on it.
     */
    private static YDAccountShareConfig YDShareConfig = new YDAccountShareConfig();

    /**
     * Null until config() runs; every getter dereferences it, so reading any value before
     * configuration throws NullPointerException.
     */
    private Builder mBuilder;

    private YDAccountShareConfig() {

    }

    public static YDAccountShareConfig getInstance() {
        return YDShareConfig;
    }

    /**
     * Stores the builder itself: later setter calls on the same builder change what the getters
     * return, and calling config() again replaces all values at once.
     */
    public void config(Builder builder) {
        this.mBuilder = builder;
    }

    public String getAccountServer() {
        return mBuilder.accountServer;
    }

    public String getQqAppId() {
        return mBuilder.qqAppId;
    }

    public String getQqAppKey() {
        return mBuilder.qqAppKey;
    }

    public String getQqScope() {
        return mBuilder.qqScope;
    }

    public String getQqAcc() {
        return mBuilder.qqAcc;
    }

    public String getWeiboAppKey() {
        return mBuilder.weiboAppKey;
    }

    public String getWeiboRedirectUrl() {
        return mBuilder.weiboRedirectUrl;
    }

    public String getWeiboScope() {
        return mBuilder.weiboScope;
    }

    public String getWeiboAcc() {
        return mBuilder.weiboAcc;
    }

    public String getWxAppId() {
        return mBuilder.wxAppId;
    }

    public String getWxAppScope() {
        return mBuilder.wxAppScope;
    }

    public String getWxAppSecret() {
        return mBuilder.wxAppSecret;
    }

    public String getWxAcc() {
        return mBuilder.wxAcc;
    }

    public String getYxAppId() {
        return mBuilder.yxAppId;
    }

    public String getUrsProduct() {
        return mBuilder.urs_product;
    }

    public String getUrsServerPubkey() {
        return mBuilder.urs_server_pubkey;
    }

    public String getUrsClientPrikey() {
        return mBuilder.urs_client_prikey;
    }

    /**
     * Fields with no default in the constructor that are never set stay null, and the matching
     * getter then returns null.
     */
    public static class Builder {
        private String accountServer;

        private String qqAppId;
        private String qqAppKey;
        private String qqScope;
        private String qqAcc;

        private String weiboAppKey;
        private String weiboRedirectUrl;
        private String weiboScope;
        private String weiboAcc;

        private String wxAppId;
        private String wxAppScope;
        private String wxAppSecret;
        private String wxAcc;

        private String yxAppId;

        private String urs_product;
        private String urs_server_pubkey;
        private String urs_client_prikey;


        /**
         * Presets the Weibo redirect URL and scope, the QQ scope and the wx scope; the setters may
         * overwrite them, and all other fields start null.
         */
        public Builder() {
            this.weiboRedirectUrl = "http://www.sample-dict.example/callback";
            // A comma-separated list of permission names, assembled from several string pieces.
            this.weiboScope = "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

            this.qqScope = "all";

            this.wxAppScope = "snsapi_userinfo";
        }

        public Builder setAccountServer(String accountServer) {
            this.accountServer = accountServer;
            return this;
        }

        public Builder setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }

        public Builder setQqAppKey(String qqAppKey) {
            this.qqAppKey = qqAppKey;
            return this;
        }

        public Builder setQqScope(String qqScope) {
            this.qqScope = qqScope;
            return this;
        }

        public Builder setQqAcc(String qqAcc) {
            this.qqAcc = qqAcc;
            return this;
        }

        public Builder setWeiboAppKey(String weiboAppKey) {
            this.weiboAppKey = weiboAppKey;
            return this;
        }

        public Builder setWeiboRedirectUrl(String weiboRedirectUrl) {
            this.weiboRedirectUrl = weiboRedirectUrl;
            return this;
        }

        public Builder setWeiboScope(String weiboScope) {
            this.weiboScope = weiboScope;
            return this;
        }

        public Builder setWeiboAcc(String weiboAcc) {
            this.weiboAcc = weiboAcc;
            return this;
        }

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public Builder setWxAppSecret(String wxAppSecret) {
            this.wxAppSecret = wxAppSecret;
            return this;
        }

        public Builder setWxAppScope(String wxAppScope) {
            this.wxAppScope = wxAppScope;
            return this;
        }

        public Builder setWxAcc(String wxAcc) {
            this.wxAcc = wxAcc;
            return this;
        }

        public Builder setYxAppId(String yxAppId) {
            this.yxAppId = yxAppId;
            return this;
        }


        public Builder setUrsRroduct(String urs_product) {
            this.urs_product = urs_product;
            return this;
        }

        public Builder setUrsServerPubkey(String urs_server_pubkey) {
            this.urs_server_pubkey = urs_server_pubkey;
            return this;
        }

        public Builder setUrsClientPrikey(String urs_client_prikey) {
            this.urs_client_prikey = urs_client_prikey;
            return this;
        }

        /**
         * Returns a fresh configured instance, not the shared one from getInstance(); code reading
         * through getInstance() sees these values only if the builder is also passed to
         * getInstance().config().
         */
        public YDAccountShareConfig create() {
            YDAccountShareConfig config = new YDAccountShareConfig();
            config.config(this);
            return config;
        }
    }
}
