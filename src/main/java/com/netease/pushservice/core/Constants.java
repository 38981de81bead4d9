package com.netease.pushservice.core;

public class Constants {

    public static final String MESSAGE_CLASS = "com.netease.pushservice.core.NetEasePushMessageService_V1";

    /** Held by the apps that receive the push service's broadcasts (signature level: the maker's own apps). */
    public static final String PERMISSION = "com.netease.pushservice.permission.MESSAGE";
}
