/*
 * Callback pair for the two outcomes of an ad screen: a click or a dismissal.
 */
package com.appbrain.install;

interface AdActionListener {
  void onAdClicked();

  void onDismissed();
}
