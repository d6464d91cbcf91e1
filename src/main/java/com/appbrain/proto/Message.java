/*
 * Anything PersistentProtoMap can store; it must serialize itself to bytes.
 */
package com.appbrain.proto;

public interface Message {
  byte[] toByteArray();
}
