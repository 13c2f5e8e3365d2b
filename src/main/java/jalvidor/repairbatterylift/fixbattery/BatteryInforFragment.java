/*
 * Shows live battery details in a fragment: level, voltage, temperature, technology, charging
 * state, an icon chosen by level, a design capacity and a remaining-time estimate. onCreateView
 * looks up the views and reads the capacity. It then registers three receivers for the sticky
 * battery broadcast, and each unregisters itself after its first delivery. The batteryChanged
 * receiver is registered in onStart and unregistered in onStop. It keeps level, voltage and
 * temperature current. The level field, written by the percentage receiver, feeds
 * calculateRemainTimeBattery, and estimateCapacity, set by getBatteryCapacity, decides whether the
 * capacity line is shown.
 */
package jalvidor.repairbatterylift.fixbattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import jalvidor.repairbatterylift.fixbattery.utils.NetworkUtil;

public class BatteryInforFragment extends Fragment {

    /**
     * Current screen timeout in milliseconds; getTime advances it through a fixed cycle.
     */
    int time = 15000;
    TextView durationRemain, capacity;
    Button optimize;
    /**
     * Stays -1 until a broadcast with a valid level and scale arrives.
     */
    int level = -1;
    TextView batPer;
    TextView batStatus;
    TextView batTech;
    TextView tvLevel, tvVoltage, tvTemperature;
    ImageView chargeIcon;
    ImageView batteryIcon;
    /**
     * Set only when getBatteryCapacity falls back to its fixed 2000 mAh; then the capacity text is
     * hidden.
     */
    boolean estimateCapacity = false;
    /**
     * Created in onCreateView, registered in onStart and unregistered in onStop, so it only
     * updates while the fragment is started.
     */
    BroadcastReceiver batteryChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_infor, container, false);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if (NetworkUtil.isOnline(getActivity())) {
            mAdView.setVisibility(View.VISIBLE);
        }
        batPer = (TextView) view.findViewById(R.id.batPer);
        batStatus = (TextView) view.findViewById(R.id.batState);
        batTech = (TextView) view.findViewById(R.id.batTech);
        capacity = (TextView) view.findViewById(R.id.capacity);
        // Must run before the estimateCapacity check below, because this call is what sets that
        // flag.
        double batt_capacity = getBatteryCapacity();


        // Must come before the receivers are registered, since their onReceive writes to
        // chargeIcon, durationRemain and batteryIcon.
        initViews(view);

        getBatteryPercentage();
        getBatteryTempTech();
        detectPhonePluggedIn();
        if (!estimateCapacity)
            capacity.setText(getString(R.string.capacity) + ": " + batt_capacity + " mah");
        else {
            capacity.setVisibility(View.GONE);
        }

        batteryChanged = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                updateBatteryInfo(intent);
            }
        };
        // Registering a null receiver registers nothing and returns the current sticky battery
        // intent, so the level, voltage and temperature views are filled before onStart.
        Intent batteryIntent = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        updateBatteryInfo(batteryIntent);

        return view;
    }

    public void detectPhonePluggedIn() {
        try {
            // One-shot receiver: the sticky broadcast is delivered right after registration with
            // the current state, and it unregisters itself on that first call.
            BroadcastReceiver batteryPluggedReceiver = new BroadcastReceiver() {


                @Override
                public void onReceive(Context context, Intent intent) {
                    context.unregisterReceiver(this);
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // Any other plugged value, such as wireless or a missing extra (-1), matches
                    // neither branch and leaves the views as they were; 0 means running on
                    // battery.
                    if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                        chargeIcon.setVisibility(View.VISIBLE);
                        durationRemain.setVisibility(View.GONE);
                        batStatus.setText(context.getString(R.string.status_charging));
                    } else {
                        if (plugged == 0) {
                            chargeIcon.setVisibility(View.GONE);
                            durationRemain.setVisibility(View.VISIBLE);
                            batStatus.setText(context.getString(R.string.status_discharging));
                        }
                    }
                }
            };

            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            getActivity().registerReceiver(batteryPluggedReceiver, batteryFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports charging if the status is CHARGING or the plug is USB or AC; for example, a wireless
     * plug with status CHARGING still returns true through the status check.
     */
    public static boolean isPhonePluggedIn(Context context) {
        boolean charging = false;
        final Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean batteryCharge = status == BatteryManager.BATTERY_STATUS_CHARGING;
        int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        if (batteryCharge) charging = true;
        if (usbCharge) charging = true;
        if (acCharge) charging = true;
        return charging;

    }

    private void updateBatteryInfo(Intent intent) {
        int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level = -1;
        // A missing level or scale shows 50%. Otherwise a level of 128 on a scale of 255 gives
        // 50.19, which is truncated to 50.
        if (currentLevel == -1 || scale == -1) {
            level = 50;
        } else {
            level = (int) (((float) currentLevel / scale) * 100.0f);
        }
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // Integer division truncates, so a raw 357 shows as 35°C and a missing value (-1) shows as
        // 0°C.
        temperature = temperature / 10; // in degrees Celsius, Temperature is given in deci-degrees Celsius
        tvLevel.setText(level + "%");
        // Millivolts to volts: a raw 4150 shows as 4.15V.
        tvVoltage.setText(voltage / 1000.0 + "V");
        tvTemperature.setText(temperature + "°C");
    }

    private void getBatteryTempTech() {
        BroadcastReceiver batteryTemp = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                String Tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                batTech.setText(getString(R.string.technology) + ": " + Tech);

            }
        };
        IntentFilter batteryTempFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getActivity().registerReceiver(batteryTemp, batteryTempFilter);

    }

    private void getBatteryPercentage() {
        BroadcastReceiver batteryLevel = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Integer math, for example 45 * 100 / 100 = 45. Invalid extras keep the previous
                // level, which starts at -1.
                if (rawLevel >= 0 && scale > 0) {
                    level = rawLevel * 100 / scale;
                }
                batPer.setText(level + "%");
                // The remaining-time estimate is only refreshed while the phone is not plugged in.
                if (!isPhonePluggedIn(getContext())) {


                    durationRemain.setText(calculateRemainTimeBattery());
                }
                String residBatteryIcon;

                // (level + 5) / 10 is integer division, so Math.ceil has nothing to round and this
                // rounds to the nearest ten: 44 gives 40, 45 gives 50, 100 gives 100, and -1 gives
                // 0, selecting drawables like "pin40".
                int roundLevel = (int) (Math.ceil((level + 5) / 10) * 10);
                residBatteryIcon = "pin" + String.valueOf(roundLevel);

                batteryIcon.setBackgroundResource(getResId(residBatteryIcon));
                if (isPhonePluggedIn(getActivity())) chargeIcon.setVisibility(View.VISIBLE);
                else chargeIcon.setVisibility(View.GONE);
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getActivity().registerReceiver(batteryLevel, batteryLevelFilter);

    }

    /**
     * Resources.getIdentifier returns 0 when no drawable with that name exists in the package.
     */
    private int getResId(String resName) {
        return getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
    }

    /**
     * Tries three sources in order: the PowerProfile "battery.capacity" value, then a
     * charge-counter estimate on API 21+, then a fixed 2000 mAh.
     */
    public double getBatteryCapacity() {
        Object powerProfile = null;
        double batteryCapacity = 0;
        // Read the design capacity from the hidden PowerProfile class via reflection
        try {
            // If construction fails, powerProfile stays null, the invoke below throws, and the
            // exception is caught, leaving the capacity at 0.
            powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // invoke returns an Object, and the cast unboxes it as a Double.
            batteryCapacity = (double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A derived value is displayed; only the fixed 2000 fallback sets estimateCapacity.
        if (batteryCapacity == 0.0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager mBatteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
            int chargeLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Example: a counter of 1500000 µAh at a 50% charge level gives 1500000 / 1000 * 100 /
            // 50 = 3000 mAh, with integer division at each step.
            int chargeCounter = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            Log.d("charge counter", "" + chargeCounter);
            int batteryCurrentNow = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            Log.d("battery current now", "" + batteryCurrentNow);
            long energyCounter = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
            Log.d("energyConuter", "" + energyCounter);
            // The charge counter is in microampere-hours: divided by 1000 for mAh, then scaled
            // from the charge level to 100%. A counter or level the device does not report
            // leaves 0, which falls back to the estimate below.
            if (chargeCounter > 0 && chargeLevel > 0)
                batteryCapacity = chargeCounter / 1000 * 100 / chargeLevel;

        }
        // Reached when both sources yielded 0, and also on API levels below 21.
        if (batteryCapacity == 0) {
            batteryCapacity = 2000;
            estimateCapacity = true;
        }
        return batteryCapacity;
    }

    public String calculateRemainTimeBattery() {
        // Charge left in mAh: a level of 50 with 3000 mAh gives 1500. Then 1.3386 * 1500 = 2007.9,
        // rounded up to 2008 minutes, or 33 h 28 min. The format string receives the hours first,
        // then the minutes.
        double currentlevel = ((level * getBatteryCapacity()) / 100);
        int remainTimeMinutes = (int) Math.ceil((1.3386 * currentlevel));
        int hours = remainTimeMinutes / 60;
        int minutes = remainTimeMinutes % 60;
        String format = getResources().getString(R.string.format_remain_time);
        String remainTimeTxt = String.format(format, hours, minutes);
        return remainTimeTxt;
    }

    /**
     * Assigns capacity again from the same id already used in onCreateView.
     */
    private void initViews(View mView) {
        tvLevel = (TextView) mView.findViewById(R.id.tvLevel);
        tvVoltage = (TextView) mView.findViewById(R.id.tvVoltage);
        tvTemperature = (TextView) mView.findViewById(R.id.tvTemperature);
        batteryIcon = (ImageView) mView.findViewById(R.id.battery_icon);
        chargeIcon = (ImageView) mView.findViewById(R.id.chargeicon);
        durationRemain = (TextView) mView.findViewById(R.id.remain_duration);
        capacity = (TextView) mView.findViewById(R.id.capacity);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(batteryChanged);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the action is sticky, the receiver gets the current battery state at once, so
        // the views refresh each time the fragment restarts.
        getActivity().registerReceiver(batteryChanged, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Steps to the next of six timeouts. 1800000 wraps back to 15000, and a time not in the list
     * (indexOf -1) also gives index 0, so 15000.
     */
    private int getTime() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(15000);
        list.add(30000);
        list.add(60000);
        list.add(120000);
        list.add(600000);
        list.add(1800000);
        int index = list.indexOf(time) + 1;
        if (index == list.size()) {
            index = 0;
        }
        int finaltime = list.get(index);
        time = finaltime;
        int timeinsec = time / 1000;
        Toast.makeText(getActivity(),"Screen Timer set to " +timeinsec+" sec",Toast.LENGTH_SHORT).show();
        return finaltime;
    }
}
