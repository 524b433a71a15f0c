/*
 * Wraps a stock row in an object that carries its own ORMLite DAO, so a Stock can load, insert,
 * update and delete itself. The connection field is read during field initialization, before any
 * constructor body runs. Every constructor funnels through Stock(Integer), which builds the DAO
 * when that connection is present and loads the row for a nonzero id. The static lookup by product
 * uses whatever connection source the caller passes and wraps the first match.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;

import brivomex.Common;
import brivomex.entities.StockEntity;

public class Stock extends StockEntity
{
    private Dao<StockEntity, Integer> dao;

    /**
     * Read during field initialization, before the constructor body runs; when it is null no DAO
     * is built, and insert, findById, update and delete then need initDao first.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Chains to the no-arg constructor to get a DAO, then copies id, quantity and deleted from the
     * entity; nothing is reloaded from the database.
     */
    public Stock(StockEntity stockEntity){
        this();
        this.id = stockEntity.getId();
        this.quantity = stockEntity.getQuantity();
        this.deleted = stockEntity.getDeleted();
    }

    public Stock(){
        this(0);
    }
    
    /**
     * An id of null or 0 leaves a blank instance. A nonzero id loads the row in place through
     * refresh. A database error is thrown as a RuntimeException.
     */
    public Stock(Integer id)
    {
        if(this.connectionSource != null)
        {
            try
            {
                this.dao=DaoManager.createDao(connectionSource, StockEntity.class);
                if(id != null && id != 0){
                    setId(id);
                    this.dao.refresh(this);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builds the DAO from a fresh call to the shared connection rather than from the field, for
     * instances whose constructor found no connection.
     */
    public void initDao(){
        try
        {
            this.dao=DaoManager.createDao(Common.connection.getConnection(), StockEntity.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void insert() throws Exception{
		this.dao.create(this);
	}
	
	public StockEntity findById(Integer id) throws Exception {
		return this.dao.queryForId(id);
	}
	
	public void update() throws Exception {
		this.dao.update(this);
	}
	
	public void delete() throws Exception {
		this.dao.delete(this);
	}

    /**
     * Matches on product_id and returns the first row the query yields, wrapped in a new Stock, or
     * null when none match. No ordering is applied, so with several rows the database decides
     * which one comes first.
     */
    public static Stock findByProductId(ConnectionSource connectionSource, Integer id) throws SBDaoException, java.sql.SQLException
    {
        Dao<StockEntity,Integer> dao = DaoManager.createDao(connectionSource,StockEntity.class);

        PreparedQuery<StockEntity> pq = dao.queryBuilder()
                .where().eq("product_id",id)
                .prepare();

        List<StockEntity> list = dao.query(pq);

        if(list.size() > 0)
        {
            return new Stock(list.get(0));
        }else{
            return null;
        }
    }

    /**
     * Combines id, product, quantity and deleted, the same fields equals compares, so equal
     * instances hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + this.id;
        hash = 79 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 79 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        hash = 79 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    /**
     * getClass is compared, so a Stock never equals a plain StockEntity holding the same values.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Stock other = (Stock) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        if (this.quantity != other.quantity && (this.quantity == null || !this.quantity.equals(other.quantity))) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }
}
