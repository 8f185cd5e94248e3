/*
 * Stores Elo records, keyed by String id, through the shared helper's cached Elo DAO. addElo
 * inserts or updates by id, update rewrites an existing row, and findEloById returns the row or
 * null when absent.
 */
package com.brateren.pongladder.database;

import android.content.Context;

import com.brateren.pongladder.model.Elo;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * description : <操作elo>
 */
public class EloDao {

    private RuntimeExceptionDao<Elo, String> mEloDao = null;

    public EloDao(Context context){
        DatabaseManager _manager = new DatabaseManager(context);
        DatabaseHelper mDataBseHelper = _manager.getDatabaseHelper();

        mEloDao = mDataBseHelper.getEloRuntimeDao();
    }

    /**
     * add elo
     * @param elo
     */
    public void addElo(Elo elo){
        mEloDao.createOrUpdate(elo);
    }

    /**
     * update
     * @param elo
     */
    public void update(Elo elo){
        // Matches by id. If no row has that id, nothing changes.
        mEloDao.update(elo);
    }

    /**
     * find the elo :id
     * @param id
     * @return
     */
    public Elo findEloById(String id){
        return mEloDao.queryForId(id);
    }
}
