/*
 * Saves, reads and clears HistoryRecord rows through an ORMLite RuntimeExceptionDao with Integer
 * keys, taken from the DatabaseHelper. A list is written with createOrUpdate per record inside one
 * transaction. Clearing loads every row and deletes that collection.
 */
package com.brateren.pongladder.database;

import android.content.Context;
import android.database.SQLException;

import com.brateren.pongladder.model.HistoryRecord;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HistoryRecordDao {
    private RuntimeExceptionDao<HistoryRecord, Integer> mHistoryRecordDao = null;

    public HistoryRecordDao(Context context) {
        DatabaseManager _manager = new DatabaseManager(context);
        DatabaseHelper mDataBseHelper = _manager.getDatabaseHelper();
        mHistoryRecordDao = mDataBseHelper.getmHistoryRecordDao();
    }

    private void insertHistoryRecord(HistoryRecord historyRecord) {

        try {
            mHistoryRecordDao.createOrUpdate(historyRecord);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list is ignored. Otherwise any exception from the loop rolls back the records already
     * written in this call, and it is printed rather than rethrown.
     */
    public void insertHistoryRecord(final List<HistoryRecord> historyRecordList) {
        if(historyRecordList != null) {
            try {
                TransactionManager.callInTransaction(mHistoryRecordDao.getConnectionSource(),
                        new Callable<Void>() {
                            public Void call() throws Exception {
                                for (HistoryRecord historyRecord : historyRecordList) {
                                    insertHistoryRecord(historyRecord);
                                }
                                return null;
                            }
                        });
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public List<HistoryRecord> searchAll() {
        // Defaults to an empty list, which is returned if the query is abandoned.
        List<HistoryRecord> historyRecordList = new ArrayList<HistoryRecord>();

        try {
            historyRecordList = mHistoryRecordDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return historyRecordList;
    }

    /**
     * Loads the whole table, deletes those rows and returns the count the delete reports.
     */
    public int deleteAllHistoryRecode() {
        return mHistoryRecordDao.delete(mHistoryRecordDao.queryForAll());
    }

}
