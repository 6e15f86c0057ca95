/*
 * Builds the TitleDataDao for one session from a fresh DaoConfig made from the master's
 * TitleDataDao entry, sets that config's identity scope from the given type, and registers the DAO
 * for TitleData entities.
 */
package com.melmeria.db.gens;

import com.melmeria.db.datas.TitleData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final TitleDataDao titleDataDao;

    private final DaoConfig titleDataDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        titleDataDaoConfig = new DaoConfig(daoConfigMap.get(TitleDataDao.class));
        titleDataDaoConfig.initIdentityScope(type);

        titleDataDao = new TitleDataDao(titleDataDaoConfig, this);

        registerDao(TitleData.class, titleDataDao);
    }

    /**
     * Empties the identity scope set up in the constructor, so entities held there are no longer
     * returned from it.
     */
    public void clear() {
        titleDataDaoConfig.clearIdentityScope();
    }

    public TitleDataDao getTitleDataDao() {
        return titleDataDao;
    }

}
