/*
 * Keys and fixed values for statistics maps. Stats puts CATEGORY_VALUE in its server parameters
 * and uses the ACTION, OTHER and SHOW keys to start each Builder.
 */
package com.youdao.crackingenglish.common.constant;

public class StatsConsts {

    public static final String CATEGORY_KEY = "category";
    public static final String CATEGORY_VALUE = "android";

    public static final String ACTION_KEY = "action";
    public static final String OTHER_KEY = "other";
    public static final String SHOW_KEY = "show";

    public static final String PRODUCT_KEY = "product";
    public static final String PRODUCT_VALUE = "mobileCrackingClient";

    public static final String ABTEST_KEY = "abtest";

    public static final String USERID_KEY = "userid";
    public static final String USERNAME_KEY = "username";
}
