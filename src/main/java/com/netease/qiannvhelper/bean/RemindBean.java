/*
 * Holds one reminder entry: a title, two long times and an on/off flag. It is built from or turned
 * into a JSON object using matching snake_case keys, and written to or read from a Parcel through
 * CREATOR.
 */
package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.json.JSONException;

public class RemindBean implements Parcelable {
    public String title;

    public long startTime;

    public long reminderTime;

    public boolean whetherToRemind;

    public static final Creator CREATOR = new RemindBeanCreator();

    public RemindBean() {
        // Reminding is on by default for objects built this way; both times stay 0 and title stays
        // null.
        whetherToRemind = true;
    }

    /**
     * Every key is read with a get call, so a missing or mistyped key throws JSONException instead
     * of taking a default.
     */
    public RemindBean(JSONObject jsonObject) throws JSONException {
        this.title = jsonObject.getString("title");
        this.startTime = jsonObject.getLong("start_time");
        this.reminderTime = jsonObject.getLong("reminder_time");
        this.whetherToRemind = jsonObject.getBoolean("whether_to_remind");
    }

    /**
     * Must read in writeToParcel's order; the boolean comes back from an int, where 1 means true
     * and anything else false.
     */
    RemindBean(Parcel in) {
        title = in.readString();
        startTime = in.readLong();
        reminderTime = in.readLong();
        whetherToRemind = in.readInt() == 1;
    }

    /**
     * Uses the same keys as the JSON constructor, so the result can be parsed back into the same
     * field values.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", title);
        jsonObject.put("start_time", startTime);
        jsonObject.put("reminder_time", reminderTime);
        jsonObject.put("whether_to_remind", whetherToRemind);
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(startTime);
        dest.writeLong(reminderTime);
        dest.writeInt(whetherToRemind ? 1 : 0);
    }

    @Override
    public String toString() {
        return "RemindBean{"
            + "reminderTime=" + reminderTime
            + ", title='" + title + '\''
            + ", startTime=" + startTime
            + ", whetherToRemind=" + whetherToRemind
            + '}';
    }
}
