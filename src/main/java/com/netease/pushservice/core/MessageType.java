package com.netease.pushservice.core;

/**
 * Message types; a name is the topic (or the topic's part after "<domain>/") on the wire.
 */
public enum MessageType {
    ack, attachment, bind, bindack, broadcast, cancel_bind, cancel_bindack, ordinary, ordinaryack, ping, pong,
    reconnect, reconnect2, reconnect2_ack, reg_bind, register, registerack, reportInfo, reportInfoack,
    service_connect, service_connect_failed, service_disconnect, service_heartbeat_failed, service_send_failed,
    specify, uninstall, uninstallack, verify
}
