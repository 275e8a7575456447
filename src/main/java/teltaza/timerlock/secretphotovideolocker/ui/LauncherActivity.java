package teltaza.timerlock.secretphotovideolocker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import teltaza.timerlock.secretphotovideolocker.TimeClockActivity6;

/** The app's start: gives the ad unit ids to the screens and opens the clock lock. */
public class LauncherActivity extends Activity {
    /** Set with the class, so screens restored without this one still find it. */
    public static AdConfig adConfig = new AdConfig("ca-app-pub-3940256099942544/1033173712",
            "ca-app-pub-3940256099942544/6300978111", "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, TimeClockActivity6.class));
        finish();
    }

    /** Ad unit ids (the ad networks' test units). */
    public static class AdConfig {
        private final String adMobInter, adMobBanner, fbInter;

        public AdConfig(String adMobInter, String adMobBanner, String fbInter) {
            this.adMobInter = adMobInter;
            this.adMobBanner = adMobBanner;
            this.fbInter = fbInter;
        }

        public String getAdMobInter() {
            return adMobInter;
        }

        public String getAdMobBanner() {
            return adMobBanner;
        }

        public String getFbInter() {
            return fbInter;
        }
    }
}
