/*
 * Caches ReceiveInvitation rows keyed by String id with the invited and sending user profiles each
 * carries. Inserting a list runs one transaction that, for each invitation, saves the two profiles
 * through a UserProfileDao and then inserts or replaces the invitation. Reads return every row.
 * Deletes go by object or by the ids of all stored rows, and counting filters on an integer status
 * column.
 */
package com.brateren.pongladder.database;

import android.content.Context;
import android.database.SQLException;

import com.brateren.pongladder.model.ReceiveInvitation;
import com.brateren.pongladder.model.UserProfile;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ReceiveInvitationDao {
    private Context mContext;
    private RuntimeExceptionDao<ReceiveInvitation, String> mReceiveInvitationDao = null;

    public ReceiveInvitationDao(Context context) {
        this.mContext = context;
        DatabaseManager _manager = new DatabaseManager(this.mContext);
        DatabaseHelper mDatabaseHelper = _manager.getDatabaseHelper();
        mReceiveInvitationDao = mDatabaseHelper.getmReceiveInvitationDao();
    }

    /**
     * Both profiles are written before the invitation that refers to them, and a null profile is
     * skipped. A new UserProfileDao is made for each invitation.
     */
    private void insertReceiveInvitation(ReceiveInvitation receiveInvitation) {
        UserProfile _invitedProfile = receiveInvitation.getmUserProfileInvited();
        UserProfile _senderProfile = receiveInvitation.getmUserProfileSender();
        UserProfileDao _userProfileDao = new UserProfileDao(mContext);
        if (_invitedProfile != null) {
            _userProfileDao.add(_invitedProfile);
        }
        if (_senderProfile != null) {
            _userProfileDao.add(_senderProfile);
        }
        try {
            mReceiveInvitationDao.createOrUpdate(receiveInvitation);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list is ignored. Otherwise the batch is one transaction, which is rolled back on any
     * exception, and the exception is printed.
     */
    public void insertReceiveInvitationList(final List<ReceiveInvitation> receiveInvitations) {
        if (receiveInvitations != null) {
            try {
                TransactionManager.callInTransaction(mReceiveInvitationDao.getConnectionSource(),
                        new Callable<Object>() {
                            public Object call() throws Exception {
                                for (ReceiveInvitation receiveInvitation : receiveInvitations) {
                                    insertReceiveInvitation(receiveInvitation);
                                }
                                return null;
                            }

                        });
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public List<ReceiveInvitation> searchAllReceiveInvitation() {
        // Defaults to an empty list, which is returned if the query is abandoned.
        List<ReceiveInvitation> receiveInvitationList = new ArrayList<>();
        try {
            receiveInvitationList = mReceiveInvitationDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return receiveInvitationList;
    }

    public int deleteDataByReceiveInvitation(ReceiveInvitation receiveInvitation) {
        return mReceiveInvitationDao.delete(receiveInvitation);
    }

    /**
     * Clears the table by collecting every row's getId value and passing them to deleteIds, and
     * returns the count deleted. An empty table skips deleteIds and gives 0.
     */
    public int deleteAllSystemMessage() {
        List<String> integers = new ArrayList<>();
        int results = 0;

        try {
            List<ReceiveInvitation> receiveInvitationList = mReceiveInvitationDao.queryForAll();
            if (receiveInvitationList.size() > 0) {
                for (ReceiveInvitation receiveInvitation : receiveInvitationList)
                    integers.add(receiveInvitation.getId());

                results = mReceiveInvitationDao.deleteIds(integers);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Counts rows whose status column equals status, whoever sent or received them; a failure is
     * printed and gives 0.
     */
    public long getSenderInvitedCountOfStatus(int status) {
        long _count = 0;
        QueryBuilder<ReceiveInvitation, String> _queryBuilder = mReceiveInvitationDao.queryBuilder();
        try {
            _count = _queryBuilder.where().eq("status", status).countOf();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return _count;
    }
}
