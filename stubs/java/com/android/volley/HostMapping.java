/*
 * Stand-in for the real network (the app's servers can't be reached here): rewrites the host of a
 * URL to a base URL on this machine, as told by the system property "wts.hosts".
 */
package com.android.volley;

/**
 * The one place of the host setting. The system property {@code wts.hosts} is a comma-separated
 * list of {@code host=baseUrl} entries, e.g.
 * {@code stock.example=http://127.0.0.1:8090,stock-api.example=http://127.0.0.1:8090}, so that
 * "https://stock.example/Stock/X?a=1" is sent to "http://127.0.0.1:8090/Stock/X?a=1". The property
 * is read on every call; hosts it does not name go out unchanged.
 */
public final class HostMapping {

    private static final String PROPERTY = "wts.hosts";

    private HostMapping() {
    }

    /** Returns the URL to connect to for this URL under the current setting. */
    public static String rewrite(String url) {
        String setting = System.getProperty(PROPERTY);
        int schemeEnd = url.indexOf("://");
        if (setting == null || schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        // 去掉端口，只按主机名匹配
        String host = url.substring(hostStart, hostEnd);
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        for (String entry : setting.split(",")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && entry.substring(0, eq).trim().equalsIgnoreCase(host)) {
                String base = entry.substring(eq + 1).trim();
                if (base.endsWith("/")) {
                    base = base.substring(0, base.length() - 1);
                }
                return base + url.substring(hostEnd);
            }
        }
        return url;
    }
}
