/*
 * Wraps a client row in database operations built on ORMLite. Instance methods insert, update,
 * delete and refresh this object through mainDao, which the constructors create from the
 * connection held in Common.connection. The static helpers instead take a connection source and
 * build a fresh DAO on each call. A client is soft-deleted by writing "y" or "n" to its deleted
 * column. The lookups by name return results wrapped in new Client objects that carry their own
 * DAO, and equality and hashing cover the stored fields except invoices.
 */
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
import brivomex.entities.ClientEntity;
import brivomex.entities.StateEntity;

public class Client extends ClientEntity
{

    /**
     * Set by the Integer constructor only when connectionSource is non-null, or later by initDao
     * or setMainDao; insert, findById, update and delete all go through it.
     */
    private Dao<ClientEntity, Integer> mainDao;
    /**
     * Field initialisers run before the constructor body, so this reference is already in place
     * when Client(Integer) checks it.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public Client(ClientEntity clientsEntity)
    {
        // Calling this(0) first builds the DAO without loading a row, since 0 skips the refresh;
        // each field, invoices included, is then taken from the given entity's getters.
        this(0);
        id = clientsEntity.getId();
        name = clientsEntity.getName();
        code = clientsEntity.getCode();
        email = clientsEntity.getEmail();
        telephone = clientsEntity.getTelephone();
        contact = clientsEntity.getContact();
        billingAddress = clientsEntity.getBillingAddress();
        billingZip = clientsEntity.getBillingZip();
        billingCity = clientsEntity.getBillingCity();
        shippingAddress = clientsEntity.getShippingAddress();
        shippingZip = clientsEntity.getShippingZip();
        shippingCity = clientsEntity.getShippingCity();
        billingState = clientsEntity.getBillingState();
        shippingState = clientsEntity.getShippingState();
        details = clientsEntity.getDetails();
        detailsPublic = clientsEntity.getDetailsPublic();
        deleted = clientsEntity.getDeleted();
        invoices = clientsEntity.getInvoices();
    }

    /**
     * Builds an unsaved client with a ready DAO, the same as Client(0).
     */
    public Client()
    {
        this(0);
    }

    public Client(Integer id)
    {
        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, ClientEntity.class);
                // A null or zero id means a new client with nothing to load; any other id is set
                // on this object and refresh fills the remaining fields from the row with that id.
                if (id != null && id != 0)
                {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            }
            catch (Exception e)
            {
                // Wraps checked failures from DAO creation or the refresh so the constructors need
                // no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    public void initDao()
    {
        try
        {
            // Reads the connection from Common.connection again rather than using the
            // connectionSource field, and replaces any DAO already held.
            mainDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void insert()
            throws Exception
    {
        // Requires mainDao to be set; saves this object as a new row.
        mainDao.create(this);
    }

    public ClientEntity findById(Integer id)
            throws Exception
    {
        // Looks up a separate row by id and returns it as a plain entity without changing this
        // object; ORMLite returns null when the id is absent.
        return mainDao.queryForId(id);
    }

    public void update()
            throws Exception
    {
        mainDao.update(this);
    }

    public void delete()
            throws Exception
    {
        mainDao.delete(this);
    }

    public void updateDeleted(boolean deleted)
            throws SQLException
    {
        // Soft delete for this client's row: an UPDATE setting deleted to 'y' (or 'n') where id
        // equals this.id, through a DAO of its own. Only the database changes; the in-memory
        // deleted field keeps its old value. For example, updateDeleted(true) on client 12 marks
        // row 12 as 'y'.
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        UpdateBuilder<ClientEntity, Integer> updateBuilder = clientDao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", deleted ? "y" : "n");
        updateBuilder.where().eq("id", this.id);
        updateBuilder.update();
    }

    public static Client createWithStates(JdbcConnectionSource connectionSource, Client client)
            throws SBDaoException, SQLException
    {
        // Any billing or shipping state whose id is zero or below is inserted first and replaced
        // by the object State.create returns, so the client row is written after both states
        // exist. Both states must be non-null because getId is called on each. The same client
        // passed in is returned.
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        StateEntity bState = client.getBillingState();
        StateEntity sState = client.getShippingState();
        //Billing State
        if (bState.getId() <= 0)
        {
            client.setBillingState(State.create(connectionSource, bState));
        }
        //Shipping State
        if (sState.getId() <= 0)
        {
            client.setShippingState(State.create(connectionSource, sState));
        }
        clientDao.create(client);
        return client;
    }

    public static Client findByName(JdbcConnectionSource connectionSource, String name)
            throws SBDaoException, SQLException
    {
        // The name is bound through a SelectArg after the query is prepared, so it reaches the
        // database as a parameter value. When several rows share the name the first returned wins,
        // no match gives null, and soft-deleted clients can match.
        SelectArg selectArg = new SelectArg();
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        PreparedQuery<ClientEntity> prepare = clientDao.queryBuilder().where().eq("name", selectArg).prepare();
        selectArg.setValue(name);
        List<ClientEntity> query = clientDao.query(prepare);
        if (query.size() > 0)
        {
            return new Client(query.get(0));
        }
        return null;
    }

    public static Client findActiveByName(JdbcConnectionSource connectionSource, String name)
            throws SBDaoException, SQLException
    {
        SelectArg selectArg = new SelectArg();
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        // Same lookup as findByName but restricted to rows whose deleted column is 'n', so a
        // soft-deleted client gives null.
        PreparedQuery<ClientEntity> prepare = clientDao.queryBuilder().where().eq("name", selectArg).and().eq("deleted", "n").prepare();
        selectArg.setValue(name);
        List<ClientEntity> query = clientDao.query(prepare);
        if (query.size() > 0)
        {
            return new Client(query.get(0));
        }
        return null;
    }

    public static void deleteById(JdbcConnectionSource connectionSource, int id)
            throws SQLException
    {
        // Removes the row outright instead of flagging it; an id with no row deletes nothing.
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        DeleteBuilder<ClientEntity, Integer> deleteBuilder = clientDao.deleteBuilder();
        deleteBuilder.where().eq("id", id);
        clientDao.delete(deleteBuilder.prepare());
    }

    public static void setDeletedById(JdbcConnectionSource connectionSource, int id, boolean deleted)
            throws SQLException
    {
        // Static form of updateDeleted for callers that only have the id; writes 'y' for true and
        // 'n' for false.
        Dao<ClientEntity, Integer> clientDao = DaoManager.createDao(connectionSource, ClientEntity.class);
        UpdateBuilder<ClientEntity, Integer> updateBuilder = clientDao.updateBuilder();
        updateBuilder.updateColumnValue("deleted", deleted ? "y" : "n");
        updateBuilder.where().eq("id", id);
        updateBuilder.update();
    }

    @Override
    public int hashCode()
    {
        // Starts at 3 and folds each field in with a factor of 37, null fields adding 0, and int
        // overflow just wraps. For id 5 the first step gives 37 * 3 + 5 = 116. The field set
        // matches equals, and invoices are left out of both.
        int hash = 3;
        hash = 37 * hash + this.id;
        hash = 37 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 37 * hash + (this.code != null ? this.code.hashCode() : 0);
        hash = 37 * hash + (this.email != null ? this.email.hashCode() : 0);
        hash = 37 * hash + (this.telephone != null ? this.telephone.hashCode() : 0);
        hash = 37 * hash + (this.contact != null ? this.contact.hashCode() : 0);
        hash = 37 * hash + (this.billingAddress != null ? this.billingAddress.hashCode() : 0);
        hash = 37 * hash + (this.billingZip != null ? this.billingZip.hashCode() : 0);
        hash = 37 * hash + (this.billingCity != null ? this.billingCity.hashCode() : 0);
        hash = 37 * hash + (this.shippingAddress != null ? this.shippingAddress.hashCode() : 0);
        hash = 37 * hash + (this.shippingZip != null ? this.shippingZip.hashCode() : 0);
        hash = 37 * hash + (this.shippingCity != null ? this.shippingCity.hashCode() : 0);
        hash = 37 * hash + (this.billingState != null ? this.billingState.hashCode() : 0);
        hash = 37 * hash + (this.shippingState != null ? this.shippingState.hashCode() : 0);
        hash = 37 * hash + (this.details != null ? this.details.hashCode() : 0);
        hash = 37 * hash + (this.detailsPublic != null ? this.detailsPublic.hashCode() : 0);
        hash = 37 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Exact class match, so a Client never equals a plain ClientEntity or a subclass instance.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Client other = (Client) obj;
        if (this.id != other.id)
        {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name))
        {
            return false;
        }
        if ((this.code == null) ? (other.code != null) : !this.code.equals(other.code))
        {
            return false;
        }
        if ((this.email == null) ? (other.email != null) : !this.email.equals(other.email))
        {
            return false;
        }
        if ((this.telephone == null) ? (other.telephone != null) : !this.telephone.equals(other.telephone))
        {
            return false;
        }
        if ((this.contact == null) ? (other.contact != null) : !this.contact.equals(other.contact))
        {
            return false;
        }
        if ((this.billingAddress == null) ? (other.billingAddress != null) : !this.billingAddress.equals(other.billingAddress))
        {
            return false;
        }
        if ((this.billingZip == null) ? (other.billingZip != null) : !this.billingZip.equals(other.billingZip))
        {
            return false;
        }
        if ((this.billingCity == null) ? (other.billingCity != null) : !this.billingCity.equals(other.billingCity))
        {
            return false;
        }
        if ((this.shippingAddress == null) ? (other.shippingAddress != null) : !this.shippingAddress.equals(other.shippingAddress))
        {
            return false;
        }
        if ((this.shippingZip == null) ? (other.shippingZip != null) : !this.shippingZip.equals(other.shippingZip))
        {
            return false;
        }
        if ((this.shippingCity == null) ? (other.shippingCity != null) : !this.shippingCity.equals(other.shippingCity))
        {
            return false;
        }
        // States match when they are the same reference or when equals says so; a null state only
        // matches another null.
        if (this.billingState != other.billingState && (this.billingState == null || !this.billingState.equals(other.billingState)))
        {
            return false;
        }
        if (this.shippingState != other.shippingState && (this.shippingState == null || !this.shippingState.equals(other.shippingState)))
        {
            return false;
        }
        if ((this.details == null) ? (other.details != null) : !this.details.equals(other.details))
        {
            return false;
        }
        if ((this.detailsPublic == null) ? (other.detailsPublic != null) : !this.detailsPublic.equals(other.detailsPublic))
        {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted))
        {
            return false;
        }
        return true;
    }

    public Dao<ClientEntity, Integer> getMainDao()
    {
        return mainDao;
    }

    public void setMainDao(Dao<ClientEntity, Integer> mainDao)
    {
        // Lets a caller supply a DAO, for example one built on another connection, in place of the
        // one made at construction.
        this.mainDao = mainDao;
    }

}
