/*
 * The actions reported in /appevent requests; the constant's name is sent as the action value.
 */
package com.appbrain.proto;

public enum AppEventType {
  CLICK, INSTALL, UNINSTALL, FINAL_CHECK, INVALID_URL
}
