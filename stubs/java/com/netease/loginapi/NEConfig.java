// Stand-in for the URS sign-in SDK: what the sign-in server handed out to this app.
package com.netease.loginapi;

public class NEConfig {

    private static String product;
    private static String id;
    private static String key;
    private static String token;

    /** The app instance id from initMobApp; null before it. */
    public static String getId() {
        return id;
    }

    /** The key from initMobApp; null before it. */
    public static String getKey() {
        return key;
    }

    /** The token of the last login; null before one. */
    public static String getToken() {
        return token;
    }

    /** The sign-in calls go to the local account server (stubs/server) at this fixed address. */
    static final String BASE_URL = "https://accounts.example/login/acc";

    public static boolean https() {
        return BASE_URL.startsWith("https");
    }

    static String getProduct() {
        return product;
    }

    static void setProduct(String product) {
        NEConfig.product = product;
    }

    static void setApp(String id, String key) {
        NEConfig.id = id;
        NEConfig.key = key;
    }

    static void setToken(String token) {
        NEConfig.token = token;
    }
}
