/*
 * Checks that opening the main screen shows the broadcast battery level and fills the repair grid
 * with Const.NUMBER_CELL cells.
 */
package jalvidor.repairbatterylift.fixbattery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithBatteryInformationAndCellGrid() {
        // Level 80 of scale 100 is expected to show as 80%. The broadcast is sticky, so the screen
        // can read it when it opens.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("80%", ((TextView) activity.findViewById(R.id.tvLevel)).getText().toString());
        assertEquals(Const.NUMBER_CELL, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
    }
}
