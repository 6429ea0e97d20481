package hundred.five.tools.ads;

import android.app.Activity;

import hundred.five.easyspeakerbooster.AppRater;

/**
 * Stand-in for the maker's ad library, which is not rebuilt here. It shows no ads: with no splash
 * to show, onCreate closes it at once, and Back gives the rater its turn. The other calls do
 * nothing.
 */
public class HfAds {

    public interface OnSplashClose {
        void onSplashClose();
    }

    private final OnSplashClose onSplashClose;

    public HfAds(Activity activity, OnSplashClose onSplashClose) {
        this.onSplashClose = onSplashClose;
    }

    public void onCreate() {
        onSplashClose.onSplashClose();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Returns true, so Back closes the screen, only when no rate dialog was shown. */
    public boolean onBackPressed(AppRater appRater) {
        return appRater.doRate();
    }

    public void showAppOfTheDay() {
    }

    public void loadAppNext() {
    }
}
