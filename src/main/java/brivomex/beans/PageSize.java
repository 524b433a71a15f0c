package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.entities.PageSizeEntity;

/**
 * Active-record wrapper over a page_sizes row; invoices and estimates point to one of these rows
 * and print with its format.
 */
public class PageSize extends PageSizeEntity
{

    private Dao<PageSizeEntity, Integer> mainDao;
    /**
     * Taken from the open company when the object is built. A later switch of company does not
     * change it.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * An id of null or 0 leaves a blank page size. Any other id loads that row in place through
     * refresh; a database error is thrown as a RuntimeException, an unknown id leaves the format
     * null.
     */
    public PageSize(Integer id)
    {
        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, PageSizeEntity.class);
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
}
