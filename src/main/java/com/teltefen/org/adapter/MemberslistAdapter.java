/*
 * Shows E-Directory members in the committee row layout with the image and popup icons hidden, and
 * makes each row's call and email areas call or mail that member through AppConstant. Two lists
 * are kept: name is the one shown and counted by ArrayAdapter, and arrayList is the full set.
 * filter empties name, refills it from arrayList with the matches, tells the fragment whether none
 * matched, then redraws. arrayList must be filled before the first search, or every search shows
 * nothing.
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
import com.teltefen.org.model.MemberListItem;
import com.teltefen.org.ui.MembersAreaFragment;
import com.teltefen.org.util.AppConstant;

import java.util.ArrayList;
import java.util.Locale;

/**
 * E-Directory list adapter, on the committee's row layout: name, education, number and email.
 */
public class MemberslistAdapter extends ArrayAdapter<MemberListItem> {

	/**
	 * filter clears and refills this list in place, so it must not be the same list object as
	 * arrayList.
	 */
	private ArrayList<MemberListItem> name;
	/**
	 * The full list that filter searches; MembersAreaFragment refills it after each load.
	 */
	public ArrayList<MemberListItem> arrayList = new ArrayList<MemberListItem>();
	Context context;
	MembersAreaFragment frag;

	public MemberslistAdapter(Context context, int textViewResourceId,
			ArrayList<MemberListItem> name, MembersAreaFragment frag) {
		super(context, textViewResourceId, name);
		this.context = context;
		this.name = name;
		this.frag = frag;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.executive_committee_list_row, null);
			// These are hidden only on inflation and nothing shows them again, so recycled rows
			// keep them hidden.
			view.findViewById(R.id.imgProfileExCommittee).setVisibility(View.GONE);
			view.findViewById(R.id.imgShowPopup).setVisibility(View.GONE);
		}
		final MemberListItem member = name.get(position);
		((TextView) view.findViewById(R.id.txtNameExCommittee)).setText(member.getName());
		((TextView) view.findViewById(R.id.txtDesignationExCommittee)).setText(member.getEducation());
		((TextView) view.findViewById(R.id.txtContactExCommittee)).setText(member.getCell());
		((TextView) view.findViewById(R.id.txtEmailExCommittee)).setText(member.getEmail());
		// Listeners are set on every bind, so a recycled row acts on the member now at its
		// position, held in the final member.
		view.findViewById(R.id.committeeCallLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConstant.makeCall(context, member.getCell());
			}
		});
		view.findViewById(R.id.committeeEmailLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConstant.sendEmail(member.getEmail(), context);
			}
		});
		return view;
	}

	/**
	 * Shows the members whose name, number or email holds the text, case aside.
	 */
	public void filter(String strSearchText) {
		// Both sides are lowercased in the same locale, so the match ignores case. An empty text
		// matches every member, since each string contains it.
		String charText = strSearchText.toLowerCase(Locale.getDefault());
		name.clear();
		for (MemberListItem member : arrayList) {
			// Name, cell and email must not be null, or toLowerCase throws.
			if (member.getName().toLowerCase(Locale.getDefault()).contains(charText)
					|| member.getCell().toLowerCase(Locale.getDefault()).contains(charText)
					|| member.getEmail().toLowerCase(Locale.getDefault()).contains(charText)) {
				name.add(member);
			}
		}
		frag.showNoDataFound(name.size() == 0);
		notifyDataSetChanged();
	}
}
