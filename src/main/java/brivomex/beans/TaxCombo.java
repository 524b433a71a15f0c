/*
 * Wraps one tax_combo link, pairing a main tax with one of its component taxes, in an object that
 * carries its own ORMLite DAO, following the same pattern as Stock and Tax. The constructors chain
 * to TaxCombo(Integer), which builds the DAO from the shared connection when it is present and
 * loads the row for a nonzero id. The instance methods then read or write through that DAO.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.entities.TaxComboEntity;

public class TaxCombo extends TaxComboEntity 
{
	private Dao<TaxComboEntity, Integer> dao;

	/**
	 * Read before the constructor body runs; when it is null the DAO stays unset until initDao or
	 * setMainDao supplies one.
	 */
	private JdbcConnectionSource connectionSource = Common.connection.getConnection();
	
	/**
	 * Copies id and both tax references after the chained constructors have built the DAO; nothing
	 * is reloaded.
	 */
	public TaxCombo(TaxComboEntity taxComboEntity) {
        this();
        this.id = taxComboEntity.getId();
        this.mainTax = taxComboEntity.getMainTax();
        this.componentTax = taxComboEntity.getComponentTax();
    }

    public TaxCombo()
    {
        this(0);
    }
    
    /**
     * An id of null or 0 leaves an empty link. Otherwise the row is loaded in place through
     * refresh. A database error is thrown as a RuntimeException.
     */
    public TaxCombo(Integer id)
    {
        if(this.connectionSource != null)
        {
            try
            {
                this.dao=DaoManager.createDao(connectionSource, TaxComboEntity.class);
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
     * Builds the DAO from a fresh connection call, for instances created while the connection was
     * null.
     */
    public void initDao(){
        try
        {
            this.dao=DaoManager.createDao(Common.connection.getConnection(), TaxComboEntity.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void insert() throws Exception{
		this.dao.create(this);
	}
	
	public TaxComboEntity findById(Integer id) throws Exception {
		return this.dao.queryForId(id);
	}
	
	public void update() throws Exception {
		this.dao.update(this);
	}
	
	public void delete() throws Exception {
		this.dao.delete(this);
	}


    /* Standard project methods */
    public Dao<TaxComboEntity, Integer> getMainDao() {
        return dao;
    }
    /**
     * Swaps the DAO that insert, findById, update and delete use.
     */
    public void setMainDao(Dao<TaxComboEntity, Integer> mainDao) {
        this.dao = mainDao;
    }

    /**
     * Hashes id, main tax and component tax, the same fields equals compares.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + this.id;
        hash = 97 * hash + (this.mainTax != null ? this.mainTax.hashCode() : 0);
        hash = 97 * hash + (this.componentTax != null ? this.componentTax.hashCode() : 0);
        return hash;
    }

    /**
     * getClass is compared, so only TaxCombo instances can be equal; the two taxes are compared
     * with their own equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TaxCombo other = (TaxCombo) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.mainTax != other.mainTax && (this.mainTax == null || !this.mainTax.equals(other.mainTax))) {
            return false;
        }
        if (this.componentTax != other.componentTax && (this.componentTax == null || !this.componentTax.equals(other.componentTax))) {
            return false;
        }
        return true;
    }
}
