/*
 * Gathers the SDK's shared helpers: manifest config lookups, device ids, md5 signing, the exit
 * dialog, toasts, a loading indicator, and small file and package checks. Most helpers are static
 * and need only a Context. The loading indicator lives on the single instance that MidSdk.init
 * binds to the game's activity, so loadingBeg, loadingEnd and loadingAuto need init first. The
 * access token is static state: MidHttp writes it after login and getAccessToken reads it. The
 * loading and toast helpers post their UI work to the main thread, so network callbacks can call
 * them.
 */
package com.hy.mid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * SDK通用工具
 */
public class MidUtils {

    /**
     * Each init replaces this instance. It holds the activity that owns the progress dialog.
     */
    private static MidUtils instance = null;

    /**
     * Set by MidHttp.getMidToken from the mid server's answer; null before login.
     */
    static String accessToken = null;

    private Activity activity;
    /**
     * loadingBeg creates this dialog lazily on the UI thread and then reuses it, so only one
     * loading dialog exists and later calls just change its message.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so the delayed end in loadingAuto runs on the UI thread whichever
     * thread scheduled it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private MidUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null until MidSdk.init binds the instance to the game's activity.
     */
    public static MidUtils getInstance() {
        return instance;
    }

    static void init(Activity activity) {
        synchronized (MidUtils.class) {
            instance = new MidUtils(activity);
        }
    }

    /**
     * Reads the app's manifest <meta-data>; "" when the key is absent.
     */
    public static String getConfig(Context context, String key) {
        try {
            // GET_META_DATA is required; without it info.metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data at all. That case and a
            // missing key both give "".
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf also handles non-text entries: a meta-data value of 1 is stored as a
            // number and comes back as "1", which isDebugOut relies on.
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // This is reached only if the app's own package cannot be found, and it also returns
            // "".
            e.printStackTrace();
            return "";
        }
    }

    public static String getMidId() {
        // The value comes from MidCache rather than the manifest. MidHttp sends it as AppId.
        return MidCache.HY_MIDID;
    }

    public static String getChannel(Context context) {
        return getConfig(context, "HY_CHANNEL");
    }

    public static String getImei(Context context) {
        // Returns the ANDROID_ID secure setting; no telephony permission is involved.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Device guid, made once and kept in the SDK's preferences.
     */
    public static String getGuid(Context context) {
        // Changing the preference file name or the key would make every device generate a fresh
        // guid on its next call.
        SharedPreferences preferences = context.getSharedPreferences("mqsdk_cache", Context.MODE_PRIVATE);
        String guid = preferences.getString("HY_DEVGUID", null);
        // An empty stored value counts as missing, so it is also replaced by a new random UUID.
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            // commit writes synchronously, so the guid is on disk before it is returned.
            preferences.edit().putString("HY_DEVGUID", guid).commit();
        }
        return guid;
    }

    public String getDeviceGuid() {
        // This value is read from MidCache, not from the preference that getGuid maintains.
        return MidCache.HY_DEVGUID;
    }

    public static String signature(String msg, String key) {
        return signature(msg, key, false);
    }

    /**
     * md5 of msg + key in hex; upper-case hex when upperCase is set.
     */
    public static String signature(String msg, String key, boolean upperCase) {
        // The key is appended to the message before hashing: msg "a=1" with key "k" hashes the
        // text "a=1k".
        String sign = md5(msg + key);
        // md5 returns lower-case hex, so the result stays lower-case unless upperCase is set. A
        // hashing failure gives "" either way.
        return upperCase ? sign.toUpperCase() : sign;
    }

    public static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The text is hashed as UTF-8 bytes, so non-ASCII input hashes the same on every
            // device.
            byte[] bytes = digest.digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff makes the signed byte non-negative, and %02x pads it to two digits.
                // Byte -1 becomes "ff" and byte 5 becomes "05", so 16 digest bytes always give 32
                // characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // A missing MD5 provider, an unsupported encoding, or a null value (through its
            // NullPointerException) gives "" instead of throwing.
            e.printStackTrace();
            return "";
        }
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static boolean isDebugOut(Context context) {
        // Only the exact text "1" enables debug output. A missing key gives "", which counts as
        // off.
        return "1".equals(getConfig(context, "HY_DEBUG"));
    }

    public static String getPlatformId(Context context, String defValue) {
        String platformId = getConfig(context, "HY_PLATFORMID");
        // Falls back to defValue both when the key is missing and when it is set to an empty
        // value.
        return TextUtils.isEmpty(platformId) ? defValue : platformId;
    }

    /**
     * Exit confirm: 12 on OK, 13 on cancel. context must be an Activity.
     */
    public static void exit(Context context, final MidListener listener) {
        // The dialog is built on the caller's thread and cannot be cancelled, so the back key
        // cannot close it without a choice.
        new AlertDialog.Builder(context)
                .setTitle(com.evsanex.mir2.R.string.quit_title)
                .setCancelable(false)
                .setPositiveButton(com.evsanex.mir2.R.string.quit_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes itself after the click; the listener decides whether
                        // the game actually exits.
                        listener.onCallback(new MidResult(12));
                    }
                })
                .setNegativeButton(com.evsanex.mir2.R.string.quit_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCallback(new MidResult(13));
                    }
                })
                .show();
    }

    public void loadingBeg(final String msg) {
        // Posted to the UI thread because the ProgressDialog must be created and shown there,
        // while callers may be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(msg);
                // A second loadingBeg while the dialog is open only changes its text, so nested
                // calls do not stack dialogs. A single loadingEnd closes it for all of them.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void loadingEnd() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calling loadingEnd before any loadingBeg, or calling it twice, does nothing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the loading indicator and ends it after delay ms.
     */
    public void loadingAuto(String msg, long delay) {
        loadingBeg(msg);
        // The delayed end is never cancelled, so it closes whichever loading dialog is open when
        // the delay runs out, including one started later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingEnd();
            }
        }, delay);
    }

    public static void showToast(final Context context, final String msg) {
        // A new main-looper Handler on each call lets this run from any thread. The toast appears
        // when the main thread handles the message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int dip2px(Context context, float dpValue) {
        return ContextUtil.dip2px(context, dpValue);
    }

    public static String getCachePath(Context context) {
        // This is the app-private files directory, which needs no storage permission.
        return context.getFilesDir().getAbsolutePath();
    }

    public static void copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        // An IOException from opening, reading or writing is only logged, so the caller gets no
        // sign that a copy failed.
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            // Copies in 4096-byte chunks. len is passed to write because the last read is usually
            // shorter than the buffer.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            MidLog.dumpR("copyFile: " + e.getMessage());
        } finally {
            // Both streams are closed whatever happened. close skips a null stream, for example
            // out when the source failed to open.
            close(in);
            close(out);
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFiles(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so the recursion stops
        // there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are removed first because a folder can only be deleted when it is
                // empty. The results of delete are ignored.
                deleteFiles(child);
            }
        }
        file.delete();
    }

    /**
     * The file's text, "" when it is missing or unreadable.
     */
    public static String readFile(String path) {
        File file = new File(path);
        // A missing file gives "" without logging. Read errors are logged and also give "", so
        // callers cannot tell either case from an empty file.
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are collected first and decoded once as UTF-8, so a multi-byte character
            // split across two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            MidLog.dumpR("readFile: " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    public static void writeFile(String path, String data) {
        OutputStream out = null;
        try {
            // FileOutputStream replaces any existing content. The parent folder must already
            // exist, or the IOException is only logged.
            out = new FileOutputStream(path);
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            MidLog.dumpR("writeFile: " + e.getMessage());
        } finally {
            close(out);
        }
    }

    public static boolean hasPackageName(Context context, String packageName) {
        try {
            // Flag 0 requests no extra details; the lookup only tests whether the package is
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean isMobile(String phone) {
        // matches must cover the whole string, so a leading "+86" or spaces fail. "13912345678"
        // passes, while "12912345678" fails on its second digit.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Errors on close are printed and swallowed, so a failed close never replaces the method's own
     * result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
