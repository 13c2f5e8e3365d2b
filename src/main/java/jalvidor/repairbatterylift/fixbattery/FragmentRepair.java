/*
 * Shows a grid of battery cells and runs simulated passes over it; no battery state is read, and
 * the results come from random draws or are fixed. The test pass marks randomly drawn cells low or
 * inactive and the rest healthy, while the fix and rescan passes mark every cell healthy. Each
 * pass is a Timer that hops to the UI thread once per Const.DELAY_CHECK, updates one Cell in
 * listCell, refreshes cellAdapter, and cancels itself after the last cell. The start button picks
 * rescan over test once the "status" preference holds "fixed", which only a finished fix pass
 * writes. A ProgressGenerator animates the pressed button and reports back through onComplete.
 */
package jalvidor.repairbatterylift.fixbattery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import jalvidor.repairbatterylift.fixbattery.adapter.CellAdapter;
import jalvidor.repairbatterylift.fixbattery.model.Cell;
import jalvidor.repairbatterylift.fixbattery.utils.NetworkUtil;
import jalvidor.repairbatterylift.fixbattery.utils.ProgressGenerator;

public class FragmentRepair extends Fragment implements ProgressGenerator.OnCompleteListener{

    private GridView gridCell;
    private CellAdapter cellAdapter;

    private ArrayList<Cell> listCell;
    private ActionProcessButton startBtn, fixBtn;
    private SharedPreferences mSharedPrefs;

    /**
     * index is the next cell for the test and rescan passes, and indexFix is the next cell for the
     * fix pass; both are read and advanced only on the UI thread.
     */
    int index =0, indexFix = 0;
    /**
     * Only chooses which toast onComplete shows.
     */
    boolean fixed =false;
    boolean scanning = false;
    /** The running pass's timer, cancelled when the fragment leaves its activity. */
    private Timer timer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair, container, false);

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is requested every time but made visible only when NetworkUtil reports the device
        // online.
        mAdView.loadAd(adRequest);
        if(NetworkUtil.isOnline(getActivity())){
            mAdView.setVisibility(View.VISIBLE);
        }

        // Holds the "status" key that decides between the test and rescan passes.
        mSharedPrefs = getActivity().getSharedPreferences(Const.KEY_SHARE, Context.MODE_PRIVATE);
        gridCell = (GridView)view.findViewById(R.id.gridView);
        listCell = new ArrayList<Cell>();
        startBtn = (ActionProcessButton) view.findViewById(R.id.startBtn);
        fixBtn = (ActionProcessButton) view.findViewById(R.id.fixBtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the "notset" default, a first run does the random test; after a completed
                // fix pass, the same button rescans instead.
                if(mSharedPrefs.getString("status","notset").equals("fixed")){
                    startRescanBattery();
                }else{
                startTestBattery();
                }
            }
        });
        fixBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFixBattery();
            }
        });

        return view;
    }

    public void startTestBattery(){
        Log.d("start test 1", "start test 1");

        final List<Integer> lowCell = new ArrayList<Integer>();
        final List<Integer> inactiveCell = new ArrayList<Integer>();

        // distinct random cell indices to draw low and inactive cells from
        Random random = new Random();
        // The loop makes NUMBER_CELL draws but skips repeats, so the stack usually holds fewer
        // than NUMBER_CELL indices, each between 0 and NUMBER_CELL - 1.
        Stack<Integer> stackCell = new Stack<Integer>();
        for(int i=0; i < Const.NUMBER_CELL; i++){
            Integer num = random.nextInt(Const.NUMBER_CELL);
            if(!stackCell.contains(num)){
                stackCell.add(num);
            }
        }

        // Gives 1 to 10 low cells and 1 to 5 inactive cells.
        int lowCellLength = random.nextInt(10)+1;
        int inactiveCellLength = random.nextInt(5)+1;
        Log.d("low cell length", "" + lowCellLength);
        Log.d("inactive cell length", ""+inactiveCellLength);
        Log.d("stack size", ""+stackCell.size());
        // pop removes from the top, most recently pushed first, so the low and inactive lists
        // never share an index; for example, a stack ending 4, 11 with lowCellLength 2 gives low
        // cells 11 and 4.
        for(int j=0; j< lowCellLength; j++){
            int lowCellNumber = stackCell.pop();
            lowCell.add(lowCellNumber);
        }

        for(int k =0; k < inactiveCellLength; k++){
            int inactiveCellNumber = stackCell.pop();
            inactiveCell.add(inactiveCellNumber);
        }

        // The fragment is passed in as the listener, so onComplete below is its callback.
        ProgressGenerator progressGenerator = new ProgressGenerator(this);
        progressGenerator.start(startBtn);

        // Blocks a second press from starting an overlapping pass until the last cell is done.
        startBtn.setClickable(false);


        // Stored both in t, so the task can cancel itself, and in timer, so onDetach can cancel
        // it.
        final Timer t = timer = new Timer();
        t.scheduleAtFixedRate(
                new TimerTask() {

                    @Override
                    public void run() {
                        // Timer tasks run on a background thread, so list and adapter changes are
                        // posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A tick already posted to the UI thread can still run after the
                                // pass has ended, so index is checked again here.
                                if(index < Const.NUMBER_CELL) {
                                    // The Handler is built on the UI thread, so its delayed step
                                    // runs there; it reads index 300 ms later, after the index++
                                    // below, so it marks the following cell as checking, and does
                                    // nothing once the last cell is done.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if(index < Const.NUMBER_CELL) {
                                                listCell.get(index).setChecking(true);
                                                cellAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }, 300);
                                    // Cells in neither drawn list become healthy.
                                    if (lowCell.contains(index)) {
                                        listCell.get(index).setLow(true);
                                    } else if (inactiveCell.contains(index)) {
                                        listCell.get(index).setInactive(true);
                                    } else {
                                        listCell.get(index).setHealthy(true);
                                    }
                                    cellAdapter.notifyDataSetChanged();
                                    index++;
                                    // After the last cell, the start button is hidden, the fix
                                    // button is shown, and the timer stops.
                                    if (index == Const.NUMBER_CELL) {
                                        // Const.LOADING is a static flag outside this fragment;
                                        // every pass clears it at its end, and the fix pass sets
                                        // it at its start.
                                        Const.LOADING = false;
                                        scanning = true;
                                        startBtn.setClickable(true);
                                        startBtn.setVisibility(View.GONE);
                                        fixBtn.setVisibility(View.VISIBLE);
                                        t.cancel();
                                    }
                                }
                            }
                        });
                    }
                },0,Const.DELAY_CHECK);
    }

    public void startRescanBattery(){
        Log.d("start test 2", "Test 2");
        ProgressGenerator progressGenerator = new ProgressGenerator(this);
        progressGenerator.start(startBtn);

        startBtn.setClickable(false);

        // The rescan restarts from cell 0 and clears every flag first, so the grid returns to its
        // untested look before being walked.
        index = 0;
        for(int i=0; i< Const.NUMBER_CELL; i++){
            listCell.get(i).reset();
        }

        final Timer t = timer = new Timer();
        t.scheduleAtFixedRate(
                new TimerTask() {

                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(index < Const.NUMBER_CELL) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if(index < Const.NUMBER_CELL) {
                                                listCell.get(index).setChecking(true);
                                                cellAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }, 300);
                                    // On rescan, every cell comes back healthy.
                                    listCell.get(index).setHealthy(true);
                                    cellAdapter.notifyDataSetChanged();
                                    index++;
                                    if (index == Const.NUMBER_CELL) {
                                        Const.LOADING = false;
                                        scanning = true;
                                        t.cancel();
                                    }
                                }
                            }
                        });
                    }
                },0,Const.DELAY_CHECK);
    }

    public void startFixBattery(){
        Log.d("fix battery", "fix battery");
        Const.LOADING = true;
        ProgressGenerator progressGenerator = new ProgressGenerator(this);
        progressGenerator.start(fixBtn);
        fixBtn.setClickable(false);
        // Clears leftover checking flags from the scan, while low and inactive stay set.
        for(int i = 0; i < Const.NUMBER_CELL; i++){
            listCell.get(i).setChecking(false);
        }
        final Timer t = timer = new Timer();
        t.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(indexFix < Const.NUMBER_CELL) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if(indexFix < Const.NUMBER_CELL) {
                                                listCell.get(indexFix).setChecking(true);
                                                cellAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }, 300);
                                    // setHealthy leaves low and inactive set; CellAdapter draws
                                    // the healthy background over them.
                                    listCell.get(indexFix).setHealthy(true);
                                    cellAdapter.notifyDataSetChanged();
                                    indexFix++;
                                    if (indexFix == Const.NUMBER_CELL) {
                                        Const.LOADING = false;
                                        SharedPreferences.Editor editor = mSharedPrefs.edit();
                                        editor.putString("status","fixed");
                                        // commit writes synchronously, and the saved "fixed"
                                        // status makes later start presses rescan, including after
                                        // a restart.
                                        editor.commit();
                                        t.cancel();
                                    }
                                }
                            }
                        });
                    }
                },0,Const.DELAY_CHECK);
        // Set as soon as the fix pass is scheduled, before any cell is walked.
        fixed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // listCell is created in onCreateView, so this guard fills it only the first time and
        // keeps cell states when onStart runs again on the same view; a fresh adapter is still
        // attached each time.
        if(listCell.isEmpty()){
        for(int i=0; i < Const.NUMBER_CELL; i++){
            listCell.add(new Cell(false,false,false,false));
        }}
        cellAdapter = new
                CellAdapter(getActivity(), R.layout.cell, listCell);
        gridCell.setAdapter(cellAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // timer holds only the most recently started pass; cancelling it stops the task from
        // calling getActivity() after the fragment has detached.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onComplete() {
        if(!fixed){
            Toast.makeText(getActivity(), R.string.finish_scanning, Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(getActivity(), R.string.finish_fixed, Toast.LENGTH_LONG).show();
        }
    }
}
