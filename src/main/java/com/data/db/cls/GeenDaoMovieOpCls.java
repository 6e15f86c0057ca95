package com.data.db.cls;

import com.data.db.DaoMaster;
import com.data.db.DaoSession;

/**
 * One database file with its read and write DaoMaster and DaoSession.
 */
public interface GeenDaoMovieOpCls {

    void release();

    /**
     * The R getters give the read pair, the W getters the write pair.
     */
    DaoMaster getRDaoMaster();

    DaoSession getRDaoSession();

    DaoMaster getWDaoMaster();

    DaoSession getWDaoSession();
}
