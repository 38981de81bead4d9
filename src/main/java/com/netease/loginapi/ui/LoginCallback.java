/*
 * Both hooks do nothing here; subclasses override the events they need.
 */
package com.netease.loginapi.ui;

public class LoginCallback {
  public void onTicketSelected(String ticket) {

  }

  public void onClose() {

  }
}
