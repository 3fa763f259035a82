/*
 * Lists executive committee members. Each row shows the name, the designation in parentheses,
 * phone, email and a profile image loaded by Universal Image Loader, and any part whose value is
 * empty is hidden. Tapping the phone or email area passes the value to AppConstant.makeCall or
 * sendEmail. The popup icon offers to save the member to the phone's contacts through a
 * ContactsContract batch. filter() rebuilds the shown list from a copy made at construction and
 * tells the owning ComitteeFragment whether to show its no-data state.
 */
package com.teltefen.org.adapter;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltefen.org.R;
import com.teltefen.org.model.ExecutiveCommitteeListItem;
import com.teltefen.org.ui.ComitteeFragment;
import com.teltefen.org.util.AppConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Executive Committee List item adapter
 */
public class ExecutiveCommittelistAdapter extends
		ArrayAdapter<ExecutiveCommitteeListItem> {

	public class ViewHolder {
		LinearLayout row, committeeCallLayout, committeeEmailLayout,
				committeeAddressLayout;

		TextView txtName, txtDesignation, txtMobile, txtEmail,
				txtAddress;

		ImageView imgProfile, imgShowPopup;
	}

	Context context;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * This is the same list handed to ArrayAdapter, so filter()'s in-place clear and refill
	 * changes the adapter's count. getView and showPopup use positions into it.
	 */
	private ArrayList<ExecutiveCommitteeListItem> name;
	/**
	 * Unfiltered copy made in the constructor, which filter() searches. Later changes to the
	 * passed list do not reach it.
	 */
	private ArrayList<ExecutiveCommitteeListItem> arrayList;
	ComitteeFragment frag;

	@SuppressWarnings("deprecation")
	public ExecutiveCommittelistAdapter(Context context,
			int textViewResourceId, ArrayList<ExecutiveCommitteeListItem> name, ComitteeFragment frag) {
		super(context, textViewResourceId, name);
		this.context = context;
		this.name = name;

		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The shared ImageLoader instance is set up with a default configuration built from this
		// context.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		arrayList = new ArrayList<ExecutiveCommitteeListItem>();
		arrayList.addAll(name);
		this.frag = frag;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.executive_committee_list_row, null);
			vh = new ViewHolder();
			vh.txtName = (TextView) view.findViewById(R.id.txtNameExCommittee);
			vh.txtDesignation = (TextView) view
					.findViewById(R.id.txtDesignationExCommittee);
            vh.committeeCallLayout = (LinearLayout) view
					.findViewById(R.id.committeeCallLayout);
			vh.txtMobile = (TextView) view
					.findViewById(R.id.txtContactExCommittee);
			vh.committeeEmailLayout = (LinearLayout) view
					.findViewById(R.id.committeeEmailLayout);
			vh.txtEmail = (TextView) view.findViewById(R.id.txtEmailExCommittee);
			vh.committeeAddressLayout = (LinearLayout) view
					.findViewById(R.id.committeeAddressLayout);
			vh.txtAddress = (TextView) view
					.findViewById(R.id.txtAddressExCommittee);
			vh.imgShowPopup = (ImageView) view.findViewById(R.id.imgShowPopup);
			vh.imgProfile = (ImageView) view
					.findViewById(R.id.imgProfileExCommittee);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// Read from the filtered list, so the position matches the row as it is currently shown.
		final ExecutiveCommitteeListItem committeeMember = name.get(position);

		vh.txtMobile.setTag(position);
		vh.txtAddress.setTag(position);
		vh.committeeCallLayout.setTag(position);
		vh.committeeEmailLayout.setTag(position);

		// Each field is shown only when it is non-empty. Every branch sets visibility because a
		// recycled row may still carry its previous item's visibility. isEmpty is called directly,
		// so a null value throws here.
		if (!committeeMember.getName().isEmpty()) {
			vh.txtName.setVisibility(View.VISIBLE);
			vh.txtName.setText(committeeMember.getName());
		} else {
			vh.txtName.setVisibility(View.GONE);
		}

		if (!committeeMember.getDesignation().isEmpty()) {
			vh.txtDesignation.setVisibility(View.VISIBLE);
			// A designation of Treasurer is shown as (Treasurer).
			vh.txtDesignation.setText("(" + committeeMember.getDesignation()
					+ ")");
		} else {
			vh.txtDesignation.setVisibility(View.GONE);
		}

		if (!committeeMember.getContact().isEmpty()) {
			vh.committeeCallLayout.setVisibility(View.VISIBLE);
			vh.txtMobile.setText(committeeMember.getContact());
		} else {
			vh.committeeCallLayout.setVisibility(View.GONE);
		}

		if (!committeeMember.getEmail().isEmpty()) {
			vh.committeeEmailLayout.setVisibility(View.VISIBLE);
			vh.txtEmail.setText(committeeMember.getEmail());
		} else {
			vh.committeeEmailLayout.setVisibility(View.GONE);
		}

		vh.imgProfile.setTag(position);
		// The image value is appended to a fixed server prefix to form the request.
		if ( !committeeMember.getImage().isEmpty()) {
			vh.imgProfile.setVisibility(View.VISIBLE);
			imageLoader.displayImage("http://media.example:1345"
					+ committeeMember.getImage(), vh.imgProfile, options);
		} else {
			vh.imgProfile.setVisibility(View.GONE);
		}

		// Listeners are set again on each bind and capture this call's position and member, so a
		// recycled row acts on its new item.
		vh.imgShowPopup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopup(position, v);
				
			}
		});
		
		vh.committeeCallLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstant.makeCall(context, committeeMember.getContact());
			}
		});

		vh.committeeEmailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstant.sendEmail(committeeMember.getEmail(), context);
			}
		});

		return view;
	}

	/**
	 * Filter name list by search query
	 */
	public void filter(String strSearchText) {
		// The shown list is emptied and then refilled from arrayList. A null query restores every
		// member. Otherwise a member matches when its lower-cased name, contact or email contains
		// the lower-cased query; for example, query "AB" becomes "ab" and matches the name
		// "Cabot".
		name.clear();
		if (strSearchText == null) {
			name.addAll(arrayList);
		} else {
			// An empty query is contained in every string, so all members with non-null fields
			// match.
			String charText = strSearchText
					.toLowerCase(Locale.getDefault());

			for (ExecutiveCommitteeListItem transaction : arrayList) {
				try {
					if (transaction.getName().toLowerCase(Locale.getDefault())
							.contains(charText)
							|| transaction.getContact()
									.toLowerCase(Locale.getDefault())
									.contains(charText)
							|| transaction.getEmail()
									.toLowerCase(Locale.getDefault())
									.contains(charText)) {
						name.add(transaction);
					}
				} catch (NullPointerException e) {
					Log.e("Adapter Filter", e.toString());
				}
			}
		}
		// On every call the fragment is told whether the result is empty, and then the list
		// redraws.
		if (name.size() == 0) {
			frag.showNoDataFound(true);
		} else {
			frag.showNoDataFound(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows pop up to save contact to phonebook
	 */
	@SuppressLint("NewApi")
	protected void showPopup(final int position, View anchorView) {
		// The popup appears below the tapped icon. Focus, outside-touchable and a background let a
		// touch elsewhere or the back key close it.
		final PopupWindow popup = new PopupWindow(context);
		@SuppressWarnings("static-access")
		View layout = ((LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.addto_contact_popup, null);
		popup.setContentView(layout);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setWidth(LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.showAsDropDown(anchorView);

		// setElevation exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= 21)
			popup.setElevation(10.0f);

		popup.setBackgroundDrawable(new BitmapDrawable());

		Button btnAddToContact = (Button) layout
				.findViewById(R.id.btnAddToContact);

		btnAddToContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Builds one batch: a raw contact with no account, then data rows for the display
				// name and mobile number that point back to it by its index in ops. An email row
				// is added only when the email is non-empty.
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				// This is 0, because ops is still empty. The later inserts use it as a back
				// reference, so all data rows attach to the raw contact created in this same
				// batch.
				int rawContactInsertIndex = ops.size();
				ops.add(ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.ACCOUNT_TYPE, null)
						.withValue(RawContacts.ACCOUNT_NAME, null).build());
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE,
								StructuredName.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
								name.get(position).getName()).build());
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, name.get(position).getContact())
						.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());

				String email = name.get(position).getEmail();

				if (email.length() > 0) {
					// Back reference 0 points to the same raw-contact insert, which is first in
					// ops.
					ops.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE,
									Email.CONTENT_ITEM_TYPE)
							.withValue(Email.DATA, name.get(position).getEmail())
							.withValue(Email.TYPE, Email.TYPE_WORK).build());
				}
				// applyBatch runs the operations as one request. On RemoteException or
				// OperationApplicationException a short error toast is shown and the stack trace
				// is printed.
				try {
					context.getContentResolver().applyBatch(
							ContactsContract.AUTHORITY, ops);
					Toast.makeText(context, "Contact Saved", Toast.LENGTH_SHORT)
							.show();
				} catch (RemoteException e) {
					Toast.makeText(context, "An rrrror occured.",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					Toast.makeText(context, "An rrrror occured.",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}
}
