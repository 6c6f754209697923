/*
 * Tests ReloadActivity against the local portal server. With no row in tbl_card it finishes at
 * once. With a known card it downloads the card into card.html and finishes. With an unknown card
 * it shows an error, keeps the old file and still finishes.
 */
package za.co.brarilin.dragoncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReloadActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Resets state for each launch: card.html holds "old card" and tbl_card holds at most the
     * given card_html row. The database is closed so the activity opens its own.
     */
    private ReloadActivity reload(String storedCard) throws Exception {
        try (FileOutputStream out = context.openFileOutput("card.html", Context.MODE_PRIVATE)) {
            out.write("old card".getBytes());
        }
        DatabaseOperations db = new DatabaseOperations(context);
        db.deleteallInformation(db, "tbl_card");
        if (storedCard != null) {
            db.insertInformation(db, "tbl_card", "card_html", storedCard);
        }
        db.close();
        return Robolectric.buildActivity(ReloadActivity.class).setup().get();
    }

    private String card() throws Exception {
        return new String(Files.readAllBytes(context.getFileStreamPath("card.html").toPath()));
    }

    @Test
    public void reloadReplacesStoredCardOrKeepsIt() throws Exception {
        Portal.reachable();
        // With tbl_card empty the activity already finishes during setup(), so no wait is needed.
        assertTrue(reload(null).isFinishing());

        // The stored value is the card name in lower case, without spaces and HTML-encoded, with
        // &#39; for the apostrophe, which is the form the server matches.
        ReloadActivity known = reload("carao&#39;neil");
        Portal.waitFor(known::isFinishing);
        assertTrue(card().contains("<h1>Cara O'Neil</h1>"));

        ReloadActivity unknown = reload("nobody");
        TextView message = unknown.findViewById(R.id.text_setup_loading_error);
        // Waits for the error text first, then checks that card.html is untouched, then waits for
        // the activity to finish on its own.
        Portal.waitFor(() -> message.getText().toString().startsWith("Unable"));
        assertEquals("Unable To Save Card - Please Try Again Later", message.getText().toString());
        assertEquals("old card", card());
        Portal.waitFor(unknown::isFinishing);
    }
}
