/*
 * Static helpers that read manifest metadata, decrypt and parse the bundled configuration asset,
 * identify the app by package name and signing-certificate digest, sign request strings and send
 * HTTP requests. requestSign depends on getBundleSign, and the channel requests call requestSign,
 * parseParamString and httpPost in that order. Most failures are logged and turned into a default
 * return value.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ta2.security.crypto.DESUtil;
import com.ta2.security.crypto.FileUtil;
import com.ta2.security.crypto.InvalidDataException;
import com.ta2.security.crypto.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.http.Header;

class TPluginSupport {
    
    public static String getMetaData(Activity activity, String key) {
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package, metadata bundle or key yields null, which String.valueOf turns into
        // the text "null", so callers get that string rather than null.
        Object value = applicationInfo == null || applicationInfo.metaData == null ? null : applicationInfo.metaData.get(key);
        return String.valueOf(value);
    }
    
    public static String getConfig(Activity activity) {
        String unencryptContent = "";
        try {
            // The asset is read in full and DES-decrypted with a fixed key; an I/O or invalid-data
            // error leaves the result at its initial empty value.
            InputStream inputStream = activity.getAssets().open("mta2data");
            
            String encryptedContent = FileUtil.readFile(inputStream);
            unencryptContent = DESUtil.decrypt("DES_KEY_PLACEHOLDER", encryptedContent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {
            e.printStackTrace();
        }
        return unencryptContent;
    }
    
    public static Properties getConfigProperties(Activity activity) {
        Properties properties = new Properties();
        try {
            // The decrypted text is parsed as UTF-8 key=value properties; when decryption failed
            // the text is empty and an empty Properties is returned.
            byte[] byteData = getConfig(activity).getBytes("UTF-8");
            InputStream inputStream = new ByteArrayInputStream(byteData);
            properties.load(new InputStreamReader(inputStream, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }
    
    public static String getBundleDisplayName(Activity activity) {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        PackageManager packageManager = activity.getPackageManager();
        return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
    }
    
    public static String getBundleId(Activity activity) {
        return activity.getPackageName();
    }
    
    public static String getBundleSign(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getBundleId(activity), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first certificate is hashed; its MD5 identifies the build and also serves as
        // the signing key in requestSign.
        Signature signature = packageInfo.signatures[0];
        return MD5Util.md5(signature.toByteArray());
    }
    
    public static void parseParamString(RequestParams p, String paramString) {
        // Example: "a=1&b=x=y&c" puts a as "1", b as "x=y" because only the first '=' splits, and
        // c as "c" because a pair without '=' uses its key as its value; an empty string adds
        // nothing.
        if (!paramString.isEmpty()) {
            String[] stringSplit = paramString.split("&");
            for (String keyValue : stringSplit) {
                String[] arr = keyValue.split("=", 2);
                if (arr.length == 2) {
                    p.put(arr[0], arr[1]);
                } else if (arr.length == 1) {
                    p.put(arr[0], arr[0]);
                }
            }
        }
    }
    
    public static String requestSign(Activity activity, String paramString) {
        // The sign is MD5 over the parameter string, then "&", then the certificate digest; e.g.
        // for "game_id=1" and digest D it hashes "game_id=1&D", so changing either the string or
        // the signing certificate changes the result.
        String signKey = TPluginSupport.getBundleSign(activity);
        TLog.d(TStatus.TAG, paramString);
        return MD5Util.md5(paramString + "&" + signKey);
    }
    
    public static void httpGet(final String url, final TInf.IResponse response) {
        TLog.d(TStatus.TAG, url);
        // The client is created and started in a runnable posted to the main looper, so the
        // request starts on the main thread whichever thread calls this, and the method returns
        // before anything is sent.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(url, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        TLog.d(TStatus.TAG, responseString);
                        response.onSuccess(statusCode, responseString);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failure reports the throwable's message, not the response body, with
                        // the status code passed through.
                        response.onFailure(statusCode, throwable.getLocalizedMessage());
                    }
                });
            }
        });
    }
    
    public static void httpPost(final String url, final RequestParams params, final TInf.IResponse response) {
        TLog.d(TStatus.TAG, url);
        TLog.d(TStatus.TAG, params.toString());
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Same main-thread dispatch as httpGet; params go in the POST body in addition to any
        // query the url already carries.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient client = new AsyncHttpClient();
                client.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        TLog.d(TStatus.TAG, responseString);
                        response.onSuccess(statusCode, responseString);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        response.onFailure(statusCode, throwable.getLocalizedMessage());
                    }
                });
            }
        });
    }
    
    public static String getPlatform() {
        return "Android";
    }
    
    public static String urlencode(String str) {
        try {
            // On an unsupported-encoding exception the input is returned unchanged.
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return str;
    }
}
