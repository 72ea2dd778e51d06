/*
 * Holds the help.sleuth settings: the HTTP header carrying the trace id, X-B3-TraceId by default,
 * and the MDC key for it, traceId by default.
 */
package com.cytetor.common;

/**
 * 链路追踪配置(help.sleuth)
 */
public class HelpSleuthConfig {
    private String headerName = "X-B3-TraceId";
    private String mdcKey = "traceId";

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public String getMdcKey() {
        return mdcKey;
    }

    public void setMdcKey(String mdcKey) {
        this.mdcKey = mdcKey;
    }
}
