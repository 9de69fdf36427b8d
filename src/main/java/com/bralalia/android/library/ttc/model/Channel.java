/*
 * Holds one channel's id, name, logo URL, layout type, location reference, display colors and
 * flags, and a list of child channels of this same class, so channels can form a tree. Most fields
 * have both a getter and a setter; channelAll has only a setter and subChannels only a getter.
 */
package com.bralalia.android.library.ttc.model;

import java.util.ArrayList;

public class Channel {

    /**
     * Colors are kept as plain strings; nothing in this class parses or checks their format.
     */
    private String background_color_center;
    private String background_color_end;
    private String background_color_start;
    private boolean channelAll;
    private String channel_bouquet_color_code;
    private String id;
    private String layout_type;
    /**
     * The location reference is a string that this class does not interpret.
     */
    private String location_reference;
    private String logoUrl;
    private String lounge_channel_title_text_color;
    private String lounge_header_background_color;
    private String name;
    private String program_title_color;
    /**
     * Has no initializer or setter here, so it stays null unless something else fills it; check
     * for null before looping over it.
     */
    private ArrayList<Channel> subChannels;
    /**
     * The three boolean flags are false when never set.
     */
    private boolean time_reference;
    private boolean user_go_live;
    private boolean user_uploadable;

    public String getBackground_color_center() {
        return background_color_center;
    }

    public String getBackground_color_end() {
        return background_color_end;
    }

    public String getBackground_color_start() {
        return background_color_start;
    }

    public String getChannel_bouquet_color_code() {
        return channel_bouquet_color_code;
    }

    public String getId() {
        return id;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public String getLocation_reference() {
        return location_reference;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLounge_channel_title_text_color() {
        return lounge_channel_title_text_color;
    }

    public String getLounge_header_background_color() {
        return lounge_header_background_color;
    }

    public String getName() {
        return name;
    }

    public String getProgram_title_color() {
        return program_title_color;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this channel.
     */
    public ArrayList<Channel> getSubChannels() {
        return subChannels;
    }

    /**
     * Boolean getters take the is prefix but keep the field's underscore name, e.g.
     * isTime_reference.
     */
    public boolean isTime_reference() {
        return time_reference;
    }

    public boolean isUser_go_live() {
        return user_go_live;
    }

    public boolean isUser_uploadable() {
        return user_uploadable;
    }

    /**
     * Each setter stores its value as given, with no checks, so null or an empty string is kept as
     * it is.
     */
    public void setBackground_color_center(String background_color_center) {
        this.background_color_center = background_color_center;
    }

    public void setBackground_color_end(String background_color_end) {
        this.background_color_end = background_color_end;
    }

    public void setBackground_color_start(String background_color_start) {
        this.background_color_start = background_color_start;
    }

    public void setChannelAll(boolean channelAll) {
        this.channelAll = channelAll;
    }

    public void setChannel_bouquet_color_code(String channel_bouquet_color_code) {
        this.channel_bouquet_color_code = channel_bouquet_color_code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLayout_type(String layout_type) {
        this.layout_type = layout_type;
    }

    public void setLocation_reference(String location_reference) {
        this.location_reference = location_reference;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setLounge_channel_title_text_color(String lounge_channel_title_text_color) {
        this.lounge_channel_title_text_color = lounge_channel_title_text_color;
    }

    public void setLounge_header_background_color(String lounge_header_background_color) {
        this.lounge_header_background_color = lounge_header_background_color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgram_title_color(String program_title_color) {
        this.program_title_color = program_title_color;
    }

    public void setTime_reference(boolean time_reference) {
        this.time_reference = time_reference;
    }

    public void setUser_go_live(boolean user_go_live) {
        this.user_go_live = user_go_live;
    }

    public void setUser_uploadable(boolean user_uploadable) {
        this.user_uploadable = user_uploadable;
    }
}
