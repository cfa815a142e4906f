/*
 * Adapts a list of StringPair alarms into rows with an alarm line and a trouble line. Rows are
 * reused through a holder kept in each view's tag. The base ArrayAdapter is given no items, so
 * getCount and getView read the caller's own list directly. Changes to that list show after
 * notifyDataSetChanged.
 */
package com.britelor.cytechaphone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.britelor.cytechaphone.data.StringPair;

import java.util.ArrayList;

public class ComfortListAlarmArrayAdapter extends ArrayAdapter<StringPair> {
    private final Context context;
    private final ArrayList<StringPair> items;
    /**
     * Shared field that is overwritten on each getView; it is only meaningful during that call.
     */
    private AlarmViewHolder alarmHolder;
    
    private class AlarmViewHolder {
    	public TextView alarm;
    	public TextView trouble;
    }

    public ComfortListAlarmArrayAdapter(Context context, ArrayList<StringPair> items) {
        // No objects are passed up, so the base class's own item store stays empty; getCount below
        // reports the size of items instead.
        super(context, R.layout.listview_alert_row);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // A new row and its holder are built only when the list has no view to recycle; otherwise
        // the holder comes from the tag.
        if(rowView == null){
        	// No view to reuse, inflate a new row
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	rowView = inflater.inflate(R.layout.listview_alert_row, parent, false);
        
        	// Configure view holder
        	alarmHolder = new AlarmViewHolder();
        	alarmHolder.alarm = (TextView) rowView.findViewById(R.id.tv_alarm);
        	alarmHolder.trouble = (TextView) rowView.findViewById(R.id.tv_trouble);
        	rowView.setTag(alarmHolder);
        }
        else {
        	alarmHolder = (AlarmViewHolder) rowView.getTag();
        }

    // Fill data
        StringPair alarm = items.get(position);

        // A null entry leaves a reused row showing its earlier text.
        if (alarm != null) {               
            
            alarmHolder.alarm.setText(alarm.getAlarm());
            // A trouble value of only spaces, such as "  ", trims to length 0 and is shown as a
            // single space.
            if (alarm.getTrouble().trim().length() == 0) { 
            	alarmHolder.trouble.setText(" ");  // it takes a space for backgrounds and stuff
            } else {
            	alarmHolder.trouble.setText(alarm.getTrouble());
            }      
           
        }

        return rowView;
    }

    public int getCount() {
        return items.size();
    }

}
