package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.StateEntity;

/**
 * Active-record wrapper over a states row, one location (city, state, county, country) that
 * clients and company details point to.
 */
public class State extends StateEntity
{

    private Dao<StateEntity, Integer> mainDao;
    /**
     * Taken from the open company when the object is built. A later switch of company does not
     * change it.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Copies every stored field. The call to this(0) creates the DAO without loading a row.
     */
    public State(StateEntity stateEntity)
    {
        this(0);
        id = stateEntity.getId();
        city = stateEntity.getCity();
        state = stateEntity.getState();
        county = stateEntity.getCounty();
        country = stateEntity.getCountry();
    }

    public State()
    {
        this(0);
    }

    /**
     * An id of null or 0 leaves a new, unsaved location. Any other id loads that row in place
     * through refresh. A database error is thrown as a RuntimeException.
     */
    public State(Integer id)
    {
        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, StateEntity.class);
                // The null test must come first, since id != 0 unboxes id and would throw on null.
                if (id != null && id != 0)
                {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    public void insert()
            throws Exception
    {
        // The generated id is written back into this object.
        mainDao.create(this);
    }

    /**
     * Inserts the given location on the given connection and returns the same object, now
     * carrying its generated id.
     */
    public static StateEntity create(JdbcConnectionSource connectionSource, StateEntity state)
            throws SBDaoException, SQLException
    {
        Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource, StateEntity.class);
        // create fills the generated id into the given object, so the caller's reference carries
        // it too.
        stateDao.create(state);
        return state;
    }

    /**
     * Returns the first location whose state, county and city all match exactly, or null when none
     * does. The country is not part of the match. The values are bound as query parameters.
     */
    public static StateEntity findByLocation(JdbcConnectionSource connectionSource, String state, String county, String city)
            throws SBDaoException, SQLException
    {
        SelectArg stateArg = new SelectArg();
        SelectArg countyArg = new SelectArg();
        SelectArg cityArg = new SelectArg();
        Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connectionSource, StateEntity.class);
        // Two locations that differ only in country match the same row. For example, ("", "", "")
        // finds the blank row Updates inserts for new company details.
        PreparedQuery<StateEntity> prepare = stateDao.queryBuilder()
                .where().eq("state", stateArg)
                .and().eq("county", countyArg)
                .and().eq("city", cityArg)
                .prepare();
        // Values are set after prepare and before query, when the statement reads them.
        stateArg.setValue(state);
        countyArg.setValue(county);
        cityArg.setValue(city);
        List<StateEntity> query = stateDao.query(prepare);
        // With duplicate locations, only the first row the database returns is given back.
        if (query.size() > 0)
        {
            return query.get(0);
        }
        return null;
    }
}
