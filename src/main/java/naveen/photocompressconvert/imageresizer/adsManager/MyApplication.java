/*
 * Application subclass whose startup runs only the platform's default onCreate.
 */
package naveen.photocompressconvert.imageresizer.adsManager;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }


}
