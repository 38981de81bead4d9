/*
 * Callback that receives one chosen server as its area name, server name and id.
 */
package com.netease.qiannvhelper.feed;

public interface ServerSelectListener {

    void onServerSelected(String areaName, String serverName, String serverId);

}
