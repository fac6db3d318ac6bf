/*
 * Activity that creates one AdsController, registers it with the AdsManager singleton and starts
 * its initialisation after a one-second delay. It then forwards its lifecycle to the controller:
 * resume after the base resume, pause before the base pause, destroy after unregistering the
 * network callback. The callback tells the controller each time a default network becomes
 * available.
 */
package org.cocos2dx.cpp;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.belvirex.toolkit.AdsController;
import com.belvirex.toolkit.AdsManager;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	private AdsController mAdsController = null;
	private ConnectivityManager.NetworkCallback mNetworkCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdsController = new AdsController(this);
		AdsManager.getInstance().setController(mAdsController);
		mAdsController.delayInitialize(1000L);

		// Retries the ads whose loads failed once the network comes back.
		final WeakReference<AdsController> ref = new WeakReference<>(mAdsController);
		mNetworkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(@NonNull Network network) {
				AdsController controller = ref.get();
				if (controller != null) {
					controller.onNetworkAvailable();
				}
			}
		};
		try {
			((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(mNetworkCallback);
		} catch (Exception e) {
			// A failed registration leaves the field null, so onDestroy does not try to unregister
			// a callback that was never registered.
			mNetworkCallback = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdsController.resume();
		AdsManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		mAdsController.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mNetworkCallback != null) {
			try {
				((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
			} catch (Exception e) {
			}
			mNetworkCallback = null;
		}
		mAdsController.destroy();
		super.onDestroy();
	}
}
