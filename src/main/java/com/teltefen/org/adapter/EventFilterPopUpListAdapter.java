/*
 * Shows each EventFilter as a row with its city name and a checkbox for its selected flag, reusing
 * rows through a ViewHolder.
 */
package com.teltefen.org.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltefen.org.R;
import com.teltefen.org.model.EventFilter;

import java.util.ArrayList;

public class EventFilterPopUpListAdapter extends ArrayAdapter<EventFilter> {

	private class ViewHolder {
		TextView txtCntName;
		CheckBox checkBoxList;
	}

	Context context;
	private ArrayList<EventFilter> selectedCityList;

	public EventFilterPopUpListAdapter(Context context, int textViewResourceId,
			ArrayList<EventFilter> selectedCityList) {
		super(context, textViewResourceId, selectedCityList);
		this.context = context;
		this.selectedCityList = selectedCityList;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// filter_listview_row is inflated only when no row is offered for reuse, and the holder
		// travels with the row through setTag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.filter_listview_row, null);
			holder = new ViewHolder();
			holder.txtCntName = (TextView) convertView
					.findViewById(R.id.txtFilterListName);
			holder.checkBoxList = (CheckBox) convertView
					.findViewById(R.id.chkFilterList);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EventFilter eventFilter = selectedCityList.get(position);		
		holder.txtCntName.setText(eventFilter.getcityName());
		// The checked state is set from the model on every bind, because a recycled row's checkbox
		// still shows its previous item's state.
		holder.checkBoxList.setChecked(eventFilter.isSelected());
		// The checkbox carries its EventFilter as its tag, so code that reads the checkbox can
		// reach the bound item without its position.
		holder.checkBoxList.setTag(eventFilter);
		return convertView;
	}
}
