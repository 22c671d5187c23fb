/*
 * Holds a compiled regex for 16 to 128 letters, digits, underscores or hyphens.
 */
package app.wallet;

import java.util.regex.Pattern;

public final class TokenPattern {
  public final Pattern pattern = Pattern.compile("[A-Za-z0-9_-]{16,128}");
}
