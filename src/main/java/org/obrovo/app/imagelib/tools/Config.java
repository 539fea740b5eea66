/*
 * Holds process-wide settings in static fields, two integer limits and a save path, which any
 * caller can replace without validation, so every later reader sees the change.
 */
package org.obrovo.app.imagelib.tools;

public class Config {
    public static int limit = 10;
    public static int limit_h = 15;
    static String savePathString = "/temp";

    public static void setLimit(int limit) {
        Config.limit = limit;
    }
    public static int getLimit() {
        return limit;
    }

    /**
     * This setter's parameter is named limit, but it sets limit_h.
     */
    public static void setLimit_h(int limit) {
        Config.limit_h = limit;
    }
    public static int getLimit_h() {
        return limit_h;
    }

    public static void setSavePath(String s) {
        savePathString = s;
    }
    public static String getSavePath() {
        return savePathString;
    }
}
