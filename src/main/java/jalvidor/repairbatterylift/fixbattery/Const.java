/*
 * Holds app-wide public static values; none is final, so any code can reassign them.
 */
package jalvidor.repairbatterylift.fixbattery;

public class Const {
    public static int NUMBER_CELL = 180;
    public static boolean LOADING = true;
    public static int DELAY_CHECK = 500;
    public static String KEY_SHARE = "status";
}
