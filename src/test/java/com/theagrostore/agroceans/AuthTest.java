/*
 * Drives the auth channel end to end under Robolectric: the started intent opens
 * TwitchAuthActivity, its WebViewClient is fed URLs by hand, and the page's result is passed back
 * to MainActivity. It checks that only the redirect with the expected state answers, that a second
 * request while one is pending is BUSY, that leaving the page answers CANCELLED, and which URL
 * shapes AuthUrlValidator refuses.
 */
package com.theagrostore.agroceans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.wallet.AuthUrlValidator;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
  static final String STATE = "state_0123456789";

  static final String URL =
      "https://auth.shop.example/auth/twitch/start?user_ticket=ticket-0123456789&native=1&native_state="
          + STATE;

  static final String DONE = "com.theagrostore.agroceans://auth?native_state=";

  /**
   * JUnit builds a fresh instance per test, so each test gets a new activity with no pending
   * request.
   */
  MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  Intent intent;

  Activity page;

  Answer authenticate(String url) {
    return Answer.call(activity, "auth", "authenticate", Map.of("url", url, "state", STATE));
  }

  Answer openPage() {
    Answer answer = authenticate(URL);
    intent = shadowOf(activity).getNextStartedActivity();
    page = Robolectric.buildActivity(TwitchAuthActivity.class, intent).setup().get();
    return answer;
  }

  void pageEnds() {
    // Stands in for Android returning the page's result code and intent to MainActivity's
    // onActivityResult.
    shadowOf(activity)
        .receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
  }

  @Test
  public void signInAnswersPageRedirect() {
    Answer answer = openPage();
    WebView view = (WebView) shadowOf(page).getContentView();
    assertEquals(URL, shadowOf(view).getLastLoadedUrl());
    WebViewClient client = shadowOf(view).getWebViewClient();
    assertFalse(client.shouldOverrideUrlLoading(view, "https://auth.shop.example/login"));
    // Wrong state: the URL is consumed but the page must not finish.
    assertTrue(client.shouldOverrideUrlLoading(view, DONE + "other"));
    assertFalse(page.isFinishing());
    client.shouldOverrideUrlLoading(view, DONE + STATE);
    pageEnds();
    assertEquals(DONE + STATE, answer.value);
  }

  @Test
  public void refusals() {
    assertEquals("INVALID", authenticate(URL + "&extra=1").code);
    assertNull(shadowOf(activity).getNextStartedActivity());
    Answer answer = openPage();
    assertEquals("BUSY", authenticate(URL).code);
    // Finishing without setResult leaves the canceled code, which MainActivity answers as
    // CANCELLED.
    page.onBackPressed();
    pageEnds();
    assertEquals("CANCELLED", answer.code);
  }

  @Test
  public void validatorRules() {
    assertTrue(AuthUrlValidator.isValidAuthUrl(URL, STATE));
    // Refused: an explicit port, a fragment, a repeated native parameter, an extra parameter, and
    // a state changed by one trailing character.
    for (String url :
        new String[] {
          URL.replace(".example/", ".example:443/"),
          URL + "#top",
          URL + "&native=1",
          URL + "&extra=1",
          URL + "x"
        }) {
      assertFalse(url, AuthUrlValidator.isValidAuthUrl(url, STATE));
    }
    // A five-character state is refused even when the URL carries it.
    assertFalse(AuthUrlValidator.isValidAuthUrl(URL.replace(STATE, "short"), "short"));
    assertFalse(AuthUrlValidator.isValidAuthUrl(URL, null));
  }
}
