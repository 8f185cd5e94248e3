/*
 * Reads and writes SystemMessage rows keyed by a String id through an ORMLite runtime DAO, which
 * the constructor fetches from the app's DatabaseHelper by way of DatabaseManager. Every method
 * uses that one DAO field. A batch insert runs insertSystemMessage for each element inside one
 * transaction. A query returns all rows. Deletes remove one given row, or gather every stored id
 * and pass them to a single deleteIds call. Where a method catches an exception, it prints the
 * stack trace and returns its default result instead of rethrowing.
 */
package com.brateren.pongladder.database;

import android.content.Context;
import android.database.SQLException;

import com.brateren.pongladder.model.SystemMessage;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SystemMessageDao {

    private Context mContext;
    /**
     * Runtime DAO, so its methods declare no checked exceptions; it is set once in the constructor
     * and shared by all methods.
     */
    private RuntimeExceptionDao<SystemMessage, String> mSystemMessageDao = null;
    private DatabaseHelper mDatabaseHelper;

    /**
     * 构造函数
     *
     * @param context
     */
    public SystemMessageDao(Context context) {
        this.mContext = context;
        DatabaseManager _manager = new DatabaseManager(context);
        mDatabaseHelper = _manager.getDatabaseHelper();
        mSystemMessageDao = mDatabaseHelper.getmSystemMessageDao();

    }

    /**
     * 该方法用于将一条系统消息插入或更新到数据库
     *
     * @param systemMessage
     */
    private void insertSystemMessage(SystemMessage systemMessage) {
        try {
            // createOrUpdate inserts the row when its id is new and updates the stored row
            // otherwise, so sending the same message twice leaves one row.
            mSystemMessageDao.createOrUpdate(systemMessage);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 该方法用于将系统消息列表在一个事务中写入数据库
     *
     * @param systemMessageList
     */
    public void insertSystemMessageList(final List<SystemMessage> systemMessageList) {

        // A null or empty list returns at once without opening a transaction.
        if (null != systemMessageList && !systemMessageList.isEmpty()) {
            try {
                // callInTransaction runs call() on the DAO's connection source and commits only if
                // call() returns normally; an exception escaping call() rolls back the whole
                // batch.
                TransactionManager.callInTransaction(mSystemMessageDao.getConnectionSource(),
                        new Callable<Object>() {
                            public Object call() throws Exception {
                                for (SystemMessage systemMessage : systemMessageList) {
                                    insertSystemMessage(systemMessage);
                                }
                                return null;
                            }
                        });
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询全部系统消息
     *
     * @return
     */
    public List<SystemMessage> searchAll() {

        // Starts as an empty list so that a caught query failure returns an empty list rather than
        // null.
        List<SystemMessage> systemMessageList = new ArrayList<SystemMessage>();
        try {
            systemMessageList = mSystemMessageDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return systemMessageList;
    }

    /**
     * 删除一条系统消息
     *
     * @param todoItem
     */
    public int deleteDataByNearByPlayer(SystemMessage todoItem) {
        // Returns the number of rows deleted, 0 when no row matched the given message.
        return mSystemMessageDao.delete(todoItem);
    }

    /**
     * 删除所有系统消息
     */
    public int deleteAllSystemMessage() {
        // Holds the String ids of all stored messages, collected so they can be deleted in one
        // call.
        List<String> integers = new ArrayList<String>();
        int results = 0;
        try {
            List<SystemMessage> systemMessageList = mSystemMessageDao.queryForAll();
            // With no stored rows, deleteIds is never called and 0 is returned.
            if (systemMessageList.size() > 0) {
                for (SystemMessage systemMessage : systemMessageList) {
                    integers.add(systemMessage.getId());
                }
                results = mSystemMessageDao.deleteIds(integers);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }
}
