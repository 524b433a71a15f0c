package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

import brivomex.entities.ConfigEntity;

/**
 * Reads and writes the key/value rows of the config table for brivomex.Config. The rows sharing
 * the highest config_id are the current settings.
 */
public class Config
{

    /**
     * Returns the value stored under key in the given set, or null when there is no such row. The
     * key is bound as a query parameter.
     */
    public static String getValue(JdbcConnectionSource connectionSource, int configId, String key)
            throws SQLException
    {
        // The set is chosen by the caller, so an older set can still be read. saveValue always
        // writes to the latest set.
        ConfigEntity entity = findEntry(connectionSource, configId, key);
        if (entity != null)
        {
            return entity.getValue();
        }
        return null;
    }

    /**
     * Writes the value under the current set (getLastConfigId): the existing row for key is
     * updated, otherwise a new row is inserted.
     */
    public static void saveValue(JdbcConnectionSource connectionSource, String key, String value)
            throws SQLException
    {
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource, ConfigEntity.class);
        // Writes into the highest set and never starts a new one. On an empty table this is set 1.
        int configId = getLastConfigId(connectionSource);
        ConfigEntity entity = findEntry(connectionSource, configId, key);
        if (entity != null)
        {
            entity.setValue(value);
            // update writes the whole row, found by its id.
            configDao.update(entity);
        }
        else
        {
            entity = new ConfigEntity();
            // The row gets the set's config_id, so findEntry finds it on the next save.
            entity.setConfigId(configId);
            entity.setKey(key);
            entity.setValue(value);
            configDao.create(entity);
        }
    }

    /**
     * The highest config_id in the table, or 1 when the table is empty, so the first saved value
     * starts set 1.
     */
    public static int getLastConfigId(JdbcConnectionSource connectionSource)
            throws SQLException
    {
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource, ConfigEntity.class);
        // For sets 1, 2 and 3 this returns 3.
        PreparedQuery<ConfigEntity> pq = configDao.queryBuilder().orderBy("config_id", false).limit(1L).prepare();
        List<ConfigEntity> list = configDao.query(pq);
        if (list.size() > 0)
        {
            return list.get(0).getConfigId();
        }
        // 1 rather than 0, so an empty table and a table holding only set 1 give the same id.
        return 1;
    }

    /**
     * Returns the first row of the set whose key matches, or null.
     */
    private static ConfigEntity findEntry(JdbcConnectionSource connectionSource, int configId, String key)
            throws SQLException
    {
        SelectArg selectArg = new SelectArg();
        Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(connectionSource, ConfigEntity.class);
        // configId is an int placed in the query directly. The key goes through selectArg, so
        // quotes in it need no escaping.
        PreparedQuery<ConfigEntity> pq = configDao.queryBuilder()
                .where().eq("config_id", configId)
                .and().eq("key", selectArg)
                .prepare();
        // The value can be set after prepare because the statement reads it when the query runs.
        selectArg.setValue(key);
        List<ConfigEntity> list = configDao.query(pq);
        if (list.size() > 0)
        {
            // With duplicate keys in one set, only the first row the database returns is used.
            return list.get(0);
        }
        return null;
    }
}
