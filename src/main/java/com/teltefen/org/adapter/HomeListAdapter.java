/*
 * Fills one home_list_row per event with its name, start date and location. Rows are recycled: a
 * new row is inflated once and its three TextViews are kept in a ViewHolder in the view's tag, so
 * a reused row only gets new text. Rows are read from homeList, the same list handed to
 * ArrayAdapter, so the count and the positions agree.
 */
package com.teltefen.org.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltefen.org.R;
import com.teltefen.org.model.HomeListItems;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Events list adapter: each event's name, start date and place.
 */
public class HomeListAdapter extends ArrayAdapter<HomeListItems> {

	/**
	 * Keeps a row's three TextViews so that a recycled row skips findViewById.
	 */
	public class ViewHolder {
		TextView txtEventName, txtEventDate, txtEventLocation;
	}

	private ArrayList<HomeListItems> homeList;
	Context context;

	public HomeListAdapter(Context context, int textViewResourceId,
			ArrayList<HomeListItems> homeList) {
		super(context, textViewResourceId, homeList);
		this.context = context;
		this.homeList = homeList;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.home_list_row, null);
			holder = new ViewHolder();
			holder.txtEventName = (TextView) convertView.findViewById(R.id.txtEventName);
			holder.txtEventDate = (TextView) convertView.findViewById(R.id.txtEventDate);
			holder.txtEventLocation = (TextView) convertView.findViewById(R.id.txtEventLocation);
			// The tag is how the else branch gets the holder back when the row is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeListItems event = homeList.get(position);
		holder.txtEventName.setText(event.getName());
		// startDate is epoch milliseconds, and the month name follows the device's default locale.
		holder.txtEventDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
				.format(new Date(event.getStartDate())));
		holder.txtEventLocation.setText(event.getLocation());
		return convertView;
	}
}
