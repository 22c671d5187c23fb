package com.theagrostore.agroceans;

import c5.t_2;

public class Answer implements t_2 {
  public String code;

  public Object value;

  public static Answer call(MainActivity activity, String channel, String method, Object args) {
    Answer answer = new Answer();
    activity.invokeMethod("com.theagrostore.agroceans/" + channel, method, args, answer);
    return answer;
  }

  @Override
  public void a(String code, String message, Object details) {
    this.code = code;
  }

  @Override
  public void b() {
    code = "NOT_IMPLEMENTED";
  }

  @Override
  public void d(Object value) {
    code = "OK";
    this.value = value instanceof byte[] ? ((byte[]) value).clone() : value;
  }
}
