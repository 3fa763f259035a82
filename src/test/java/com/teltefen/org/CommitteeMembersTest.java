/*
 * Drives the executive committee and members screens through the drawer after logging in as seeded
 * users whose states differ. Tests check that the committee list is kept locally and refreshes,
 * and that a row calls, mails and adds a contact. They also check that a non-member's request is
 * sent and remembered, that a member passes the OTP step, and that search narrows the members.
 */
package com.teltefen.org;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.teltefen.org.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import standin.Backend;

import static com.teltefen.org.MainActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommitteeMembersTest extends AppTest {

    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.list);
    }

    static View row(MainActivity main, int position) {
        // A fresh row built by the adapter, so it exists even before the list has laid out its
        // children.
        return list(main).getAdapter().getView(position, null, list(main));
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void committeeLoadsIsKeptInTheDatabaseAndRefreshes() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        open(main, R.id.txtDrawerExecutive);
        waitFor(() -> list(main).getCount() == 2);
        assertEquals("(President)", rowText(row(main, 0), R.id.txtDesignationExCommittee));
        Backend.clear("committee");
        open(main, R.id.txtDrawerArticles);
        open(main, R.id.txtDrawerExecutive);
        // No wait here: the two rows come from the local copy while the backend is empty.
        assertEquals(2, list(main).getCount());
        main.findViewById(R.id.imgEventRefersh).performClick();
        // A refresh against the emptied backend ends in this alert.
        waitFor(() -> "No committee found.".equals(dialogMessage()));
        Backend.start();
        main.findViewById(R.id.imgEventRefersh).performClick();
        waitFor(() -> "List is refereshed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNumberCallsAnAddressMailsAndAContactIsAdded() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        open(main, R.id.txtDrawerExecutive);
        waitFor(() -> list(main).getCount() == 2);
        View row = row(main, 0);
        row.findViewById(R.id.committeeCallLayout).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:9876543210", call.getAction() + " " + call.getDataString());
        row.findViewById(R.id.committeeEmailLayout).performClick();
        assertEquals("mailto:asha@example.org", shadowOf(main).getNextStartedActivity().getDataString());

        row.findViewById(R.id.imgShowPopup).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Add to contact lives in a popup window, found as the app's latest one.
        popup.getContentView().findViewById(R.id.btnAddToContact).performClick();
        List<ContentProviderOperation> ops = shadowOf(main.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        // The contact is sent to the contacts provider as a batch of four operations.
        assertEquals(4, ops.size());
        assertEquals("Contact Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNonMemberAsksAndIsThenToldTheRequestIsInProcess() throws Exception {
        MainActivity main = login(MEENA, "meena123");
        open(main, R.id.txtDrawerMembers);
        assertEquals("Authenticate", text(main, R.id.btnAuth));
        // The first request goes to a stopped backend to show the connection error; the same
        // button is pressed again after reseeding.
        Backend.stop();
        main.findViewById(R.id.btnAuth).performClick();
        waitFor(() -> "Unable to connect Server.\nPlease try after some time.".equals(dialogMessage()));
        Backend.start();
        main.findViewById(R.id.btnAuth).performClick();
        waitFor(() -> "Your request is sent to the association.".equals(dialogMessage()));
        assertTrue(Backend.isRequested(MEENA));
        open(main, R.id.txtDrawerAllEvents);
        // Leaving and reopening the screen shows that the sent request is remembered: the text
        // changes and the button is gone.
        open(main, R.id.txtDrawerMembers);
        assertEquals("Your request is in process.", text(main, R.id.txtMemAreaText));
        assertEquals(View.GONE, main.findViewById(R.id.btnAuth).getVisibility());
    }

    static AlertDialog otpDialog(MainActivity main) throws Exception {
        main.findViewById(R.id.btnAuth).performClick();
        // Waits for the OTP dialog in particular, since the latest alert may still be an earlier
        // error.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Enter OTP"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static EditText otpField(AlertDialog dialog) {
        return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    /**
     * An SMS as the phone delivers it: a GSM deliver PDU whose text is in UCS-2.
     */
    static byte[] smsPdu(String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Fixed bytes are written as they stand around the two parts that vary, the sender and the
        // text.
        pdu.write(new byte[]{0, 4});
        byte[] sender = PhoneNumberUtils.networkPortionToCalledPartyBCD("9876500000");
        // 10 is the digit count of the sender number, whose BCD bytes follow.
        pdu.write(10);
        pdu.write(sender);
        pdu.write(new byte[]{0, 8, 0x62, 0x21, 0x61, 0, 0, 0, 0});
        byte[] body = text.getBytes("UTF-16BE");
        // The length byte counts the bytes of the UTF-16 text, two per character: "Your OTP is
        // 123456" has 18 characters, so 36. Only the low eight bits are written, so the text must
        // stay within 127 characters.
        pdu.write(body.length);
        pdu.write(body);
        return pdu.toByteArray();
    }

    @Test
    public void aMemberEntersTheOtpFromTheSmsAndTheMembersListOpens() throws Exception {
        MainActivity main = login(RAVI, "ravi123");
        open(main, R.id.txtDrawerMembers);
        assertEquals("Get OTP Code", text(main, R.id.btnAuth));
        AlertDialog dialog = otpDialog(main);
        // Picks whichever of two codes the backend did not issue, so the first try is always
        // wrong.
        otpField(dialog).setText("000000".equals(Backend.otpFor(RAVI)) ? "111111" : "000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "The OTP is not valid.".equals(dialogMessage()));

        AlertDialog second = otpDialog(main);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("Your OTP is " + Backend.otpFor(RAVI))});
        app().sendBroadcast(sms);
        waitFor(() -> otpField(second).getText().toString().equals(Backend.otpFor(RAVI)));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list exists only once the members area has replaced the OTP step, hence the null
        // check before counting.
        waitFor(() -> main.findViewById(R.id.list) != null && list(main).getCount() == 3);
    }

    @Test
    public void searchNarrowsTheMembersAndRefreshFetchesThem() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        open(main, R.id.txtDrawerMembers);
        waitFor(() -> list(main).getCount() == 2);
        main.findViewById(R.id.imgSearch).performClick();
        SearchView search = (SearchView) main.findViewById(R.id.searchView);
        // Upper case still finds the name, so the filter ignores case; with submit false, the
        // filter applies as the text is set.
        search.setQuery("KIRAN", false);
        assertEquals(1, list(main).getCount());
        assertEquals("Kiran Desai", rowText(row(main, 0), R.id.txtNameExCommittee));
        // Part of a number and part of an e-mail domain also match.
        search.setQuery("98765", false);
        assertEquals("Asha Patel", rowText(row(main, 0), R.id.txtNameExCommittee));
        search.setQuery("sample.net", false);
        assertEquals("kiran@sample.net", rowText(row(main, 0), R.id.txtEmailExCommittee));
        search.setQuery("nobody", false);
        // With no match, the no-data text shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoDataFound).getVisibility());
        main.findViewById(R.id.imgEventRefersh).performClick();
        waitFor(() -> "List is refereshed.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
