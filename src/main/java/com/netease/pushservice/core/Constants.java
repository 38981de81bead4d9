package com.netease.pushservice.core;

public class Constants {

    public static final String MESSAGE_CLASS = "com.netease.pushservice.core.NetEasePushMessageService_V1";
}
