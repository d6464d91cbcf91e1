/*
 * A read-only decoder for the legacy event message. parseFrom walks the protobuf tags and fills in
 * the package name, click time, impression ID and connection type. Unknown fields are skipped, and
 * missing fields keep their defaults of "" and 0.
 */
package com.appbrain.proto;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * The legacy app event, stored in old CLICK entries.
 */
public final class AppEvent {
  private String packageName = "";
  private long clickTime;
  private String impressionId = "";
  private String connectionType = "";

  public String getPackageName() {
    return packageName;
  }

  public long getClickTime() {
    return clickTime;
  }

  public String getImpressionId() {
    return impressionId;
  }

  public String getConnectionType() {
    return connectionType;
  }

  public static AppEvent parseFrom(byte[] data) throws IOException {
    AppEvent event = new AppEvent();
    CodedInputStream in = CodedInputStream.newInstance(data);
    // Tags are (field number << 3) | wire type.
    for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
      // 10 is field 1 with wire type 2, a length-delimited string; 16 is field 2 as a varint; 26
      // and 34 are fields 3 and 4 as strings.
      switch (tag) {
        case 10:
          event.packageName = in.readString();
          break;
        case 16:
          event.clickTime = in.readInt64();
          break;
        case 26:
          event.impressionId = in.readString();
          break;
        case 34:
          event.connectionType = in.readString();
          break;
        default:
          // Skipping keeps unexpected fields from breaking the decode.
          in.skipField(tag);
      }
    }
    return event;
  }
}
