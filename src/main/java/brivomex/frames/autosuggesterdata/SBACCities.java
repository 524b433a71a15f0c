/*
 * Builds autosuggest entries for cities by running one raw SQL query over the states table through
 * ORMLite. The query matches the typed text anywhere in the city name and can be restricted to
 * Common.country. The query itself produces an HTML label with the matched part in bold, followed
 * by county and state, and the row mapper turns each row into an AutosuggesterItem carrying a
 * StateEntity. getCount reports the size of the whole states table, whatever the input.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACCities implements AutosuggesterDataBuilder {

    SBConnection connection;

    public SBACCities(SBConnection sbConnection) {
        this.connection = sbConnection;
    }

    @Override
    public ArrayList<AutosuggesterItem> find(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        try {
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            // The first five parameters feed the CHARINDEX and length calls that split the city
            // around the match. The sixth is the "%input%" LIKE pattern and the seventh the
            // country, where an empty Common.country becomes "%" so every country passes. An empty
            // city, county or state is shown as 'n/a'.
            GenericRawResults<AutosuggesterItem> rawResults
                    = stateDao.queryRaw("SELECT '<html>' || substr(ifnull(nullif(city, ''), 'n/a'),0,CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a')))) || '<b>' || "
                        + "substr(ifnull(nullif(city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a'))), length(lower(?))) || '</b>' || "
                        + "substr(ifnull(nullif(city, ''), 'n/a'),CHARINDEX(lower(?), lower(ifnull(nullif(city, ''), 'n/a'))) + length(lower(?))) || ', ' || "
                        + "ifnull(nullif(county, ''), 'n/a') ||', ' || ifnull(nullif(state, ''), 'n/a') ||'</html>' AS den, id, city, state, "
                        + "county, country FROM states WHERE city LIKE ? AND country like ? "
                        + "ORDER BY lower(city) ASC LIMIT " + rowNumber,
                            new RawRowMapper<AutosuggesterItem>() {
                        @Override
                        public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) {
                            // Column positions follow the SELECT list: 0 label, 1 id, 2 city, 3
                            // state, 4 county, 5 country; reordering the SELECT breaks this
                            // mapping. An id that fails to parse stays 0.
                            int id = 0;
                            try {
                                id = Integer.parseInt(resultColumns[1]);
                            } catch (NumberFormatException ex) {
                            }
                            StateEntity aux = new StateEntity();

                            aux.setId(id);
                            aux.setCity(resultColumns[2]);
                            aux.setState(resultColumns[3]);
                            aux.setCounty(resultColumns[4]);
                            aux.setCountry(resultColumns[5]);

                            // Dropping ", n/a" hides a missing county or state, e.g. a label
                            // ending "Pune</b>, n/a, MH</html>" becomes "Pune</b>, MH</html>".
                            return new AutosuggesterItem(id, resultColumns[2], resultColumns[0].replace(", n/a", ""), aux, true);
                        }

                    }, new String[]{input, input, input, input, input, "%" + input + "%",
                        ((Common.country.equals("")) ? "%" : Common.country)});

            l.addAll(rawResults.getResults());
        } catch (SQLException e) {
            // On a database error the stack trace is printed and the list comes back empty.
            e.printStackTrace();
        }

        return l;
    }

    @Override
    public long getCount() {
        try {
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            return stateDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

}
