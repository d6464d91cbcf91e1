/*
 * Decodes bytes into a message; PersistentProtoMap casts the result to its value type.
 */
package com.appbrain.proto;

import java.io.IOException;

public interface Parser {
  Object parseFrom(byte[] data) throws IOException;
}
