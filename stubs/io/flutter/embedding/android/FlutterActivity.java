// Stand-in for Flutter's activity: the engine and its Dart screens can't run here, so a channel's
// call is handed to its handler as the Dart side's call would arrive.
package io.flutter.embedding.android;

import android.app.Activity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterActivity extends Activity {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    handlers.put(channel, handler);
  }

  public void invokeMethod(
      String channel, String method, Object arguments, MethodChannel.Result result) {
    handlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
  }
}
