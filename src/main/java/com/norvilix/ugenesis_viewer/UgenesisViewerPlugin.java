/*
 * Exposes the two playback bridges and some device queries to Flutter over one MethodChannel.
 * Attaching to the engine creates the channel and routes calls to onMethodCall, which dispatches
 * on the method name. Attaching to an activity stores the activity that the start methods and
 * device queries rely on. Start calls answer Dart with true as soon as playback is requested. The
 * real outcome comes back later, when a handler calls one of the four Callback methods, and each
 * of these posts a delayed invokeMethod carrying a small map.
 */
package com.norvilix.ugenesis_viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/** UgenesisViewerPlugin */
public class UgenesisViewerPlugin implements FlutterPlugin, ActivityAware, MethodCallHandler, UgenesisHandler.Callback, AngelPlayerHandler.Callback {
  /**
   * Channel and method names form the contract with the Dart side; a change here needs the same
   * change there.
   */
  final String kChannelName = "flutter/ugenesisviewer";
  final String kStartUgenesisMethod = "startUgenesisHelper";
  final String kStartUgenesisWithMessageMethod = "startUgenesisWithMessageHelper";
  final String kGetPlatformVersion = "getPlatformVersion";

  final String kStartAngelPlayerMethod = "startAngelPlayerHelper";

  final String kDeviceId = "getDeviceId";
  final String kDeviceIdB2B = "getDeviceIdB2B";
  final String kSerial = "getSerial";
  final String kSendEmail = "sendEmail";

  /**
   * These are the method names Dart must handle for calls sent from native code: the first pair
   * carries Player4Ux outcomes and the second pair carries AngelPlayer outcomes.
   */
  final String kLoadedInvokeMethod = "loadedListener";
  final String kResultInvokeMethod = "resultListener";

  final String kAngelPlayerLoadedInvokeMethod = "playerLoadedListener";
  final String kAngelPlayerResultInvokeMethod = "playerResultListener";

  private MethodChannel channel;
  /**
   * Set on activity attach and reattach; neither detach callback clears it.
   */
  private Activity flutterActivity;

  // -------------------------------------------------------------------------------
  private UgenesisHandler ugenesisHandler = new UgenesisHandler();
  /**
   * Both handlers are created once with the plugin and reused for every start request.
   */
  private AngelPlayerHandler angelPlayerHandler = new AngelPlayerHandler();

  // -------------------------------------------------------------------------------
  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), kChannelName);
    // Without this registration, Dart calls on the channel would never reach onMethodCall.
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the handler is cleared; the channel field still holds the same channel, and the delayed
    // callbacks below send through it.
    channel.setMethodCallHandler(null);
  }

  // -------------------------------------------------------------------------------
  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    flutterActivity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    flutterActivity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {
  }

  // -------------------------------------------------------------------------------
  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    // Runs on the platform thread; each branch answers result exactly once, and unknown names get
    // notImplemented.
    if (call.method.equals(kGetPlatformVersion)) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals(kStartUgenesisMethod)) {
      // A present useTedPermission selects the four-argument start, and the value is unboxed, so
      // Dart must send a bool. contentsPath must be present because toString is called on it
      // directly.
      if (call.argument("useTedPermission") != null) {
        boolean useTedPermission = call.argument("useTedPermission");
        startUgenesisHelper(call.argument("contentsPath").toString(), useTedPermission, result);
      } else {
        startUgenesisHelper(call.argument("contentsPath").toString(), result);
      }
    } else if (call.method.equals(kStartUgenesisWithMessageMethod)) {
      // Here an absent useTedPermission defaults to false. Title and message, like contentsPath,
      // must be present because toString is called on each.
      boolean useTedPermission = false;
      if (call.argument("useTedPermission") != null) {
        useTedPermission = call.argument("useTedPermission");
      }

      startUgenesisHelperWithMessage(call.argument("contentsPath").toString(), call.argument("title").toString(), call.argument("message").toString(), useTedPermission, result);
    } else if (call.method.equals(kStartAngelPlayerMethod)) {
      startAngelPlayerHelper(call.argument("contentsPath").toString(), result);
    } else if (call.method.equals(kDeviceId)) {
      // The device queries pass flutterActivity as the Context, so they depend on an activity
      // being attached.
      result.success(getDeviceId(flutterActivity));
    } else if (call.method.equals(kDeviceIdB2B)) {
      result.success(getDeviceIdB2B(flutterActivity));
    } else if (call.method.equals(kSerial)) {
      result.success(getSerial(flutterActivity));
    } else if (call.method.equals(kSendEmail)) {
      String receiver = call.argument("receiver");
      String subject = call.argument("subject");
      String body = call.argument("body");
      boolean filter = false;

      if (call.argument("useFilter") != null) {
        filter = call.argument("useFilter");
      }

      // Dart receives false when receiver, subject or body is missing, and true once the send
      // intent has been started.
      result.success(sendEmail(flutterActivity, receiver, subject, body, filter));
    } else {
      result.notImplemented();
    }
  }

  private boolean sendEmail(Context context, String receiver, String subject, String body, boolean filter) {
    if (receiver == null || subject == null || body == null) {
      return false;
    }

    Intent it = new Intent(Intent.ACTION_SEND);
    it.setType("plain/text");
    // receiver may hold several comma-separated addresses
    String[] tos = receiver.split(",");
    // The parts are not trimmed, so "a, b" yields "a" and " b", keeping the space.
    it.putExtra(Intent.EXTRA_EMAIL, tos);
    it.putExtra(Intent.EXTRA_SUBJECT, subject);
    it.putExtra(Intent.EXTRA_TEXT, body);
    context.startActivity(it);

    return true;
  }

  // -------------------------------------------------------------------------------
  private void startUgenesisHelperWithMessage(@NonNull String contentsPath, String title, String message, boolean useTedPermission, @NonNull Result result) {
    // A failed guard reports twice: to Dart's resultListener through onResult after 500 ms, and at
    // once as false on this call's result.
    if(ugenesisHandler == null || contentsPath == null) {
      onResult(false, "ugenesisHandler or contentsPath is null");
      result.success(false);
      return;
    }
    // release runs before each start on the reused handler; every start method follows this
    // release-then-start order.
    ugenesisHandler.release();
    ugenesisHandler.startUgenesisHelperWithMessage(flutterActivity, contentsPath, title, message, this, useTedPermission);
    // true only means the start was requested; whether the content loaded arrives later through
    // loadedListener.
    result.success(true);
  }

  private void startUgenesisHelper(@NonNull String contentsPath, boolean useTedPermission, @NonNull Result result) {
    if(ugenesisHandler == null || contentsPath == null) {
      onResult(false, "ugenesisHandler or contentsPath is null");
      result.success(false);
      return;
    }
    ugenesisHandler.release();
    ugenesisHandler.startUgenesisHelper(flutterActivity, contentsPath, this, useTedPermission);
    result.success(true);
  }

  private void startUgenesisHelper(@NonNull String contentsPath, @NonNull Result result) {
    if(ugenesisHandler == null || contentsPath == null) {
      onResult(false, "ugenesisHandler or contentsPath is null");
      result.success(false);
      return;
    }
    ugenesisHandler.release();
    ugenesisHandler.startUgenesisHelper(flutterActivity, contentsPath, this);
    result.success(true);
  }
  private void startAngelPlayerHelper(@NonNull String contentsPath, @NonNull Result result) {
    if(angelPlayerHandler == null || contentsPath == null) {
      // A failure here is reported through onResult, so Dart receives it on resultListener rather
      // than playerResultListener.
      onResult(false, "angelPlayerHandler or contentsPath is null");
      result.success(false);
      return;
    }
    angelPlayerHandler.release();
    // Passing this makes onPlayerLoaded and onPlayerResult the receivers of AngelPlayer outcomes.
    angelPlayerHandler.startAngelPlayerHelper(flutterActivity, contentsPath, this);
    result.success(true);
  }

  @Override
  public void onLoaded(final boolean _success, final String _errorMessage) {
    // new Handler() binds to the calling thread's Looper, so this callback must arrive on a thread
    // that has one. The Runnable runs on that thread after 500 ms and sends the
    // success/errorMessage map to Dart.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("success",  _success);
        resultMap.put("errorMessage", _errorMessage);
        channel.invokeMethod(kLoadedInvokeMethod, resultMap);
      }
    }, 500);
  }

  @Override
  public void onResult(final boolean _endPlay, final String _errorMessage) {
    new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                  HashMap<String, Object> resultMap = new HashMap<String, Object>();
                                  // Result maps use the key endPlay where loaded maps use success;
                                  // otherwise the two kinds match.
                                  resultMap.put("endPlay",  _endPlay);
                                  resultMap.put("errorMessage", _errorMessage);
                                  channel.invokeMethod(kResultInvokeMethod, resultMap);
                                }
                              }, 500);
  }

  @Override
  public void onPlayerLoaded(final boolean _success, final String _errorMessage) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("success",  _success);
        resultMap.put("errorMessage", _errorMessage);
        // Same map as onLoaded, sent under playerLoadedListener so Dart can tell AngelPlayer
        // events apart.
        channel.invokeMethod(kAngelPlayerLoadedInvokeMethod, resultMap);
      }
    }, 500);
  }

  @Override
  public void onPlayerResult(final boolean _endPlay, final String _errorMessage) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("endPlay",  _endPlay);
        resultMap.put("errorMessage", _errorMessage);
        channel.invokeMethod(kAngelPlayerResultInvokeMethod, resultMap);
      }
    }, 500);
  }

  /**
   * Chooses the identifier by API level. Above P (API 29 and up) it returns the hashed ANDROID_ID.
   * On API 26 to 28 it returns the hashed Build.getSerial(), falling back on SecurityException.
   * Otherwise it returns the hashed Build.SERIAL.
   */
  public static String getDeviceIdB2B(Context context) {
    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
      return getMD5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
    else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        return getMD5(Build.getSerial());
      }
      catch (SecurityException e) {
        e.printStackTrace();
      }
    }

    return getMD5(android.os.Build.SERIAL);
  }

  /**
   * Above P it returns the hashed ANDROID_ID, and older releases try the telephony device id. Any
   * exception, including one from the ANDROID_ID path, is swallowed, which leaves _deviceId null,
   * so the hashed Build.SERIAL is returned instead.
   */
  public static String getDeviceId(Context context) {
    String _deviceId = null;
    try {
      if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
        return getMD5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
      }
      else {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        _deviceId = tm.getDeviceId();
      }
    } catch (Exception e) {}

    if (_deviceId != null) {
      return getMD5(_deviceId);
    }

    return getMD5(android.os.Build.SERIAL);
  }

  /**
   * Hashes the string's bytes in the platform default charset; text must be non-null because
   * getBytes is called on it directly. Returns null only if MD5 is unavailable.
   */
  public static String getMD5(String text) {
    MessageDigest md;
    byte[] digestedData = null;
    String hashData = null;
    try {
      md = MessageDigest.getInstance("MD5");
      md.update(text.getBytes());

      digestedData = md.digest();

      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < digestedData.length; i++) {
        // Adding 0x100 forces three hex digits, so substring(1) keeps two with any leading zero.
        // Byte 0x0A gives 10+256=266, then "10a", then "0a". Byte -1 masks to 255, gives 511, then
        // "1ff", then "ff". The 16 digest bytes give 32 characters.
        sb.append(Integer.toString((digestedData[i] & 0xFF) + 0x100, 16).substring(1));
      }

      hashData = sb.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    return hashData;
  }

  public static String getLocale(Context context) {
    // Returns only the language code of the configuration's primary locale, such as "en".
    return context.getResources().getConfiguration().locale.getLanguage();
  }

  /**
   * Unlike the ID methods, this returns the raw serial without hashing. On API 26 and up it tries
   * Build.getSerial() and falls back to Build.SERIAL when that throws SecurityException.
   */
  public static String getSerial(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      try {
        return Build.getSerial();
      }
      catch (SecurityException e) {
        e.printStackTrace();
      }
    }

    return Build.SERIAL;
  }

}
