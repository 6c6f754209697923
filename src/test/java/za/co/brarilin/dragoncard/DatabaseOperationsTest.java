/*
 * Robolectric tests of DatabaseOperations against a real SQLite file. They cover insert, update,
 * query and delete-all on tbl_card, and the upgrade from an older database version. Column lists
 * and values are passed as comma-separated strings.
 */
package za.co.brarilin.dragoncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOperationsTest {

    @Test
    public void insertUpdateAndDeleteAll() {
        DatabaseOperations db = new DatabaseOperations(RuntimeEnvironment.getApplication());
        // An empty field between commas in the value list is stored as SQL NULL, as the first
        // row's null card_name shows below.
        db.insertInformation(db, "tbl_card", "card_id,card_name,card_html", "1,,anna");
        db.insertInformation(db, "tbl_card", "card_id,card_name,card_html", "2,Ben,ben");
        // Update takes the same comma-separated columns and values plus a condition written
        // without the WHERE keyword; here it blanks card_name and replaces card_html.
        db.updateInformation(db, "tbl_card", "card_name,card_html", ",annasmith", "card_id='1'");

        // The last argument is appended as a clause, so it starts with a space; an empty string
        // returns every row.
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

    @Test
    public void upgradeRecreatesCardTable() {
        Context context = RuntimeEnvironment.getApplication();
        // Leaves a same-named database at one version lower whose tbl_card has no card_id column,
        // so opening DatabaseOperations must run the upgrade; the insert into card_id succeeds
        // only if tbl_card was recreated.
        SQLiteDatabase old = context.openOrCreateDatabase(DatabaseTableData.TableInfo.DATABASE_NAME, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE tbl_card(card_html TEXT)");
        old.setVersion(DatabaseOperations.database_version - 1);
        old.close();

        DatabaseOperations db = new DatabaseOperations(context);
        db.insertInformation(db, "tbl_card", "card_id,card_html", "1,anna");
        assertEquals(1, db.getInformation(db, "tbl_card", "card_id", "").getCount());
    }
}
