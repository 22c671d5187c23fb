/*
 * Shows the sign-in page from the url extra in a JavaScript-enabled WebView and ends once a
 * redirect to the app's own scheme carries the expected state, returning that full URL as the
 * result.
 */
package com.theagrostore.agroceans;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TwitchAuthActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String state = getIntent().getStringExtra("state");
    WebView view = new WebView(this);
    view.getSettings().setJavaScriptEnabled(true);
    view.setWebViewClient(
        new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (!"com.theagrostore.agroceans".equals(uri.getScheme())) return false;
            // A redirect with another state is swallowed and the page stays open; a back press
            // leaves the default canceled result.
            if (state.equals(uri.getQueryParameter("native_state"))) {
              setResult(RESULT_OK, new Intent().putExtra("url", url));
              finish();
            }
            return true;
          }
        });
    setContentView(view);
    view.loadUrl(getIntent().getStringExtra("url"));
  }
}
