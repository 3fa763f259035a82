/*
 * Shows a searchable list of committee members. It fills the list from a local database table when
 * that table has rows, and otherwise fetches the list from a server in the background, stores it,
 * and reloads from the database. The search view, refresh icon and search icon belong to the
 * hosting MainActivity, so onAttach must store the activity before onCreateView wires those views.
 * Search text goes straight to the adapter's filter. GetCommittees posts the request, parses the
 * returned array into items, and in onPostExecute either saves and reloads them or shows an alert
 * and switches to the empty-state text.
 */
package com.teltefen.org.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.teltefen.org.BaseFragment;
import com.teltefen.org.R;
import com.teltefen.org.adapter.ExecutiveCommittelistAdapter;
import com.teltefen.org.db.ExecutiveCommitteeDbAdapter;
import com.teltefen.org.model.ExecutiveCommitteeListItem;
import com.teltefen.org.util.AppConstant;
import com.teltefen.org.util.JSONParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ComitteeFragment extends BaseFragment implements View.OnClickListener,
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	public static final String TAG = "Committee";
	ListView listView;
	ExecutiveCommittelistAdapter adapter;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Becomes true when the search icon opens the search view; nothing in this class sets it back
	 * to false.
	 */
	public boolean isSearch = false;
	MainActivity activity;
	SearchView searchView;
	TextView txtNoDataFound;
	/**
	 * Shared with the adapter as its backing list, so getDataFromDb refills this same object in
	 * place instead of replacing it; a new list object would leave the adapter showing the old
	 * one.
	 */
	ArrayList<ExecutiveCommitteeListItem> committeListItem;
	ImageView imgEventRefersh;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MainActivity; any other activity throws
		// ClassCastException here.
		this.activity = (MainActivity) activity;
	}

	@Override
	public boolean onClose() {
		activity.setViewVisiblity(true);
		searchView.setVisibility(View.GONE);

		// Returning false lets the SearchView run its own default close handling after the
		// activity's views are restored.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Both submit and each text change re-filter the adapter; returning false keeps the
		// SearchView's default handling.
		adapter.filter(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		adapter.filter(newText);
		return false;
	}

	/**
	 * Passing true hides the list and shows the empty text; false does the reverse.
	 */
	public void showNoDataFound(boolean b) {

		if (b) {
			txtNoDataFound.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			txtNoDataFound.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_frag, container, false);

		listView = (ListView) view.findViewById(R.id.list);

		committeListItem = new ArrayList<ExecutiveCommitteeListItem>();
		adapter = new ExecutiveCommittelistAdapter(getActivity(),
				R.layout.executive_committee_list_row, committeListItem, this);
		txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
		txtNoDataFound.setText("No Committee Found");

		listView.setAdapter(adapter);

		ExecutiveCommitteeDbAdapter adap = new ExecutiveCommitteeDbAdapter(
				getActivity());
		adap.open();
		// The database is opened only long enough to count rows, so the decision below rests on
		// whether anything is cached.
		int i = adap.getCount();
		adap.close();

		// Any cached row skips the network entirely, so after the first successful load only the
		// refresh icon fetches new data; a count of zero triggers the fetch.
		if (i > 0) {

			getDataFromDb();

		} else if (i == 0) {

			if (AppConstant.isNetworkAvailable(getActivity())) {

				// false marks this as a first load, which shows the blocking progress dialog
				// instead of spinning the refresh icon.
				new GetCommittees(false).execute();
			}

			else {

				AppConstant.showLongToast(getActivity(), getActivity()
						.getResources().getString(R.string.no_internet));

			}

		}

		searchView = activity.searchView;
		imgEventRefersh = activity.imgEventRefersh;
		// The refresh icon is reset here in case an earlier fetch left it disabled and spinning
		// when the view was recreated.
		imgEventRefersh.setEnabled(true);
		imgEventRefersh.clearAnimation();
		activity.imgSearch.setVisibility(View.GONE);
		activity.imgSearch.setOnClickListener(this);
		imgEventRefersh.setOnClickListener(this);
		return view;
	}

	private void getDataFromDb() {

		ExecutiveCommitteeDbAdapter excommitteeAdapter = new ExecutiveCommitteeDbAdapter(
				getActivity());
		excommitteeAdapter.open();
		// Clearing before addAll makes a reload replace the list rather than append to it;
		// notifyDataSetChanged afterwards lets the ListView redraw with the new rows.
		committeListItem.clear();
		committeListItem.addAll(excommitteeAdapter.getExCommitteeList());
		excommitteeAdapter.close();
		adapter.notifyDataSetChanged();

		if (committeListItem.size() > 0) {

			listView.setVisibility(View.VISIBLE);
			txtNoDataFound.setVisibility(View.GONE);
		}

		else {

			listView.setVisibility(View.GONE);
			txtNoDataFound.setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgSearch:

			searchView.setVisibility(View.VISIBLE);
			isSearch = true;
			searchView.onActionViewExpanded();
			searchView.setIconifiedByDefault(true);
			searchView.requestFocus();
			activity.setViewVisiblity(false);
			break;

		case R.id.imgEventRefersh:

			if (AppConstant.isNetworkAvailable(getActivity())) {
				
				// Disabling the icon blocks a second concurrent refresh until onPostExecute
				// re-enables it; the thread-pool executor lets this task run alongside other
				// AsyncTasks instead of queuing behind them.
				imgEventRefersh.setEnabled(false);
				new GetCommittees(true)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.rotation_anim);
				
				imgEventRefersh.startAnimation(animation);

			}

			else {

				AppConstant.showLongToast(getActivity(), getActivity()
						.getResources().getString(R.string.no_internet));

			}

			break;

		default:
			break;
		}

	}

	private class GetCommittees extends AsyncTask<Void, Void, Void> {

		long created_on;

		ProgressDialog dialog;

		/**
		 * Filled on the background thread and read only in onPostExecute, which runs after
		 * doInBackground has returned.
		 */
		ArrayList<ExecutiveCommitteeListItem> Item = new ArrayList<ExecutiveCommitteeListItem>();
		boolean flag;
		String message;

		/**
		 * When true, no dialog is shown and onPostExecute restores the refresh icon and shows a
		 * toast on success; when false, the progress dialog is used.
		 */
		boolean isRefreshing = false;

		public GetCommittees(boolean refreshing) {

			this.isRefreshing = refreshing;

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// The dialog is created even when it is not shown, so the isShowing check in
			// onPostExecute always has an object to test.
			dialog = new ProgressDialog(getActivity(),
					AlertDialog.THEME_HOLO_DARK);

			if (!isRefreshing) {

				dialog.setMessage("Please wait it will take some time...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.show();

			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			JSONParser jParser = new JSONParser(getActivity());
			JSONObject jObj = null;
			JSONArray jArray = null;
			String json = null;

			try {

				// The body is the JSON object {"association":1}.
				json = jParser.sendPostReq("http://server.example:1345/committee-list",
						new JSONStringer().object().key("association")
								.value(1L).endObject().toString());

				jObj = new JSONObject(json);

				// A missing flag counts as failure and a missing message becomes an empty string.
				flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;

				message = jObj.has("message") ? jObj.getString("message") : "";

				jArray = jObj.getJSONArray("data");

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject dataObj = jArray.getJSONObject(i);
					// Arguments in order are id, name, two empty strings, cell, image, an empty
					// string, email and designation; any missing key becomes an empty string.
					Item.add(new ExecutiveCommitteeListItem(dataObj
							.has("id") ? dataObj.getString("id") : "",
							dataObj.has("name") ? dataObj.getString("name")
									: "", "", "", dataObj.has("cell") ? dataObj
									.getString("cell") : "", dataObj
									.has("image") ? dataObj
									.getString("image") : "", "",
							dataObj.has("email") ? dataObj
									.getString("email") : "",
							dataObj.has("designation") ? dataObj
									.getString("designation") : ""));

				}

			} catch (JSONException e) {

				// Each failure is only logged; flag and message keep whatever values were reached,
				// so a failure before the flag is read leaves flag false.
				e.printStackTrace();
			} catch (NullPointerException e) {

				e.printStackTrace();
			} catch (IllegalStateException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			try {

				// The icon is restored before any other step so that a failure further down cannot
				// leave it disabled.
				if (isRefreshing) {
					
					imgEventRefersh.setEnabled(true);
					imgEventRefersh.clearAnimation();

				}

				if (dialog.isShowing()) {

					dialog.dismiss();
				}

				// On success the items are written to the database and the list is reloaded from
				// there, so what is shown always matches what is stored.
				if (flag) {

					ExecutiveCommitteeDbAdapter db = new ExecutiveCommitteeDbAdapter(
							getActivity());
					db.insertExCommitteeList(Item);
					getDataFromDb();
					if (isRefreshing) {

						AppConstant.showLongToast(getActivity(),
								"List is refereshed.");
					}
					

				} else if (message != null) {

					// message is null only when parsing stopped before it was read; otherwise the
					// server's text is shown, and the rows already in the list stay visible.
					AppConstant.singleButtonAlertDialog(getActivity(),
							"Message", message);
					if (committeListItem.size() > 0) {

						listView.setVisibility(View.VISIBLE);
						txtNoDataFound.setVisibility(View.GONE);
					}

					else {

						listView.setVisibility(View.GONE);
						txtNoDataFound.setVisibility(View.VISIBLE);

					}

				} else {

					AppConstant
							.singleButtonAlertDialog(
									getActivity(),
									"Error",
									"Unable to connect Server.\nPlease try after some time.");

					if (committeListItem.size() > 0) {

						listView.setVisibility(View.VISIBLE);
						txtNoDataFound.setVisibility(View.GONE);
					}

					else {

						listView.setVisibility(View.GONE);
						txtNoDataFound.setVisibility(View.VISIBLE);

					}

				}

			} catch (Exception e) {

				// Any exception raised while updating the views is logged rather than left to
				// crash the app.
				e.printStackTrace();
			}

		}
	}

}
