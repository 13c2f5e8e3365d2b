/*
 * Checks that the ad banner in both halves of the main screen shows only while the device has a
 * connected network. Each case sets the shadowed active network, posts a battery broadcast, opens
 * a fresh activity and reads the visibility of the banner in each half.
 */
package jalvidor.repairbatterylift.fixbattery;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    private static int[] bannersWith(NetworkInfo network) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        // Both halves hold a view with the same adView id, so each lookup starts from its own
        // container: index 0 is the battery half and index 1 is the repair half.
        return new int[] {
                activity.findViewById(R.id.batteryInfor).findViewById(R.id.adView).getVisibility(),
                activity.findViewById(R.id.repair).findViewById(R.id.adView).getVisibility()};
    }

    private static NetworkInfo wifi(NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    @Test
    public void bannerShowsOnlyWhenConnected() {
        int[] gone = {View.GONE, View.GONE};
        assertArrayEquals(new int[] {View.VISIBLE, View.VISIBLE}, bannersWith(wifi(NetworkInfo.State.CONNECTED)));
        assertArrayEquals(gone, bannersWith(wifi(NetworkInfo.State.DISCONNECTED)));
        // A null active network counts as offline, and so does a Wi-Fi network that is present but
        // disconnected, which matches the check in NetworkUtil.isOnline.
        assertArrayEquals(gone, bannersWith(null));
    }
}
