/*
 * Decides whether a sign-in URL and its state token may be launched, returning false on any
 * mismatch or parse exception. The URL must use https on one fixed host and path, have no port,
 * user info or fragment, and carry exactly the three query parameters. Both the state and
 * user_ticket must fully match the shared pattern, native must be 1, and native_state must equal
 * the state.
 */
package app.wallet;

import android.net.Uri;

import java.util.Set;
import java.util.regex.Pattern;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class AuthUrlValidator {
  public static final TokenPattern patternHolder = new TokenPattern();

  public static boolean isValidAuthUrl(String targetUrl, String state) {
    if (targetUrl == null) targetUrl = "";
    try {
      Uri uri = Uri.parse(targetUrl);
      if (state != null) {
        Pattern pattern = patternHolder.pattern;
        if (pattern.matcher(state).matches()
            && Intrinsics.areEqual(uri.getScheme(), "https")
            && Intrinsics.areEqual(uri.getHost(), "auth.shop.example")
            && uri.getPort() == -1
            && uri.getUserInfo() == null
            && uri.getFragment() == null
            && Intrinsics.areEqual(uri.getPath(), "/auth/twitch/start")
            && Intrinsics.areEqual(
                uri.getQueryParameterNames(),
                SetsKt.setOf("user_ticket", "native", "native_state"))) {
          // The set comparison cannot see repeats, because getQueryParameterNames collapses them.
          // For example, ?native=1&native=2 passes it, but getQueryParameters("native") returns
          // two values and is rejected here.
          Set<String> names = uri.getQueryParameterNames();
          // Each parameter must appear exactly once.
          if (!names.isEmpty()) {
            for (String name : names) {
              if (uri.getQueryParameters(name).size() != 1) return false;
            }
          }
          String ticket = uri.getQueryParameter("user_ticket");
          if (ticket == null) ticket = "";
          if (pattern.matcher(ticket).matches()
              && Intrinsics.areEqual(uri.getQueryParameter("native"), "1")
              && Intrinsics.areEqual(uri.getQueryParameter("native_state"), state)) {
            return true;
          }
        }
      }
    } catch (Exception ignored) {
    }
    return false;
  }
}
