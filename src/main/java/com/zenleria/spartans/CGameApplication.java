/*
 * Application subclass that starts crash reporting and turns off SDK logging at startup, and
 * offers a static restart helper that schedules the app's launch intent through the alarm service
 * and then finishes the given activity.
 */
package com.zenleria.spartans;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ta2.sdk.TApplication;
import com.ta2.sdk.TNativeStub;
import com.tencent.bugly.crashreport.CrashReport;

public class CGameApplication extends TApplication {
	
	public static boolean restart(Activity activity, int delayTime) {
		if (activity == null) {
			Log.e(CGameApplication.class.getSimpleName(), "activity is null!");
			return false;
		}
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
				activity.getPackageName());
		// The task id is the request code; FLAG_CANCEL_CURRENT replaces any earlier pending intent
		// with the same code.
		PendingIntent restartIntent = PendingIntent.getActivity(activity,
				activity.getTaskId(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time, so a delayTime of 2000 fires about two seconds from now
		// without waking a sleeping device.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis()+delayTime,
				restartIntent);
		activity.finish();
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化bugly
  		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
  		// 关闭log输出
  		TNativeStub.closeLog();
	}
}
