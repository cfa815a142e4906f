/*
 * Adapts AccessObject items into rows showing a name and a state word, with one row that can be
 * marked green. The base ArrayAdapter gets a list of names made at construction, so the row count
 * follows that list while getView reads each item from items by position. setSelectedIndex stores
 * the marked row and repaints the list.
 */
package com.britelor.cytechaphone;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.britelor.cytechaphone.data.AccessObject;

import java.util.ArrayList;

public class ComfortListArrayAdapter<T extends AccessObject> extends ArrayAdapter<String> {
    
	private final Activity context;
    private final ArrayList<T> items;
    /**
     * -1 means no row is marked, and no position can match it.
     */
    private int selectedIndex = -1;

    public ComfortListArrayAdapter(Activity context, ArrayList<T> items) {
        super(context, R.layout.listview_zone_row , getLabelsList(items));
        this.context = context;
        this.items = items;
    }        
    
    /**
     * Names are added in order, so label position i matches items index i.
     */
    private static ArrayList<String> getLabelsList(ArrayList<? extends AccessObject> items){
    	ArrayList<String> labels = new ArrayList<String>(items.size());
    	for(int i=0; i<items.size(); i++)
    		labels.add(items.get(i).getName());
    	return labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View rowView = convertView;

        // reuse views
        if (rowView == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.listview_zone_row, null, true); 
        }				
    	
        // set label
    	TextView labelTextView = (TextView) rowView.findViewById(R.id.tv_zone_name);
    	
        // state text of the item
    	TextView stateTextView = (TextView) rowView.findViewById(R.id.tv_zone_status);

		AccessObject ao = items.get(position);
    	
        labelTextView.setText(ao.getName());

        // States are matched without regard to case. "NONE" hides the state text. Any other value
        // is shown only if it parses as an int, e.g. "12" shows "12" and keeps the current color.
        // A word that matches nothing leaves the text and color unchanged.
        String state = ao.getState();
        // Made visible first because a reused row may have been hidden by the "NONE" branch.
        stateTextView.setVisibility(View.VISIBLE);
    	if(state.equalsIgnoreCase("OFF")) {
    		stateTextView.setText("Off");
    		stateTextView.setTextColor(Color.WHITE);
    	}
        else if(state.equalsIgnoreCase("ON")) {
        	stateTextView.setText("On");
        	stateTextView.setTextColor(Color.RED);
        }
        else if(state.equalsIgnoreCase("BYPASS")) {
        	stateTextView.setText("Bypass");
        	stateTextView.setTextColor(Color.RED);
        }
        else if(state.equalsIgnoreCase("NONE")) {
        	stateTextView.setVisibility(View.GONE);
        }
        else if(state.equalsIgnoreCase("WAITING")) {
            stateTextView.setText("wait");
        	stateTextView.setTextColor(Color.RED);
        }
        else {
        	try {
        		Integer.parseInt(state); 
        		stateTextView.setText(state);
        	} catch(Exception e) {}
        }
        
        // Only the selected row is green; a reused row gets the row's own background back.
        if(position == selectedIndex) {
        	rowView.setBackgroundColor(Color.GREEN);
        } else {
        	rowView.setBackgroundResource(R.color.panel);
        }
        
        return rowView;
    }

	// For now it is just one at at time.
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Repaints at once so the old row loses its green and the new one gains it; pass -1 to clear
	 * the mark.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		this.notifyDataSetChanged();
	}
}
