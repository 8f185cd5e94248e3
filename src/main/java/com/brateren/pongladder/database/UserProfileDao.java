/*
 * Stores and loads UserProfile rows by String id through the ORMLite runtime DAO from
 * DatabaseHelper. add first writes any attached Elo through EloDao and then creates or updates the
 * profile, so the Elo row is saved before the profile row.
 */
package com.brateren.pongladder.database;

import android.content.Context;

import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.UserProfile;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class UserProfileDao {
    private Context context = null;
    private RuntimeExceptionDao<UserProfile, String> mUserProfileDao = null;

    public UserProfileDao(Context context) {
        this.context = context;
        DatabaseManager databaseManager = new DatabaseManager(context);
        DatabaseHelper databaseHelper = databaseManager.getDatabaseHelper();
        mUserProfileDao = databaseHelper.getUserProfileRuntimeDao();
    }

    /**
     * 向数据库插入一条数据
     *
     * @param userProfile
     */
    public void add(UserProfile userProfile) {
        Elo elo = userProfile.getElo();
        if (elo != null) {
            EloDao eloDao = new EloDao(context);
            eloDao.addElo(elo);
        }
        // Inserts when the id is new and otherwise overwrites the stored profile.
        mUserProfileDao.createOrUpdate(userProfile);
    }

    /**
     * 从数据库更新一条数据
     *
     * @param userProfile
     */
    public void update(UserProfile userProfile) {
        // Unlike add, this only changes an existing row and leaves the Elo untouched.
        mUserProfileDao.update(userProfile);
    }

    /**
     * 从数据库根据用户ID查询一条数据
     *
     * @param userProfileId
     * @return
     */
    public UserProfile findUserProfileById(String userProfileId) {
        // Returns null when no profile has this id.
        return mUserProfileDao.queryForId(userProfileId);
    }
}
