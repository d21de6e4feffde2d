/*
 * Typed getters that read one field from a bridge Message's JSON data. Each returns the caller's
 * default when the message, key or data is null, when the key is absent, or when Gson cannot
 * convert the element. All share one shape: start from the default, look up the element, and
 * overwrite the default only if the conversion succeeds, swallowing any Throwable.
 */
package com.youdao.jssdk.common.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.youdao.jssdk.jsbridge.entity.Message;

public class YDKMsgUtils {

    public static String optString(Message message, String key, String defaultValue) {
        String result = defaultValue;
        if (message != null && key != null && message.data != null) {
            // has() is true even for a JSON null value; get then returns JsonNull, the conversion
            // below throws, and the default is still returned.
            if (message.data.has(key) == false) {
                return result;
            }

            JsonElement e = message.data.get(key);
            try {
                // getAsString also converts numbers and booleans, so 12 becomes "12"; a JSON
                // object throws and leaves the default.
                result = e.getAsString();
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static int optInt(Message message, String key, int defaultValue) {
        int result = defaultValue;
        if (message != null && key != null && message.data != null) {
            if (message.data.has(key) == false) {
                return result;
            }

            JsonElement e = message.data.get(key);
            try {
                // A numeric string such as "42" converts to 42; a non-numeric string throws
                // NumberFormatException, which is caught here.
                result = e.getAsInt();
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static float optFloat(Message message, String key, float defaultValue) {
        float result = defaultValue;
        if (message != null && key != null && message.data != null) {
            if (message.data.has(key) == false) {
                return result;
            }

            JsonElement e = message.data.get(key);
            try {
                result = e.getAsFloat();
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static double optDouble(Message message, String key, double defaultValue) {
        double result = defaultValue;
        if (message != null && key != null && message.data != null) {
            if (message.data.has(key) == false) {
                return result;
            }

            JsonElement e = message.data.get(key);
            try {
                result = e.getAsDouble();
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static boolean optBoolean(Message message, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (message != null && key != null && message.data != null) {
            if (message.data.has(key) == false) {
                return result;
            }

            JsonElement e = message.data.get(key);
            try {
                // For a non-boolean primitive Gson applies Boolean.parseBoolean to its text, so
                // "yes" or 1 yields false, not the default.
                result = e.getAsBoolean();
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static long optLong(Message message, String key, long defaultValue) {
        long result = defaultValue;
        if (message != null && key != null && message.data != null) {
            if (message.data.has(key) == false) {
                return result;
            }
            JsonElement e = message.data.get(key);
            try {
                result = e.getAsLong();
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static long optShort(Message message, String key, short defaultValue) {
        long result = defaultValue;
        if (message != null && key != null && message.data != null) {
            if (message.data.has(key) == false) {
                return result;
            }

            JsonElement e = message.data.get(key);
            try {
                // The short is widened to long on return; an out-of-range number wraps first, so
                // 40000 comes back as -25536.
                result = e.getAsShort();
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static JsonArray optJsonArray(Message message, String key, JsonArray defaultValue) {
        JsonArray result = defaultValue;
        if (message != null && key != null && message.data != null) {
            if (message.data.has(key) == false) {
                return result;
            }
            JsonElement je = message.data.get(key);
            try {
                // An element of the wrong kind, such as an object where an array is expected,
                // throws IllegalStateException and leaves the default.
                result = je.getAsJsonArray();
            } catch (Throwable t) {
            }
        }
        return result;
    }

    public static JsonObject optJsonObject(Message message, String key, JsonObject defaultValue) {
        JsonObject result = defaultValue;
        if (message != null && key != null && message.data != null) {
            if (message.data.has(key) == false) {
                return result;
            }
            JsonElement je = message.data.get(key);
            try {
                // The returned object is the one stored in the message, so changes to it also
                // change message.data.
                result = je.getAsJsonObject();
            } catch (Throwable t) {
            }
        }
        return result;
    }

}
