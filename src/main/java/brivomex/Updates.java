/*
 * Brings a company database up to the tables and starting rows the program needs, and can be run
 * on every open. Tables come first, because the seeding steps after them insert into those tables.
 * Each seeding step runs only when its rows are missing: the "None" tax when Tax.findNoTax returns
 * null, and the labels, company details and page sizes only when their table is empty. The company
 * details row is saved last in its step, after the state and currency rows it points to.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.math.BigDecimal;
import java.sql.SQLException;

import brivomex.beans.SBDaoException;
import brivomex.beans.Tax;
import brivomex.db.SBConnection;
import brivomex.entities.ClientEntity;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.ConfigEntity;
import brivomex.entities.CurrencyEntity;
import brivomex.entities.EstimateConversionEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.FacturiStornateEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.PageSizeEntity;
import brivomex.entities.PaymentEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.StockEntity;
import brivomex.entities.TaxComboEntity;
import brivomex.entities.TaxEntity;

/**
 * Brings a company database up to date: creates the missing tables, then the rows the program
 * relies on when they are missing (the "None" tax, the labels, the company details, the page
 * sizes).
 */
public class Updates {

    /**
     * Each listed entity gets its table in databases that lack it, so a new entity class added
     * here appears in existing files on the next update.
     */
    private static final Class<?>[] ENTITIES = {TaxEntity.class, TaxComboEntity.class, ProductEntity.class,
        StockEntity.class, StateEntity.class, ClientEntity.class, CurrencyEntity.class, CompanyDetailsEntity.class,
        PageSizeEntity.class, FlagEntity.class, InvoiceEntity.class, InvoiceProductEntity.class, EstimateEntity.class,
        EstimateProductEntity.class, EstimateConversionEntity.class, PaymentEntity.class, InvoicePaymentEntity.class,
        ConfigEntity.class, FacturiStornateEntity.class};

    public static void applyUpdates(SBConnection connection, Company company) throws SQLException {
        JdbcConnectionSource conn = connection.getConnection();
        for (Class<?> entity : ENTITIES) {
            // Only missing tables are created; a table that already exists keeps its columns and
            // rows.
            TableUtils.createTableIfNotExists(conn, entity);
        }
        try {
            if (Tax.findNoTax(conn) == null) {
                TaxEntity none = new TaxEntity();
                none.setTaxName("None");
                none.setTaxPercentage(BigDecimal.ZERO);
                none.setDeleted("y");
                none.setType("normal");
                DaoManager.createDao(conn, TaxEntity.class).create(none);
            }
        } catch (SBDaoException ex) {
            ex.printStackTrace();
        }

        Dao<FlagEntity, Integer> flagDao = DaoManager.createDao(conn, FlagEntity.class);
        // A table holding any row is left untouched, so edited labels are never reset.
        if (flagDao.countOf() == 0) {
            FlagEntity flag = new FlagEntity(false);
            flag.setShowAddress(true);
            flag.setInvoiceLabel("Invoice");
            flag.setEstimateLabel("Estimate");
            flag.setProductLabel("Product/Service");
            flag.setQuantityLabel("Quantity");
            flag.setPriceLabel("Price");
            flagDao.create(flag);
        }

        Dao<CompanyDetailsEntity, Integer> detailsDao = DaoManager.createDao(conn, CompanyDetailsEntity.class);
        if (detailsDao.countOf() == 0) {
            // The state and currency are saved before the details so their generated ids exist
            // when the details row refers to them.
            StateEntity state = new StateEntity();
            state.setCity("");
            state.setState("");
            state.setCounty("");
            state.setCountry("");
            DaoManager.createDao(conn, StateEntity.class).create(state);
            CurrencyEntity currency = new CurrencyEntity();
            currency.setSymbol("$");
            currency.setCurrencySymbol("USD");
            DaoManager.createDao(conn, CurrencyEntity.class).create(currency);
            CompanyDetailsEntity details = new CompanyDetailsEntity();
            // The details take the company's own name, which CompanyDetails.loadCif later reads
            // from this row.
            details.setName(company.getName());
            details.setState(state);
            details.setCurrency(currency);
            details.setLogo("");
            detailsDao.create(details);
        }

        Dao<PageSizeEntity, Integer> pageSizeDao = DaoManager.createDao(conn, PageSizeEntity.class);
        if (pageSizeDao.countOf() == 0) {
            // On an empty table both formats are inserted, Letter first.
            for (String format : new String[]{"Letter", "A4"}) {
                PageSizeEntity pageSize = new PageSizeEntity();
                pageSize.setFormat(format);
                pageSizeDao.create(pageSize);
            }
        }
    }
}
