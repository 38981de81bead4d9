package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Serves as TreeHole.CREATOR, rebuilding tree holes from a parcel.
 */
final class TreeHoleCreator implements Parcelable.Creator {

    @Override
    public TreeHole createFromParcel(Parcel source) {
        return new TreeHole(source);
    }

    @Override
    public TreeHole[] newArray(int size) {
        return new TreeHole[size];
    }

}
