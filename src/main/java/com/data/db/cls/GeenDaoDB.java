/*
 * Opens one named greenDAO database and hands out a read DaoMaster and DaoSession and a write
 * DaoMaster and DaoSession for it. The constructor picks the open helper, opens both handles and
 * builds a session on each. release closes both handles and nulls all four fields, after which
 * every getter returns null.
 */
package com.data.db.cls;

import android.database.sqlite.SQLiteOpenHelper;

import com.data.db.DaoMaster;
import com.data.db.DaoSession;

import utils.AppMain;

public class GeenDaoDB  implements GeenDaoMovieOpCls{
    private static final String TAG = "GeenDaoDB";
    
    private String dbName;
    private DaoMaster mWDaoMaster;
    private DaoMaster mRDaoMaster;
    
    private DaoSession mWDaoSession;
    private DaoSession mRDaoSession;
    
    public GeenDaoDB(String dbName) {
        this(dbName,false);
    }

    /**
     * With keepDataOnUpgrade false, greenDAO's DevOpenHelper handles a version change by dropping
     * and recreating all tables; with true, DatabaseUpgradeHelper keeps the movie and URL rows.
     */
    public GeenDaoDB(String dbName,boolean keepDataOnUpgrade) {
        
        this.dbName = dbName;
        // 需要升级时使用保留数据的 DatabaseUpgradeHelper，否则使用 DevOpenHelper
        SQLiteOpenHelper openHelper = keepDataOnUpgrade?
                new DatabaseUpgradeHelper(AppMain.ctx(), dbName): 
                new DaoMaster.DevOpenHelper(AppMain.ctx(), dbName, null);
        
        
        /* 写和读分别使用各自的 DaoMaster */
        mWDaoMaster = new DaoMaster(openHelper.getWritableDatabase());
        // Any upgrade runs while the first of these two calls opens the database, before either
        // session exists.
        mRDaoMaster = new DaoMaster(openHelper.getReadableDatabase());
        
        mWDaoSession = mWDaoMaster.newSession();        
        mRDaoSession = mRDaoMaster.newSession();
        
    }
    
    
    /**
     * Closes the read handle, then the write handle. The null checks make a second call do
     * nothing.
     */
    @Override
    public void release() {

        if (mRDaoMaster != null)
            mRDaoMaster.getDatabase().close();
        if (mWDaoMaster != null)
            mWDaoMaster.getDatabase().close();

        mWDaoMaster = null;
        mRDaoMaster = null;
        mWDaoSession = null;
        mRDaoSession = null;

    }

    @Override
    public DaoMaster getRDaoMaster() {
        return mRDaoMaster;
    }
    
    
    @Override
    public DaoSession getRDaoSession() {
        return mRDaoSession;
    }

    @Override
    public DaoMaster getWDaoMaster() {
        return mWDaoMaster;
    }
    
    
    @Override
    public DaoSession getWDaoSession() {
        return mWDaoSession;
    }

    @Override
    public String toString() {
        return String.format("GeenDaoDB[%s]", dbName);
    }

}
