package za.co.brarilin.dragoncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperationsTest {

    @Test
    public void insertUpdateAndDeleteAll() {
        DatabaseOperations db = new DatabaseOperations(RuntimeEnvironment.getApplication());
        db.insertInformation(db, "tbl_card", "card_id,card_name,card_html", "1,,anna");
        db.insertInformation(db, "tbl_card", "card_id,card_name,card_html", "2,Ben,ben");
        db.updateInformation(db, "tbl_card", "card_name,card_html", ",annasmith", "card_id='1'");

        Cursor rows = db.getInformation(db, "tbl_card", "card_name, card_html", " ORDER BY card_id");
        rows.moveToFirst();
        assertNull(rows.getString(0));
        assertEquals("annasmith", rows.getString(1));
        rows.moveToNext();
        assertEquals("Ben", rows.getString(0));
        assertEquals("ben", rows.getString(1));

        db.deleteallInformation(db, "tbl_card");
        assertEquals(0, db.getInformation(db, "tbl_card", "card_id", "").getCount());
    }
}
