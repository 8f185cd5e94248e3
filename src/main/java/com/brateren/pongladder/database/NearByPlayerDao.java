/*
 * Caches NearByPlayer rows keyed by String id along with each player's UserProfile. A list insert
 * runs inside one transaction and saves each player's profile through UserProfileDao before
 * inserting or replacing the player. Reads and deletes go directly to the DAO.
 */
package com.brateren.pongladder.database;

import android.content.Context;
import android.database.SQLException;

import com.brateren.pongladder.model.NearByPlayer;
import com.brateren.pongladder.model.UserProfile;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.util.List;
import java.util.concurrent.Callable;

public class NearByPlayerDao {

    private Context context = null;

    private RuntimeExceptionDao<NearByPlayer, String> mNearByPlayerDao = null;

    public NearByPlayerDao(Context context) {
        this.context = context;
        DatabaseManager _manager = new DatabaseManager(context);
        DatabaseHelper mDataBseHelper = _manager.getDatabaseHelper();
        mNearByPlayerDao = mDataBseHelper.getmNearByPlayerDao();
    }

    /**
     * The profile is saved first so the player row refers to a stored profile, and it is skipped
     * when null.
     */
    private void insertNearByPlayer(NearByPlayer nearByPlayer) {
        UserProfile _userProfile = nearByPlayer.getmUserProfile();
        if (_userProfile != null) {
            UserProfileDao _userProfileDao = new UserProfileDao(context);
            _userProfileDao.add(_userProfile);
        }
        try {
            mNearByPlayerDao.createOrUpdate(nearByPlayer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from one player rolls back the whole transaction and is printed rather than
     * rethrown.
     */
    public void insertNearByPlayerList(final List<NearByPlayer> nearByPlayers) {
        try {
            TransactionManager.callInTransaction(mNearByPlayerDao.getConnectionSource(),
                    new Callable<Object>() {
                        public Object call() throws Exception {
                            for (NearByPlayer nearByPlayer : nearByPlayers) {
                                insertNearByPlayer(nearByPlayer);
                            }
                            return null;
                        }

                    });
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    public List<NearByPlayer> searchAll() {
        // Nothing is caught here, so a database failure reaches the caller as the RuntimeException
        // the DAO throws.
        return mNearByPlayerDao.queryForAll();
    }

    public int deleteAllNearByPlayer() {
        // Loads all rows, deletes them and returns the count removed.
        return mNearByPlayerDao.delete(mNearByPlayerDao.queryForAll());
    }

    public int deleteDataByNearByPlayer(NearByPlayer nearByPlayer) {
        return mNearByPlayerDao.delete(nearByPlayer);
    }

    /**
     * Deletes by primary key and returns the number of rows removed, which is 0 when no row
     * matches.
     */
    public int deleteDataById(String userId) {
        return mNearByPlayerDao.deleteById(userId);
    }

}
