/*
 * Parcelable.Creator for VersionInfo. createFromParcel delegates to createVersionInfo, which calls
 * VersionInfo's Parcel constructor. newArray delegates to newVersionInfoArray, which allocates an
 * array of the given size with all elements null.
 */
package com.netease.mylibrary.params;

import android.os.Parcel;
import android.os.Parcelable;

final class VersionInfoCreator implements Parcelable.Creator<VersionInfo> {

    public VersionInfo createVersionInfo(Parcel source) {
        return new VersionInfo(source);
    }

    public VersionInfo[] newVersionInfoArray(int size) {
        return new VersionInfo[size];
    }

    @Override
    public VersionInfo createFromParcel(Parcel source) {
        return createVersionInfo(source);
    }

    @Override
    public VersionInfo[] newArray(int size) {
        return newVersionInfoArray(size);
    }
}
