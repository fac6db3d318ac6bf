/*
 * Splash screen that runs only as the task root: it logs the device's RAM class, then after 1 s (2
 * s on low-RAM devices) starts AppActivity and finishes itself. The deadline is kept as an uptime
 * timestamp, so pausing cancels the pending launch and resuming reposts it for only the time left.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import blockpuzzle.new1010.jewelgames.puzzlegames.R;

import com.belvirex.toolkit.FirebaseAnalyticsManager;
import com.belvirex.toolkit.FunctionLibrary;

import java.lang.ref.WeakReference;

public class LaunchActivity extends Activity {

	private Handler mHandler = null;
	private long mFinishTime = 0;
	private boolean mIsPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Not the task root: close at once and schedule nothing.
		if (!isTaskRoot()) {
			finish();
			return;
		}
		try {
			setContentView(R.layout.activity_launch);

			FunctionLibrary.checkRAM(this);
			long ms = 1000L;
			if (FunctionLibrary.isLowRamDevice()) {
				ms = 2000L;
				FirebaseAnalyticsManager.getInstance().logEventSS("f_log_ram", "event_1", "lessThan3GB");
			}
			else
			{
				FirebaseAnalyticsManager.getInstance().logEventSS("f_log_ram", "event_1", "moreThan3GB");
			}
			// Absolute deadline read by onResume to work out the remaining delay.
			mFinishTime = SystemClock.uptimeMillis() + ms;
			mHandler = new Handler();
			mHandler.postDelayed(new OpenAppTask(this), ms);
		}
		catch (Exception e)
		{
			// On failure mHandler may stay null, so no launch is ever posted, not even on resume.
			FirebaseAnalyticsManager.getInstance().logEventSS("f_log_exception", "event_1", "LaunchActivity");
		}
	}


	@Override
	public void onDestroy() {
		if (mHandler != null) {
			// A null token drops every pending callback, so no OpenAppTask fires after
			// destruction.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mIsPaused = true;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsPaused) {
			mIsPaused = false;
			if (mHandler != null) {
				// Deadline 2000, resumed at uptime 1500: posts with 500 ms; past the deadline it
				// clamps to 0 and runs at once.
				long remain = Math.max(mFinishTime - SystemClock.uptimeMillis(), 0);
				mHandler.postDelayed(new OpenAppTask(this), remain);
			}
		}
	}

	private static class OpenAppTask implements Runnable {

		private final WeakReference<LaunchActivity> activityRef;

		public OpenAppTask(LaunchActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void run() {
			try {
				LaunchActivity activity = activityRef.get();
				if (activity != null) {
					Intent intent = new Intent(activity, AppActivity.class);
					activity.startActivity(intent);
					activity.finish();
				}
			} catch (Exception e) {
			}
		}
	}
}
