/*
 * Lists articles in a ListView backed by articlesList. On creation, if the local article table has
 * rows, they are loaded from the database. If the table is empty, articles are fetched from the
 * server when a network is available, or a toast and the empty message are shown otherwise. The
 * refresh icon, owned by MainActivity, starts a fetch in refresh mode. A successful fetch writes
 * the items to the database and then reloads the list from it, so the visible list is filled only
 * from the database. Tapping a row opens ArticlesDetailsActivity with that article's id.
 */
package com.teltefen.org.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltefen.org.BaseFragment;
import com.teltefen.org.R;
import com.teltefen.org.adapter.ArticlesListAdapter;
import com.teltefen.org.db.ArticlesDbAdapter;
import com.teltefen.org.model.ArticlesListItem;
import com.teltefen.org.util.AppConstant;
import com.teltefen.org.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * To display Articles List
 */
public class ArticlesFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "Articles";

    ListView listView;
    TextView txtNoDataFound;
    ArticlesListAdapter adapter;

    String[] month;
    boolean load = true;

    boolean isDataFilling = false;
    ArrayList<ArticlesListItem> articlesList;

    boolean refresh = false;

    ImageView imgEventRefersh;
    private MainActivity activity;

    /**
     * The cast means any host other than MainActivity throws ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_frag, container, false);

        // The adapter is built on this list, and setListFromDb later clears and refills this same
        // object rather than replacing it.
        articlesList = new ArrayList<ArticlesListItem>();


        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        txtNoDataFound.setText("No Articles Found");

        listView = (ListView) view.findViewById(R.id.list);

        adapter = new ArticlesListAdapter(getActivity(), R.layout.article_list_row, articlesList);

        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);
        // The icon belongs to the activity. Enabling it and clearing its animation here resets any
        // state left over from an earlier refresh.
        imgEventRefersh = activity.imgEventRefersh;
        imgEventRefersh.setEnabled(true);
        imgEventRefersh.clearAnimation();
        imgEventRefersh.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent articleDetails = new Intent(getActivity(), ArticlesDetailsActivity.class);
                articleDetails.putExtra("articleId", articlesList.get(position).getArticlesId());
                startActivity(articleDetails);
            }
        });

        // The row count picks the source: a positive count loads from the database, and zero tries
        // the server.
        int i = 0;
        ArticlesDbAdapter adap = new ArticlesDbAdapter(getActivity());
        adap.open();

        i = adap.getCount();

        adap.close();


        if (i > 0) {
            // executeOnExecutor runs the task on the thread pool instead of queuing it behind
            // other AsyncTasks on the serial executor.
            new setListFromDb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (i == 0) {
            if (AppConstant.isNetworkAvailable(getActivity()))
                new GetArticles(false).execute();
            else {
                AppConstant.showLongToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));
                // articlesList was just created empty, so this path shows the no-data text.
                if (articlesList.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    txtNoDataFound.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                }

            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imgEventRefersh:

                if (AppConstant.isNetworkAvailable(getActivity())) {

                    // Disabling the icon stops repeated taps from starting a second fetch, and
                    // GetArticles re-enables it in onPostExecute.
                    imgEventRefersh.setEnabled(false);

                    new GetArticles(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_anim);
                    imgEventRefersh.startAnimation(animation);

                    AppConstant.showShortToast(getActivity(), "Refreshing...");

                } else {
                    AppConstant.showLongToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));
                }
                break;
        }
    }


    /**
     * With isRefreshing false (first load), the task shows a progress dialog. With true (refresh
     * icon), no dialog is shown and the icon is restored afterwards.
     */
    private class GetArticles extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;
        ArrayList<ArticlesListItem> Item = new ArrayList<ArticlesListItem>();
        boolean flag;
        String message;
        long created_on;
        boolean isRefreshing = false;

        public GetArticles(boolean isRefreshing) {
            this.isRefreshing = isRefreshing;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created even when it is not shown, so onPostExecute can call isShowing
            // on it without a null check.
            dialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_DARK);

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

            try {
                // The request body is {"association":1}.
                String json = jParser.sendPostReq("http://server.example:1345/articles-list",
                        new JSONStringer().object()
                                .key("association").value(1L)
                                .endObject()
                                .toString());


                JSONObject jObj = new JSONObject(json);

                // A missing "flag" counts as false and a missing "message" as an empty string.
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                message = jObj.has("message") ? jObj.getString("message") : "";

                // A missing "data" array throws JSONException, which is caught below. Parsing also
                // stops at the first bad element, and entries already added stay in Item.
                JSONArray jArray = jObj.getJSONArray("data");


                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject dataObj = jArray.getJSONObject(i);
                    created_on = 0;
                    JSONArray tag = null;
                    try {
                         // When "tags" is absent, casting "" to JSONArray throws
                         // ClassCastException, which is caught, so tag stays null and strTags
                         // becomes "". When present, the tags are stored as JSON text, for example
                         // ["a","b"].
                         tag = (JSONArray) (dataObj.has("tags") ? dataObj.getJSONArray("tags") : "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String strTags = tag != null ? tag.toString() : "";

                    // created_on is reset per element so a value cannot carry over. An absent or
                    // empty date gives 0, and anything else goes through AppConstant.getTimeStamp.
                    if (dataObj.has("created_on")) {

                        if (dataObj.getString("created_on").equals("")) {
                            created_on = 0;
                        } else
                            created_on = AppConstant.getTimeStamp(dataObj.getString("created_on"));
                    }


                    // Each absent string field becomes "", and the argument order must match the
                    // ArticlesListItem constructor.
                    Item.add(new ArticlesListItem(

                            dataObj.has("id") ? dataObj.getString("id") : "",
                            dataObj.has("name") ? dataObj.getString("name") : "",
                            created_on,
                            dataObj.has("short_desc") ? dataObj.getString("short_desc") : "",
                            dataObj.has("long_desc") ? dataObj.getString("long_desc") : "",
                            dataObj.has("article_status") ? dataObj.getString("article_status") : "",
                            dataObj.has("created_by") ? dataObj.getString("created_by") : "",
                            dataObj.has("__v") ? dataObj.getString("__v") : "",
                            strTags,
                            dataObj.has("url") ? dataObj.getString("url") : ""


                    ));


                }
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            try {

                // Everything in this method is inside one try, so any exception is only logged.
                if (dialog.isShowing())
                    dialog.dismiss();

                if (isRefreshing) {
                    imgEventRefersh.setEnabled(true);
                    imgEventRefersh.clearAnimation();
                }

                // On success the items are stored and the list is reloaded from the database.
                // message is "" when the reply has no "message", and stays null only if the
                // request or parsing failed before it was read, which leads to the "Error" dialog.
                if (flag) {
                    if (isRefreshing)
                        AppConstant.showLongToast(getActivity(), "Announcement list is refereshed.");

                    ArticlesDbAdapter db = new ArticlesDbAdapter(getActivity());
                    db.insertArticleList(Item);

                    new setListFromDb().execute();


                } else if (message != null) {
                    AppConstant.singleButtonAlertDialog(getActivity(), "Message", message);
                    if (articlesList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        txtNoDataFound.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppConstant.singleButtonAlertDialog(getActivity(), "Error", "Unable to connect Server.\nPlease try after some time.");
                    if (articlesList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        txtNoDataFound.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Opens the database on the main thread and reads the article list on a background thread.
     * Then, on the main thread, it reads the past count, closes the database and refills
     * articlesList.
     */
    private class setListFromDb extends AsyncTask<Void, Void, Void> {

        int index;
        ArticlesDbAdapter articleAdapter;
        ArrayList<ArticlesListItem> articles;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            articleAdapter = new ArticlesDbAdapter(getActivity());
            articleAdapter.open();
        }

        @Override
        protected Void doInBackground(Void... params) {
            articles = articleAdapter.getArticleList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The count from getArticlesPastCount is used as the row index scrolled to the top of
            // the list.
            index = articleAdapter.getArticlesPastCount();

            articleAdapter.close();

            // Refilling in place and calling notifyDataSetChanged keeps the adapter showing the
            // shared list.
            articlesList.clear();
            articlesList.addAll(articles);
            adapter.notifyDataSetChanged();
            listView.setSelectionFromTop(index, 0);
            if (articlesList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                txtNoDataFound.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                txtNoDataFound.setVisibility(View.VISIBLE);
            }


        }

    }
}
