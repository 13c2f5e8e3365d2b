/*
 * Draws each Cell of the grid as a row inflated from layoutId, colouring the row's cell_rect view
 * by the cell's flags.
 */
package jalvidor.repairbatterylift.fixbattery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jalvidor.repairbatterylift.fixbattery.R;
import jalvidor.repairbatterylift.fixbattery.model.Cell;

public class CellAdapter extends ArrayAdapter<Cell> {
    Activity context = null;
    private static SharedPreferences appPrefs;
    List<Cell> listCell = null;
    int layoutId;
    public CellAdapter(Activity context, int layoutId, List<Cell> list) {
        super(context, layoutId, list);
        this.context = context;
        this.layoutId = layoutId;
        this.listCell = list;
        appPrefs = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given; otherwise a row is inflated.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutId, null);
        }

        View v = row.findViewById(R.id.cell_rect);

        Cell cell = listCell.get(position);
        // The checks run in order and each later match overrides the background, so the priority
        // is healthy, inactive, low, checking, then untested; for example, a low cell later marked
        // healthy by a fix shows bg_fix. Because isNotTest covers the all-false case, every row
        // gets some background, and a recycled row never keeps an old one.
        if(cell.isNotTest()){
            v.setBackgroundResource(R.drawable.bg_not_test);
        }
        if(cell.isChecking()){
            v.setBackgroundResource(R.drawable.bg_checking);
        }
        if(cell.isLow()){
            v.setBackgroundResource(R.drawable.bg_low_cell);
        }
        if(cell.isInactive()){
            v.setBackgroundResource(R.drawable.bg_inactive_cell);
        }
        if(cell.isHealthy()){
            v.setBackgroundResource(R.drawable.bg_fix);
        }
        return row;
    }

}
