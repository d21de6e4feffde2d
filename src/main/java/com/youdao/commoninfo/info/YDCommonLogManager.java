/*
 * Keeps one process-wide LogInterface in a static field; each setYDLogInterface call overwrites
 * it, and getInstance hands back the latest one.
 */
package com.youdao.commoninfo.info;

import com.youdao.commoninfo.interfaces.LogInterface;

public class YDCommonLogManager {
    private static LogInterface sLogInterface;

    public static void setYDLogInterface(LogInterface logInterface) {
        sLogInterface = logInterface;
    }

    /**
     * The registered log interface, or null before setYDLogInterface.
     */
    public static LogInterface getInstance() {
        return sLogInterface;
    }
}
