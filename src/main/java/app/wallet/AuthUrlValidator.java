package app.wallet;

import a6.h_2;
import a6.n_2;

import android.net.Uri;

import java.util.Set;
import java.util.regex.Pattern;

public abstract class AuthUrlValidator {
  public static final n_2 patternHolder = new n_2(1);

  /**
   * Returns false for a null state, a parse exception or any mismatch.
   */
  public static boolean isValidAuthUrl(String targetUrl, String state) {
    n_2 holder = patternHolder;
    if (targetUrl == null) targetUrl = "";
    try {
      Uri uri = Uri.parse(targetUrl);
      if (state != null) {
        holder.getClass();
        Pattern pattern =
            ((Pattern) holder.d);
        // The same pattern checks both the state and user_ticket. An explicit port, user info or a
        // fragment is rejected.
        if (pattern.matcher(state).matches()
            && h_2.a(uri.getScheme(), "https")
            && h_2.a(uri.getHost(), "auth.shop.example")
            && uri.getPort() == -1
            && uri.getUserInfo() == null
            && uri.getFragment() == null
            && h_2.a(uri.getPath(), "/auth/twitch/start")
            && h_2.a(
                uri.getQueryParameterNames(),
                n5.h_2.j(
                    new String[] {"user_ticket", "native", "native_state"}))) {
          Set<String> names = uri.getQueryParameterNames();
          names.getClass();
          // Each parameter must appear exactly once.
          if (!names.isEmpty()) {
            for (String name : names) {
              if (uri.getQueryParameters(name).size() != 1) return false;
            }
          }
          String ticket = uri.getQueryParameter("user_ticket");
          if (ticket == null) ticket = "";
          if (pattern.matcher(ticket).matches()
              && h_2.a(uri.getQueryParameter("native"), "1")
              && h_2.a(uri.getQueryParameter("native_state"), state)) {
            return true;
          }
        }
      }
    } catch (Exception ignored) {
    }
    return false;
  }
}
