/*
 * Stores and reads LoginUserInfo rows keyed by a String user id. The attached UserProfile is saved
 * through UserProfileDao before the login row itself.
 */
package com.brateren.pongladder.database;

import android.content.Context;

import com.brateren.pongladder.model.LoginUserInfo;
import com.brateren.pongladder.model.UserProfile;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class LoginUserInfoDao {
    private Context context = null;
    private RuntimeExceptionDao<LoginUserInfo, String> mLoginUserInfoDao = null;

    public LoginUserInfoDao(Context context) {
        this.context = context;
        DatabaseManager _manager = new DatabaseManager(this.context);
        DatabaseHelper mDatabaseHelper = _manager.getDatabaseHelper();
        mLoginUserInfoDao = mDatabaseHelper.getLoginUserInfoRuntimeDao();
    }

    /**
     * The profile goes first so the login row refers to a stored profile; the login row is then
     * inserted or replaced by its key.
     */
    public void add(LoginUserInfo loginUserInfo) {
        UserProfile _userProfile = loginUserInfo.getUserProfile();
        if (_userProfile != null) {
            UserProfileDao _profileDao = new UserProfileDao(context);
            _profileDao.add(_userProfile);
        }
        mLoginUserInfoDao.createOrUpdate(loginUserInfo);
    }

    /**
     * Changes only an existing row. Unlike add, it neither inserts a new row nor writes the
     * profile.
     */
    public void update(LoginUserInfo loginUserInfo) {
        mLoginUserInfoDao.update(loginUserInfo);
    }

    /**
     * Returns null when no row has this id.
     */
    public LoginUserInfo queryById(String userId) {
        return mLoginUserInfoDao.queryForId(userId);
    }
}
