/*
 * Keeps MatchArrange rows keyed by String id and tells the caller which items of a batch differ
 * from what is stored. Batch writes and the change check each run inside a single ORMLite
 * transaction on the DAO's connection source. The check only reads, and compares just id and
 * startTime. Deletes go by id, or by loading and deleting every row.
 */
package com.brateren.pongladder.database;

import android.content.Context;

import com.brateren.pongladder.model.MatchArrange;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MatchArrangeDao {
    private RuntimeExceptionDao<MatchArrange, String> mMatchArrangeDao = null;

    public MatchArrangeDao(Context context) {
        DatabaseManager _manager = new DatabaseManager(context);
        DatabaseHelper mDataBseHelper = _manager.getDatabaseHelper();
        mMatchArrangeDao = mDataBseHelper.getMatchArrangeDao();
    }

    private void addMatchArrange(MatchArrange matchArrange) {
        mMatchArrangeDao.createOrUpdate(matchArrange);
    }

    /**
     * A null or empty list returns at once, so no transaction is opened. Otherwise all items are
     * inserted or replaced together, and an exception rolls the batch back and is printed.
     */
    public void addMatchArranges(final List<MatchArrange> matchArrangeList) {
        if (matchArrangeList == null || matchArrangeList.isEmpty()) {
            return;
        }
        try {
            TransactionManager.callInTransaction(mMatchArrangeDao.getConnectionSource(),
                    new Callable<Object>() {
                        public Object call() throws Exception {
                            for (int i = 0; i<matchArrangeList.size(); i++) {
                                addMatchArrange(matchArrangeList.get(i));
                            }
                            return null;
                        }

                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the items whose id and startTime pair has no stored match, meaning the row is new or
     * its start time changed; no other field is compared. Null input, empty input and a failed
     * transaction all give null. A batch with no changes gives an empty list.
     */
    public List<MatchArrange> queryModifyedMatchArranges(final List<MatchArrange> matchArrangeList) {
        List<MatchArrange> _queryMatchArrangeList = null;
        if (matchArrangeList == null || matchArrangeList.isEmpty()) {return _queryMatchArrangeList;}

        try {
            _queryMatchArrangeList = TransactionManager.callInTransaction(mMatchArrangeDao.getConnectionSource(),
                    new Callable<List<MatchArrange>>() {
                        public List<MatchArrange> call() throws Exception {
                            List<MatchArrange> _modifyMatchArrangeList = new ArrayList<MatchArrange>();
                            for (int i = 0; i<matchArrangeList.size(); i++) {
                                MatchArrange _matchArrange = matchArrangeList.get(i);
                                QueryBuilder<MatchArrange, String> _builder = mMatchArrangeDao.queryBuilder();
                                // Suppose row "a" is stored with start 10. Given "a" with 10, the
                                // item is dropped. Given "a" with 20 or "b" with 10, the item is
                                // returned, in input order.
                                _builder.where().idEq(_matchArrange.get_id()).and()
                                        .eq("startTime", _matchArrange.getStartTime());
                                MatchArrange _tempArrange = mMatchArrangeDao.queryForFirst(_builder.prepare());
                                if (_tempArrange == null) {
                                    _modifyMatchArrangeList.add(_matchArrange);
                                }
                            }
                            return _modifyMatchArrangeList;
                        }

                    });
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return _queryMatchArrangeList;
    }

    public void deleteMatchArrange(String id) {
        mMatchArrangeDao.deleteById(id);
    }

    public void deleteAll() {
        // Reads every row and deletes them as one collection.
        mMatchArrangeDao.delete(mMatchArrangeDao.queryForAll());
    }
}
