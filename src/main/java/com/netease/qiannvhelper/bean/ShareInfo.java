/*
 * Carries four share strings between components as a Parcelable. The public constructor fills them
 * directly, writeToParcel flattens them, and CREATOR, a ShareBeanCreator, rebuilds them through
 * the package-private Parcel constructor. canShare gates sharing on the four values, and toString
 * prints all of them.
 */
package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What a share carries: title, description, page url and image url. The parcel order in
 * writeToParcel matches the Parcel constructor.
 */
public class ShareInfo implements Parcelable {
    public String title;

    public String description;

    public String url;

    public String imageUrl;

    public static final Creator CREATOR = new ShareBeanCreator();

    public ShareInfo(String title, String description, String url, String imageUrl) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would shift values
     * into the wrong fields on the receiving side.
     */
    ShareInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
        url = in.readString();
        imageUrl = in.readString();
    }

    /**
     * Same rule as TongRenItemBean.toShareBean: all four values are needed.
     */
    public boolean canShare() {
        // TextUtils.isEmpty treats null and "" alike, so any null or empty field returns false;
        // for example, an empty imageUrl alone blocks sharing.
        return !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(description)
                && !TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(imageUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(imageUrl);
    }

    @Override
    public String toString() {
        return "ShareInfo{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
