package com.brateren.pongladder.database;

import android.content.Context;

/**
 * description : 处理ormlit
 */
public class DatabaseManager {

    private DatabaseHelper mDatabaseHelper = null;

    private Context mContext = null;

    public DatabaseManager(Context context) {

        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // The helper is created right away, so the null check in getDatabaseHelper only matters if
        // the field is cleared later.
        mDatabaseHelper = new DatabaseHelper(this.mContext);
    }

    /**
     * Each DatabaseManager owns a separate DatabaseHelper. Creating many managers opens many
     * helpers on the same database file.
     */
    public DatabaseHelper getDatabaseHelper() {
        if (null == mDatabaseHelper) {
            mDatabaseHelper = new DatabaseHelper(mContext);
        }

        return mDatabaseHelper;
    }
}
