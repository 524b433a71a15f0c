package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.CompanyDetailsEntity;

/**
 * Active-record wrapper over a company_details row. The row with the highest id is the company's
 * current details, as Company reads them too.
 */
public class CompanyDetails extends CompanyDetailsEntity
{

    private Dao<CompanyDetailsEntity, Integer> mainDao;
    /**
     * Taken from the open company when the object is built. With no open connection, mainDao stays
     * null and no row is loaded.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Copies every stored field. The state and currency references are shared with the source
     * entity.
     */
    public CompanyDetails(CompanyDetailsEntity companyDetailsEntity)
    {
        // Makes the DAO without loading a row. The fields below then overwrite the blank values.
        this(0);
        id = companyDetailsEntity.getId();
        name = companyDetailsEntity.getName();
        address = companyDetailsEntity.getAddress();
        zip = companyDetailsEntity.getZip();
        state = companyDetailsEntity.getState();
        telephone = companyDetailsEntity.getTelephone();
        email = companyDetailsEntity.getEmail();
        website = companyDetailsEntity.getWebsite();
        details = companyDetailsEntity.getDetails();
        logo = companyDetailsEntity.getLogo();
        currency = companyDetailsEntity.getCurrency();
    }

    /**
     * An id of null or 0 leaves empty details. Any other id loads that row in place through
     * refresh, with its state and currency. A database error is thrown as a RuntimeException.
     */
    public CompanyDetails(Integer id)
    {
        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
                // The null test must come first, since id != 0 unboxes id and would throw on null.
                if (id != null && id != 0)
                {
                    this.setId(id);
                    // refresh overwrites every field of this object from the row with this id.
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
     * The company keeps no city column of its own; the city is the one of its state row. Null
     * when no state is set.
     */
    public String getCity()
    {
        return (state != null) ? state.getCity() : null;
    }

    /**
     * Returns the current details (highest id) read through the given connection, or null when
     * the table is empty.
     */
    public static CompanyDetails load(JdbcConnectionSource connectionSource)
            throws SBDaoException, SQLException
    {
        CompanyDetailsEntity entity = findLast(connectionSource);
        if (entity != null)
        {
            return new CompanyDetails(entity);
        }
        return null;
    }

    /**
     * Returns {address, website, currency ISO code} of the current details, or null when the
     * table is empty. The currency code is null when no currency is set.
     */
    public static String[] loadContactInfo(JdbcConnectionSource connectionSource)
            throws SBDaoException, SQLException
    {
        CompanyDetailsEntity entity = findLast(connectionSource);
        if (entity == null)
        {
            return null;
        }
        // The ISO code is held in getCurrencySymbol: the defaults store "USD" there and the sign
        // "$" in getSymbol.
        String currencyCode = (entity.getCurrency() != null) ? entity.getCurrency().getCurrencySymbol() : null;
        // Callers read the values by position: 0 is the address, 1 the website, 2 the currency
        // code.
        return new String[]{entity.getAddress(), entity.getWebsite(), currencyCode};
    }

    /**
     * The licence is tied to the company name, so the "cif" is the name of the current details.
     * Returns an empty string when the table is empty.
     */
    public static String loadCif(JdbcConnectionSource connectionSource)
            throws SBDaoException, SQLException
    {
        CompanyDetailsEntity entity = findLast(connectionSource);
        if (entity == null || entity.getName() == null)
        {
            // An empty string rather than null, so callers can compare or join it without a null
            // test.
            return "";
        }
        return entity.getName();
    }

    /**
     * Sorting by id descending with a limit of 1 gives the row with the highest id. Only the given
     * connection is used, so this works on a company that is not the open one.
     */
    private static CompanyDetailsEntity findLast(JdbcConnectionSource connectionSource)
            throws SQLException
    {
        Dao<CompanyDetailsEntity, Integer> cdDao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);
        // The string "id" must match the column name. false sorts descending, so for ids 1, 2 and
        // 5 the row with id 5 is returned.
        PreparedQuery<CompanyDetailsEntity> pq = cdDao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<CompanyDetailsEntity> list = cdDao.query(pq);
        // An empty table gives an empty list, not null.
        if (list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }
}
