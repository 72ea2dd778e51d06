/*
 * Binds help.xss.* and help.cors.* properties into two nested settings objects. Both features are
 * off by default. The CORS defaults allow any origin and any method on every path, with a
 * preflight cache of 1800 seconds.
 */
package com.cytetor.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * HELP平台WEB配置(help.*)
 */
@ConfigurationProperties("help")
public class HelpSystemInfo {
    /**
     * Final and created up front, so binding fills these instances through their setters and the
     * getters never return null.
     */
    private final Xss xss = new Xss();
    private final Cors cors = new Cors();

    public Xss getXss() {
        return xss;
    }

    public Cors getCors() {
        return cors;
    }

    /**
     * XSS过滤配置
     */
    public static class Xss {
        private boolean enable;
        private boolean filterJson;
        /**
         * Starts as an empty array rather than null.
         */
        private String[] whitelist = {};

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isFilterJson() {
            return filterJson;
        }

        public void setFilterJson(boolean filterJson) {
            this.filterJson = filterJson;
        }

        public String[] getWhitelist() {
            return whitelist;
        }

        public void setWhitelist(String[] whitelist) {
            this.whitelist = whitelist;
        }
    }

    /**
     * 跨域配置
     */
    public static class Cors {
        private boolean enable;
        private String pathPattern = "/**";
        /**
         * By default any origin is allowed, and the same holds for methods below.
         */
        private String[] allowedOrigins = {"*"};
        private String[] allowedMethods = {"*"};
        /**
         * In seconds when used as a CORS max age; 1800 is 30 minutes.
         */
        private long maxAge = 1800;
        private boolean allowCredentials;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getPathPattern() {
            return pathPattern;
        }

        public void setPathPattern(String pathPattern) {
            this.pathPattern = pathPattern;
        }

        public String[] getAllowedOrigins() {
            return allowedOrigins;
        }

        public void setAllowedOrigins(String[] allowedOrigins) {
            this.allowedOrigins = allowedOrigins;
        }

        public String[] getAllowedMethods() {
            return allowedMethods;
        }

        public void setAllowedMethods(String[] allowedMethods) {
            this.allowedMethods = allowedMethods;
        }

        public long getMaxAge() {
            return maxAge;
        }

        public void setMaxAge(long maxAge) {
            this.maxAge = maxAge;
        }

        public boolean isAllowCredentials() {
            return allowCredentials;
        }

        public void setAllowCredentials(boolean allowCredentials) {
            this.allowCredentials = allowCredentials;
        }
    }
}
