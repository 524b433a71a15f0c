/*
 * Builds autosuggest entries for clients whose name contains the typed text. find runs one raw SQL
 * query per call. For each matching row the query returns an HTML label with the matched part in
 * bold, plus the id and the name, ordered by lower-cased name and capped at the requested row
 * count. Each row becomes an AutosuggesterItem carrying a Client with only its id and name set,
 * while getCount reports the size of the whole clients table.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.Client;
import brivomex.entities.ClientEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

/**
 * Suggests clients by name, the first match of the input shown in bold; extraWhere narrows the
 * rows (the dialogs pass " AND deleted = 'n' " for active clients).
 */
public class SBACClients implements AutosuggesterDataBuilder {

    /**
     * Appended verbatim right after the LIKE condition, so a non-empty value has to start with its
     * own AND.
     */
    String extraWhere = "";

    public SBACClients(String extraWhere) {
        this.extraWhere = extraWhere;
    }

    @Override
    public ArrayList<AutosuggesterItem> find(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        try {
            // A new DAO is made from the shared connection on each call.
            Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
            // The input is bound five times for the highlight pieces, then as the LIKE pattern,
            // then the row limit; the bind array below keeps that order.
            String query = "SELECT '<html>' || substr(name,0,CHARINDEX(lower(?), lower(name))) || '<b>' || "
                    + "substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || '</b>' || "
                    + "substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?))) || '</html>' AS den, "
                    + "id, name FROM clients WHERE name LIKE ?  "
                    + extraWhere + " " + "ORDER BY lower(name) ASC LIMIT ?";
            // For input "an" and rowNumber 10, the pattern binds as "%an%" and the limit as "10",
            // so at most ten names containing "an" anywhere come back.
            GenericRawResults<AutosuggesterItem> rawResults
                    = clientsDao.queryRaw(query,
                            new RawRowMapper<AutosuggesterItem>() {
                        @Override
                        public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) {
                            int id = 0;
                            try {
                                // Column 1 is the id by SELECT order; a non-numeric value leaves
                                // id at 0.
                                id = Integer.parseInt(resultColumns[1]);
                            } catch (NumberFormatException ex) {
                            }
                            Client aux = new Client();

                            aux.setId(id);
                            aux.setName(resultColumns[2]);
                            return new AutosuggesterItem(id, resultColumns[2], resultColumns[0], aux, true);
                        }

                    }, new String[]{input, input, input, input, input, "%" + input + "%", String.valueOf(rowNumber)});

            // If the query or the reading of rows fails, nothing is added and the empty list is
            // returned.
            l.addAll(rawResults.getResults());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return l;
    }

    @Override
    public long getCount() {
        try {
            Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
            // Counts every client row; extraWhere is not applied here.
            return clientsDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

}
