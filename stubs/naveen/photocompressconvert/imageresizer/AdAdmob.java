package naveen.photocompressconvert.imageresizer;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Stand-in for the app's ad service (banner and full-screen ads), which is not rebuilt here: it
 * takes the calls every screen makes and shows no ad.
 */
public class AdAdmob {

    public AdAdmob(Activity activity) {
    }

    public void BannerAd(RelativeLayout layout, Activity activity) {
    }

    public void FullscreenAd(Activity activity) {
    }
}
