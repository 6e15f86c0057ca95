/*
 * Opens the four VOD table DAOs for one session. The constructor copies each DAO's config from the
 * master's map and gives the copy this session's identity scope. It then builds the DAO over that
 * config and registers it under its entity class. clear() empties those scopes, and the getters
 * hand out the same DAO objects for the session's whole life.
 */
package com.data.db;

import com.vallarex.VODKind;
import com.vallarex.VODMovie;
import com.vallarex.VODMovieDetail;
import com.vallarex.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the four VOD DAOs; each config gets its own copy of the master's settings and the identity
 * scope chosen for this session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig vODKindDaoConfig;
    private final DaoConfig vODMovieDaoConfig;
    private final DaoConfig vODMovieDetailDaoConfig;
    private final DaoConfig vODMovieUrlDaoConfig;

    private final VODKindDao vODKindDao;
    private final VODMovieDao vODMovieDao;
    private final VODMovieDetailDao vODMovieDetailDao;
    private final VODMovieUrlDao vODMovieUrlDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps the identity scope set up on the next line local to this session, so
        // sessions opened from the same map do not share cached entities. If DaoMaster had not
        // registered the DAO class, get would return null and this line would throw.
        vODKindDaoConfig = daoConfigMap.get(VODKindDao.class).clone();
        vODKindDaoConfig.initIdentityScope(type);

        vODMovieDaoConfig = daoConfigMap.get(VODMovieDao.class).clone();
        vODMovieDaoConfig.initIdentityScope(type);

        vODMovieDetailDaoConfig = daoConfigMap.get(VODMovieDetailDao.class).clone();
        vODMovieDetailDaoConfig.initIdentityScope(type);

        vODMovieUrlDaoConfig = daoConfigMap.get(VODMovieUrlDao.class).clone();
        vODMovieUrlDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config is finished, identity scope included, and this
        // session is passed in as its owner.
        vODKindDao = new VODKindDao(vODKindDaoConfig, this);
        vODMovieDao = new VODMovieDao(vODMovieDaoConfig, this);
        vODMovieDetailDao = new VODMovieDetailDao(vODMovieDetailDaoConfig, this);
        vODMovieUrlDao = new VODMovieUrlDao(vODMovieUrlDaoConfig, this);

        // Registering maps each entity class to its DAO, so the session's generic calls, such as
        // insert(entity), reach the right table.
        registerDao(VODKind.class, vODKindDao);
        registerDao(VODMovie.class, vODMovieDao);
        registerDao(VODMovieDetail.class, vODMovieDetailDao);
        registerDao(VODMovieUrl.class, vODMovieUrlDao);
    }

    /**
     * Only the identity caches are emptied. Entities already handed out stay as they are, and
     * later loads read their rows from the database again.
     */
    public void clear() {
        vODKindDaoConfig.clearIdentityScope();
        vODMovieDaoConfig.clearIdentityScope();
        vODMovieDetailDaoConfig.clearIdentityScope();
        vODMovieUrlDaoConfig.clearIdentityScope();
    }

    public VODKindDao getVODKindDao() {
        return vODKindDao;
    }

    public VODMovieDao getVODMovieDao() {
        return vODMovieDao;
    }

    public VODMovieDetailDao getVODMovieDetailDao() {
        return vODMovieDetailDao;
    }

    public VODMovieUrlDao getVODMovieUrlDao() {
        return vODMovieUrlDao;
    }

}
