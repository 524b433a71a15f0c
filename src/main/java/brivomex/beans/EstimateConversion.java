package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.entities.EstimateConversionEntity;

/**
 * Active-record wrapper over an estimate_conversions row, which records that an estimate was
 * turned into an invoice.
 */
public class EstimateConversion extends EstimateConversionEntity
{

    private Dao<EstimateConversionEntity, Integer> mainDao;
    /**
     * Taken from the open company when the object is built. A later switch of company does not
     * change it.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public EstimateConversion()
    {
        // Makes the DAO without loading a row.
        this(0);
    }

    /**
     * An id of null or 0 leaves an empty record. Any other id loads that row in place through
     * refresh. A database error is thrown as a RuntimeException.
     */
    public EstimateConversion(Integer id)
    {
        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, EstimateConversionEntity.class);
                // The null test must come first, since id != 0 unboxes id.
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

    /**
     * Both the estimate and the invoice must already be saved: only their ids are stored.
     */
    public void insert()
            throws Exception
    {
        // The generated id is written back into this object.
        mainDao.create(this);
    }
}
