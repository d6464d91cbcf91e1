/*
 * A protobuf message for one tracked package's state. parseFrom decodes tags into nullable fields
 * and keeps the nested event both as raw bytes and as a parsed AppEvent. toByteArray writes back
 * only the non-null fields, so a round trip keeps the event bytes unchanged. Builders copy the
 * fields across, and parser() adapts parseFrom to the Parser interface that PersistentProtoMap
 * takes.
 */
package com.appbrain.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The install tracking state of a clicked app. Unset fields are null and not written.
 */
public final class InstallTrackingInfo implements Message {
  /**
   * Boxed so that an unset field can be told apart from 0; hasStatus and toByteArray depend on
   * this.
   */
  Integer status;
  Long clickTime;
  String impressionId;
  String connectionType;
  /**
   * eventBytes is what gets written out; event is only its parsed view.
   */
  byte[] eventBytes;
  AppEvent event;

  public boolean hasStatus() {
    return status != null;
  }

  public int getStatus() {
    // Getters turn an unset field into the protobuf default: 0 or "".
    return status == null ? 0 : status;
  }

  public long getClickTime() {
    return clickTime == null ? 0 : clickTime;
  }

  public String getImpressionId() {
    return impressionId == null ? "" : impressionId;
  }

  public String getConnectionType() {
    return connectionType == null ? "" : connectionType;
  }

  public boolean hasEvent() {
    return event != null;
  }

  /**
   * Returns null when no event was read, so check hasEvent first.
   */
  public AppEvent getEvent() {
    return event;
  }

  public static InstallTrackingInfo parseFrom(byte[] data) throws IOException {
    InstallTrackingInfo info = new InstallTrackingInfo();
    CodedInputStream in = CodedInputStream.newInstance(data);
    // Tags are (field number << 3) | wire type.
    for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
      switch (tag) {
        // 8 is field 1 as a varint; 42 is field 5, length-delimited, holding the nested AppEvent.
        case 8:
          info.status = in.readInt32();
          break;
        case 16:
          info.clickTime = in.readInt64();
          break;
        case 26:
          info.impressionId = in.readString();
          break;
        case 34:
          info.connectionType = in.readString();
          break;
        case 42:
          info.eventBytes = in.readByteArray();
          // A nested event that fails to parse makes the whole parse throw IOException.
          info.event = AppEvent.parseFrom(info.eventBytes);
          break;
        default:
          in.skipField(tag);
      }
    }
    return info;
  }

  public static Parser parser() {
    // A new adapter on each call; it holds no state.
    return new Parser() {
      @Override
      public Object parseFrom(byte[] data) throws IOException {
        return InstallTrackingInfo.parseFrom(data);
      }
    };
  }

  public static InstallTrackingInfoBuilder newBuilder() {
    return new InstallTrackingInfoBuilder(new InstallTrackingInfo());
  }

  /**
   * The builder copies the fields, so setters called on it never change this message.
   */
  public InstallTrackingInfoBuilder toBuilder() {
    return new InstallTrackingInfoBuilder(this);
  }

  @Override
  public byte[] toByteArray() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    CodedOutputStream out = CodedOutputStream.newInstance(bytes);
    try {
      // The field numbers match the tags that parseFrom accepts; for example, field 1 as int32 is
      // written with tag 8.
      if (status != null) {
        out.writeInt32(1, status);
      }
      if (clickTime != null) {
        out.writeInt64(2, clickTime);
      }
      if (impressionId != null) {
        out.writeString(3, impressionId);
      }
      if (connectionType != null) {
        out.writeString(4, connectionType);
      }
      if (eventBytes != null) {
        out.writeByteArray(5, eventBytes);
      }
      // CodedOutputStream buffers internally, so without flush the byte array could be empty or
      // cut short.
      out.flush();
    } catch (IOException e) {
      // A ByteArrayOutputStream does not fail.
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }
}
