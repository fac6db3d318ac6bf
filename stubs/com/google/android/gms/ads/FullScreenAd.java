// Part of the stand-in for the Google Mobile Ads SDK (no such class in the SDK): a full-screen ad is a
// dialog over the activity. It reports, each posted on the main thread in turn, shown, impression, a paid
// event, the reward (for a rewarded ad), then closes itself. Closing the dialog earlier, as a user does,
// reports the dismissal at once and drops the steps still to come.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public abstract class FullScreenAd {
    private final long mValueMicros;
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mPaidEventListener;

    protected FullScreenAd(long valueMicros) {
        mValueMicros = valueMicros;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidEventListener = listener;
    }

    protected void play(Activity activity, Runnable reward) {
        Handler handler = new Handler(Looper.getMainLooper());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void dismiss() {
                handler.removeCallbacksAndMessages(null);
                super.dismiss();
            }
        };
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(40, 90, 160));
        view.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> {
            if (mCallback != null) {
                mCallback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        Runnable[] steps = {
                () -> { if (mCallback != null) mCallback.onAdShowedFullScreenContent(); },
                () -> { if (mCallback != null) mCallback.onAdImpression(); },
                () -> { if (mPaidEventListener != null) mPaidEventListener.onPaidEvent(new AdValue(1, "USD", mValueMicros)); },
                reward != null ? reward : () -> { },
                dialog::dismiss
        };
        post(handler, steps, 0);
    }

    private static void post(Handler handler, Runnable[] steps, int index) {
        handler.post(() -> {
            steps[index].run();
            if (index + 1 < steps.length) {
                post(handler, steps, index + 1);
            }
        });
    }
}
