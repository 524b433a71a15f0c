/*
 * Holds one row of the flags table, which records whether values include tax, whether an address
 * is shown, and the labels for invoice, estimate, product, quantity and price. The constructors
 * build a flag from an entity, from a tax setting alone, or by loading a stored row by id. The
 * static helpers insert a flag and fetch the row with the highest id. Equality and hashing compare
 * the id, both booleans and all five labels.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.FlagEntity;

@DatabaseTable(tableName = "flags")
public class Flag extends FlagEntity
{

    /**
     * Created only by Flag(Integer); the other constructors leave it null.
     */
    private Dao<FlagEntity, Integer> mainDao;
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public Flag(FlagEntity flagEntity)
    {
        // Copies each field from the entity without creating a DAO, unlike Client's copy
        // constructor.
        this.id = flagEntity.getId();
        this.valueWithTax = flagEntity.getValueWithTax();
        this.showAddress = flagEntity.isShowAddress();
        this.invoiceLabel = flagEntity.getInvoiceLabel();
        this.estimateLabel = flagEntity.getEstimateLabel();
        this.productLabel = flagEntity.getProductLabel();
        this.quantityLabel = flagEntity.getQuantityLabel();
        this.priceLabel = flagEntity.getPriceLabel();
    }

    public Flag()
    {
    }

    public Flag(boolean valueWithTax)
    {
        // Sets only valueWithTax; showAddress stays false and the labels stay null.
        this.valueWithTax = valueWithTax;
    }

    public Flag(Integer id)
    {
        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, FlagEntity.class);
                // A null or zero id skips loading; any other id is refreshed from its row, and a
                // DAO failure is rethrown unchecked.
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

    public static void create(JdbcConnectionSource connectionSource, Flag flag)
            throws SBDaoException, SQLException
    {
        // Builds a DAO on the given connection and inserts the flag as a new row.
        Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(connectionSource, FlagEntity.class);
        flagDao.create(flag);
    }

    public static Flag findLast(JdbcConnectionSource connectionSource)
            throws SBDaoException, SQLException
    {
        Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(Common.connection.getConnection(), FlagEntity.class);
        // Sorts by id descending with a limit of one, so the result is the row with the largest
        // id, wrapped by the copy constructor, or null when the table is empty. The DAO here is
        // built on Common.connection's connection.
        PreparedQuery<FlagEntity> pq = flagDao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<FlagEntity> list = flagDao.query(pq);
        if (list.size() > 0)
        {
            return new Flag(list.get(0));
        }
        return null;
    }

    @Override
    public int hashCode()
    {
        // Starts at 5 with a factor of 17; true adds 1, and false or null adds 0. For id 2 with
        // valueWithTax true the first two steps give 17 * 5 + 2 = 87 and 17 * 87 + 1 = 1480.
        int hash = 5;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.valueWithTax ? 1 : 0);
        hash = 17 * hash + (this.showAddress ? 1 : 0);
        hash = 17 * hash + (this.invoiceLabel != null ? this.invoiceLabel.hashCode() : 0);
        hash = 17 * hash + (this.estimateLabel != null ? this.estimateLabel.hashCode() : 0);
        hash = 17 * hash + (this.productLabel != null ? this.productLabel.hashCode() : 0);
        hash = 17 * hash + (this.quantityLabel != null ? this.quantityLabel.hashCode() : 0);
        hash = 17 * hash + (this.priceLabel != null ? this.priceLabel.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Exact class match, so a Flag never equals a plain FlagEntity.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Flag other = (Flag) obj;
        if (this.id != other.id)
        {
            return false;
        }
        if (this.valueWithTax != other.valueWithTax)
        {
            return false;
        }
        if (this.showAddress != other.showAddress)
        {
            return false;
        }
        if ((this.invoiceLabel == null) ? (other.invoiceLabel != null) : !this.invoiceLabel.equals(other.invoiceLabel))
        {
            return false;
        }
        if ((this.estimateLabel == null) ? (other.estimateLabel != null) : !this.estimateLabel.equals(other.estimateLabel))
        {
            return false;
        }
        if ((this.productLabel == null) ? (other.productLabel != null) : !this.productLabel.equals(other.productLabel))
        {
            return false;
        }
        if ((this.quantityLabel == null) ? (other.quantityLabel != null) : !this.quantityLabel.equals(other.quantityLabel))
        {
            return false;
        }
        if ((this.priceLabel == null) ? (other.priceLabel != null) : !this.priceLabel.equals(other.priceLabel))
        {
            return false;
        }
        return true;
    }

}
