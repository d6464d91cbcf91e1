/*
 * The events AdEventReporter sends; the constant's name goes into the query unchanged, as in
 * "event=AD_CLICKED".
 */
package com.appbrain.install;

enum AdEvent {
  AD_CLICKED
}
