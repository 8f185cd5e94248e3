/*
 * Stores Matches rows keyed by String id together with the two user profiles each match carries,
 * and reads or counts them by an integer status column. A batch insert wraps the per-match writes
 * in one transaction. Each write first saves the matcher and own profiles through UserProfileDao,
 * then inserts or replaces the match. Single updates and deletes go straight to the DAO, and
 * clearing loads every row and deletes them.
 */
package com.brateren.pongladder.database;

import android.content.Context;

import com.brateren.pongladder.model.Matches;
import com.brateren.pongladder.model.UserProfile;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MatchesDao {
    private Context context = null;
    private RuntimeExceptionDao<Matches, String> mMatchesDao = null;

    public MatchesDao(Context context) {
        this.context = context;
        DatabaseManager _manager = new DatabaseManager(this.context);
        DatabaseHelper mDatabaseHelper = _manager.getDatabaseHelper();
        mMatchesDao = mDatabaseHelper.getMatchesDao();
    }

    /**
     * Both profiles are saved before the match that refers to them, and either one is skipped when
     * null.
     */
    private void addMatches(Matches matches) {
        UserProfile _matcherProfile = matches.getMatcherProfile();
        UserProfileDao _userProfileDao = new UserProfileDao(context);
        if (_matcherProfile != null) {
            _userProfileDao.add(_matcherProfile);
        }
        UserProfile _myProfile = matches.getMyProifile();
        if (_myProfile != null) {
            _userProfileDao.add(_myProfile);
        }
        mMatchesDao.createOrUpdate(matches);
    }

    /**
     * A null list still opens and commits an empty transaction. Any exception thrown while saving
     * rolls that transaction back and is printed rather than rethrown.
     */
    public void addMatches(final List<Matches> matchesList) {

        try {
            TransactionManager.callInTransaction(mMatchesDao.getConnectionSource(),
                    new Callable<Void>() {
                        public Void call() throws Exception {
                            if (matchesList != null) {
                                for (int i = 0; i<matchesList.size(); i++) {
                                    addMatches(matchesList.get(i));
                                }
                            }
                            return null;
                        }

                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateMatches(Matches matches) {
        mMatchesDao.update(matches);
    }

    public void deleteMatches(Matches matches) {
        mMatchesDao.delete(matches);
    }

    public void deleteById(String id) {
        mMatchesDao.deleteById(id);
    }

    /**
     * Returns matches whose status column equals status. A failed query leaves the initial empty
     * list.
     */
    public List<Matches> searchAll(int status) {
        List<Matches> _matchesList = new ArrayList<Matches>();
        QueryBuilder<Matches, String> _queryBuilder = mMatchesDao.queryBuilder();
        try {
            _queryBuilder.where().eq("status", status);
            PreparedQuery<Matches> _preparedQuery = _queryBuilder.prepare();
            _matchesList = mMatchesDao.query(_preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return _matchesList;
    }

    /**
     * Counts the rows with that status; a failure is printed and gives 0.
     */
    public long getMatchesCountOfStatus(int status) {
        long _count = 0;
        QueryBuilder<Matches, String> _queryBuilder = mMatchesDao.queryBuilder();
        try {
            _count = _queryBuilder.where().eq("status", status).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return _count;
    }

    public void deleteAllMatches() {
        // Checks the DAO field before loading every row and deleting that collection.
        if (mMatchesDao != null) {
            List<Matches> matchesList = mMatchesDao.queryForAll();
            mMatchesDao.delete(matchesList);
        }
    }
}
