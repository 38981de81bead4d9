/*
 * Plain holder for a title, content text, link and long timestamp.
 */
package com.netease.qiannvhelper.bean;

public class DataBean {
    public String title;

    public String content;

    public String link;

    public long timestamp;
}
