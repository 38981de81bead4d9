package com.netease.qiannvhelper.bean;

/**
 * One slot of the top notification bar. A negative id marks an empty slot; hasClosed is set once
 * the item was opened or closed.
 */
public class BannerItem {
    public int id;

    public String title;

    public String url;

    public boolean hasClosed;

    /**
     * An empty slot. The strings are "" rather than null so a saved slot keeps all its keys.
     */
    public BannerItem() {
        this(-1, "", "");
    }

    public BannerItem(int id, String title, String url) {
        this(id, title, url, false);
    }

    public BannerItem(int id, String title, String url, boolean hasClosed) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.hasClosed = hasClosed;
    }
}
