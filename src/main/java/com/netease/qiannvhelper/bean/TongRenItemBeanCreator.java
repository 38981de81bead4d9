/*
 * Acts as TongRenItemBean.CREATOR: it rebuilds items through the package-private Parcel
 * constructor and allocates arrays of the right type.
 */
package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class TongRenItemBeanCreator implements Parcelable.Creator {

    @Override
    public TongRenItemBean createFromParcel(Parcel source) {
        return new TongRenItemBean(source);
    }

    @Override
    public TongRenItemBean[] newArray(int size) {
        return new TongRenItemBean[size];
    }

}
