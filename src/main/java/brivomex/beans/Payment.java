package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import brivomex.Common;
import brivomex.entities.PaymentEntity;

/**
 * Active-record wrapper over a payments row. An invoice_payments row links it to the invoice it
 * pays.
 */
public class Payment extends PaymentEntity
{

    private Dao<PaymentEntity, Integer> mainDao;
    /**
     * Taken from the open company when the object is built. It stays the same if another company
     * is opened later.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    /**
     * Copies every stored field. The call to this(0) creates the DAO without loading a row, so the
     * copy can be updated or deleted straight away.
     */
    public Payment(PaymentEntity paymentEntity)
    {
        this(0);
        // Copying the id keeps this object tied to the source row.
        id = paymentEntity.getId();
        amount = paymentEntity.getAmount();
        type = paymentEntity.getType();
        note = paymentEntity.getNote();
        payDate = paymentEntity.getPayDate();
    }

    public Payment()
    {
        this(0);
    }

    /**
     * An id of null or 0 leaves a new, unsaved payment. Any other id loads that row in place
     * through refresh. A database error is thrown as a RuntimeException.
     */
    public Payment(Integer id)
    {
        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, PaymentEntity.class);
                // The null test must come first, since id != 0 unboxes id.
                if (id != null && id != 0)
                {
                    this.setId(id);
                    // refresh overwrites every field from the row with this id.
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
     * The generated id is written back into this object, so the link row saved after it can
     * reference the payment.
     */
    public void insert()
            throws Exception
    {
        mainDao.create(this);
    }
}
