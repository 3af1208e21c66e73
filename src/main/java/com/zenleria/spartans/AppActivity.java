/*
 * Hosts the game's Cocos2d-x surface and forwards each activity lifecycle callback to a matching
 * native hook, plus a set of static helpers. onCreate stores this instance in a static field that
 * several static helpers read, registers a connectivity receiver that onDestroy unregisters, and
 * passes a vendor-specific cutout size to native code. The helpers feed crash-report data, restart
 * the app, query memory and version, open an APK installer and set window brightness.
 */
package com.zenleria.spartans;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ta2.sdk.TCocos2dxActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends TCocos2dxActivity {

	private static Activity currentActivity;
	private ConnectionChangeReceiver myReceiver;
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		nativeOnStartGame();
	}
	
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        
        // Arguments are red 5, green 6, blue 5, alpha 0, depth 16, stencil 0: an RGB565 surface
        // with a 16-bit depth buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 0); // no alpha
        return glSurfaceView;
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
		nativeOnResumeGame();
		
		// LocationHelper is resumed and paused in step with the activity.
		LocationHelper.getInstance().onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		nativeOnPauseGame();
		
		LocationHelper.getInstance().onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		nativeOnStopGame();	
	}
	
	@Override
	protected void onDestroy()
	{		
		// Relies on onCreate having registered this receiver; unregistering a receiver that was
		// never registered throws.
		unregisterReceiver(myReceiver);//反注册

		super.onDestroy();
		nativeOnDestroyGame();
		// Ends the whole process after the native destroy hook, so no static state such as the
		// current activity outlives this activity.
		System.exit(0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the cutout query at the end of this method, which reads the activity
		// from the static field.
		this.setCurrentActivity(this);
		
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//禁止休眠
		
		//注册网络状态监听的广播接收者
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); //设置事件类型
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, intentFilter); 
        
        beforeInit();
        
        // dt webview
        DTWebView.setActivity(this);
        
        AndroidBug5497Workaround.assistActivity(this);
        
        LocationHelper.getInstance().onCreate(this);
        
        // The first element is passed as cutoutWidth and the second as cutoutHeight.
        int[] notchArr = getCutoutHeaderAndFooter();
        nativeSetCutoutSize(notchArr[0], notchArr[1]);
	}    
	
	/**
	 * Vivo is checked before OPPO, so a device matching both gets the Vivo size; any other device
	 * gets {0, 0}. The Huawei helpers are not consulted here.
	 */
	public static int[] getCutoutHeaderAndFooter() {
		Activity act = getCurrentActivity();
		int[] notch = {0, 0};
		if (hasNotchAtVivo(act)) {
			notch = getVivoNotchSize();
		} else if (hasNotchAtOPPO(act)) {
			notch = getOppoNotchSize();
		}
		return notch;
	}

	/**
	 * Fixed values; the second element is always 0 in both vendor sizes.
	 */
	public static int[] getOppoNotchSize() {
		return new int[] {80, 0};
	}
	public static int[] getVivoNotchSize() {
		return new int[] {27, 0};
	}
	
	/**
	 * Looks the vendor feature class up by reflection and invokes its static method with the class
	 * object as receiver. Any failure is logged and yields false, and the return inside finally
	 * also discards anything thrown.
	 */
	public static boolean hasNotchAtVivo(Context context) {
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class ftFeature = cl.loadClass("android.util.FtFeature");
			Method get = ftFeature.getMethod("isFeatureSupport", int.class);
			ret = (boolean) get.invoke(ftFeature, 0x00000020); // 0x00000020:是否有刘海
		} catch (ClassNotFoundException e) {
			Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
		} catch (Exception e) {
			Log.e("Notch", "hasNotchAtVivo Exception");
		} finally {
			return ret;
		}
    }
	
	public static int[] getHuaWeiNotchSize(Context context) {
        int[] ret = {0, 0};

        // Reflection is skipped, leaving {0, 0}, when the secure setting equals 1; a missing
        // setting defaults to 0 and proceeds.
        if (Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) != 1){
	        try {
	            ClassLoader cl = context.getClassLoader();
	            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
	            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
	            // On success the second element of the returned array becomes the first element of
	            // the result; any failure keeps {0, 0}.
	            int[] size = (int[]) get.invoke(hwNotchSizeUtil);
	            // 只取刘海高度
	            ret = new int[] {size[1], 0};
	        } catch (ClassNotFoundException e) {
	        } catch (NoSuchMethodException e) {
	        } catch (Exception e) {
	        } catch (Throwable e) {
	        }
        }
        return ret;
    }
	
	public static boolean hasNotchAtHuawei(Context context) {
		boolean ret = false;
	    try {
			ClassLoader cl = context.getClassLoader();
	        Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
	        Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
	        // Same reflection pattern as the Vivo check: any failure leaves false.
	        ret = (boolean) get.invoke(hwNotchSizeUtil);
	    } catch (ClassNotFoundException e) {
	    } catch (NoSuchMethodException e) {
	    } catch (Exception e) {
	    } finally {
	    	return ret;
	    }
	}
	
	public static boolean hasNotchAtOPPO(Context context) {
	    return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}
	
	/**
	 * pkgName is used as a file path, turned into a file URI with the APK MIME type.
	 */
	public static void installApplication(String pkgName) {
		Log.d("just", "java installApplication:");
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from a Context that need not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(pkgName)),
                "application/vnd.android.package-archive");
        Context ctx = AppActivity.getContext();
        ctx.startActivity(intent);
	}
	
	public int getRemainMemory()
	{
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		// availMem is a long byte count; values above Integer.MAX_VALUE are clamped to 2147483647
		// rather than wrapping negative.
		return (int)Math.min(outInfo.availMem, Integer.MAX_VALUE);
	}
	
	public void changeAppBrightness(int brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Maps 0..255 onto 0..1; values at or below 0 become 1, so 0 gives 1/255 ≈ 0.0039 and
            // 128 gives ≈ 0.502, while -1 restores the system brightness.
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
	} 
	
	public static void bulyPutUserData(String key, String value)
	{
		CrashReport.putUserData(AppActivity.getContext(), key, value);
	}
	
	public static void buglySetSDKExtraData(String key, String value)
	{
		CrashReport.setSdkExtraData(AppActivity.getContext(), key, value);
	}
	
	public static void buglySetUserSceneTag(int tag)
	{
		CrashReport.setUserSceneTag(AppActivity.getContext(), tag);
	}
	public static void buglyRemoveUserData(String key)
	{
		CrashReport.removeUserData(AppActivity.getContext(), key);
	}
	public static int buglyGetUserDataSize()
	{
		return CrashReport.getUserDatasSize(AppActivity.getContext());
	}
	public static void buglySetUserId(String userId)
	{
		CrashReport.setUserId(userId);
	}
	
	public static void reportLuaError(String error)
	{
		CrashReport.postCatchedException(new Throwable(error));
	}
	
	public static void setCurrentActivity(Activity activity)
	{
		currentActivity = activity;
	}
	
	public static Activity getCurrentActivity()
	{
		return currentActivity;
	}
	
	public static void setBuglyUserId(int areaId, String roleId, String roleName)
	{
		// Joins the three parts with colons, e.g. 3, "r1", "Hero" becomes "3:r1:Hero".
		CrashReport.setUserId("" + areaId + ":" + roleId + ":" + roleName);
	}
	
	public static void restartApplication(int delayTime)
	{
		// The boolean from restart is dropped, so a null current activity fails silently apart
		// from its log line.
		CGameApplication.restart(getCurrentActivity(), delayTime);
	}
	
	public static int GetRemainMemory()
	{
		// Assumes getContext returns this activity; the cast fails otherwise.
		return ((AppActivity)getContext()).getRemainMemory();
	}
	public static int getDeviceTotalMemory() {
		BufferedReader bufferedReader = null;
		String memStr = null;
		
		try {
			// Reads only the first line of /proc/meminfo through an 8-character buffer.
			bufferedReader = new BufferedReader(new FileReader(new File("/proc/meminfo")), 8);
			String line = bufferedReader.readLine();
			if(line != null){
				memStr = line;
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException ioE){
			ioE.printStackTrace();
		}finally{
			if(bufferedReader != null){
				try {
					bufferedReader.close();
				}catch(IOException endE){
					endE.printStackTrace();
				}
			}
		}
		
		// Takes the text between ':' and the first 'k', e.g. "MemTotal:  3824572 kB" gives
		// "3824572", parsed as kilobytes.
		memStr = memStr.substring(memStr.indexOf(':') + 1,memStr.indexOf('k')).trim();
		
		return Integer.parseInt(memStr);
	}
	
	public static String getAppVersionCode()
	{
		Activity act = getCurrentActivity();
		String appVersionCode = "";
		// Reads the activity from the static field, so it depends on onCreate having run.
		String pckName = act.getPackageName();
		PackageManager pm = act.getPackageManager();
		try{
			PackageInfo pi = pm.getPackageInfo(pckName, 0);
			appVersionCode = String.valueOf(pi.versionCode);
		}
		catch(NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// Returns "" when the package lookup fails.
		return appVersionCode;
	}
	
	//将剪贴板内容通知到 native 层
	public static native void notifyClipboardString(String content);
	private static native void nativeOnStartGame();
    private static native void nativeOnResumeGame();
    private static native void nativeOnPauseGame();
    private static native void nativeOnDestroyGame();
    private static native void nativeOnStopGame();
    
    public static native float getInputBottomY();
    
	public static native void beforeInit();
	
	public static native void commitLocation(double latitude, double longitude);
	
	private static native void nativeSetCutoutSize(int cutoutWidth, int cutoutHeight);
	
}
