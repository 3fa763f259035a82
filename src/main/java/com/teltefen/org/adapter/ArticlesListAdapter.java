/*
 * Binds ArticlesListItem objects to article_list_row rows, showing each name and short
 * description. The creation date goes to AppConstant.setTimeArticle, which fills the month-year
 * and date views. Rows are recycled through a ViewHolder stored in each view's tag.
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
import com.teltefen.org.model.ArticlesListItem;
import com.teltefen.org.util.AppConstant;

import java.util.ArrayList;

/**
 * Articles list adapter
 */
public class ArticlesListAdapter extends ArrayAdapter<ArticlesListItem> {
	/**
	 * Holds the four TextViews of one row so that a recycled row skips findViewById.
	 */
	public class ViewHolder {
		TextView txtNameArticles, txtArticlesShortDesc, txtMonthYearArticles,
				txtDateArticles;
	}

	private ArrayList<ArticlesListItem> articleList;
	/**
	 * This is a copy taken at construction, so later changes to articleList do not reach it.
	 */
	private ArrayList<ArticlesListItem> arraylist;
	Context context;

	public ArticlesListAdapter(Context context, int textViewResourceId,
			ArrayList<ArticlesListItem> articleList) {
		super(context, textViewResourceId, articleList);
		this.context = context;
		this.articleList = articleList;
		arraylist = new ArrayList<ArticlesListItem>();
		arraylist.addAll(articleList);
	}	

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so one is inflated with a null parent
		// and given a new holder. Otherwise the holder stored earlier by setTag is read back.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.article_list_row, null);
			holder = new ViewHolder();
			holder.txtMonthYearArticles = (TextView) convertView
					.findViewById(R.id.txtMonthYearArticles);
			holder.txtDateArticles = (TextView) convertView
					.findViewById(R.id.txtDateArticles);
			holder.txtNameArticles = (TextView) convertView
					.findViewById(R.id.txtArticlesName);
			holder.txtArticlesShortDesc = (TextView) convertView
					.findViewById(R.id.txtArticlesShortDesc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads from articleList, the same list handed to ArrayAdapter, so position and item count
		// stay in step.
		ArticlesListItem article = articleList.get(position);
		holder.txtNameArticles.setText(article.getArticleName());
		holder.txtArticlesShortDesc.setText(article.getShortDescription());
		// AppConstant.setTimeArticle decides how the date is formatted and which view gets which
		// part.
		AppConstant.setTimeArticle(context, article.getCreatedOn(),
				holder.txtMonthYearArticles, holder.txtDateArticles);
		return convertView;
	}
}
