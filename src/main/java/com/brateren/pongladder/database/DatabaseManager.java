/*
 * Gives every manager built from the same application context one shared DatabaseHelper, kept in a
 * static field. If a context with a different application context arrives, a new helper replaces
 * the shared one. DAO wrappers construct a manager and call getDatabaseHelper.
 */
package com.brateren.pongladder.database;

import android.content.Context;

/**
 * description : 处理ormlit
 */
public class DatabaseManager {

    private DatabaseHelper mDatabaseHelper = null;

    /** The helper of the running application, shared so DAOs used inside another DAO's transaction use its connection. */
    private static DatabaseHelper sHelper = null;
    private static Context sApplication = null;

    private Context mContext = null;

    public DatabaseManager(Context context) {

        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // Locking on the class makes two concurrent constructions see one helper instead of each
        // creating its own.
        synchronized (DatabaseManager.class) {
            // Reference comparison, so contexts from the same application always reuse the
            // existing helper.
            if (sApplication != context.getApplicationContext()) {
                sApplication = context.getApplicationContext();
                sHelper = new DatabaseHelper(sApplication);
            }
            mDatabaseHelper = sHelper;
        }
    }

    public DatabaseHelper getDatabaseHelper() {
        if (null == mDatabaseHelper) {
            mDatabaseHelper = new DatabaseHelper(mContext);
        }

        return mDatabaseHelper;
    }
}
