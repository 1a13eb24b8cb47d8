/*
 * Adapts a list of ContactInfo categories to two-line rows. The parent ArrayAdapter inflates or
 * reuses the row and fills text1; getView then sets text1 to the name and text2 to the short
 * description.
 */
package com.ixlanex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlanex.model.ContactInfo;

import java.util.List;

/**
 * A row per partner category: its name over its short description.
 */
public class CategoryAdapter extends ArrayAdapter<ContactInfo> {

	public CategoryAdapter(Context context, List<ContactInfo> categories) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, categories);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class handles convertView reuse and returns a row that holds both text views.
		View row = super.getView(position, convertView, parent);
		ContactInfo category = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(category.getName());
		((TextView) row.findViewById(android.R.id.text2)).setText(category.getShortDescription());
		return row;
	}
}
