package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Serves as RemindBean.CREATOR, rebuilding reminders through the package-private parcel
 * constructor.
 */
final class RemindBeanCreator implements Parcelable.Creator {

    @Override
    public RemindBean createFromParcel(Parcel source) {
        return new RemindBean(source);
    }

    @Override
    public RemindBean[] newArray(int size) {
        return new RemindBean[size];
    }

}
