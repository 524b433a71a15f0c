/*
 * Holds one invoice line as a row of display cells for a table, plus typed copies of the same
 * data, including the product, the tax and any combined taxes. The constructor fills both. The
 * getters and setters then work only on the typed fields.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.util.List;

import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;

public class InvoiceProductRecord extends Record {

    String productName;
    Product product;
    BigDecimal quantity;
    BigDecimal price;
    BigDecimal value;
    BigDecimal taxValue;
    Tax tax;
    String description;
    List<TaxEntity> combinedTaxes = null;

    public InvoiceProductRecord(Integer id, Product product, String productName, String qDescription, String quantity, BigDecimal qPrice, BigDecimal qValue, BigDecimal qtaxValue, Tax tax, List<TaxEntity> combinedTaxes) {
        this.id = id;
        // The display row starts and ends with an empty cell; quantity stays here as the text
        // given, while the field below holds it parsed.
        this.values = new Object[]{
            "",
            productName,
            qDescription,
            quantity,
            qPrice,
            qValue,
            qtaxValue,
            ""
        };

        this.product = product;
        // The quantity text must parse as a decimal: "2.50" becomes 2.50 with scale 2, while null
        // or text such as "2 pcs" throws and no record is built.
        this.quantity = new BigDecimal(quantity);
        this.price = qPrice;
        this.value = qValue;
        this.taxValue = qtaxValue;
        this.tax = tax;
        this.productName = productName;
        this.description = qDescription;
        this.combinedTaxes = combinedTaxes;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Setters change only the typed fields, not the values array, so a table reading getValueAt
     * keeps showing the constructor's cells until they are replaced through setValueAt.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(BigDecimal taxValue) {
        this.taxValue = taxValue;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Tax getTax() {
        return tax;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<TaxEntity> getCombinedTaxes() {
        return combinedTaxes;
    }

    public void setCombinedTaxes(List<TaxEntity> combinedTaxes) {
        this.combinedTaxes = combinedTaxes;
    }
}
