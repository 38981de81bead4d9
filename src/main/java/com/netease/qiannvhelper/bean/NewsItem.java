package com.netease.qiannvhelper.bean;

/**
 * One news entry as the news list and its banner show it. time is in seconds and date is it
 * formatted as "yyyy-MM-dd"; type "2" marks a banner.
 */
public class NewsItem {
    public String id;

    public String type;

    public String title;

    public String description;

    public long time;

    public String date;

    public String imageUrl;

    public String largeImageUrl;

    public String url;
}
