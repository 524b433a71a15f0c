/*
 * Reads the first sheet of a jxl workbook and upserts clients or products from it, matching
 * existing records by name. Each import first checks the sheet's column count against the layout
 * the export side writes. It then runs every row inside one ORMLite transaction, so an exception
 * thrown from any row rolls back all rows written in that call. Row 0 is treated as the header and
 * skipped, and rows without a name are ignored. Missing related records, locations for clients and
 * taxes for products, are created on the fly before the main record is saved.
 */
package brivomex.excel;

import com.j256.ormlite.misc.TransactionManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.Callable;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import brivomex.Common;
import brivomex.Config;
import brivomex.beans.Client;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.entities.ClientEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;

public class Import {
    
    /**
     * Expects exactly the 18 columns exportClients writes, in the same order. Each row becomes an
     * insert when no client has that name, otherwise an update of the found client with every
     * field overwritten from the sheet.
     */
    public static void importClients(File file) throws Exception {        
        Workbook workbook = Workbook.getWorkbook(file);

        final Sheet sheet = workbook.getSheet(0);

        // A sheet with any other column count is rejected before anything is written.
        if (sheet.getColumns() != 18) {
            throw new Exception("The number of columns does not match!");
        }

        // The anonymous Callable only forwards call to readClients; callInTransaction commits when
        // it returns and rolls back if it throws.
        TransactionManager.callInTransaction(Common.connection.getConnection(), new Callable() {
            public Void readClients() throws Exception {
                // Starts at 1 to skip the header row; all 18 cells are read before the name check.
                for (int i = 1; i < sheet.getRows(); i++) {
                    String name = sheet.getCell(0, i).getContents();
                    String contact = sheet.getCell(1, i).getContents();
                    String email = sheet.getCell(2, i).getContents();
                    String phone = sheet.getCell(3, i).getContents();

                    String billingAddress = sheet.getCell(4, i).getContents();
                    String billingZip = sheet.getCell(5, i).getContents();
                    String billingCity = sheet.getCell(6, i).getContents();
                    String billingState = sheet.getCell(7, i).getContents();
                    String billingCounty = sheet.getCell(8, i).getContents();
                    String billingCountry = sheet.getCell(9, i).getContents();

                    String shippingAddress = sheet.getCell(10, i).getContents();
                    String shippingZip = sheet.getCell(11, i).getContents();
                    String shippingCity = sheet.getCell(12, i).getContents();
                    String shippingState = sheet.getCell(13, i).getContents();
                    String shippingCounty = sheet.getCell(14, i).getContents();
                    String shippingCountry = sheet.getCell(15, i).getContents();

                    String details = sheet.getCell(16, i).getContents();
                    String detailsPublic = sheet.getCell(17, i).getContents();

                    // Blank or whitespace-only names skip the row, since the name is the lookup
                    // key.
                    if (name == null || name.trim().isEmpty()) {   
                        continue;
                    }

                    ClientEntity aux = Client.findByName(Common.connection.getConnection(), name);

                    boolean bIsNull = (aux == null);

                    Client client;
                    if (bIsNull) {
                        client = new Client();
                    } else {
                        client = new Client(aux);
                    }

                    State billingSB = null;
                    
                    // Locations are looked up by trimmed state, county and city; country is not
                    // part of the key.
                    StateEntity billingSE = State.findByLocation(Common.connection.getConnection(), 
                                    billingState.trim(), 
                                    billingCounty.trim(), 
                                    billingCity.trim());
                    
                    // No match inserts a new State, storing the country untrimmed. A row with
                    // blank location cells still looks up, and may create, a State of empty
                    // strings.
                    if (billingSE == null) {
                        State bState = new State();
                        
                        bState.setState(billingState.trim());
                        bState.setCity(billingCity.trim());
                        bState.setCounty(billingCounty.trim());
                        bState.setCountry(billingCountry);
                        
                        bState.insert();
                        
                        billingSB = bState;
                    }
                    else {
                       billingSB = new State(billingSE);
                    }

                    State shippingSB = null;

                    // Shipping location goes through the same find-or-insert step as billing, on
                    // its own lookup.
                    StateEntity shippingSE = State.findByLocation(Common.connection.getConnection(), 
                                    shippingState.trim(), 
                                    shippingCounty.trim(), 
                                    shippingCity.trim());
                    
                    if (shippingSE == null) {
                        State sState = new State();

                        sState.setState(shippingState.trim());
                        sState.setCity(shippingCity.trim());
                        sState.setCounty(shippingCounty.trim());
                        sState.setCountry(shippingCountry);

                        sState.insert();
                        
                        shippingSB = sState;
                    }
                    else {
                        shippingSB = new State(shippingSE);
                    }
                    
                    // Cell text is stored as read, untrimmed, while the linked State holds trimmed
                    // values.
                    client.setName(name);
                    client.setContact(contact);
                    client.setEmail(email);
                    client.setTelephone(phone);

                    client.setBillingAddress(billingAddress);
                    client.setBillingZip(billingZip);
                    client.setBillingCity(billingCity);
                    client.setBillingState(billingSB);                
        
                    client.setShippingAddress(shippingAddress);
                    client.setShippingZip(shippingZip);
                    client.setShippingCity(shippingCity);
                    client.setShippingState(shippingSB);

                    client.setDetails(details);
                    client.setDetailsPublic(detailsPublic);

                    // bIsNull, fixed before any field was set, decides between insert and update.
                    if (bIsNull) {
                        client.insert();
                    } else {
                        client.update();
                    }                    
                }
                
                return null;
            }         
            
            @Override
            public Object call() throws Exception {
                return readClients();
            }
        });
    }
    
    /**
     * Expects five columns when stock keeping is on and four when it is off, the same flag test
     * exportProducts uses. Each named row upserts a product by name, resolves its tax by
     * percentage and, with stocks on, writes its stock quantity.
     */
    public static void importProducts(File file) throws Exception {        
        Workbook workbook = Workbook.getWorkbook(file);
        final Sheet sheet = workbook.getSheet(0);
             
        boolean stocks = !Common.config.getFlag(Config.KEEP_STOCKS).equals("false");
             
        int columns = 5;
        if (!stocks) {
            columns = 4;
        }                
             
        if (sheet.getColumns() != columns) {
            throw new Exception("The number of columns does not match!");
        }
        
        TransactionManager.callInTransaction(Common.connection.getConnection(), new Callable() {
            public Void readProducts() throws Exception {
                // quantity starts empty and is refilled only when stocks are on; with stocks off
                // it is never read.
                String name, price, tax, description, quantity = "";
                for (int i = 1; i < sheet.getRows(); i++) {
                    name = sheet.getCell(0, i).getContents();
                    price = sheet.getCell(1, i).getContents();
                    tax = sheet.getCell(2, i).getContents();
                    description = sheet.getCell(3, i).getContents();
                    
                    if (stocks) {
                        quantity = sheet.getCell(4, i).getContents();
                    }
                    
                    if (name == null || name.trim().isEmpty()) {   // name is mandatory                        
                        continue;
                    }

                    // A blank tax cell means 0 percent. Any other text must parse as a BigDecimal
                    // as is, so "12,5" throws here, outside the per-row try, and rolls back the
                    // whole import.
                    TaxEntity taxEntity = Tax.findByPercentage(Common.connection.getConnection(), new BigDecimal((tax == null || tax.isEmpty()) ? "0" : tax));
                    
                    Tax taxBean;
                    // An unknown percentage inserts a new tax named "Imported Tax" before the
                    // price is checked, so a row later skipped for its price still leaves this tax
                    // behind.
                    if (taxEntity == null) {
                        taxBean = new Tax();
                        
                        taxBean.setTaxName("Imported Tax");
                        taxBean.setTaxPercentage(new BigDecimal((tax == null || tax.isEmpty()) ? "0" : tax));
                        
                        taxBean.insert(); 
                    } else {
                        taxBean = new Tax(taxEntity);
                    }

                    ProductEntity aux = Product.findByName(Common.connection.getConnection(), name);

                    boolean bIsNull = (aux == null);

                    Product product;
                    if (bIsNull) {
                        product = new Product();
                    } else {
                        product = new Product(aux);
                    }
                                        
                    // A price that fails to parse skips only this row. Commas become dots first,
                    // so "12,34" reads as 12.34, and a blank price becomes 0.
                    try {
                        product.setName(name);
                        product.setPrice(new BigDecimal((price == null || price.isEmpty()) ? "0" : price.replace(",", ".")));
                        product.setTax(taxBean);
                        product.setDescription(description);
                    } catch (Exception ex) {
                        continue;
                    }

                    // The product is saved before the stock step, which looks the stock up by the
                    // product's id.
                    if (bIsNull) {
                        product.insert();
                    } else {
                        product.update();
                    }
                    
                    if (stocks) {
                        Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getId());
                        if (stock == null) {
                            stock = new Stock();
                            stock.setProduct(product);
                            // A blank quantity stores null; otherwise the trimmed text must parse,
                            // and a failure here rolls back the import.
                            stock.setQuantity((quantity == null || quantity.trim().isEmpty()) ? null : new BigDecimal(quantity.trim()));
                            stock.insert();
                        } else {
                            stock.setProduct(product);
                            stock.setQuantity((quantity == null || quantity.trim().isEmpty()) ? null : new BigDecimal(quantity.trim()));
                            stock.update();
                        }
                    }
                }
                
                return null;
            }         

            @Override
            public Object call() throws Exception {                
                return readProducts();
            }                
        });
    }   
    
    /**
     * Returns false at the first cell whose text is empty or only whitespace. A cell with null
     * contents counts as filled, and an empty array gives true.
     */
    private boolean allCellsFilled(Cell[] cells) {
       for (Cell cell : cells) {
          String contents = cell.getContents();
          if (contents != null && contents.trim().length() == 0) {
             return false;
          }
       }
       
       return true;
    }
}
