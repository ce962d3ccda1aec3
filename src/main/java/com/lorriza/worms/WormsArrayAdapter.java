/*
 * Binds each entry of the list it is given to a row that shows the entry's name and a fixed icon.
 * getCount and getItem read the list passed to the constructor, so the rows follow that list's
 * order and contents. getView reuses a recycled row when one is offered and inflates the item
 * layout otherwise.
 */
package com.lorriza.worms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WormsArrayAdapter extends ArrayAdapter<Worms> {

	private static final String tag = "WormsArrayAdapter";
	private TextView wormsName;
	private ImageView wormsIcon;
	private List<Worms> worms = new ArrayList<Worms>();
	private Context context;

	public WormsArrayAdapter(Context context, int textViewResourceId,
		List<Worms> values) {
		super(context, textViewResourceId, values);
		this.context = context;
		// Keeps the caller's list itself, so later changes to that list show up in getCount and
		// getItem.
		this.worms = values;
	}

	public int getCount() {
		return this.worms.size();
	}

	public Worms getItem(int index) {
		return this.worms.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
	
		// A recycled row is reused as it is, and a new row is inflated from the item layout only
		// when none is offered.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.worms_list_item, parent, false);
		}
				
		Worms item = getItem(position);
	
		// These fields are reassigned on every call, so they only hold the views of the last row
		// bound.
		wormsIcon = (ImageView) row.findViewById(R.id.worms_icon);
		wormsName = (TextView) row.findViewById(R.id.worms_name);
	
		wormsName.setText(item.name);
        // Every row gets the same icon, and only the name differs.
        wormsIcon.setImageResource(R.drawable.icon);
	
		return row;
	}

}
