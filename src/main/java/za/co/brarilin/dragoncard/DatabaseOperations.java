/*
 * Creates and keeps up the SQLite table of card records, and offers generic insert, update, query
 * and delete helpers driven by table names, comma-separated column lists and raw clauses. Each
 * helper opens the database through the helper instance passed in as dop.
 */
package za.co.brarilin.dragoncard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOperations extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop tbl_user and tbl_card and then recreate the card
     * table, so stored card rows are lost on upgrade.
     */
    public static final int database_version = 3;
    public String CREATE_QUERY_CARD = "CREATE TABLE " + DatabaseTableData.TableInfo.TABLE_CARD + "(" + DatabaseTableData.TableInfo.CARD_ID + " TEXT,"+ DatabaseTableData.TableInfo.CARD_NAME + " TEXT,"+ DatabaseTableData.TableInfo.CARD_FULLNAME + " TEXT,"+ DatabaseTableData.TableInfo.CARD_HTML + " TEXT,"+ DatabaseTableData.TableInfo.CARD_EXPIRE + " TEXT,"+ DatabaseTableData.TableInfo.CARD_COMPANYLINK + " TEXT);";
    public DatabaseOperations(Context context) {
        super(context, DatabaseTableData.TableInfo.DATABASE_NAME, null, database_version);
    }

    @Override
    public void onCreate(SQLiteDatabase sdb) {
        sdb.execSQL(CREATE_QUERY_CARD);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbl_user");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DatabaseTableData.TableInfo.TABLE_CARD);
        onCreate(sqLiteDatabase);
    }

    public void insertInformation(DatabaseOperations dop, String Table, String Columns, String Values) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = Columns.split(",");
        String[] values = Values.split(",");
        ContentValues cv = new ContentValues();
            // Columns and values pair by position, so a value must not contain a comma. An empty
            // value is skipped and leaves its column unset: Columns "card_id,card_name,card_html"
            // with Values "7,,x" stores only CARD_ID=7 and CARD_HTML=x.
            for (int i = 0; i < columns.length; i ++) {
                String TableColumn = columns[i].toUpperCase();
                if (values[i].length() > 0) {
                    cv.put(TableColumn,values[i]);
                }
            }
        SQ.insert(Table.toUpperCase(),null,cv);

    }

    public void updateInformation(DatabaseOperations dop, String Table, String Columns, String Values, String Where) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        String[] columns = Columns.split(",");
        String[] values = Values.split(",");
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; i ++) {
            String TableColumn = columns[i].toUpperCase();
            if (values[i].length() > 0) {
                cv.put(TableColumn,values[i]);
            }
        }
        // Where is passed as a raw clause with no arguments, and a null Where updates every row.
        SQ.update(Table.toUpperCase(),cv,Where,null);

    }

    public Cursor getInformation (DatabaseOperations dop, String Table, String Columns, String Where) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        // Where is appended straight after the table name, so it must be empty or begin with a
        // space, as in " WHERE card_id='7'". The caller closes the returned cursor.
        return SQ.rawQuery("SELECT " + Columns + " " + "FROM " + Table + Where, null);
    }

    public void deleteallInformation(DatabaseOperations dop, String table) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        // Removes every row but keeps the table.
        SQ.execSQL("delete from "+ table);

    }

}
