/*
 * Stores, queries, counts and deletes FriendShips rows, each keyed by a String _id built from two
 * user ids as the class comment describes. Each write first saves the friend's UserProfile through
 * UserProfileDao and then the friendship. Every owner-scoped query, count and delete applies the
 * same OWNED_BY raw where clause, with the owner id bound as a String argument. Single-pair
 * lookups rebuild the _id by joining the two ids. Failures are printed and become null lists or
 * zero counts.
 */
package com.brateren.pongladder.database;

import android.content.Context;
import android.util.Log;

import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.model.UserProfile;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A friendship _id is the owner's user id followed by the other user's id, so "12" and "34" give
 * "1234". Queries for one owner therefore match an _id that is the owner's id followed by the
 * friend's id from the row's profile column, so an owner "1" never takes the rows of an owner "12".
 */
public class FriendShipsDao {
    /** Where clause for the rows the user given as its argument owns. */
    private static final String OWNED_BY = FriendShips.ID_FIELD_NAME + " = ? || mFriendUserProfile_id";
    private Context context = null;
    private RuntimeExceptionDao<FriendShips, String> mFriendshipsDao = null;

    public FriendShipsDao(Context context) {
        this.context = context;
        DatabaseManager _manager = new DatabaseManager(this.context);
        DatabaseHelper mDataBseHelper = _manager.getDatabaseHelper();
        mFriendshipsDao = mDataBseHelper.getFriendShipsDao();
    }

    /**
     * The friend's profile is written before the friendship row that refers to it. The friendship
     * is then inserted or replaced by its _id, and one without a profile is stored on its own.
     */
    public void addFriendships(FriendShips friendShips) {
        UserProfile _userProfile = friendShips.getmFriendUserProfile();
        if (_userProfile != null) {
            UserProfileDao _userProfileDao = new UserProfileDao(context);
            _userProfileDao.add(_userProfile);
        }
        mFriendshipsDao.createOrUpdate(friendShips);
    }

    public void updateFriendShips(FriendShips friendShips) {
        mFriendshipsDao.update(friendShips);
    }

    public void deleteFriendShips(FriendShips friendShips) {
        mFriendshipsDao.delete(friendShips);
    }

    public void deleteFriendShipsById(String _id) {
        mFriendshipsDao.deleteById(_id);
    }

    /**
     * Each map value is added in turn without a transaction, so a failure part way leaves the
     * earlier entries saved. The keys are only used to look the values up.
     */
    public void addFriendships(Map<String, FriendShips> friendShipsHashMap) {
        for (String s : friendShipsHashMap.keySet()) {
            addFriendships(friendShipsHashMap.get(s));
        }
    }

    /**
     * Returns every friendship the given user owns, or null if the query fails.
     */
    public List<FriendShips> searchAll(String _id) {
        List<FriendShips> _friendShipList = null;
        QueryBuilder<FriendShips, String> _queryBuilder = mFriendshipsDao.queryBuilder();
        try {
            // SQLite binds || tighter than =, so the bound id is joined to the row's
            // mFriendUserProfile_id before the comparison with _id.
            _queryBuilder.where().raw(OWNED_BY, new SelectArg(SqlType.STRING, _id));
            PreparedQuery<FriendShips> _preparedQuery = _queryBuilder.prepare();

            String TAG = "FriendShipsDao";
            // Writes the prepared SQL to the debug log under this tag before running it.
            Log.d(TAG, _preparedQuery.toString());
            _friendShipList = mFriendshipsDao.query(_preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return _friendShipList;
    }

    public List<FriendShips> searchAllExpectSpecialList(String id, List<String> ids) {
        List<FriendShips> _friendShipList = null;
        List<String> _ids = new ArrayList<String>();
        // Each excluded friend id becomes a full friendship _id by prefixing the owner id. For id
        // "7" and ids ["8", "90"], the rows "78" and "790" are left out.
        for (String _id : ids) {
            _ids.add(id + _id);
        }
        QueryBuilder<FriendShips, String> _queryBuilder = mFriendshipsDao.queryBuilder();
        try {
            // Keeps rows the owner has whose _id is not in the built list, and returns null if the
            // query fails.
            _queryBuilder.where().raw(OWNED_BY, new SelectArg(SqlType.STRING, id)).and().notIn("_id", _ids);
            PreparedQuery<FriendShips> _preparedQuery = _queryBuilder.prepare();
            _friendShipList = mFriendshipsDao.query(_preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return _friendShipList;
    }

    public List<FriendShips> searchAllFollowedMe(String mUserId) {
        List<FriendShips> _friendShipList = null;
        QueryBuilder<FriendShips, String> _queryBuilder = mFriendshipsDao.queryBuilder();
        try {
            // Narrows the owned rows to those whose isFollowedMe column equals the string "true".
            _queryBuilder.where().raw(OWNED_BY, new SelectArg(SqlType.STRING, mUserId)).and().eq("isFollowedMe", "true");
            PreparedQuery<FriendShips> _preparedQuery = _queryBuilder.prepare();
            _friendShipList = mFriendshipsDao.query(_preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return _friendShipList;
    }

    /**
     * Counts the rows the user owns; a failed count is printed and 0 is returned.
     */
    public long getFriendshipsCountOfUser(String mUserId) {
        long _count = 0;
        QueryBuilder<FriendShips, String> _queryBuilder = mFriendshipsDao.queryBuilder();
        try {
            _count = _queryBuilder.where().raw(OWNED_BY, new SelectArg(SqlType.STRING, mUserId)).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return _count;
    }

    /**
     * Returns the row with exactly this _id, or null when there is none.
     */
    public FriendShips queryFriendShips(String _id) {
        return mFriendshipsDao.queryForId(_id);
    }

    /**
     * Removes every row the user owns in one statement and returns how many went. The result is 0
     * when none matched or the delete failed.
     */
    public int deleteAllFriendShipsById(String mUserId) {
        int _deletedNum = 0;
        DeleteBuilder<FriendShips, String> _deleteBuilder = mFriendshipsDao.deleteBuilder();
        try {
            _deleteBuilder.where().raw(OWNED_BY, new SelectArg(SqlType.STRING, mUserId));
            PreparedDelete<FriendShips> _preparedDelete = _deleteBuilder.prepare();
            _deletedNum = mFriendshipsDao.delete(_preparedDelete);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return _deletedNum;
    }

    /**
     * Builds the pair's _id with the caller's id first, so ("5", "61") looks up "561". Swapping
     * the arguments looks up the other user's friendship row instead.
     */
    public FriendShips getMyFriendShipWithUser(String myUserId, String userId) {
        return queryFriendShips(myUserId + userId);
    }
}
