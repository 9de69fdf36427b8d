/*
 * Holds one lounge content item as text fields plus a list of friends who watched it, and moves it
 * between Android components as a Parcel. writeToParcel writes the sixteen String fields in a
 * fixed order, then the friends list as a Serializable, then the callertune JSON string. The
 * Parcel constructor reads them back in exactly that order, so any field added, removed or moved
 * must change in both places at the same position. CREATOR is the entry point the platform uses to
 * rebuild single instances and arrays from a Parcel.
 */
package com.bralalia.android.library.ttc.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContentLounge implements Parcelable {

    private String name;
    private String start_time;
    private String content_url;
    private String content_type;
    private String thumbnail;
    /**
     * Counts such as views and conversations are kept as text, so callers must parse them before
     * doing any arithmetic.
     */
    private String nbr_views;
    private String nbr_conversations;
    private String channel_id;
    private String channel_name;
    private String program_type;
    private String service_url1;
    private String service_url;
    private String posted_by;
    private String channel_logo_url;
    private String synopsis;
    private String id;
    /**
     * Sent through writeSerializable rather than as Parcelables, so every FacebookFriend in the
     * list must be Serializable or writing the Parcel fails at runtime.
     */
    private ArrayList<FacebookFriend> friendsWatched;
    /**
     * Raw JSON text; it is stored and returned unparsed, and any parsing is left to the caller.
     */
    private String operator_callertune_numbers_json;

    /**
     * Leaves every field null; instances built this way are expected to be filled through the
     * setters.
     */
    public ContentLounge() {
    }

    /**
     * Read order must mirror writeToParcel exactly: a Parcel has no field names, so reading one
     * slot out of place shifts every later value into the wrong field.
     */
    public ContentLounge(Parcel in) {
        name = in.readString();
        start_time = in.readString();
        content_url = in.readString();
        content_type = in.readString();
        thumbnail = in.readString();
        nbr_views = in.readString();
        nbr_conversations = in.readString();
        channel_id = in.readString();
        channel_name = in.readString();
        program_type = in.readString();
        service_url1 = in.readString();
        service_url = in.readString();
        posted_by = in.readString();
        channel_logo_url = in.readString();
        synopsis = in.readString();
        id = in.readString();
        // Unchecked cast; a list holding some other element type would not fail here, only later
        // when its elements are used as FacebookFriend.
        friendsWatched = (ArrayList<FacebookFriend>) in.readSerializable();
        operator_callertune_numbers_json = in.readString();
    }

    /**
     * Lets the platform rebuild ContentLounge objects from a Parcel; it delegates to the Parcel
     * constructor so both paths share one read order.
     */
    public static final Creator<ContentLounge> CREATOR = new Creator<ContentLounge>() {
        @Override
        public ContentLounge createFromParcel(Parcel in) {
            return new ContentLounge(in);
        }

        @Override
        public ContentLounge[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the platform fills it
            // afterwards.
            return new ContentLounge[size];
        }
    };

    public String getChannel_id() {
        return channel_id;
    }

    public String getChannel_logo_url() {
        return channel_logo_url;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getContent_url() {
        return content_url;
    }

    public ArrayList<FacebookFriend> getFriendsWatched() {
        return friendsWatched;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNbr_conversations() {
        return nbr_conversations;
    }

    public String getNbr_views() {
        return nbr_views;
    }

    public String getOperator_callertune_numbers_json() {
        return operator_callertune_numbers_json;
    }

    public String getPosted_by() {
        return posted_by;
    }

    public String getProgram_type() {
        return program_type;
    }

    public String getService_url() {
        return service_url;
    }

    public String getService_url1() {
        return service_url1;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setChannel_logo_url(String channel_logo_url) {
        this.channel_logo_url = channel_logo_url;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public void setFriendsWatched(ArrayList<FacebookFriend> friendsWatched) {
        this.friendsWatched = friendsWatched;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNbr_conversations(String nbr_conversations) {
        this.nbr_conversations = nbr_conversations;
    }

    public void setNbr_views(String nbr_views) {
        this.nbr_views = nbr_views;
    }

    public void setOperator_callertune_numbers_json(String operator_callertune_numbers_json) {
        this.operator_callertune_numbers_json = operator_callertune_numbers_json;
    }

    public void setPosted_by(String posted_by) {
        this.posted_by = posted_by;
    }

    public void setProgram_type(String program_type) {
        this.program_type = program_type;
    }

    public void setService_url(String service_url) {
        this.service_url = service_url;
    }

    public void setService_url1(String service_url1) {
        this.service_url1 = service_url1;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is ignored; all fields are written the same way whatever the write
        // context.
        dest.writeString(name);
        dest.writeString(start_time);
        dest.writeString(content_url);
        dest.writeString(content_type);
        dest.writeString(thumbnail);
        dest.writeString(nbr_views);
        dest.writeString(nbr_conversations);
        dest.writeString(channel_id);
        dest.writeString(channel_name);
        dest.writeString(program_type);
        dest.writeString(service_url1);
        dest.writeString(service_url);
        dest.writeString(posted_by);
        dest.writeString(channel_logo_url);
        dest.writeString(synopsis);
        dest.writeString(id);
        // The list sits between the strings in the stream, so its position also has to match the
        // constructor's readSerializable call.
        dest.writeSerializable(friendsWatched);
        dest.writeString(operator_callertune_numbers_json);
    }
}
