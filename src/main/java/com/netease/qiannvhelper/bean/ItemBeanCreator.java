package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TreeHole objects from a parcel, not ItemBean ones.
 */
final class ItemBeanCreator implements Parcelable.Creator {

    @Override
    public TreeHole createFromParcel(Parcel source) {
        return new TreeHole(source);
    }

    @Override
    public TreeHole[] newArray(int size) {
        return new TreeHole[size];
    }

}
