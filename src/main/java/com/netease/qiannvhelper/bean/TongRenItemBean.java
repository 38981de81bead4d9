/*
 * Holds one content item's text, image size, record, link and count fields, and moves them across
 * a Parcel through CREATOR. toShareBean turns the item into a ShareInfo only when every field it
 * needs for sharing is present.
 */
package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TongRenItemBean implements Parcelable {
    public String id;

    public String type;

    public String title;//标题

    public String author;

    public String shareUrl; //分享地址

    public String imageUrl; //图片地址

    public int imageWidth;

    public int imageHeight;

    public String recordUrl; //声音地址

    public int recordTime; //语音时长

    public String url;//内容网页地址

    public String description;//描述

    public int likeNum;//点赞数

    public String preLink;// 上一条所链接的详情ID

    public String nextLink;// 下一条所链接的详情ID

    public String shareContent;

    public int commentNum;

    public int userVote;

    public static final Creator CREATOR = new TongRenItemBeanCreator();

    public TongRenItemBean() {

    }

    /**
     * Reads all eighteen fields in exactly the order writeToParcel writes them. A new field must
     * be added at the same position on both sides, or every later value is read from the wrong
     * slot.
     */
    TongRenItemBean(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        author = in.readString();
        shareUrl = in.readString();
        imageUrl = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        recordUrl = in.readString();
        recordTime = in.readInt();
        url = in.readString();
        description = in.readString();
        likeNum = in.readInt();
        preLink = in.readString();
        nextLink = in.readString();
        shareContent = in.readString();
        commentNum = in.readInt();
        userVote = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(shareUrl);
        dest.writeString(imageUrl);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(recordUrl);
        dest.writeInt(recordTime);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeInt(likeNum);
        dest.writeString(preLink);
        dest.writeString(nextLink);
        dest.writeString(shareContent);
        dest.writeInt(commentNum);
        dest.writeInt(userVote);
    }

    @Override
    public String toString() {
        return "TongRenItemBean{" +
                "author='" + author + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", recordUrl='" + recordUrl + '\'' +
                ", recordTime=" + recordTime +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", likeNum=" + likeNum +
                ", preLink='" + preLink + '\'' +
                ", nextLink='" + nextLink + '\'' +
                ", userVote=" + userVote +
                '}';
    }

    /**
     * Returns null unless title, shareContent, shareUrl and imageUrl are all non-null and
     * non-empty, so callers must check the result. For example, an item whose shareContent is an
     * empty string yields null.
     */
    public ShareInfo toShareBean() {
        if (!TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(shareContent)
                && !TextUtils.isEmpty(shareUrl)
                && !TextUtils.isEmpty(imageUrl)) {
            return new ShareInfo(title, shareContent, shareUrl, imageUrl);
        }
        return null;
    }
}
