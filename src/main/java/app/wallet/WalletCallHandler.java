package app.wallet;

import android.app.KeyguardManager;
import android.content.Intent;
import android.security.keystore.KeyGenParameterSpec;

import c5.d_2;
import c5.t_2;

import com.theagrostore.agroceans.MainActivity;
import com.theagrostore.agroceans.TwitchAuthActivity;

import d5.n_2;

import java.util.ArrayList;

import javax.crypto.KeyGenerator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * One instance serves one channel, and kind fixes which one. Each channel keeps at most one
 * pending result on the activity and answers BUSY while it is set.
 */
public final class WalletCallHandler implements n_2 {
  // Selects the channel served: 0 permissions, 1 sign-in, otherwise the wallet vault.
  public final int kind;

  public final MainActivity activity;

  public WalletCallHandler(MainActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public void k(d_2 call, t_2 result) {
    int kind = this.kind;
    MainActivity activity = this.activity;
    switch (kind) {
      case 0:
        int i = MainActivity.initMarker;
        call.getClass();
        if (!((String) call.S).equals("request")) {
          result.b();
          return;
        }
        if (activity.permissionResult != null) {
          result.a("BUSY", "A permission request is pending.", null);
          return;
        }
        boolean camera = Intrinsics.areEqual(call.D("camera"), true);
        boolean microphone = Intrinsics.areEqual(call.D("microphone"), true);
        ArrayList requested = new ArrayList();
        if (camera) requested.add("android.permission.CAMERA");
        if (microphone) requested.add("android.permission.RECORD_AUDIO");
        ArrayList missing = new ArrayList();
        for (Object permission : requested) {
          if (activity.checkSelfPermission((String) permission) != 0) missing.add(permission);
        }
        // When neither permission is asked for, the answer is false rather than true.
        if (requested.isEmpty()) {
          result.d(false);
          return;
        }
        if (missing.isEmpty()) {
          result.d(true);
          return;
        }
        // The result is stored before the request so the permission callback can answer it later.
        // While it is set, further requests get BUSY.
        activity.permissionResult = result;
        activity.requestedPermissions = CollectionsKt.toList(requested);
        try {
          activity.requestPermissions(
              (String[]) missing.toArray(new String[0]), activity.permissionRequestCode);
        } catch (Exception exception) {
          // If the request throws, the pending state is cleared so the channel does not stay BUSY
          // forever, and the call answers as not granted.
          activity.permissionResult = null;
          activity.requestedPermissions = CollectionsKt.emptyList();
          result.d(false);
        }
        return;
      case 1:
        int i1 = MainActivity.initMarker;
        call.getClass();
        if (!((String) call.S).equals("authenticate")) {
          result.b();
          return;
        }
        if (activity.authResult != null) {
          result.a("BUSY", "Authentication is pending.", null);
          return;
        }
        String url = (String) call.D("url");
        String state = (String) call.D("state");
        if (!AuthUrlValidator.isValidAuthUrl(url, state)) {
          result.a("INVALID", "Invalid authentication request.", null);
          return;
        }
        // The result is stored before launching, and the catch clears it again so a failed launch
        // does not leave the channel BUSY.
        activity.authResult = result;
        try {
          activity.startActivityForResult(
              new Intent(activity, TwitchAuthActivity.class)
                  .putExtra("url", url)
                  .putExtra("state", state),
              activity.authRequestCode);
        } catch (Exception exception) {
          activity.authResult = null;
          result.a("FAILED", "Unable to open authentication.", null);
        }
        return;
      default:
        int i2 = MainActivity.initMarker;
        call.getClass();
        String action = (String) call.S;
        t_2 authorization = activity.pendingAuthorization;
        String alias = activity.keyAlias;
        // While an authorization is pending, only "privacy" is answered and every other action
        // gets BUSY.
        if (authorization != null && !action.equals("privacy")) {
          result.a("BUSY", "Authorization is pending.", null);
          return;
        }
        try {
          switch (action) {
            case "create":
              byte[] entropy = call.T instanceof byte[] ? (byte[]) call.T : null;
              // The entropy must be exactly 16 or 32 bytes (128 or 256 bits). A missing or
              // non-byte-array argument is rejected the same way.
              if (entropy == null || !CollectionsKt.listOf(16, 32).contains(entropy.length)) {
                result.a("INVALID_ENTROPY", "Invalid wallet entropy.", null);
                return;
              }
              // A leftover file or a leftover key alias both count as an existing wallet, so a
              // half-created wallet blocks create instead of being overwritten.
              if (activity.walletFile().exists() || MainActivity.keyStore().containsAlias(alias)) {
                result.a("EXISTS", "An existing wallet will not be overwritten.", null);
                return;
              }
              if (!activity
                  .getSystemService(KeyguardManager.class)
                  .isDeviceSecure()) {
                result.a(
                    "NO_DEVICE_LOCK", "Set a device PIN, pattern or password.", null);
                return;
              }
              KeyGenerator generator =
                  KeyGenerator.getInstance("AES", "AndroidKeyStore");
              // Purpose 3 is encrypt plus decrypt, giving a 256-bit AES-GCM key without padding.
              // The key itself can be used without user authentication.
              generator.init(
                  new KeyGenParameterSpec.Builder(alias, 3)
                      .setKeySize(256)
                      .setBlockModes("GCM")
                      .setEncryptionPaddings("NoPadding")
                      .setUserAuthenticationRequired(false)
                      .build());
              generator.generateKey();
              activity.createWallet(entropy, result);
              return;
            case "status":
              boolean exists =
                  activity.walletFile().exists() || MainActivity.keyStore().containsAlias(alias);
              result.d(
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
              result.d(null);
              return;
            case "unlock":
            case "erase":
              // unlock and erase need the wallet file. A key alias with no file still gets
              // NO_WALLET.
              if (!activity.walletFile().exists()) {
                result.a("NO_WALLET", "Local wallet data is unavailable.", null);
                return;
              }
              if (!activity
                  .getSystemService(KeyguardManager.class)
                  .isDeviceSecure()) {
                result.a("NO_DEVICE_LOCK", "Device authorization is unavailable.", null);
                return;
              }
              activity.authorize(action, result);
              return;
            default:
              result.b();
              return;
          }
        } catch (Exception exception) {
          // Any exception in a vault action, including keystore errors, ends in this single error.
          result.a("VAULT_FAILED", "Wallet protection failed. No payment was authorized.", null);
        }
        return;
    }
  }
}
