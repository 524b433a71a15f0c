/*
 * Suggests taxes by matching the typed text against the stored percentage of non-deleted taxes.
 * The SQL label bolds the matched digits and appends " %". Each row becomes an AutosuggesterItem
 * carrying a Tax, with the percentage plus " %" as its value text. Composed taxes get their label
 * rebuilt through Tax.buildTaxPercentage. Unless combined taxes are skipped, a "None" item for the
 * zero tax is placed ahead of the query results. getCount counts every row of the taxes table,
 * deleted ones included.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.beans.SBDaoException;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACTaxes implements AutosuggesterDataBuilder {

    // when set, only normal taxes are listed and the "None" entry is left out
    private boolean skipCombined = false;

    public SBACTaxes() {
    }

    public SBACTaxes(boolean skipCombinedTaxes) {
        skipCombined = skipCombinedTaxes;
    }

    @Override
    public ArrayList<AutosuggesterItem> find(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
            // With skipCombined set, only rows of type 'normal' pass; otherwise all types are
            // listed.
            String combinedFilter = skipCombined ? " and type = 'normal' " : "";
            GenericRawResults<AutosuggesterItem> rawResults
                    = taxesDao.queryRaw("SELECT '<html>' || substr(tax_percentage,0,CHARINDEX(lower(?), lower(tax_percentage))) || '<b>' || "
                            + "substr(tax_percentage,CHARINDEX(lower(?), lower(tax_percentage)), length(lower(?))) || '</b>' || substr(tax_percentage,"
                            + "CHARINDEX(lower(?), lower(tax_percentage)) + length(lower(?))) || ' %' || '</html>' AS den, id, tax_name, "
                            + "tax_percentage, is_default_tax, type, explicit_order FROM taxes WHERE tax_percentage LIKE ? and deleted ='n' "
                            + combinedFilter
                            + "ORDER by tax_percentage ASC LIMIT " + rowNumber,
                            new RawRowMapper<AutosuggesterItem>() {
                        @Override
                        public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) {
                            // Columns follow the SELECT list: 0 label, 1 id, 2 name, 3 percentage,
                            // 4 default flag, 5 type, 6 explicit order. An id that fails to parse
                            // stays 0.
                            int id = 0;
                            try {
                                id = Integer.parseInt(resultColumns[1]);
                            } catch (NumberFormatException ex) {
                            }
                            Tax aux = new Tax();

                            aux.setId(id);
                            aux.setTaxName(resultColumns[2]);
                            aux.setTaxPercentage(new BigDecimal(resultColumns[3]));
                            // Flag columns hold integers; only 1 means true, so 0 or any other
                            // number gives false.
                            aux.setIsDefaultTax((Integer.parseInt(resultColumns[4]) == 1) ? true : false);
                            aux.setType(resultColumns[5]);
                            aux.setExplicitOrder((Integer.parseInt(resultColumns[6]) == 1) ? true : false);

                            boolean isComposed = resultColumns[5].equals("composed");
                            String text = resultColumns[0];
                            String parenthesis = "";
                            if (isComposed) {
                                // For a composed tax, the label is replaced by what
                                // buildTaxPercentage returns for the highlighted text, the tax id
                                // and the explicit-order flag.
                                text = Tax.buildTaxPercentage(Common.connection.getConnection(), text, aux.getId(), aux.isExplicitOrder());
                                // Removing every "</html>" and then appending one leaves the label
                                // with a single closing tag at its end.
                                text = text.replace("</html>", "") + "</html>";
                            }
                            return new AutosuggesterItem(id, resultColumns[3] + " %" + parenthesis, text, aux, true);
                        }

                    }, new String[]{input, input, input, input, input, "%" + input + "%"});

            // The zero tax is added before the matches so it heads the list, whatever the input.
            // If its lookup fails, the exception is printed and the list continues without it.
            if (!skipCombined) {
                try {
                    Tax aux = new Tax(Tax.findNoTax(Common.connection.getConnection()));
                    l.add(new AutosuggesterItem(aux.getId(), "0 %", "None", aux, true));
                } catch (SBDaoException ex) {
                    ex.printStackTrace();
                }
            }

            // A SQL failure here or in the query skips the matches; the "None" entry may already
            // have been added.
            l.addAll(rawResults.getResults());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return l;
    }

    @Override
    public long getCount() {
        try {
            Dao<TaxEntity, Integer> taxesDao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
            return taxesDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

}
