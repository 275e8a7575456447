package ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import teltaza.timerlock.secretphotovideolocker.ui.LauncherActivity;

/** Puts an AdMob banner in a screen's ad container; the container is emptied and hidden if none loads. */
public class AdBannerLoader {

    public static void loadBanner(Activity activity, final FrameLayout container) {
        if (container == null)
            return;
        AdView adView = new AdView(activity);
        adView.setAdUnitId(LauncherActivity.adConfig.getAdMobBanner());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        });
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().a());
    }

    /** The native ad slot takes a banner the same way. */
    public static void showNativeAd(Activity activity, FrameLayout container) {
        loadBanner(activity, container);
    }
}
