package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;

import brivomex.entities.ConfigEntity;

/**
 * Named settings with defaults. A flag with saveToDB true is read from and written to the config
 * table. One with saveToDB false lives in Common.properties.
 */
public class Config {

    /**
     * Versiunea programului
     */
    public static final String VERSION = "version";
    /**
     * Daca update-ul se face in mod test
     */
    public static final String TEST_UPDATE = "test_update";
    /**
     * Numul de inregistrari afisate pe rezultatele unei cautari/pagina
     */
    public static final String PAGE_RESULTS = "page_results";
    /**
     * Calea pentru salvarea facturilor
     */
    public static final String INVOICES_SAVE_PATH = "invoices_save_path";
    /**
     * Calea pentru salvarea ofertelor
     */
    public static final String ESTIMATES_SAVE_PATH = "estimates_save_path";
    public static final String IC = "ic";

    /**
     * Setarea care determina daca se va afisa codul in formularul de about
     */
    public static final String SHOW_ABOUT_CODE = "show_about_code";

    /*
     SMTP_HOST - Adresa serverului SMTP
     SMTP_PORT - Portul serverului SMTP
     SMTP_TLS - Daca serveru SMTP tiilizeaza sau nu coexiunea criptata de tip TLS
     SMTP_USER - Username-ul cu care se autentifica la SMTP
     SMTP_PASS - Parola cu care se autentifica la SMTP
     */
    public static final String SMTP_HOST = "smtp_host",
            SMTP_PORT = "smtp_port",
            SMTP_TLS = "smtp_tls",
            SMTP_USER = "smtp_user",
            SMTP_PASS = "smtp_pass";
    /**
     * Data ultimei backup-uri
     */
    public static final String LAST_BACKUP = "last_backup";
    /**
     * Culoarea ultima
     */
    public static final String LAST_COLOR = "last_color";
    /**
     * Flags to auto save invoices
     */
    public static final String AUTOSAVE_DOCUMENTS = "autosave_documents";
    /**
     * Default value for jasper fit to page when printing flag
     */
    public static final String JASPER_PRINT_FITPAGE = "jasper_print_fitpage";
    /**
     * Last menu page size
     */
    public static final String LAST_PAGE_SIZE = "last_page_size";
    /**
     * Flag sa sugereze sau nu updatarea bazei de date
     */
    public static final String UTDB = "utdb";
    /**
     * Flag care face sau nu afisarea tips
     */
    public static final String TIPS = "tips";
    /**
     * Flag for auto save products
     */
    public static final String SAVE_PRODUCTS = "save_products";
    public static final String ASK_PRODUCTS = "ask_products";
    /**
     * Flag for auto save logo
     */
    public static final String SAVE_LOGO = "save_logo";
    public static final String ASK_LOGO = "ask_logo";
    public static final String SHOW_PLACEHOLDERE = "show_placeholdere";
    /**
     * Text default de pe trimiterea facturilor pe email
     */
    public static final String MESSAGE = "message";
    /**
     * Text default al subiectului emailului cand se trimite un document
     */
    public static final String SUBJECT = "subject";
    /**
     * Textul ultimului e-mail
     */
    public static final String LAST_MAIL = "last_mail";
    /**
     * Flagul de la prima inchidere
     */
    public static final String FIRST_CLOSE = "first_close";
    /**
     * Flag pentru a determina daca s-a trimis un feedback
     */
    public static final String SENT_FEEDBACK = "sent_feedback";
    /**
     * Flagul de la primul document salvat
     */
    public static String FIRST_DOCUMENT_SAVE = "first_document_save";
    /**
     * Flagul de la textul de langa logo
     */
    public static final String LOGO_TEXT = "logo_text";
    /**
     * Flag Logo Text font name
     */
    public static final String LOGO_FONT_NAME = "logo_font_name";
    /**
     * Flag Logo Text font size
     */
    public static final String LOGO_FONT_SIZE = "logo_font_size";
    /**
     * Flag Logo Text font color
     */
    public static final String LOGO_COLOR = "logo_color";
    /**
     * Flag Logo margin
     */
    public static String LOGO_MARGIN = "logo_margin";
    /**
     * Flag to protect the application
     */
    public static String USE_PASSWORD = "use_password";
    /**
     * Flag for the password
     */
    public static String PASSWORD = "password";
    /**
     * Flag to keep stocks
     */
    public static String KEEP_STOCKS = "keep_stocks";
    /**
     * Flag to ask to keep stocks
     */
    public static String ASK_STOCKS = "ask_stocks";
    /**
     * Flag for zoom
     */
    public static String ZOOM = "zoom";
    /**
     * Flag pattern for date format
     */
    public static String DATE_FORMAT = "date_format";
    /**
     * ACTIVATED - activation flag
     */
    public static String ACTIVATED = "activated";
    /**
     * Flaguri pentru default notes on invoices and estimates
     */
    public static String DEFAULT_INVOICE_NOTE = "default_invoice_note";
    public static String DEFAULT_ESTIMATE_NOTE = "default_estimate_note";
    /**
     * Cele 3 flag-uri pentru notificari
     */
    public static String NOTIFICATION1 = "notification1";
    public static String NOTIFICATION2 = "notification2";
    public static String NOTIFICATION3 = "notification3";
    /**
     * Flag pentru afisarea balonului de tara
     */
    public static String SHOW_COUNTRY_BALLOON = "show_country_balloon";
    public static final String DEFAULT_MESSAGE_TEXT = "Dear #client name#,\n"
            + "please find attached #document type# no. #document number# dated #issue date#, total amount #document total#.\n"
            + "Please remember that this #document type# is due on #due date#.\n"
            + "Looking forward to doing business with you again!";
    public static final String DEFAULT_SUBJECT_TEXT = "#document type# no. #document number#";
    /**
     * Only names registered in the constructor are known. getFlag and setFlag look the name up
     * without a null check, so they expect a registered name. trySetFlag returns false for an
     * unknown one.
     */
    HashMap<String, Flag> flags = new HashMap<String, Flag>();

    public Config() {
        // VERSION, TEST_UPDATE, IC, SHOW_ABOUT_CODE and JASPER_PRINT_FITPAGE are the flags kept in
        // the properties file rather than the database.
        flags.put(VERSION, new Flag(VERSION, "1", false));
        flags.put(INVOICES_SAVE_PATH, new Flag(INVOICES_SAVE_PATH, "", true));
        flags.put(ESTIMATES_SAVE_PATH, new Flag(ESTIMATES_SAVE_PATH, "", true));
        flags.put(PAGE_RESULTS, new Flag(PAGE_RESULTS, "15", true));
        flags.put(TEST_UPDATE, new Flag(TEST_UPDATE, "false", false));
        flags.put(IC, new Flag(IC, "", false));
        flags.put(SHOW_ABOUT_CODE, new Flag(SHOW_ABOUT_CODE, "false", false));
        flags.put(SMTP_HOST, new Flag(SMTP_HOST, "", true));
        flags.put(SMTP_PORT, new Flag(SMTP_PORT, "", true));
        flags.put(SMTP_TLS, new Flag(SMTP_TLS, "", true));
        flags.put(SMTP_USER, new Flag(SMTP_USER, "", true));
        flags.put(SMTP_PASS, new Flag(SMTP_PASS, "", true));
        flags.put(LAST_BACKUP, new Flag(LAST_BACKUP, "", true));
        flags.put(LAST_COLOR, new Flag(LAST_COLOR, "3D6B86", true));
        flags.put(AUTOSAVE_DOCUMENTS, new Flag(AUTOSAVE_DOCUMENTS, "true", true));
        flags.put(JASPER_PRINT_FITPAGE, new Flag(JASPER_PRINT_FITPAGE, "true", false));
        flags.put(LAST_PAGE_SIZE, new Flag(LAST_PAGE_SIZE, "1", true));
        flags.put(UTDB, new Flag(UTDB, "false", true));
        flags.put(TIPS, new Flag(TIPS, "true", true));
        flags.put(SAVE_PRODUCTS, new Flag(SAVE_PRODUCTS, "true", true));
        flags.put(ASK_PRODUCTS, new Flag(ASK_PRODUCTS, "true", true));
        flags.put(SHOW_PLACEHOLDERE, new Flag(SHOW_PLACEHOLDERE, "true", true));
        flags.put(MESSAGE, new Flag(MESSAGE, DEFAULT_MESSAGE_TEXT, true));
        flags.put(SUBJECT, new Flag(SUBJECT, DEFAULT_SUBJECT_TEXT, true));
        flags.put(LAST_MAIL, new Flag(LAST_MAIL, "", true));
        flags.put(FIRST_CLOSE, new Flag(FIRST_CLOSE, "false", true));
        flags.put(SENT_FEEDBACK, new Flag(SENT_FEEDBACK, "false", true));
        flags.put(FIRST_DOCUMENT_SAVE, new Flag(FIRST_DOCUMENT_SAVE, "true", true));
        flags.put(SAVE_LOGO, new Flag(SAVE_LOGO, "true", true));
        flags.put(ASK_LOGO, new Flag(ASK_LOGO, "true", true));
        flags.put(LOGO_TEXT, new Flag(LOGO_TEXT, "", true));
        flags.put(LOGO_FONT_NAME, new Flag(LOGO_FONT_NAME, "", true));
        flags.put(LOGO_FONT_SIZE, new Flag(LOGO_FONT_SIZE, "", true));
        flags.put(LOGO_COLOR, new Flag(LOGO_COLOR, "", true));
        flags.put(LOGO_MARGIN, new Flag(LOGO_MARGIN, "", true));
        flags.put(USE_PASSWORD, new Flag(USE_PASSWORD, "false", true));
        flags.put(PASSWORD, new Flag(PASSWORD, "", true));
        flags.put(KEEP_STOCKS, new Flag(KEEP_STOCKS, "false", true));
        flags.put(ASK_STOCKS,
                new Flag(ASK_STOCKS, "false", true));

        flags.put(ZOOM, new Flag(ZOOM, "fit_to_page", true));
        // The default pattern keeps its leading, trailing and inner spaces, so formatted dates
        // carry them too.
        flags.put(DATE_FORMAT, new Flag(DATE_FORMAT, " MM - dd - yyyy ", true));
        flags.put(ACTIVATED, new Flag(ACTIVATED, "false", true));

        flags.put(DEFAULT_INVOICE_NOTE,
                new Flag(DEFAULT_INVOICE_NOTE, "", true));

        flags.put(DEFAULT_ESTIMATE_NOTE,
                new Flag(DEFAULT_ESTIMATE_NOTE, "", true));

        flags.put(SHOW_COUNTRY_BALLOON,
                new Flag(SHOW_COUNTRY_BALLOON, "true", true));

    }

    /**
     * With loadAll false, values are fetched lazily on the first getFlag for each name.
     */
    public Config(boolean loadAll) {
        this();
        if (loadAll) {
            loadFlags();
        }
    }

    /**
     * Reads only the rows of the highest config_id. Keys with no registered flag are ignored, and
     * so are database rows for properties-backed flags. Properties-backed flags are set even when
     * the property is missing, which marks them loaded with a null value so getFlag falls back to
     * the default.
     */
    public Config loadFlags() {
        try {
            JdbcConnectionSource conn = Common.connection.getConnection();
            Dao<ConfigEntity, Integer> configDao = DaoManager.createDao(conn, ConfigEntity.class);
            // If the table is empty, the subquery yields null, no row matches, and database flags
            // keep their current state.
            GenericRawResults<String[]> rawResults = configDao.queryRaw("SELECT key, value FROM config WHERE config_id = (SELECT max(config_id) FROM config)");
            for (String[] resultArray : rawResults) {
                Flag flag = flags.get(resultArray[0]);
                if (flag != null) {
                    if (flag.isSaveToDB()) {
                        flag.setValue(resultArray[1]);
                    }
                }
            }
            rawResults.close();
            for (Flag flag : flags.values()) {
                if (!flag.isSaveToDB()) {
                    flag.setValue(Common.properties.getProperty(flag.getName()));
                }
            }
        } catch (SQLException e) {
            // On a database error the flags stay as they were, possibly unloaded, and this
            // instance is still returned.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * configId is used only for database flags. The return value is always null; the value is left
     * in f.
     */
    protected String loadFlag(Flag f, int configId) throws SQLException {
        if (f.isSaveToDB()) {
            f.setValue(brivomex.beans.Config.getValue(Common.connection.getConnection(), configId, f.getName()));
        } else {
            f.setValue(Common.properties.getProperty(f.getName()));
        }
        return null;
    }

    /**
     * A database flag is saved under the latest configuration by the bean; when that fails, the
     * in-memory value is kept. A properties flag with a null value is not written, but the file is
     * still saved. Otherwise the in-memory value becomes value, and a null there makes getFlag
     * return the default.
     */
    public void setFlag(String flag, String value) {
        Flag f = flags.get(flag);
        if (f.isSaveToDB()) {
            try {
                brivomex.beans.Config.saveValue(Common.connection.getConnection(), f.getName(), value);
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        } else {
            if (value != null) {
                Common.properties.setProperty(f.getName(), value);
            }
            Common.saveProperties();
        }
        f.setValue(value);
    }

    /**
     * A database flag first needs the latest config id. If fetching it throws SQLException, the
     * default value is returned instead of propagating the error.
     */
    public String getFlag(String name) {
        Flag f = flags.get(name);
        try {
            if (f.isSaveToDB()) {
                return getFlag(name, brivomex.beans.Config.getLastConfigId(Common.connection.getConnection()));
            } else {
                return getFlag(name, 0);
            }
        } catch (SQLException e) {
            return f.getDefaultValue();
        }
    }

    public String getFlag(String name, int configId) throws SQLException {
        Flag f = flags.get(name);
        // After the first load the value is cached and never re-read. Changes made to the database
        // or the properties file by other code are not seen until setFlag or loadFlags sets the
        // value again.
        if (!f.isLoaded()) {
            loadFlag(f, configId);
        }
        // Null here means nothing is stored. An empty string is a stored value and is returned as
        // it is, not replaced by the default.
        if (f.getValue() == null) {
            return f.getDefaultValue();
        } else {
            return f.getValue();
        }
    }

    /**
     * Changes only the in-memory value. Nothing is written to the database or the properties file.
     */
    public boolean trySetFlag(String flag, String value) {
        Flag f = flags.get(flag);
        if (f == null) {
            return false;
        }
        f.setValue(value);
        return true;
    }

    public static class Flag {

        String name;
        String value;
        String defaultValue;
        boolean saveToDB;
        boolean loaded = false;

        public Flag(String name, String defaultValue, boolean saveToDB) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.saveToDB = saveToDB;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSaveToDB() {
            return saveToDB;
        }

        public void setSaveToDB(boolean saveToDB) {
            this.saveToDB = saveToDB;
        }

        public String getValue() {
            return value;
        }

        /**
         * Marks the flag loaded even for null, so a null value stops any further lazy loading for
         * this flag.
         */
        public void setValue(String value) {
            this.value = value;
            this.loaded = true;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

    }
}
