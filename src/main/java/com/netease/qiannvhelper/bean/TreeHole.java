package com.netease.qiannvhelper.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tree-hole post with its counts. voteStatus is the user's vote: above 0 like, below 0
 * unlike, 0 none. The parcel order in writeToParcel matches the Parcel constructor.
 */
public class TreeHole implements Parcelable {
    public String id;

    public String content;

    public int likeCount;

    public int unlikeCount;

    public int commentCount;

    public int voteStatus;

    public static final Creator CREATOR = new TreeHoleCreator();

    public TreeHole() {

    }

    TreeHole(Parcel in) {
        id = in.readString();
        content = in.readString();
        likeCount = in.readInt();
        unlikeCount = in.readInt();
        commentCount = in.readInt();
        voteStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeInt(likeCount);
        dest.writeInt(unlikeCount);
        dest.writeInt(commentCount);
        dest.writeInt(voteStatus);
    }
}
