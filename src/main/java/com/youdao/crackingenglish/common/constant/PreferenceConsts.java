/*
 * Preference keys for cached app state: category config, user info, a new-registration flag,
 * selected unit and level, the highest level the user may study, usage time, main and trial
 * authority, save path, study plan, day count, study statistics and the last cookie refresh time.
 */
package com.youdao.crackingenglish.common.constant;

public class PreferenceConsts {

    public static final String CATEGORY_CONFIG = "category_config";

    public static final String USER_INFO = "crackingenglish_user_info";

    public static final String NEW_REGISTER = "new_register";

    // 缓存用户选择的单元
    public static final String SELECTED_UNIT = "selected_unit";

    // 缓存用户选择的等级
    public static final String SELECTED_LEVEL = "selected_level";

    // 缓存最大有权限学习的等级
    public static final String MAX_AVAILABLE_LEVEL = "max_available_level";

    // 缓存使用时间
    public static final String USE_INTERVAL = "useInterval";
    /**
     * Paired with the USE_INTERVAL key as its zero default value, held as a long to match a stored
     * time amount.
     */
    public static final long USE_INTERVAL_DFV = 0;

    public static final String MAIN_AUTHORITY = "main_authority";

    // 试听权限
    public static final String TRIAL_AUTHORITY = "trial_authority";

    public static final String SAVE_PATH = "save_path";

    /**
     * 学习计划
     */
    public static final String USER_PLAN = "user_plan";
    /**
     * 学习天数
     */
    public static final String USER_DAY = "user_day";
    /**
     * 学习统计信息
     */
    public static final String USER_STAT = "user_stat";

    /**
     * 最近一次刷新cookies的时间
     */
    public static final String LAST_REFRESH_COOKIES_TIME = "refresh_cookies_time";
}
