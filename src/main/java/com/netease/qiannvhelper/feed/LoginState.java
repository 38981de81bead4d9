/*
 * Declares three constants, NO_LOGIN, NO_BIND and BIND, in that order.
 */
package com.netease.qiannvhelper.feed;

enum LoginState {
    NO_LOGIN,
    NO_BIND,
    BIND
}
