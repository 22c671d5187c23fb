// Stand-in for Flutter's MethodChannel: the handler and result interfaces of a channel.
package io.flutter.plugin.common;

public final class MethodChannel {
  public interface Result {
    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();

    void success(Object result);
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }
}
