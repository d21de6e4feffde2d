/*
 * Holds one process-wide account info object in a static field; setYdAccountInfo replaces it, and
 * getInstance returns whichever was set last.
 */
package com.youdao.commoninfo.info;

import com.youdao.commoninfo.info.base.YDBaseAccountInfo;

public class YDAccountInfoManager {
    private static YDBaseAccountInfo sAccountInfo;

    public static void setYdAccountInfo(YDBaseAccountInfo accountInfo) {
        sAccountInfo = accountInfo;
    }

    /**
     * The registered account info, or null before setYdAccountInfo.
     */
    public static YDBaseAccountInfo getInstance() {
        return sAccountInfo;
    }
}
