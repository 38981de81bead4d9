package com.netease.mylibrary.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A release the update server offered (or, with the current code, that none is newer), as saved
 * by AppPrefs and handed to UpdateDialog.
 */
public class VersionInfo implements Parcelable {
    public static final Creator<VersionInfo> CREATOR = new VersionInfoCreator();

    public int versionCode;
    public String versionName;
    public String title;
    public String content;
    public String url;
    public String time;
    public boolean enforce;
    public boolean ignore;
    public long checkTime;

    public VersionInfo() {
    }

    VersionInfo(Parcel source) {
        versionCode = source.readInt();
        versionName = source.readString();
        title = source.readString();
        content = source.readString();
        url = source.readString();
        time = source.readString();
        enforce = source.readInt() != 0;
        ignore = source.readInt() != 0;
        checkTime = source.readLong();
    }

    /**
     * A saved "no update" holds the current code, and an ignored release stays quiet.
     */
    public boolean hasUpdate(int currentCode) {
        return versionCode > currentCode && !ignore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(time);
        dest.writeInt(enforce ? 1 : 0);
        dest.writeInt(ignore ? 1 : 0);
        dest.writeLong(checkTime);
    }
}
