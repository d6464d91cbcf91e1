/*
 * A HashMap kept in step with the SDK preferences. The constructor loads every entry under the
 * name prefix with the given parser, and put and remove write through with apply. Loading uses
 * super.put, so entries already stored are not written again. Only put and remove, as overridden
 * here, update the preferences.
 */
package com.appbrain.install;

import android.content.SharedPreferences;
import android.util.Base64;

import com.appbrain.proto.Message;
import com.appbrain.proto.Parser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose entries are also kept in the SDK preferences, "<name>.<key>" -> Base64 of the
 * message.
 */
final class PersistentProtoMap<V extends Message> extends HashMap<String, V> {
  /**
   * Read when the map is constructed, so SdkSettings.init must have run first or this throws
   * NullPointerException.
   */
  final SharedPreferences preferences = SdkSettings.getInstance().getPreferences();
  final String prefix;

  PersistentProtoMap(String name, Parser parser) {
    prefix = name + ".";
    // For example, with the name "InstallTrackingMap", the preference key
    // "InstallTrackingMap.com.x" becomes the map key "com.x".
    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
      if (entry.getKey().startsWith(prefix)) {
        try {
          super.put(entry.getKey().substring(prefix.length()),
              (V) parser.parseFrom(Base64.decode((String) entry.getValue(), Base64.NO_WRAP)));
        } catch (IOException e) {
          // An entry that does not parse is skipped.
        }
      }
    }
  }

  @Override
  public V put(String key, V value) {
    // Written before the map is changed, using the same key scheme that the constructor reads.
    preferences.edit().putString(prefix + key,
        Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP)).apply();
    return super.put(key, value);
  }

  @Override
  public V remove(Object key) {
    // The key is joined in its string form, so removing "com.x" deletes "<name>.com.x".
    preferences.edit().remove(prefix + key).apply();
    return super.remove(key);
  }
}
