/*
 * Carries one error record (name, url, timestamp, message and request id) as private strings
 * behind getters and setters. It is Serializable so it can travel through Java object streams.
 * Every field starts null, and the setters store values as given without any checks. toString
 * lists all five fields.
 */
package com.ralnebex.redpacketsdk.bean;

import java.io.Serializable;

public class ErrorLogBean implements Serializable {

    private String name;
    private String url;
    /**
     * Kept as a String; this class enforces no format on it.
     */
    private String timestamp;
    private String errorMsg;
    private String requestId;

    @Override
    public String toString() {
        return "ErrorLogBean{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", requestId='" + requestId + '\'' +
                '}';
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
