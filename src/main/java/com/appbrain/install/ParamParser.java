/*
 * Looks up one field in an "a=b&c=d" string. The first match wins and a missing field gives null,
 * and because the test is on "name=", "package" never matches "packagex=1".
 */
package com.appbrain.install;

final class ParamParser {
  static String getParam(String params, String name) {
    for (String param : params.split("&")) {
      if (param.startsWith(name + "=")) {
        return param.substring(name.length() + 1);
      }
    }
    return null;
  }
}
