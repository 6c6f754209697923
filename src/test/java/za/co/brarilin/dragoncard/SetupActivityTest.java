/*
 * Robolectric tests of SetupActivity driven through its widgets, with the portal server reachable
 * or not. Check looks up an e-mail, fills the spinner with that user's cards and reports the
 * outcome in text_setup_error. Save then downloads the chosen card into card.html, records its
 * card_html in tbl_card and finishes. The tests cover a found user, an unknown user, an empty
 * field, and the save button closing the screen when nothing was found. They also cover connection
 * failures during lookup and during save.
 */
package za.co.brarilin.dragoncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * Launches a fresh activity, types the address and presses check; the lookup result arrives
     * later, so callers wait on it with Portal.waitFor.
     */
    private static SetupActivity check(String email) throws Exception {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_setup_email)).setText(email);
        activity.findViewById(R.id.button_setup_check).performClick();
        return activity;
    }

    private static String message(SetupActivity activity) {
        return ((TextView) activity.findViewById(R.id.text_setup_error)).getText().toString();
    }

    private static String card(Context context) throws Exception {
        return new String(Files.readAllBytes(context.getFileStreamPath("card.html").toPath()));
    }

    @Test
    public void lookUpAndSaveChosenCard() throws Exception {
        Portal.reachable();
        SetupActivity activity = check("anna@example.com");
        Portal.waitFor(() -> message(activity).equals("User Found"));
        Spinner spinner = activity.findViewById(R.id.spinner_setup_list);
        // Two cards are expected for this address; index 1 selects the second.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        Button save = activity.findViewById(R.id.button_setup_save);
        // Waits for the save button to read Save before clicking it.
        Portal.waitFor(() -> save.getText().equals("Save"));

        save.performClick();
        Portal.waitFor(activity::isFinishing);
        assertTrue(card(activity).contains("<h1>Anna Smith Fleet</h1>"));
        DatabaseOperations db = new DatabaseOperations(activity);
        Cursor stored = db.getInformation(db, "tbl_card", "card_html", "");
        assertTrue(stored.moveToFirst());
        // tbl_card keeps the chosen card name in lower case with its spaces removed, and only one
        // row.
        assertEquals("annasmithfleet", stored.getString(0));
        assertEquals(1, stored.getCount());
    }

    @Test
    public void unknownUserEmptyFieldAndCancel() throws Exception {
        Portal.reachable();
        SetupActivity activity = check("nobody@example.com");
        Portal.waitFor(() -> message(activity).equals("User Not Found"));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_setup_list)).getCount());

        ((EditText) activity.findViewById(R.id.edit_setup_email)).setText("");
        activity.findViewById(R.id.button_setup_check).performClick();
        // An empty address is rejected straight away, with no server round trip and no wait.
        assertEquals("Please Provide Value", message(activity));

        activity.findViewById(R.id.button_setup_save).performClick();
        // With no user found, the save button closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachablePortalShowsErrorAndKeepsCard() throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("card.html", Context.MODE_PRIVATE)) {
            out.write("old card".getBytes());
        }
        // unreachable points the HTTP proxy at a port that was opened and closed again, so
        // connections are refused.
        Portal.unreachable();
        SetupActivity failed = check("anna@example.com");
        Portal.waitFor(() -> message(failed).startsWith("Error Connecting To Server"));

        Portal.reachable();
        SetupActivity activity = check("anna@example.com");
        Portal.waitFor(() -> message(activity).equals("User Found"));
        Button save = activity.findViewById(R.id.button_setup_save);
        Portal.waitFor(() -> save.getText().equals("Save"));
        // Cutting the server off only after the list is loaded makes the failure hit the card
        // download on save, not the lookup.
        Portal.unreachable();
        save.performClick();
        Portal.waitFor(() -> message(activity).startsWith("Error Connecting To Server"));
        assertFalse(activity.isFinishing());
        // A failed save leaves the screen open and the previous card.html in place.
        assertEquals("old card", card(activity));
    }
}
