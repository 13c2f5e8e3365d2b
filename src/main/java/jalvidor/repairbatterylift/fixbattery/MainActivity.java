package jalvidor.repairbatterylift.fixbattery;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's one screen: the battery information above the repair grid.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All screen content comes from the layout; this activity adds no logic.
        setContentView(R.layout.activity_main);
    }
}
