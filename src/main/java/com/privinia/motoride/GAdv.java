/*
 * Sets up AdMob ads for one activity: ad requests that mark every device ID from a string array
 * resource as a test device, an interstitial that is loaded at once and reloaded each time it is
 * closed, and a banner loaded into the activity's bottom ad view. showAD displays the interstitial
 * only if it has finished loading, either at once or after a delay posted on a Handler. The
 * context must be an Activity whose content view is already set and holds that banner view,
 * because the constructor casts it and looks the view up.
 */
package com.privinia.motoride;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv  {

    private static String TAG = "GAdv";

    private Context myActivity;
    Activity activity;

    public InterstitialAd interstitial;

    public GAdv(Context context) {
        myActivity = context;

        // The cast throws ClassCastException if the context is not an Activity.
        activity = (Activity) myActivity;

        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        String[] testers = myActivity.getResources().getStringArray(R.array.devices_id);
        for(int i=0;i<testers.length;i++) {
            adRequestBuilder.addTestDevice(testers[i]);
        }
        final AdRequest adRequest = adRequestBuilder.build();

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Reloading with the same request as soon as the ad closes keeps a fresh
                // interstitial ready for the next showAD call.
                interstitial.loadAd(adRequest);
            }
        });

        // Load the interstitial ad
        interstitial.loadAd(adRequest);

        // Banner ad at the bottom of the screen
        AdView adView = activity.findViewById(R.id.adv_bottom);
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        for(int i=0;i<testers.length;i++) {
            adRequestBannerBuilder.addTestDevice(testers[i]);
        }
        adView.loadAd(adRequestBannerBuilder.build());

    }

    /**
     * The delay is in milliseconds. With a delay, isLoaded is checked only when the delay ends, so
     * an ad that finishes loading meanwhile can still be shown; the Handler posts to the looper of
     * the calling thread.
     */
    public void showAD(int delay) {
        if(delay == 0) {
            if(interstitial != null && interstitial.isLoaded())
                interstitial.show();
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(interstitial != null && interstitial.isLoaded())
                        interstitial.show();
                }
            }, delay);

        }
    }

}
