/*
 * Stand-in for the camera SDK's notification: a topic, an error type (0 when the camera reports
 * no error) and its parameters.
 */
package com.jieli.lib.dv.control.json.bean;

import java.util.Map;

public class NotifyInfo {
    private final String topic;
    private final int errorType;
    private final Map<String, String> params;

    public NotifyInfo(String topic, int errorType, Map<String, String> params) {
        this.topic = topic;
        this.errorType = errorType;
        this.params = params;
    }

    public String getTopic() {
        return topic;
    }

    public int getErrorType() {
        return errorType;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
