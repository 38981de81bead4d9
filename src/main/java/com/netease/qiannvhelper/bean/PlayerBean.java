/*
 * Holds a player's id, career, sex and name as strings that start empty, and clear resets them.
 */
package com.netease.qiannvhelper.bean;

public class PlayerBean {

    public String playerId = "";

    public String career = "";

    public String sex = "";

    public String name = "";

    public void clear() {
        playerId = "";
        career = "";
        sex = "";
        name = "";
    }
}
