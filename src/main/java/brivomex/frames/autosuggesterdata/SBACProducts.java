/*
 * Suggests products whose name contains the typed text, building the bolded HTML label in SQL and
 * mapping each row to an AutosuggesterItem that holds a Product with id, name and price. When
 * stock keeping is on, the query left-joins stocks and the mapper appends a coloured quantity
 * badge to the label. A caller-supplied SQL fragment is spliced in after the name filter to narrow
 * results further. getCount counts all product rows without that extra filter.
 */
package brivomex.frames.autosuggesterdata;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;

import brivomex.Common;
import brivomex.Config;
import brivomex.beans.Product;
import brivomex.entities.ProductEntity;
import brivomex.swingutils.autosuggesters.AutosuggesterDataBuilder;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;

public class SBACProducts implements AutosuggesterDataBuilder {

    /**
     * Raw SQL appended right after the LIKE condition, so a non-empty value has to start with a
     * connector such as AND; its text is concatenated into the query rather than bound as a
     * parameter.
     */
    String extraWhere = "";
    /**
     * Read once per instance from the global config; any value other than "false" turns stock
     * display on.
     */
    private boolean stocksEnabled = !Common.config.getFlag(Config.KEEP_STOCKS).equals("false");

    public SBACProducts() {
        this("");
    }

    public SBACProducts(String extraWhere) {
        this.extraWhere = extraWhere;
    }

    @Override
    public ArrayList<AutosuggesterItem> find(final String input, Integer rowNumber) {
        ArrayList<AutosuggesterItem> l = new ArrayList<>();
        try {
            Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
            String query = "";
            if (!stocksEnabled) {
                query = "SELECT '<html>' || substr(name,0,CHARINDEX(lower(?), lower(name))) || '<b>' || "
                        + "substr(name,CHARINDEX(lower(?), lower(name)), length(lower(?))) || '</b>' || "
                        + "substr(name,CHARINDEX(lower(?), lower(name)) + length(lower(?))) || '</html>' AS den, "
                        + "id, name, price FROM products WHERE name LIKE ?  "
                        + extraWhere + " " + "ORDER BY lower(name) ASC LIMIT " + rowNumber;
            } else {
                // add deleted table name
                if (!extraWhere.contains("products.deleted")) {
                    // Both tables are in the join, so a bare deleted column is qualified with the
                    // products table. Every occurrence of "deleted" in the fragment is replaced,
                    // and the field itself is rewritten, so later calls find "products.deleted"
                    // and skip this step.
                    extraWhere = extraWhere.replace("deleted", "products.deleted");
                }
                query = "SELECT '<html>' || substr(products.name,0,CHARINDEX(lower(?), lower(products.name))) || '<b>' || "
                        + "substr(products.name,CHARINDEX(lower(?), lower(products.name)), length(lower(?))) || '</b>' || "
                        + "substr(products.name,CHARINDEX(lower(?), lower(products.name)) + length(lower(?))) || '</html>' AS den, "
                        + "products.id, products.name, products.price, stocks.quantity FROM products LEFT JOIN stocks ON products.id=stocks.product_id "
                        + "WHERE products.name LIKE ?  "
                        + extraWhere + " " + "ORDER BY lower(products.name) ASC LIMIT " + rowNumber;
            }
            // Parameters are five copies of the input for CHARINDEX and length, then the "%input%"
            // LIKE pattern. The columns are 0 label, 1 id, 2 name and 3 price, plus 4 quantity
            // when stocks are enabled.
            GenericRawResults<AutosuggesterItem> rawResults
                    = productsDao.queryRaw(query,
                            new RawRowMapper<AutosuggesterItem>() {
                        @Override
                        public AutosuggesterItem mapRow(String[] columnNames, String[] resultColumns) {
                            int id = 0;
                            try {
                                id = Integer.parseInt(resultColumns[1]);
                            } catch (NumberFormatException ex) {
                            }
                            Product aux = new Product();

                            aux.setId(id);
                            aux.setName(resultColumns[2]);
                            aux.setPrice(new BigDecimal(resultColumns[3]));
                            String html = resultColumns[0];
                            if (stocksEnabled) {
                                String s = resultColumns[4];

                                // quantity = null if no stock register
                                if (s != null && !s.isEmpty()) {
                                    String color = "green";
                                    BigDecimal bd = new BigDecimal(s);

                                    // Zero or negative stock shows red, and anything above zero
                                    // shows green.
                                    if (bd.compareTo(BigDecimal.ZERO) <= 0) {
                                        color = "red";
                                    }
                                    // The badge goes just before the closing tag, rounded to two
                                    // decimals: a quantity of 3.456 gives "3.46 pcs." in green,
                                    // and 0 gives "0.00 pcs." in red.
                                    html = html.replace("</html>", " <span style=\"color:" + color + "\">" + bd.setScale(2, RoundingMode.HALF_UP) + " pcs.</span></html>");
                                }
                            }
                            return new AutosuggesterItem(id, resultColumns[2], html, aux, true);
                        }

                    }, new String[]{input, input, input, input, input, "%" + input + "%"});

            l.addAll(rawResults.getResults());
        } catch (SQLException e) {
            // SQL failures are printed and leave the list empty.
            e.printStackTrace();
        }

        return l;
    }

    @Override
    public long getCount() {
        try {
            Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
            return productsDao.countOf();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

}
