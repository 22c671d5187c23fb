/*
 * Serves three method channels from one handler type, and the kind given at construction picks
 * which one: a camera and microphone permission request, a sign-in launch, or wallet vault calls.
 * Each channel allows one outstanding request, tracked by a result field on the activity
 * (permissionResult, authResult or pendingAuthorization). A second call while that field is set
 * gets BUSY. The vault branch hands create to createWallet and hands unlock and erase to
 * authorize.
 */
package app.wallet;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.theagrostore.agroceans.MainActivity;
import com.theagrostore.agroceans.TwitchAuthActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

import javax.crypto.KeyGenerator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class WalletCallHandler implements MethodChannel.MethodCallHandler {
  // Selects the channel served: 0 permissions, 1 sign-in, otherwise the wallet vault.
  public final int kind;

  public final MainActivity activity;

  public WalletCallHandler(MainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (kind) {
      case 0:
        if (!call.method.equals("request")) {
          result.notImplemented();
          return;
        }
        if (activity.permissionResult != null) {
          result.error("BUSY", "A permission request is pending.", null);
          return;
        }
        // Only a boolean true counts. A missing or non-boolean argument leaves that permission
        // out.
        boolean camera = Intrinsics.areEqual(call.argument("camera"), true);
        boolean microphone = Intrinsics.areEqual(call.argument("microphone"), true);
        ArrayList<String> requested = new ArrayList<>();
        if (camera) requested.add("android.permission.CAMERA");
        if (microphone) requested.add("android.permission.RECORD_AUDIO");
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : requested) {
          if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            missing.add(permission);
          }
        }
        // Asking for neither permission answers false. If every requested permission is already
        // granted, the answer is true and no system dialog is shown.
        if (requested.isEmpty()) {
          result.success(false);
          return;
        }
        if (missing.isEmpty()) {
          result.success(true);
          return;
        }
        // The full requested list is stored with the pending result, not only the missing
        // permissions that go to the dialog.
        activity.permissionResult = result;
        activity.requestedPermissions = CollectionsKt.toList(requested);
        try {
          activity.requestPermissions(
              missing.toArray(new String[0]), activity.permissionRequestCode);
        } catch (Exception exception) {
          // Clearing the pending state means later requests are not rejected as BUSY after a
          // failed launch.
          activity.permissionResult = null;
          activity.requestedPermissions = CollectionsKt.emptyList();
          result.success(false);
        }
        return;
      case 1:
        if (!call.method.equals("authenticate")) {
          result.notImplemented();
          return;
        }
        if (activity.authResult != null) {
          result.error("BUSY", "Authentication is pending.", null);
          return;
        }
        String url = call.argument("url");
        String state = call.argument("state");
        // The URL and state are validated before anything is stored, so a rejected request leaves
        // authResult null.
        if (!AuthUrlValidator.isValidAuthUrl(url, state)) {
          result.error("INVALID", "Invalid authentication request.", null);
          return;
        }
        // Set before launching so that a concurrent call is answered BUSY. It is cleared again if
        // the launch throws.
        activity.authResult = result;
        try {
          activity.startActivityForResult(
              new Intent(activity, TwitchAuthActivity.class)
                  .putExtra("url", url)
                  .putExtra("state", state),
              activity.authRequestCode);
        } catch (Exception exception) {
          activity.authResult = null;
          result.error("FAILED", "Unable to open authentication.", null);
        }
        return;
      default:
        String action = call.method;
        MethodChannel.Result authorization = activity.pendingAuthorization;
        String alias = activity.keyAlias;
        // privacy bypasses the busy check because it only answers null and touches no wallet
        // state.
        if (authorization != null && !action.equals("privacy")) {
          result.error("BUSY", "Authorization is pending.", null);
          return;
        }
        try {
          switch (action) {
            case "create":
              // Entropy must arrive as raw bytes of length 16 or 32. Any other argument type or
              // length gives INVALID_ENTROPY.
              byte[] entropy = call.arguments instanceof byte[] ? (byte[]) call.arguments : null;
              if (entropy == null || !CollectionsKt.listOf(16, 32).contains(entropy.length)) {
                result.error("INVALID_ENTROPY", "Invalid wallet entropy.", null);
                return;
              }
              // Either a leftover file or a leftover key alias counts as an existing wallet, so
              // create never replaces either one.
              if (activity.walletFile().exists() || MainActivity.keyStore().containsAlias(alias)) {
                result.error("EXISTS", "An existing wallet will not be overwritten.", null);
                return;
              }
              // A secure lock screen is required before any key is generated.
              if (!activity
                  .getSystemService(KeyguardManager.class)
                  .isDeviceSecure()) {
                result.error(
                    "NO_DEVICE_LOCK", "Set a device PIN, pattern or password.", null);
                return;
              }
              KeyGenerator generator =
                  KeyGenerator.getInstance("AES", "AndroidKeyStore");
              // The key encrypts and decrypts: a 256-bit AES-GCM key without padding.
              // The key itself can be used without user authentication.
              generator.init(
                  new KeyGenParameterSpec.Builder(
                          alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                      .setKeySize(256)
                      .setBlockModes("GCM")
                      .setEncryptionPaddings("NoPadding")
                      .setUserAuthenticationRequired(false)
                      .build());
              generator.generateKey();
              // The key exists under the alias before createWallet receives the entropy and the
              // result that finishes this call.
              activity.createWallet(entropy, result);
              return;
            case "status":
              // True if either the file or the key remains, the same test that create uses to
              // refuse overwriting.
              boolean exists =
                  activity.walletFile().exists() || MainActivity.keyStore().containsAlias(alias);
              result.success(
                  MapsKt.mapOf(
                      new Pair[] {
                        new Pair("exists", exists),
                        new Pair(
                            "deviceSecure",
                            activity.getSystemService(KeyguardManager.class)
                                .isDeviceSecure())
                      }));
              return;
            case "privacy":
              result.success(null);
              return;
            case "unlock":
            case "erase":
              // unlock and erase need the wallet file, not just the key, plus a secure lock screen
              // before authorize is called.
              if (!activity.walletFile().exists()) {
                result.error("NO_WALLET", "Local wallet data is unavailable.", null);
                return;
              }
              if (!activity
                  .getSystemService(KeyguardManager.class)
                  .isDeviceSecure()) {
                result.error("NO_DEVICE_LOCK", "Device authorization is unavailable.", null);
                return;
              }
              activity.authorize(action, result);
              return;
            default:
              result.notImplemented();
              return;
          }
        } catch (Exception exception) {
          // Any keystore, generator or service exception in the vault branch is answered with
          // VAULT_FAILED rather than success.
          result.error(
              "VAULT_FAILED", "Wallet protection failed. No payment was authorized.", null);
        }
        return;
    }
  }
}
