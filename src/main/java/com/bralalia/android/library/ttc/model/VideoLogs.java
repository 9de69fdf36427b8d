/*
 * Carries one logged video event: a log type, a unique id, a content id, an event type, and a map
 * of event details keyed by name. These are the same four keys that EventLogger.logEvent takes,
 * but here the details stay a map rather than a JSON string. Fields are package-private, so
 * classes in this package can read them without the getters.
 */
package com.bralalia.android.library.ttc.model;

import java.util.HashMap;

public class VideoLogs{
    String logType;
    String uniqueId;
    String contentId;
    String eventType;
    /**
     * Kept by reference, so later changes the caller makes to the same map show up through
     * getEventLog.
     */
    HashMap<String, String> eventLog;

    /**
     * Takes every field at once; none is checked for null.
     */
    public VideoLogs(String logType, String uniqueId, String contentId, String eventType, HashMap<String, String> eventLog) {
        this.logType = logType;
        this.uniqueId = uniqueId;
        this.contentId = contentId;
        this.eventType = eventType;
        this.eventLog = eventLog;
    }

    public String getContentId() {
        return contentId;
    }

    public HashMap<String, String> getEventLog() {
        return eventLog;
    }

    public String getEventType() {
        return eventType;
    }

    public String getLogType() {
        return logType;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setEventLog(HashMap<String, String> eventLog) {
        this.eventLog = eventLog;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
