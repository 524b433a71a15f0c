/*
 * Wraps a tax row with its own ORMLite DAO, as Stock does, and adds static lookups that each build
 * a fresh DAO from the caller's connection source and return the first matching row or null.
 * Composed taxes are stored as tax_combo rows linking a main tax id to component tax ids.
 * findComponentTaxes reads those links, and the two build methods turn the result into display
 * strings such as "VAT (A, B)". Count methods report non-deleted normal and composed taxes, and
 * taxAmount is a pure percentage calculation.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import brivomex.Common;
import brivomex.entities.TaxEntity;

public class Tax extends TaxEntity {
	private Dao<TaxEntity, Integer> dao;

	/**
	 * Read before the constructor body runs; when null no DAO is built, and the instance methods
	 * need initDao or setMainDao first.
	 */
	private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Copies every listed field, including the products, invoice products and combined taxes
     * collections, after the chained constructors have built the DAO; the row is not reloaded.
     */
    public Tax(TaxEntity taxesEntity){
        this();
        this.id = taxesEntity.getId();
        this.taxName = taxesEntity.getTaxName();
        this.taxPercentage = taxesEntity.getTaxPercentage();
        this.isDefaultTax = taxesEntity.isDefaultTax();
        this.deleted = taxesEntity.getDeleted();
        this.products = taxesEntity.getProducts();
        this.invoiceProducts = taxesEntity.getInvoiceProducts();
        this.combinedTaxes = taxesEntity.getCombinedTaxes();
        this.type = taxesEntity.getType();
        this.explicitOrder = taxesEntity.isExplicitOrder();
    }

    public Tax(){
        this(0);
    }
    
    /**
     * An id of null or 0 skips loading. A database error is thrown as a RuntimeException; a
     * missing row leaves the fields empty.
     */
    public Tax(Integer id)
    {
        if(this.connectionSource != null)
        {
            try
            {
                this.dao=DaoManager.createDao(connectionSource, TaxEntity.class);
                if(id != null && id != 0){
                    setId(id);
                    // refresh overwrites this object's fields with the row whose id was just set.
                    this.dao.refresh(this);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builds the DAO from a fresh call to the shared connection, for instances created while the
     * connection was null.
     */
    public void initDao(){
        try
        {
            this.dao=DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void insert() throws Exception{
		this.dao.create(this);
	}
	
	public TaxEntity findById(Integer id) throws Exception {
		return this.dao.queryForId(id);
	}
	
	public void update() throws Exception {
		this.dao.update(this);
	}
	
	public void delete() throws Exception {
		this.dao.delete(this);
	}

    /* Specific project methods */

    public static void insertTax(JdbcConnectionSource connectionSource, Tax taxes) throws SBDaoException, java.sql.SQLException
    {
        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);
        taxesDao.create(taxes);
    }
    /**
     * Both conditions use LIKE rather than equality, so % and _ in the name act as wildcards; the
     * first row returned wins.
     */
    public static TaxEntity findByNameAndPercentage(JdbcConnectionSource connectionSource, String name, BigDecimal percentage) throws SBDaoException, java.sql.SQLException
    {
        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                .where().like("tax_name",name)
                .and()
                .like("tax_percentage",percentage)
                .prepare();

        List<TaxEntity> list = taxesDao.query(pq);

        if(list.size() > 0)
        {
            return list.get(0);
        }else{
            return null;
        }
    }
    /**
     * Non-deleted taxes are those whose deleted column is "n". The name is a LIKE pattern here,
     * unlike findByExactName.
     */
    public static TaxEntity findActiveByName(JdbcConnectionSource connectionSource, String name) throws SBDaoException, java.sql.SQLException
    {
        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                .where().like("tax_name",name)
                .and()
                .like("deleted","n")
                .prepare();

        List<TaxEntity> list = taxesDao.query(pq);

        if(list.size() > 0)
        {
            return list.get(0);
        }else{
            return null;
        }
    }

    /**
     * Same filter as findActiveByName, but the name must match exactly.
     */
    public static TaxEntity findByExactName(JdbcConnectionSource connectionSource, String name) throws SBDaoException, java.sql.SQLException
    {
        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                .where().eq("tax_name",name)
                .and()
                .like("deleted","n")
                .prepare();

        List<TaxEntity> list = taxesDao.query(pq);

        if(list.size() > 0)
        {
            return list.get(0);
        }else{
            return null;
        }
    }

    public static TaxEntity findByNamePercentageDefault(JdbcConnectionSource connectionSource, String name, BigDecimal percentage, boolean defaultTax) throws SBDaoException, java.sql.SQLException
    {
        // The name goes in through a SelectArg whose value is set after prepare and bound when the
        // query runs, so setValue must come before query.
        SelectArg selectArg = new SelectArg();

        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                .where().eq("tax_name",selectArg)
                .and()
                .eq("tax_percentage",percentage)
                .and()
                .eq("is_default_tax",defaultTax)
                .prepare();

        selectArg.setValue(name);

        List<TaxEntity> list = taxesDao.query(pq);

        if(list.size() > 0)
        {
            return list.get(0);
        }else{
            return null;
        }
    }
    public static TaxEntity findByPercentage(JdbcConnectionSource connectionSource, BigDecimal percentage) throws SBDaoException, java.sql.SQLException
    {
        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                .where().eq("tax_percentage",percentage)
                .prepare();

        List<TaxEntity> list = taxesDao.query(pq);

        if(list.size() > 0)
        {
            return list.get(0);
        }else{
            return null;
        }
    }
    /**
     * Looks for the zero-percent tax named "None" whose deleted flag is "y", and returns null if
     * that row is absent.
     */
    public static TaxEntity findNoTax(JdbcConnectionSource connectionSource) throws SBDaoException, java.sql.SQLException
    {
        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                .where().eq("tax_percentage",BigDecimal.ZERO)
                .and()
                .eq("tax_name","None")
                .and()
                .eq("deleted","y")
                .prepare();

        List<TaxEntity> list = taxesDao.query(pq);

        if(list.size() > 0)
        {
            return list.get(0);
        }else{
            return null;
        }
    }
    /**
     * If several non-deleted taxes are marked default, the first row the database returns is used.
     */
    public static TaxEntity findDefaultTax(JdbcConnectionSource connectionSource) throws SBDaoException, java.sql.SQLException
    {
        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                .where().eq("is_default_tax",true)
                .and().eq("deleted","n")
                .prepare();

        List<TaxEntity> list = taxesDao.query(pq);

        if(list.size() > 0)
        {
            return list.get(0);
        }else{
            return null;
        }
    }

    /**
     * Works in two steps: a raw query collects component ids from tax_combo rows whose main_tax_id
     * equals id, ordered by link id, then an IN query loads those taxes. The second query has no
     * ORDER BY, so the database decides the list order. With no components the list holds only the
     * tax itself, or null if no row has that id, so the result is never empty and a plain tax
     * reads as its own single component.
     */
    public static List<TaxEntity> findComponentTaxes(JdbcConnectionSource connectionSource, Integer id) throws SBDaoException, java.sql.SQLException
    {
        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

        GenericRawResults<String> rawResults =
                taxesDao.queryRaw(
                        "SELECT component_tax_id from tax_combo " +
                        "where main_tax_id="+ id.toString() + " " +
                        "ORDER BY id",
                        new RawRowMapper<String>() {
                            // Keeps only the first column, the component id as text, which is
                            // passed unchanged to the IN clause.
                            public String mapRow(String[] columnNames, String[] resultColumns) {
                                return resultColumns[0];
                            }
                        });

        List<String> results = rawResults.getResults();

        PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                .where().in("id",results)
                .prepare();

        List<TaxEntity> list = taxesDao.query(pq);

        if(list.size() > 0)
        {
            return list;
        }else{
            List<TaxEntity> auxList = new ArrayList<TaxEntity>();
            auxList.add(taxesDao.queryForId(id));
            return auxList;
        }
    }
    /**
     * True when at least one tax_combo row lists id as a component, that is, when this tax belongs
     * to some composed tax.
     */
    public static boolean isComponentTax(JdbcConnectionSource connectionSource, Integer id) throws SBDaoException, java.sql.SQLException
    {
        Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

        GenericRawResults<String> rawResults =
                taxesDao.queryRaw(
                        "SELECT main_tax_id from tax_combo " +
                        "where component_tax_id="+ id.toString() + " " +
                        "ORDER BY id",
                        new RawRowMapper<String>() {
                            public String mapRow(String[] columnNames, String[] resultColumns) {
                                return resultColumns[0];
                            }
                        });

        List<String> results = rawResults.getResults();

        if(results.size() > 0)
        {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Counts non-deleted taxes of type "normal". Any error is printed and reported as 0, so 0 can
     * also mean the count failed.
     */
    public static long countNormalTaxes(JdbcConnectionSource connectionSource)
    {
        try
        {
            Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

            PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                    .setCountOf(true).
                    where().eq("type","normal")
                    .and()
                    .eq("deleted","n")
                    .prepare();

            return taxesDao.countOf(pq);
        }catch(Exception ex)
        {
            ex.printStackTrace();
            return 0;
        }

    }

    /**
     * Same as countNormalTaxes, but for type "composed".
     */
    public static long countComposedTaxes(JdbcConnectionSource connectionSource)
    {
        try
        {
            Dao<TaxEntity,Integer> taxesDao = DaoManager.createDao(connectionSource,TaxEntity.class);

            PreparedQuery<TaxEntity> pq = taxesDao.queryBuilder()
                    .setCountOf(true).
                    where().eq("type","composed")
                    .and()
                    .eq("deleted","n")
                    .prepare();

            return taxesDao.countOf(pq);
        }catch(Exception ex)
        {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * The connection argument is not used; components come from the shared connection. Trace for
     * "VAT" with components A and B: "VAT (" grows to "VAT (A, B, ", the substring drops the
     * trailing ", " to give "VAT (A, B", then ")" gives "VAT (A, B)", plus "*" for explicit order.
     * A plain tax lists itself, as in "VAT (VAT)". On an error the trace is printed and the string
     * built so far is returned.
     */
    public static String buildTaxName(JdbcConnectionSource connection, String taxName, Integer id, boolean isExplicitOrder)
    {
        try
        {
            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(),id);
            if(combined != null)
            {
                taxName += " (";
                boolean replaceLast2Characters = false;
                for(TaxEntity taxEntity:combined)
                {
                    taxName += taxEntity.getTaxName() + ", ";
                    replaceLast2Characters = true;
                }
                // If the loop never ran, this strips the " (" just added and restores the original
                // name, and the false flag then keeps ")" off.
                taxName = taxName.substring(0,taxName.length()-2);

                if(replaceLast2Characters){
                    taxName += ")";
                }

                if(isExplicitOrder)
                {
                    taxName += "*";
                }
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return taxName;
    }

    /**
     * Mirrors buildTaxName with percentages: "10" with components at 4 and 6 becomes "10 (4%,
     * 6%)". Each value is printed with BigDecimal's toString, so a stored 4.00 prints as "4.00%".
     */
    public static String buildTaxPercentage(JdbcConnectionSource connection, String taxPercentage, Integer id, boolean isExplicitOrder)
    {
        try
        {
            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(),id);
            if(combined != null)
            {
                taxPercentage += " (";
                boolean replaceLast2Characters = false;
                for(TaxEntity taxEntity:combined)
                {
                    taxPercentage += taxEntity.getTaxPercentage() + "%, ";
                    replaceLast2Characters = true;
                }
                taxPercentage = taxPercentage.substring(0,taxPercentage.length()-2);

                if(replaceLast2Characters){
                    taxPercentage += ")";
                }

                if(isExplicitOrder)
                {
                    taxPercentage += "*";
                }
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return taxPercentage;
    }

    /* Standard project methods */
    public Dao<TaxEntity, Integer> getMainDao() {
		return dao;
	}
	/**
	 * Replaces the DAO that insert, findById, update and delete use, for example to supply one
	 * when the constructor found no connection.
	 */
	public void setMainDao(Dao<TaxEntity, Integer> mainDao) {
		this.dao = mainDao;
	}



    /* Pure calculation methods */
    public static BigDecimal taxAmount(BigDecimal value, BigDecimal percentage){
        // Dividing by 100 always terminates, so this exact divide never throws for lack of
        // precision. Worked case: 250 × 8 = 2000, and 2000 / 100 = 20. A null argument throws
        // NullPointerException.
        return value.multiply(percentage).divide(new BigDecimal("100"));
    }

    /**
     * Uses the same fields as equals; the products, invoice products and combined taxes
     * collections are left out of both.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + this.id;
        hash = 89 * hash + (this.taxName != null ? this.taxName.hashCode() : 0);
        hash = 89 * hash + (this.taxPercentage != null ? this.taxPercentage.hashCode() : 0);
        hash = 89 * hash + (this.isDefaultTax ? 1 : 0);
        hash = 89 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 89 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 89 * hash + (this.explicitOrder ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Tax other = (Tax) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.taxName == null) ? (other.taxName != null) : !this.taxName.equals(other.taxName)) {
            return false;
        }
        // BigDecimal.equals is scale-sensitive, so percentages 5.0 and 5.00 count as different
        // here.
        if (this.taxPercentage != other.taxPercentage && (this.taxPercentage == null || !this.taxPercentage.equals(other.taxPercentage))) {
            return false;
        }
        if (this.isDefaultTax != other.isDefaultTax) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type)) {
            return false;
        }
        if (this.explicitOrder != other.explicitOrder) {
            return false;
        }
        return true;
    }
}
