/*
 * Checks what the battery half of the main screen shows for a given battery broadcast: level,
 * voltage, temperature, technology, state, capacity, remaining time, icon and charging mark. Each
 * test posts a sticky battery broadcast before it opens the activity, so the screen has readings
 * when it starts. One test swaps in a power profile with no capacity to force the charge-counter
 * path, and another posts a second broadcast to check that the screen refreshes.
 */
package jalvidor.repairbatterylift.fixbattery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class BatteryInforFragmentTest {

    /**
     * Voltage and temperature are the same in every test: 4150 is expected to show as 4.15V, and
     * 287 as 28°C, so the fraction of a degree is dropped rather than rounded up to 29.
     */
    private static Intent battery(int level, int scale, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4150)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    private static Activity open(Intent battery) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsDischargingBattery() {
        // Level 45 of scale 50 is expected to show as 90%. Plugged 0 counts as discharging, which
        // hides the charging mark and shows the remaining time.
        Activity activity = open(battery(45, 50, 0));

        assertEquals("90%", text(activity, R.id.tvLevel));
        assertEquals("90%", text(activity, R.id.batPer));
        assertEquals("4.15V", text(activity, R.id.tvVoltage));
        assertEquals("28°C", text(activity, R.id.tvTemperature));
        assertEquals("Technology: Li-ion", text(activity, R.id.batTech));
        assertEquals("Discharging", text(activity, R.id.batState));
        assertEquals("Capacity: 1000.0 mah", text(activity, R.id.capacity));
        // 90% of 1000 mAh is 900, times 1.3386 rounded up gives 1205 minutes.
        assertEquals("Remaining time: 20 h 5 min", text(activity, R.id.remain_duration));
        // The icon is checked by the drawable resource it was created from, and a level of 90%
        // expects pin90.
        assertEquals(R.drawable.pin90,
                shadowOf(activity.findViewById(R.id.battery_icon).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.chargeicon).getVisibility());
    }

    @Test
    public void showsChargingOnAc() {
        Activity activity = open(battery(45, 50, BatteryManager.BATTERY_PLUGGED_AC));

        assertEquals("Charging", text(activity, R.id.batState));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chargeicon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.remain_duration).getVisibility());
    }

    /** A device whose power profile gives no battery capacity. */
    @Implements(className = "com.android.internal.os.PowerProfile", isInAndroidSdk = false)
    public static class NoPowerProfile {
        /**
         * This applies only where a Config names it. Every power type reads as 0, so the screen
         * has to take its capacity from the BatteryManager properties instead.
         */
        @Implementation
        protected double getAveragePower(String type) {
            return 0;
        }
    }

    private static Activity openWithCounter(int chargeCounter, int chargeLevel) {
        BatteryManager manager = (BatteryManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BATTERY_SERVICE);
        // Both properties are set on the shadowed BatteryManager before the activity opens,
        // because the test expects the screen to read them when it starts.
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, chargeCounter);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, chargeLevel);
        return open(battery(45, 50, 0));
    }

    @Test
    @Config(shadows = NoPowerProfile.class)
    public void capacityWithoutPowerProfileComesFromChargeCounter() {
        // 2,500,000 uAh at 85% is 2941 mAh at 100%; 90% of it, times 1.3386, gives 3544 minutes.
        Activity activity = openWithCounter(2500000, 85);
        assertEquals("Capacity: 2941.0 mah", text(activity, R.id.capacity));
        assertEquals("Remaining time: 59 h 4 min", text(activity, R.id.remain_duration));

        // A charge percent of 0 leaves nothing to scale up from, and Integer.MIN_VALUE for both
        // values is what BatteryManager returns for an unsupported property. In either case the
        // capacity row is expected to be hidden.
        assertEquals(View.GONE, openWithCounter(2500000, 0).findViewById(R.id.capacity).getVisibility());
        assertEquals(View.GONE, openWithCounter(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .findViewById(R.id.capacity).getVisibility());
    }

    @Test
    public void missingLevelOrScaleShowsHalf() {
        // Level -1 stands for a missing reading, and the screen is expected to fall back to 50%
        // instead of showing a negative level.
        assertEquals("50%", text(open(battery(-1, 100, 0)), R.id.tvLevel));
    }

    @Test
    public void refreshesOnNewBatteryBroadcast() {
        Activity activity = open(battery(45, 50, 0));

        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(30, 100, 0));
        // The second sticky broadcast reaches the registered receiver only when the main looper
        // runs, so the looper is idled before the text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("30%", text(activity, R.id.tvLevel));
    }
}
