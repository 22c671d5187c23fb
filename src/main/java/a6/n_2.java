package a6;

import java.util.regex.Pattern;

public final class n_2 {
  public final Pattern d;

  public n_2(int kind) {
    d = Pattern.compile("[A-Za-z0-9_-]{16,128}");
  }
}
