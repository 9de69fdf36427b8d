/*
 * Holds one notification: id, type, action, title and body text, sender name and picture URL,
 * conversation id and creation time. All of these are strings, read through getters only.
 */
package com.bralalia.android.library.ttc.model;

public class TeleTangoNotification {

    private String action;
    private String body_text;
    private String conversation_id;
    /**
     * Kept as a string; nothing here parses it into a date or time.
     */
    private String created;
    private String id;
    private String name;
    private String profile_pic_url;
    private String title_text;
    private String type;

    public String getAction() {
        return action;
    }

    public String getBody_text() {
        return body_text;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public String getCreated() {
        return created;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public String getTitle_text() {
        return title_text;
    }

    public String getType() {
        return type;
    }
}
