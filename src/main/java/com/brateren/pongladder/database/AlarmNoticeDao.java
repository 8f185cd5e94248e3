/*
 * Stores battle reminders (AlarmNotice rows keyed by a String id) through an ORMLite runtime DAO
 * taken from the shared DatabaseHelper. Single adds are upserts; a batch add runs all upserts in
 * one transaction. Runtime DAO calls throw unchecked exceptions on SQL errors, while the
 * transaction and the isNotice update catch SQLException, print it and carry on.
 */
package com.brateren.pongladder.database;

import android.content.Context;

import com.brateren.pongladder.model.AlarmNotice;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * description : 对战提醒
 */
public class AlarmNoticeDao {

    private RuntimeExceptionDao<AlarmNotice, String> mAlarmNoticeDao = null;

    /**
     * The DAO is fetched once here, from the helper that DatabaseManager shares per application
     * context.
     */
    public AlarmNoticeDao(Context context){
        DatabaseManager _manager = new DatabaseManager(context);
        DatabaseHelper mDataBseHelper = _manager.getDatabaseHelper();

        mAlarmNoticeDao = mDataBseHelper.getAlarmNoticeDao();
    }

    /**
     * 添加对战提醒
     * @param alarmNotice
     */
    public void addAlarmNotice(AlarmNotice alarmNotice){
        // Inserts when the id is new and updates the existing row otherwise.
        mAlarmNoticeDao.createOrUpdate(alarmNotice);
    }

    /**
     * 批量添加
     * @param alarmNotices
     */
    public void addAlarmNotices(final List<AlarmNotice> alarmNotices){
        // A null or empty list returns without opening a transaction.
        if (null == alarmNotices || alarmNotices.isEmpty()) {
            return;
        }
        try {
            // If any upsert fails, the whole batch is rolled back. The resulting SQLException is
            // printed, not rethrown, so the caller cannot tell whether the rows were saved.
            TransactionManager.callInTransaction(mAlarmNoticeDao.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (AlarmNotice alarmNotice : alarmNotices){
                        mAlarmNoticeDao.createOrUpdate(alarmNotice);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除
     * @param _id
     */
    public void deleteAlarmNotice(String _id){
        // An id with no row deletes nothing.
        mAlarmNoticeDao.deleteById(_id);
    }

    /**
     * _delete all
     */
    public void deleteAll(){
        // Loads every row into memory, then deletes them in one call.
        mAlarmNoticeDao.delete(mAlarmNoticeDao.queryForAll());
    }

    /**
     * _remove alarmNotices
     * @param alarmNotices
     */
    public void delete(List<AlarmNotice> alarmNotices){
        mAlarmNoticeDao.delete(alarmNotices);
    }

    /**
     * query by _id
     * @param _id
     * @return
     */
    public AlarmNotice queryById(String _id){
        // Returns null when no row has this id.
        return mAlarmNoticeDao.queryForId(_id);
    }

    /**
     * all AlarmNotice
     * @return
     */
    public List<AlarmNotice> queryForAll(){
        return mAlarmNoticeDao.queryForAll();
    }


    /**
     * 更新本地数据
     * @param _id
     * @return
     */
    public int updateIsNotice(String _id, boolean isNotice){
        // Stays 0 both when no row has the id and when the statement fails.
        int result = 0;
        UpdateBuilder<AlarmNotice, String> _builder = mAlarmNoticeDao.updateBuilder();
        try {
            // "isNotice" must match the column name mapped in AlarmNotice, or prepare/update
            // throws SQLException and 0 is returned.
            _builder
                    .updateColumnValue("isNotice", isNotice)
                    .where().idEq(_id);
            result = mAlarmNoticeDao.update(_builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
