package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Serves as RecordBean.CREATOR, rebuilding records through the package-private parcel
 * constructor.
 */
final class RecordBeanCreator implements Parcelable.Creator {

    @Override
    public RecordBean createFromParcel(Parcel source) {
        return new RecordBean(source);
    }

    @Override
    public RecordBean[] newArray(int size) {
        return new RecordBean[size];
    }

}
