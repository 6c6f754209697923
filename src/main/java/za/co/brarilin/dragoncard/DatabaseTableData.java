/*
 * Holds the database file name, the card table name and the card column names that
 * DatabaseOperations uses to build its schema and that ReloadActivity uses in its query.
 */
package za.co.brarilin.dragoncard;

import android.provider.BaseColumns;

public class DatabaseTableData {
    public DatabaseTableData() {
    }

    /**
     * Abstract, so it serves only as a holder for static names.
     */
    public static abstract class TableInfo implements BaseColumns {
        public static final String DATABASE_NAME = "db_ebc";
        public static final String TABLE_CARD = "tbl_card";


        public static final String CARD_ID = "card_id";
        public static final String CARD_NAME = "card_name";
        public static final String CARD_FULLNAME = "card_fullname";
        public static final String CARD_HTML = "card_html";
        public static final String CARD_EXPIRE = "card_expire";
        public static final String CARD_COMPANYLINK = "card_companylink";

    }
}
