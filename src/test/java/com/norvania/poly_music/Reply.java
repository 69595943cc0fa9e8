/*
 * Records one channel reply for tests: every callback sets done, success and error both store into
 * value (error keeps the message and drops details), and toString reports notImplemented first,
 * then error when errorCode is non-null, else success.
 */
package com.norvania.poly_music;

import unnamed.ChannelResult;

/** Keeps the reply to one channel call. */
public final class Reply implements ChannelResult {
  public boolean done;
  public Object value;
  public String errorCode;
  public boolean notImplemented;

  @Override
  public void success(Object result) {
    done = true;
    value = result;
  }

  @Override
  public void error(String code, String message, Object details) {
    done = true;
    errorCode = code;
    value = message;
  }

  @Override
  public void notImplemented() {
    done = true;
    notImplemented = true;
  }

  @Override
  public String toString() {
    return notImplemented ? "notImplemented" : errorCode != null
        ? "error " + errorCode + ": " + value : "success: " + value;
  }
}
