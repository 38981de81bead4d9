/*
 * Rebuilds ShareInfo objects from a Parcel through ShareInfo's Parcel constructor and creates
 * ShareInfo arrays of the requested size.
 */
package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class ShareBeanCreator implements Parcelable.Creator {


    @Override
    public ShareInfo createFromParcel(Parcel source) {
        return new ShareInfo(source);
    }

    @Override
    public ShareInfo[] newArray(int size) {
        return new ShareInfo[size];
    }

}
