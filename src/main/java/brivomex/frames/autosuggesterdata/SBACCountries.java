/*
 * Suggests country names drawn from five fixed countries united with every distinct country stored
 * in the states table, filtered by a substring match on the lowercased name. Highlighting is done
 * in Java inside the row mapper rather than in SQL. Each item carries the plain country string as
 * both value and payload, with id 0. No row limit is applied, so rowNumber is ignored, and
 * getCount returns the row count of the states table.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.db.SBConnection;
import brivomex.entities.StateEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACCountries implements AutosuggesterDataBuilder {

    SBConnection connection;

    public SBACCountries(SBConnection sbConnection) {
        this.connection = sbConnection;
    }

    @Override
    public ArrayList<AutosuggesterItem> find(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        try {
            Dao<StateEntity, Integer> stateDao = DaoManager.createDao(connection.getConnection(), StateEntity.class);
            GenericRawResults<AutosuggesterItem> rawResults
                    = stateDao.queryRaw("select country from ( select 'India' as country UNION select 'United Kingdom' as country UNION "
                            + "select 'United States of America' as country UNION select 'Canada' as country UNION "
                            + "select 'Australia' as country UNION select distinct country from states ORDER by country ASC ) where lower(country) like ?",
                            new RawRowMapper<AutosuggesterItem>() {
                        @Override
                        public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) {
                            String found = resultColumns[0];
                            // The match position is searched on lowercased copies but the bold
                            // text is cut from the original, e.g. "Canada" with input "NA" gives i
                            // = 2 and the label "<html>Ca<b>na</b>da</html>".
                            int i = found.toLowerCase().indexOf(input.toLowerCase());
                            // An empty input would match at index 0, so it is excluded to avoid an
                            // empty bold tag; an index of -1 leaves the plain name.
                            if (i >= 0 && !input.equals("")) {
                                found = "<html>" + found.substring(0, i)
                                        + "<b>" + found.substring(i, i + input.length())
                                        + "</b>" + found.substring(i + input.length()) + "</html>";
                            }
                            return new AutosuggesterItem(0, resultColumns[0], found, resultColumns[0], true);
                        }

                    }, new String[]{"%" + input + "%"});

            l.addAll(rawResults.getResults());
        } catch (SQLException e) {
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
