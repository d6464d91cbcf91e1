/*
 * A chain of setters over a private InstallTrackingInfo. The constructor copies each field of its
 * source, so neither toBuilder nor build shares a message object with the caller. The eventBytes
 * array and the event object are assigned as references.
 */
package com.appbrain.proto;

/**
 * Builds an InstallTrackingInfo; build() returns a copy, so the builder stays usable.
 */
public final class InstallTrackingInfoBuilder {
  private final InstallTrackingInfo info = new InstallTrackingInfo();

  InstallTrackingInfoBuilder(InstallTrackingInfo from) {
    info.status = from.status;
    info.clickTime = from.clickTime;
    info.impressionId = from.impressionId;
    info.connectionType = from.connectionType;
    info.eventBytes = from.eventBytes;
    info.event = from.event;
  }

  /**
   * Setting a value makes it present, so it is serialized even when it is 0 or empty.
   */
  public InstallTrackingInfoBuilder setStatus(int status) {
    info.status = status;
    return this;
  }

  public InstallTrackingInfoBuilder setClickTime(long clickTime) {
    info.clickTime = clickTime;
    return this;
  }

  public InstallTrackingInfoBuilder setImpressionId(String impressionId) {
    info.impressionId = impressionId;
    return this;
  }

  public InstallTrackingInfoBuilder setConnectionType(String connectionType) {
    info.connectionType = connectionType;
    return this;
  }

  public InstallTrackingInfo build() {
    return new InstallTrackingInfoBuilder(info).info;
  }
}
