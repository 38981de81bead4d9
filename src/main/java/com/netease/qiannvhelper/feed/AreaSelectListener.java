/*
 * Callback that receives a chosen set of areas as one string array.
 */
package com.netease.qiannvhelper.feed;

public interface AreaSelectListener {

    void onAreaSelected(String areas[]);
}
