/*
 * Records how a channel call was answered, as code OK, the error code or NOT_IMPLEMENTED, plus the
 * value on success; error messages are dropped, and byte arrays are copied so later changes by the
 * sender don't alter the recorded value.
 */
package com.theagrostore.agroceans;

import io.flutter.plugin.common.MethodChannel;

public class Answer implements MethodChannel.Result {
  public String code;

  public Object value;

  public static Answer call(MainActivity activity, String channel, String method, Object args) {
    Answer answer = new Answer();
    activity.invokeMethod("com.theagrostore.agroceans/" + channel, method, args, answer);
    return answer;
  }

  @Override
  public void error(String code, String message, Object details) {
    this.code = code;
  }

  @Override
  public void notImplemented() {
    code = "NOT_IMPLEMENTED";
  }

  @Override
  public void success(Object value) {
    code = "OK";
    this.value = value instanceof byte[] ? ((byte[]) value).clone() : value;
  }
}
