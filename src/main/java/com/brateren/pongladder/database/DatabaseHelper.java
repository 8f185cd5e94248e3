/*
 * ORMLite open helper for the app's local SQLite file. onCreate creates one table for each of the
 * twelve model classes. onUpgrade drops those tables and rebuilds them, so a version change
 * discards the stored local data. Each getter builds its RuntimeExceptionDao on first use and
 * caches it in a field. close() releases the database and clears cached DAO references, so the
 * getters build them again afterwards. DAO wrappers reach this helper through DatabaseManager.
 */
package com.brateren.pongladder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brateren.pongladder.model.AlarmNotice;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.EventNearBy;
import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.model.HistoryRecord;
import com.brateren.pongladder.model.LoginUserInfo;
import com.brateren.pongladder.model.MatchArrange;
import com.brateren.pongladder.model.Matches;
import com.brateren.pongladder.model.NearByPlayer;
import com.brateren.pongladder.model.ReceiveInvitation;
import com.brateren.pongladder.model.SystemMessage;
import com.brateren.pongladder.model.UserProfile;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * description : 乒乓天梯操作数据库
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this value makes the next open call onUpgrade, which wipes and recreates every table
     * listed there.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "weplay.db";

    /**
     * The DAO fields start null and are filled by their getters on first call.
     */
    private RuntimeExceptionDao<LoginUserInfo, String> loginUserInfoRuntimeDao = null;

    private RuntimeExceptionDao<UserProfile, String> userProfileRuntimeDao = null;

    private RuntimeExceptionDao<Elo, String> eloRuntimeDao = null;

    private RuntimeExceptionDao<NearByPlayer, String> mNearByPlayerDao = null;

    private RuntimeExceptionDao<EventNearBy, String> mEventNearByDao = null;

    private RuntimeExceptionDao<HistoryRecord, Integer> mHistoryRecordDao = null;

    private RuntimeExceptionDao<SystemMessage, String> mSystemMessageDao = null;

    private RuntimeExceptionDao<FriendShips, String> mFriendshipsDao = null;

    private RuntimeExceptionDao<Matches, String> mMatchesDao = null;

    private RuntimeExceptionDao<ReceiveInvitation, String> mReceiveInvitationDao = null;

    private RuntimeExceptionDao<AlarmNotice, String> mAlarmNoticeDao = null;

    private RuntimeExceptionDao<MatchArrange, String> mMatchArrangeDao = null;

    /**
     * Set in onCreate from the connection source's special connection.
     */
    private DatabaseConnection mDatabaseConn = null;

    public DatabaseHelper(Context context) {
        // A null cursor factory uses SQLite's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        mDatabaseConn = connectionSource.getSpecialConnection();
        try{
            // Tables are created in this order. An SQLException stops the sequence and is only
            // printed, so later tables in the list are not created.
            TableUtils.createTable(connectionSource, Elo.class);
            TableUtils.createTable(connectionSource, UserProfile.class);
            TableUtils.createTable(connectionSource, LoginUserInfo.class);
            TableUtils.createTable(connectionSource, NearByPlayer.class);
            TableUtils.createTable(connectionSource, EventNearBy.class);
            TableUtils.createTable(connectionSource, HistoryRecord.class);
            TableUtils.createTable(connectionSource, FriendShips.class);
            TableUtils.createTable(connectionSource, SystemMessage.class);
            TableUtils.createTable(connectionSource, Matches.class);
            TableUtils.createTable(connectionSource, ReceiveInvitation.class);
            TableUtils.createTable(connectionSource, AlarmNotice.class);
            TableUtils.createTable(connectionSource, MatchArrange.class);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * The old and new version numbers (i, i1) are not used: any version change leads to the same
     * full drop and rebuild.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try{
            // The true flag ignores errors, so a table that does not exist yet does not halt the
            // drops.
            TableUtils.dropTable(connectionSource, ReceiveInvitation.class, true);
            TableUtils.dropTable(connectionSource, FriendShips.class, true);
            TableUtils.dropTable(connectionSource, LoginUserInfo.class, true);
            TableUtils.dropTable(connectionSource, UserProfile.class, true);
            TableUtils.dropTable(connectionSource, Elo.class, true);
            TableUtils.dropTable(connectionSource, NearByPlayer.class, true);
            TableUtils.dropTable(connectionSource, EventNearBy.class, true);
            TableUtils.dropTable(connectionSource, HistoryRecord.class, true);
            TableUtils.dropTable(connectionSource, SystemMessage.class, true);
            TableUtils.dropTable(connectionSource, Matches.class, true);
            TableUtils.dropTable(connectionSource, AlarmNotice.class, true);
            TableUtils.dropTable(connectionSource, MatchArrange.class, true);
            // Rebuilds through onCreate. A new model class has to be added to both the create and
            // the drop lists to survive upgrades.
            onCreate(sqLiteDatabase, connectionSource);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * 有关登录信息
     * @return
     */
    public RuntimeExceptionDao<LoginUserInfo, String> getLoginUserInfoRuntimeDao(){
        // Lazy cache: the first call builds the DAO and later calls return the same instance until
        // close() clears it.
        if (loginUserInfoRuntimeDao == null) {
            loginUserInfoRuntimeDao = getRuntimeExceptionDao(LoginUserInfo.class);
        }

        return loginUserInfoRuntimeDao;
    }

    /**
     * 有关用户信息
     * @return
     */
    public RuntimeExceptionDao<UserProfile, String> getUserProfileRuntimeDao(){
        if (userProfileRuntimeDao == null) {
            userProfileRuntimeDao = getRuntimeExceptionDao(UserProfile.class);
        }

        return userProfileRuntimeDao;
    }

    /**
     * 获取elo_score dao
     *
     * @return
     */
    public RuntimeExceptionDao<Elo, String> getEloRuntimeDao() {

        if (eloRuntimeDao == null) {
            eloRuntimeDao = getRuntimeExceptionDao(Elo.class);
        }

        return eloRuntimeDao;
    }

    /**
     * 附近玩家
     * @return
     */
    public RuntimeExceptionDao<NearByPlayer, String> getmNearByPlayerDao(){
        if (mNearByPlayerDao == null) {
            mNearByPlayerDao = getRuntimeExceptionDao(NearByPlayer.class);
        }

        return mNearByPlayerDao;
    }

    /**
     * 附近活动
     * @return
     */
    public RuntimeExceptionDao<EventNearBy, String> getmEventNearByDao(){
        if (mEventNearByDao == null) {
            mEventNearByDao = getRuntimeExceptionDao(EventNearBy.class);
        }

        return mEventNearByDao;
    }

    /**
     * 历史记录
     * @return
     */
    public RuntimeExceptionDao<HistoryRecord, Integer> getmHistoryRecordDao(){
        // HistoryRecord is the only model here whose id type is Integer; the others use String.
        if (mHistoryRecordDao == null) {
            mHistoryRecordDao = getRuntimeExceptionDao(HistoryRecord.class);
        }

        return mHistoryRecordDao;
    }

    /**
     * friends
     * @return
     */
    public RuntimeExceptionDao<FriendShips, String> getFriendShipsDao(){
        if (mFriendshipsDao == null){
            mFriendshipsDao = getRuntimeExceptionDao(FriendShips.class);
        }

        return mFriendshipsDao;
    }

    /**
     * system message
     * @return
     */
    public RuntimeExceptionDao<SystemMessage, String> getmSystemMessageDao(){
        if (mSystemMessageDao == null){
            mSystemMessageDao = getRuntimeExceptionDao(SystemMessage.class);
        }

        return mSystemMessageDao;
    }

    /**
     * 对战记录表
     * @return
     */
    public RuntimeExceptionDao<Matches, String> getMatchesDao(){
        if (mMatchesDao == null){
            mMatchesDao = getRuntimeExceptionDao(Matches.class);
        }

        return mMatchesDao;
    }

    /**
     * 正在邀请对战
     * @return
     */
    public RuntimeExceptionDao<ReceiveInvitation, String> getmReceiveInvitationDao(){
        if (mReceiveInvitationDao == null){
            mReceiveInvitationDao = getRuntimeExceptionDao(ReceiveInvitation.class);
        }

        return mReceiveInvitationDao;
    }

    /**
     * 对战提醒表
     * @return
     */
    public RuntimeExceptionDao<AlarmNotice, String> getAlarmNoticeDao(){
        if (mAlarmNoticeDao == null){
            mAlarmNoticeDao = getRuntimeExceptionDao(AlarmNotice.class);
        }

        return mAlarmNoticeDao;
    }

    /**
     * matchArrange
     * @return
     */
    public RuntimeExceptionDao<MatchArrange, String> getMatchArrangeDao(){
        if (mMatchArrangeDao == null){
            mMatchArrangeDao = getRuntimeExceptionDao(MatchArrange.class);
        }

        return mMatchArrangeDao;
    }

    @Override
    public void close() {
        // The superclass closes the database connection first.
        super.close();

        // Cleared so the getters create fresh DAOs when the helper is used again after closing.
        loginUserInfoRuntimeDao = null;
        userProfileRuntimeDao = null;
        eloRuntimeDao = null;
        mNearByPlayerDao = null;
        mEventNearByDao = null;
        mHistoryRecordDao = null;
        mFriendshipsDao = null;
        mSystemMessageDao = null;
        /**
         * 正在邀请
         */
        mReceiveInvitationDao = null;
        /**
         * 对战提醒
         */
        mAlarmNoticeDao = null;
        mMatchArrangeDao = null;
    }
}
