/*
 * Shows one stored article. It reads the row for the "articleId" intent extra from the local
 * article database and fills in the name, descriptions, author, tags and date. The link row is
 * shown only when the stored URL is non-empty. A "More"/"Hide" button swaps between two views that
 * hold the same long description, and tapping the link opens the stored URL. The toolbar's up
 * button finishes the activity.
 */
package com.teltefen.org.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltefen.org.R;
import com.teltefen.org.db.ArticlesDbAdapter;
import com.teltefen.org.util.AppConstant;

public class ArticlesDetailsActivity extends AppCompatActivity {

    TextView txtName, txtShortDesc, txtLongDesc,
            txtDateArticlesDetails, txtMonthYearArticlesDetails, txtTitle, txtTag, txtEventDetailDescFull, txtArticleDetailLink, txtCreatedBy;

    Button btnEventDetailDescMore;

    LinearLayout linearUrl;

    Toolbar toolbar;
    String web = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while colouring the toolbar is only logged, so the screen still opens.
        try {
            AppConstant.setToolBarColor(ArticlesDetailsActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.articles_detail_activity);
        toolbar = (Toolbar) findViewById(R.id.articleDetailToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");

        // The title view sits inside the toolbar, and its placeholder "Article" is replaced by the
        // article name once the row is read.
        txtTitle = (TextView) toolbar.findViewById(R.id.txtTitleArticleDetails);
        txtTitle.setText("Article");

        txtDateArticlesDetails = (TextView) findViewById(R.id.txtDateArticlesDetails);
        txtMonthYearArticlesDetails = (TextView) findViewById(R.id.txtMonthYearArticlesDetails);
        txtName = (TextView) findViewById(R.id.txtArticlesDetailsName);
        txtShortDesc = (TextView) findViewById(R.id.txtArticlesDetailsShortDesc);
        txtLongDesc = (TextView) findViewById(R.id.txtArticlesDetailsLongDesc);
        txtEventDetailDescFull = (TextView) findViewById(R.id.txtArticlesDetailDescFull);
        txtCreatedBy = (TextView) findViewById(R.id.txtArticlesCreatedByValue);
        txtTag = (TextView) findViewById(R.id.txtArticlesDetailsTagValue);
        txtArticleDetailLink = (TextView) findViewById(R.id.txtArticleDetailLink);
        linearUrl = (LinearLayout) findViewById(R.id.linearUrl);


        btnEventDetailDescMore = (Button) findViewById(R.id.btnArticleDetailDescMore);


        Intent i = getIntent();

        ArticlesDbAdapter adapter = new ArticlesDbAdapter(ArticlesDetailsActivity.this);

        adapter.open();
        Cursor c = adapter.getArticle(i.getStringExtra("articleId"));

        // Only the first row is used. Columns are read by position: 1 name, 2 creation time as a
        // long, 3 short description, 4 long description, 6 creator, 8 tags, 9 URL.
        c.moveToFirst();
        txtTitle.setText(c.getString(1));
        txtName.setText(c.getString(1));
        txtShortDesc.setText(c.getString(3));
            txtLongDesc.setText(c.getString(4));
        txtEventDetailDescFull.setText(c.getString(4));
        txtCreatedBy.setText(c.getString(6));
        txtTag.setText(c.getString(8));
        // Kept in a field because the link click listener reads it later, after the cursor is
        // closed.
        web =c.getString(9);

        // An empty URL hides the whole link row, so the link cannot be tapped with nothing to
        // open.
        if(web.equals("")){
            linearUrl.setVisibility(View.GONE);
        }else{
            linearUrl.setVisibility(View.VISIBLE);
        }

        // The long timestamp from column 2 is turned into the month/year and day text. It must be
        // read before the cursor is closed below.
        AppConstant.setTimeArticle(ArticlesDetailsActivity.this,c.getLong(2),txtMonthYearArticlesDetails,txtDateArticlesDetails);

        adapter.close();
        c.close();








        btnEventDetailDescMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's selected state records which view is showing. Selected means the
                // full view is visible and the label reads "Hide", while unselected means the
                // other view is visible and the label reads "More".
                if (btnEventDetailDescMore.isSelected()) {

                    btnEventDetailDescMore.setSelected(false);
                    btnEventDetailDescMore.setText("More");

                    txtEventDetailDescFull.setVisibility(View.GONE);
                    txtLongDesc.setVisibility(View.VISIBLE);

                } else {

                    btnEventDetailDescMore.setSelected(true);
                    btnEventDetailDescMore.setText("Hide");

                    txtEventDetailDescFull.setVisibility(View.VISIBLE);
                    txtLongDesc.setVisibility(View.GONE);
                }

            }
        });
        txtArticleDetailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstant.openUrl(ArticlesDetailsActivity.this,web);
            }
        });

    }

    /**
     * The up arrow (android.R.id.home) closes this screen, and any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;

    }
}
