/*
 * Drives the articles and contact-us screens end to end. Each test logs in through the login form,
 * opens a drawer entry and acts on the views while the test backend answers. Article tests check
 * that the list survives an emptied backend, that refresh fetches again and that a detail screen
 * shows every field. Suggestion tests check what reaches the backend and which errors appear.
 */
package com.teltefen.org;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.coruscate.filepicker.FileChooser;
import com.teltefen.org.ui.ArticlesDetailsActivity;
import com.teltefen.org.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.Backend;

import static com.teltefen.org.MainActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ArticlesSuggestionTest extends AppTest {

    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    static MainActivity withArticles() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        open(main, R.id.txtDrawerArticles);
        // Two rows are what the seeded backend returns, so waiting for them makes sure the fetch
        // has reached the list.
        waitFor(() -> list(main).getCount() == 2);
        return main;
    }

    @Test
    public void articlesAreKeptInTheDatabaseAndRefresh() throws Exception {
        MainActivity main = withArticles();
        Backend.clear("articles");
        open(main, R.id.txtDrawerExecutive);
        // With the backend emptied, the reopened screen's tasks are held and then run here, so the
        // check below catches rows changed off the main thread without the list being told.
        List<Runnable> tasks = holdTasks();
        open(main, R.id.txtDrawerArticles);
        runHeld(tasks);
        assertListInStep(list(main));
        // Two rows still show although the backend is empty, so they come from the local copy.
        waitFor(() -> list(main).getCount() == 2);
        // Seeding again lets the refresh succeed and show its toast.
        Backend.start();
        main.findViewById(R.id.imgEventRefersh).performClick();
        waitFor(() -> "Announcement list is refereshed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anArticleOpensWithEveryFieldAndSwapsItsDescriptions() throws Exception {
        MainActivity main = withArticles();
        list(main).performItemClick(null, 0, 0);
        ArticlesDetailsActivity article = next(main, ArticlesDetailsActivity.class);
        assertEquals("Caring for the heart", text(article, R.id.txtArticlesDetailsName));
        assertEquals("Small habits that help", text(article, R.id.txtArticlesDetailsShortDesc));
        assertEquals("Asha Patel", text(article, R.id.txtArticlesCreatedByValue));
        assertEquals("[\"health\"]", text(article, R.id.txtArticlesDetailsTagValue));
        assertEquals("05", text(article, R.id.txtDateArticlesDetails));
        View more = article.findViewById(R.id.btnArticleDetailDescMore);
        // The first click shows the full description in place of the long one and relabels the
        // button Hide; the second click hides it again.
        more.performClick();
        assertEquals("Hide", text(article, R.id.btnArticleDetailDescMore));
        assertEquals(View.VISIBLE, article.findViewById(R.id.txtArticlesDetailDescFull).getVisibility());
        assertEquals(View.GONE, article.findViewById(R.id.txtArticlesDetailsLongDesc).getVisibility());
        more.performClick();
        assertEquals(View.GONE, article.findViewById(R.id.txtArticlesDetailDescFull).getVisibility());
        article.findViewById(R.id.txtArticleDetailLink).performClick();
        assertEquals("http://app.example:1345/articles/ar1", shadowOf(article).getNextStartedActivity().getDataString());

        // The second article has no link, so its whole link row is hidden.
        list(main).performItemClick(null, 1, 0);
        ArticlesDetailsActivity noLink = next(main, ArticlesDetailsActivity.class);
        assertEquals(View.GONE, noLink.findViewById(R.id.linearUrl).getVisibility());
    }

    static MainActivity suggestion() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        open(main, R.id.txtDrawerContactUs);
        return main;
    }

    static void send(MainActivity main, String title, String desc) {
        type(main, R.id.etTitle, title);
        type(main, R.id.etDesc, desc);
        main.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void aSuggestionReachesTheBackendAndTheFormClears() throws Exception {
        MainActivity main = suggestion();
        send(main, "More camps", "One each month, please.");
        waitFor(() -> "Thank you for your suggestion.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(main, R.id.etTitle));
        JSONObject kept = Backend.suggestions().get(0);
        // With no file chosen, the backend keeps the text null in file.
        assertEquals("More camps|One each month, please.|null",
                kept.getString("title") + "|" + kept.getString("desc") + "|" + kept.getString("file"));
    }

    @Test
    public void aChosenFileReachesTheBackend() throws Exception {
        File folder = Environment.getExternalStorageDirectory();
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "report.pdf"))) {
            out.write("PDF DATA".getBytes("UTF-8"));
        }
        // An empty text file beside the PDF; the chooser below must list just one of the two.
        new File(folder, "notes.txt").createNewFile();
        MainActivity main = suggestion();
        main.findViewById(R.id.btnAttachFile).performClick();
        // The intent is peeked, not taken, so next can still create the chooser from it, and it is
        // kept to match the result to its request.
        Intent choose = shadowOf(main).peekNextStartedActivityForResult().intent;
        FileChooser chooser = next(main, FileChooser.class);
        assertEquals(1, chooser.getListView().getCount());
        shadowOf(chooser.getListView()).performItemClick(0);
        // Hands the chooser's result back to the form as Android would on return.
        shadowOf(main).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("report.pdf", text(main, R.id.txtFileName));
        send(main, "Report", "See the file.");
        waitFor(() -> Backend.suggestions().size() == 1);
        JSONObject kept = Backend.suggestions().get(0);
        assertEquals("report.pdf|PDF DATA", kept.getString("file_name") + "|" + kept.getString("file"));
    }

    @Test
    public void emptyFieldsTheBackendsRefusalAndAServerDownAreShown() throws Exception {
        MainActivity main = suggestion();
        // Empty fields are refused on the device, so each dialog appears without waiting.
        send(main, "", "text");
        assertEquals("Fill Title", dialogMessage());
        send(main, "title", "");
        assertEquals("Write Discription", dialogMessage());
        // Spaces pass the device's check and reach the backend, whose refusal arrives later, hence
        // the wait.
        send(main, "   ", "text");
        waitFor(() -> "Title and description must not be blank.".equals(dialogMessage()));
        // With the backend stopped, the send fails to connect.
        Backend.stop();
        send(main, "title", "text");
        waitFor(() -> "Unable to connect Web Services.\nPlease try again.".equals(dialogMessage()));
    }
}
