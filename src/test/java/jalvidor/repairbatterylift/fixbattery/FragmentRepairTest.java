/*
 * Drives the repair grid through its scan and fix passes and checks the cell flags, the toasts,
 * the saved status, and that leaving the screen mid-pass throws nothing. Passes run on timers, so
 * each test shortens the shared check delay, clicks a button, then alternates real sleeps with
 * looper time until the finishing toast and the expected grid both appear.
 */
package jalvidor.repairbatterylift.fixbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jalvidor.repairbatterylift.fixbattery.adapter.CellAdapter;
import jalvidor.repairbatterylift.fixbattery.model.Cell;

@RunWith(RobolectricTestRunner.class)
public class FragmentRepairTest {

    private Activity activity;

    @Before
    public void fastPasses() {
        // Const.DELAY_CHECK is a shared static. Shortening it here makes passes end quickly, and
        // it has to be put back after every test, pass or fail, or later tests in the same run
        // keep the short delay.
        Const.DELAY_CHECK = 1;
    }

    @After
    public void restore() {
        Const.DELAY_CHECK = 500;
    }

    private void open() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Runs the main looper in step with the real-time timer until the pass and its toast are done. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // The check runs before each round, so a pass that is already done costs no wait. The cap
        // of 1000 rounds of 10 ms gives about ten seconds before the assertion fails with its
        // message.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("pass did not finish", done.getAsBoolean());
    }

    private boolean toasted(int text) {
        // Only the latest toast is compared, so the wait ends once the named message is the last
        // one shown.
        return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    private ListAdapter cells() {
        return ((GridView) activity.findViewById(R.id.gridView)).getAdapter();
    }

    private boolean allHealthy() {
        for (int i = 0; i < cells().getCount(); i++) {
            if (!((Cell) cells().getItem(i)).isHealthy()) return false;
        }
        return true;
    }

    private void scan() throws InterruptedException {
        activity.findViewById(R.id.startBtn).performClick();
        // The fix button must also be visible, so the wait covers both the end of the scan and the
        // switch of buttons.
        runUntil(() -> toasted(R.string.finish_scanning)
                && activity.findViewById(R.id.fixBtn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scanMarksLowInactiveAndHealthyCells() throws InterruptedException {
        open();
        scan();

        int low = 0, inactive = 0;
        for (int i = 0; i < cells().getCount(); i++) {
            Cell cell = (Cell) cells().getItem(i);
            // No cell may be both low and inactive, and every other cell must be healthy. Any
            // count of low cells from 1 to 10 and of inactive cells from 1 to 5 is accepted.
            assertFalse(cell.isLow() && cell.isInactive());
            if (cell.isLow()) low++;
            else if (cell.isInactive()) inactive++;
            else assertTrue(cell.isHealthy());
        }
        assertTrue(low >= 1 && low <= 10);
        assertTrue(inactive >= 1 && inactive <= 5);
        assertEquals(View.GONE, activity.findViewById(R.id.startBtn).getVisibility());
    }

    @Test
    public void fixMarksEveryCellHealthyAndSavesStatus() throws InterruptedException {
        open();
        scan();
        activity.findViewById(R.id.fixBtn).performClick();
        runUntil(() -> toasted(R.string.finish_fixed) && allHealthy());

        // The fix pass is expected to store "fixed" under the status key in the preferences named
        // by Const.KEY_SHARE.
        assertEquals("fixed", activity.getSharedPreferences(Const.KEY_SHARE, Context.MODE_PRIVATE)
                .getString("status", null));
    }

    @Test
    public void rescanAfterSavedFixFindsOnlyHealthyCells() throws InterruptedException {
        // commit writes synchronously, so the saved status is in place before the activity opens
        // and the scan reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Const.KEY_SHARE, Context.MODE_PRIVATE)
                .edit().putString("status", "fixed").commit();
        open();
        activity.findViewById(R.id.startBtn).performClick();
        runUntil(() -> toasted(R.string.finish_scanning) && allHealthy());

        for (int i = 0; i < cells().getCount(); i++) {
            Cell cell = (Cell) cells().getItem(i);
            assertFalse(cell.isLow() || cell.isInactive());
        }
    }

    @Test
    public void leavingDuringScanStopsThePass() throws InterruptedException {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception thrown on another thread would not fail the test by itself, so the default
        // handler collects it. The finally block puts back the previous handler for the other
        // tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            screen.get().findViewById(R.id.startBtn).performClick();
            // The screen is torn down while the scan is still running. About half a second of real
            // time and looper time then lets any pending ticks fire against the destroyed views.
            screen.pause().stop().destroy();
            for (int i = 0; i < 50; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void adapterPaintsHighestPriorityFlag() {
        open();
        // Several cells set more than one flag, so the expected backgrounds show which flag the
        // adapter ranks above the others.
        List<Cell> list = Arrays.asList(
                new Cell(true, true, false, false),
                new Cell(true, true, true, false),
                new Cell(false, true, true, true),
                new Cell(true, false, false, false),
                new Cell(false, false, false, false));
        CellAdapter adapter = new CellAdapter(activity, R.layout.cell, list);
        GridView parent = activity.findViewById(R.id.gridView);
        int[] expected = {R.drawable.bg_low_cell, R.drawable.bg_inactive_cell, R.drawable.bg_fix,
                R.drawable.bg_checking, R.drawable.bg_not_test};

        View recycled = null;
        for (int i = 0; i < list.size(); i++) {
            // The view returned for one cell is passed back in for the next, so a background left
            // over from the previous cell would show up as a failure.
            recycled = adapter.getView(i, recycled, parent);
            assertEquals(expected[i], shadowOf(recycled.findViewById(R.id.cell_rect).getBackground())
                    .getCreatedFromResId());
        }
    }
}
