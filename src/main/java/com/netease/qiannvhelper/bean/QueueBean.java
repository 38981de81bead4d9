/*
 * Plain holder for a queue's id, name and area name strings.
 */
package com.netease.qiannvhelper.bean;

public class QueueBean {

    public String id;

    public String name;

    public String areaName;
}
