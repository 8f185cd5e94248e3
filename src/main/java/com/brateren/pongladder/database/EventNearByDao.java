/*
 * Stores and removes EventNearBy rows through an ORMLite RuntimeExceptionDao keyed by a String id,
 * which the constructor takes from the DatabaseHelper of a new DatabaseManager. A list insert runs
 * createOrUpdate for each item inside one transaction. Reads return the whole table. Deletes go by
 * object, by id, or by the group details id of every stored row.
 */
package com.brateren.pongladder.database;

import android.content.Context;
import android.database.SQLException;

import com.brateren.pongladder.model.EventNearBy;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EventNearByDao {
    private RuntimeExceptionDao<EventNearBy, String> mEventNearByDao = null;

    public EventNearByDao(Context context) {
        DatabaseManager _manager = new DatabaseManager(context);
        DatabaseHelper mDataBseHelper = _manager.getDatabaseHelper();
        mEventNearByDao = mDataBseHelper.getmEventNearByDao();
    }

    private void insertEventNearBy(EventNearBy eventNearBy) {
        try {
            mEventNearByDao.createOrUpdate(eventNearBy);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each item is inserted or replaced inside one transaction. An exception thrown out of the
     * loop rolls the batch back, and the resulting SQLException is printed instead of reaching the
     * caller.
     */
    public void insertEventNearByList(final List<EventNearBy> eventNearBies) {
        try {
            TransactionManager.callInTransaction(mEventNearByDao.getConnectionSource(),
                    new Callable<Object>() {
                        public Object call() throws Exception {
                            for (EventNearBy eventNearBy : eventNearBies){
                                insertEventNearBy(eventNearBy);
                            }
                            return null;
                        }

                    });
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public List<EventNearBy> searchAllEventNearBy() {
        // Starts with an empty list, so the caller gets an empty list rather than null if the
        // query is abandoned.
        List<EventNearBy> eventNearByList = new ArrayList<EventNearBy>();
        try {
            eventNearByList =  mEventNearByDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return eventNearByList;
    }

    public int deleteAllEventNearBy() {
        List<String> integers = new ArrayList<String>();
        int results = 0;

        try {
            List<EventNearBy> eventNearByList = mEventNearByDao.queryForAll();

            // An empty table skips deleteIds altogether, and the method returns 0.
            if (eventNearByList.size() > 0) {
                // Each row's group details id is collected as a key for deleteIds, and the result
                // is the count that delete reports.
                for (EventNearBy eventNearBy : eventNearByList)
                    integers.add(eventNearBy.getGroupDetailsId());

                results = mEventNearByDao.deleteIds(integers);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    public int deleteDataByEventNearBy(EventNearBy eventNearBy) {
        return mEventNearByDao.delete(eventNearBy);
    }

    /**
     * Deletes the row whose String key equals groupDetailsId and returns the number of rows
     * removed, which is 0 when nothing matches.
     */
    public int deleteDataById(String groupDetailsId) {
        return mEventNearByDao.deleteById(groupDetailsId);
    }

}
