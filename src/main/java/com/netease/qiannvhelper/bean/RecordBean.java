/*
 * Carries a record's id, name, URL string and duration, and can travel in a Parcel through
 * CREATOR. Two records count as equal when both id and urlString match, so name and duration play
 * no part in equality.
 */
package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RecordBean implements Parcelable {
    public String id;

    public String name;

    public String urlString;

    public int duration;

    public static final Creator CREATOR = new RecordBeanCreator();

    public RecordBean() {
        // Starts duration at -1 rather than the int default 0 for objects built without a parcel.
        duration = -1;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing the order on one side
     * alone mixes up the values.
     */
    RecordBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        urlString = in.readString();
        duration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(urlString);
        dest.writeInt(duration);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RecordBean)) return false;
        RecordBean other = (RecordBean) o;
        // TextUtils.equals treats two nulls as equal, so two records with null id and null
        // urlString compare equal.
        return TextUtils.equals(other.id, id) && TextUtils.equals(other.urlString, urlString);
    }

    @Override
    public int hashCode() {
        // Hashes only id, which stays consistent with equals because equal records always share
        // the same id.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "RecordBean [id=" + id + ", name=" + name + ", urlString=" + urlString + ", duration=" + duration + "]";
    }
}
