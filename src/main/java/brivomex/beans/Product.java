package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import brivomex.Common;
import brivomex.entities.ProductEntity;

/**
 * Active-record wrapper over a products row. Each instance carries its own DAO, so insert, update
 * and delete run straight on the bean.
 */
public class Product extends ProductEntity
{

    private Dao<ProductEntity, Integer> mainDao;
    /**
     * Taken from the open company when the object is built. Later company switches do not affect
     * it.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Copies every stored field. The call to this(0) creates the DAO without loading a row, and
     * the tax reference is shared with the source entity.
     */
    public Product(ProductEntity productEntity)
    {
        this(0);
        id = productEntity.getId();
        name = productEntity.getName();
        description = productEntity.getDescription();
        measuringUnit = productEntity.getMeasuringUnit();
        price = productEntity.getPrice();
        hasTaxIncluded = productEntity.isHasTaxIncluded();
        tax = productEntity.getTax();
        deleted = productEntity.getDeleted();
    }

    public Product()
    {
        this(0);
    }

    /**
     * An id of null or 0 leaves a new, unsaved product. Any other id loads that row in place
     * through refresh, its tax included. A database error is thrown as a RuntimeException.
     */
    public Product(Integer id)
    {
        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, ProductEntity.class);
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

    public void update()
            throws Exception
    {
        // Writes every column from this object, deleted included. After updateDeleted, set the
        // field as well, or this call writes the old value back.
        mainDao.update(this);
    }

    /**
     * Removes the row outright. Callers fall back to updateDeleted when the product is still
     * referenced and the delete fails.
     */
    public void delete()
            throws Exception
    {
        // Deletes by this object's id.
        mainDao.delete(this);
    }

    /**
     * Writes only the deleted column for this id. The in-memory deleted field keeps its old value.
     */
    public void updateDeleted(boolean deleted)
            throws SQLException
    {
        // Runs on the bean's connection through a fresh DAO. Only the one column changes; the
        // other fields stay as stored.
        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        UpdateBuilder<ProductEntity, Integer> updateBuilder = productDao.updateBuilder();
        // Stored as "y" or "n", the values the product lists filter on.
        updateBuilder.updateColumnValue("deleted", deleted ? "y" : "n");
        // An id with no row updates nothing and throws nothing.
        updateBuilder.where().eq("id", this.id);
        updateBuilder.update();
    }

    /**
     * Returns the first product whose name matches exactly, deleted ones included, or null when
     * none does. The name is bound as a query parameter.
     */
    public static ProductEntity findByName(JdbcConnectionSource connectionSource, String name)
            throws SBDaoException, SQLException
    {
        SelectArg selectArg = new SelectArg();
        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        PreparedQuery<ProductEntity> prepare = productDao.queryBuilder().where().eq("name", selectArg).prepare();
        selectArg.setValue(name);
        List<ProductEntity> query = productDao.query(prepare);
        // With duplicate names, only the first row the database returns is given back.
        if (query.size() > 0)
        {
            return query.get(0);
        }
        return null;
    }

    /**
     * Removes the row outright, unlike setDeleted, which only flags it.
     */
    public static void delete(JdbcConnectionSource connectionSource, int id)
            throws SQLException
    {
        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        DeleteBuilder<ProductEntity, Integer> deleteBuilder = productDao.deleteBuilder();
        // An id with no row deletes nothing and throws nothing.
        deleteBuilder.where().eq("id", id);
        productDao.delete(deleteBuilder.prepare());
    }

    /**
     * Static form of updateDeleted for callers that hold only an id.
     */
    public static void setDeleted(JdbcConnectionSource connectionSource, int id, boolean deleted)
            throws SQLException
    {
        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(connectionSource, ProductEntity.class);
        UpdateBuilder<ProductEntity, Integer> updateBuilder = productDao.updateBuilder();
        // Same "y"/"n" values as updateDeleted; the two must stay in step.
        updateBuilder.updateColumnValue("deleted", deleted ? "y" : "n");
        updateBuilder.where().eq("id", id);
        updateBuilder.update();
    }
}
