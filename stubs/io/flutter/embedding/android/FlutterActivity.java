// Stand-in for Flutter's activity: the engine and its Dart screens can't run here, so a channel's
// call is handed to its handler as the Dart side's call would arrive.
package io.flutter.embedding.android;

import android.app.Activity;

import c5.d_2;
import c5.t_2;

import d5.n_2;

import java.util.HashMap;
import java.util.Map;

public class FlutterActivity extends Activity {
  private final Map<String, n_2> handlers = new HashMap<>();

  public void setMethodCallHandler(String channel, n_2 handler) {
    handlers.put(channel, handler);
  }

  public void invokeMethod(String channel, String method, Object arguments, t_2 result) {
    handlers.get(channel).k(new d_2(method, arguments), result);
  }
}
