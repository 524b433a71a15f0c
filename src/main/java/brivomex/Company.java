/*
 * Describes one company workspace, a folder holding dbfile/brivomex.db and optionally logos, and
 * builds these objects from disk. loadCompanies scans the companies folder and opens each SQLite
 * database through ORMLite. It reads the newest logo and name from company_details and the highest
 * invoice rowid, then closes the connection, so the returned objects hold no open connection.
 * getCompaniesList and getTestCompany reuse the same kind of scan, and deleteCompany copies the
 * database file before removing it. OnlineStatus is a serializable holder for a status reply (id,
 * message, key, expiry date, modules, client limit) that is attached afterwards through
 * setOnlineStatus.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import brivomex.entities.CompanyDetailsEntity;
import brivomex.util.Modules;

/**
 * Implements Serializable, so its non-null Modules and OnlineStatus fields must be serializable
 * too for a Company to be written out.
 */
public class Company implements Serializable {

    /**
     * Fixed so that serialized Company objects stay readable after compatible class changes;
     * changing it makes older serialized data unreadable.
     */
    private static final long serialVersionUID = 171254690215533065L;
    /**
     * Folder name of the company and the value toString returns; dbName keeps the name stored in
     * the database, which may differ.
     */
    String name;
    String dbName;
    String path;
    String logoPath;
    boolean active;
    /**
     * Highest invoice rowid found while loading, or 0 when the invoices table has no rows.
     */
    int lastFacturaId;
    /**
     * Starts at 0 and changes only through setMaxClients; neither loader sets it.
     */
    int maxClients = 0;
    /**
     * Obiect pentru a determina modulele activate
     */
    Modules modules;
    /**
     * Null until setOnlineStatus is called; loadCompanies sets it only for databases for which
     * Common.hasDbMarker returned true.
     */
    OnlineStatus onlineStatus;
    /**
     * Replaced at construction, since the constructor always calls setECRType.
     */
    String ecrType = "";
    public Company(String name, String path, String logoPath, boolean active, int lastFacturaId, Modules modules, int ecr_id) {
        this.name = name;
        this.path = path;
        this.logoPath = logoPath;
        this.active = active;
        this.lastFacturaId = lastFacturaId;
        this.modules = modules;
        setECRType(ecr_id);
    }

    /**
     * Maps ids 1 to 5 to fixed labels; 0, negative and out-of-range ids all give "None", e.g. 7
     * yields the same label as 0.
     */
    public void setECRType(int ecr_id) {
        switch (ecr_id) {
            case 0:
                ecrType = "None";
                break;
            case 1:
                ecrType = "Datecs";
                break;
            case 2:
                ecrType = "Eltrade";
                break;
            case 3:
                ecrType = "Sapel";
                break;
            case 4:
                ecrType = "Activa";
                break;
            case 5:
                ecrType = "Partner 500 EJ";
                break;
            default:
                ecrType = "None";
                break;
        }

    }

    public String getECRType() {
        return this.ecrType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getLastFacturaId() {
        return lastFacturaId;
    }

    public void setLastFacturaId(int lastFacturaId) {
        this.lastFacturaId = lastFacturaId;
    }

    public OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(OnlineStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public Modules getModules() {
        return modules;
    }

    public void setModules(Modules modules) {
        this.modules = modules;
    }

    public int getMaxClients() {
        return this.maxClients;
    }

    public void setMaxClients(int maxClients) {
        this.maxClients = maxClients;
    }

    /**
     * Returns the folder name, not dbName, so any place that shows a Company as text shows the
     * folder name.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returneaza lista firmelor disponibila
     */
    public static Vector<Company> getCompaniesList() {
        return loadCompanies("");
    }

    /**
     * Builds one Company for each direct subfolder of SBConstants.COMPANIES_DIR that holds
     * dbfile/brivomex.db. The database paths, though, are built from Common.companiesPath, so
     * both must point at the same folder. The folder whose name equals fkey is marked active.
     */
    public static Vector<Company> loadCompanies(final String fkey) {
        File dir = new File(SBConstants.COMPANIES_DIR);

        // Keeps only subdirectories; listFiles returns null when the folder is missing or not a
        // directory, and the loop condition then yields an empty Vector.
        File[] files = dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && pathname.getParentFile().equals(dir)) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Filled in listFiles order, which File does not guarantee to be sorted.
        Vector<Company> companies = new Vector<Company>();
        for (int i = 0; files != null && i < files.length; i++) {
            String firma = files[i].getName();
            // dbName stays null when the name query fails or company_details has no row; logo
            // likewise stays null with no row.
            String dbName = null,
                    logo = null;
            // ecrId and modules are never changed below, so every company built here gets the
            // "None" ECR type and new Modules("0").
            int lastId = 0,
                    ecrId = 0;
            String modules = "0";
            // Declared before the try so the catch block can close a connection opened before a
            // failing query.
            JdbcConnectionSource connectionSource = null;
            try {
                // Checked before the existence test, so writeDbMarker runs with the database path
                // and that path plus "x" even for a folder with no database; the result also
                // decides the status attached further down.
                boolean blacklisted = Common.hasDbMarker(Common.companiesPath + "/" + firma + "/dbfile/" + "brivomex.db");
                if (blacklisted) {
                    Common.writeDbMarker(Common.companiesPath + "/" + firma + "/dbfile/" + "brivomex.db", Common.companiesPath + "/" + firma + "/dbfile/" + "brivomex.db" + "x", false);
                }
                // A folder without dbfile/brivomex.db is skipped silently and produces no
                // Company.
                File dbfile = new File(Common.companiesPath + "/" + firma + "/dbfile/" + "brivomex.db");

                if (dbfile.exists()) {
                    // The result of setWritable is not checked; the connection is opened either
                    // way.
                    if (!dbfile.canWrite()) {
                        dbfile.setWritable(true);
                    }
                    // getCompanyDbPath must name the same file just checked through companiesPath,
                    // or the existence test and the connection refer to different files.
                    String url = "jdbc:sqlite:" + Common.getCompanyDbPath(firma);
                    connectionSource = new JdbcConnectionSource(url);
                    // The DAO serves only raw SQL; each query below walks its single-row result,
                    // keeps the last value and closes the results before the next query runs.
                    Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);

                    GenericRawResults<String[]> rawResults;
                    // ORDER BY id DESC LIMIT 1 takes the newest company_details row; a failure
                    // here is not caught locally and drops this whole company.
                    rawResults = dao.queryRaw("SELECT logo FROM company_details ORDER BY id DESC LIMIT 1");

                    for (String[] resultArray : rawResults) {
                        logo = resultArray[0];
                    }
                    rawResults.close();

                    //pentru a determina numele firmei in cazul in care se modifica
                    try {
                        // This query has its own try, so a failure leaves dbName null while the
                        // company is still loaded.
                        rawResults = dao.queryRaw("SELECT name FROM company_details ORDER BY id DESC LIMIT 1");

                        for (String[] resultArray : rawResults) {
                            dbName = resultArray[0];
                        }
                        rawResults.close();
                    } catch (Exception ex) {
                    }

                    //Acesta pentru a determina nrul ultimile facturi in fimrma respecitva
                    rawResults = dao.queryRaw("SELECT rowid FROM invoices ORDER BY rowid DESC LIMIT 1");

                    // The newest invoice rowid wins, e.g. rows 1 to 42 give lastId 42; an empty
                    // table leaves 0.
                    for (String[] resultArray : rawResults) {
                        lastId = Integer.valueOf(resultArray[0]);
                    }
                    rawResults.close();

                    boolean active = false;
                    // fkey must be non-null: a null key makes equals throw, and the catch then
                    // prints an error for every folder that has a database.
                    if (fkey.equals(firma)) {
                        active = true;
                    }
                    // Builds folder path + "/logos/" + stored name, e.g. logo a.png in folder X
                    // gives X/logos/a.png; a null or empty logo gives an empty path.
                    String logoPath = logo != null && !"".equals(logo) ? files[i].getPath() + "/logos/" + logo : "";
                    Company f = new Company(firma, files[i].getPath(), logoPath, active, lastId, new Modules(modules), ecrId);
                    if (blacklisted) {
                        // The flagged database gets an OnlineStatus carrying only a fixed response
                        // id and an HTML message; all other status fields keep their defaults.
                        Company.OnlineStatus os = new OnlineStatus("66842", "Your Acme Invoicing license key is not valid for the 2014 version.<br>For details please contact us at <a href='mailto:support@acme-invoicing.example'>support@acme-invoicing.example</a>.");
                        f.setOnlineStatus(os);
                    }
                    f.setDbName(dbName);
                    companies.add(f);
                    // Closed only on the success path; the catch block below closes it quietly
                    // after a failure.
                    if (connectionSource != null) {
                        connectionSource.close();
                    }
                }
            } catch (Exception ex) {
                // A failure for one company is only printed and its database is closed. The loop
                // goes on with the next folder, so the result may hold fewer companies than there
                // are folders.
                ex.printStackTrace();
                if (connectionSource != null) {
                    connectionSource.closeQuietly();
                }
            }
        }
        return companies;
    }
//    metoda pentru incarcarea companiei de test; ecr_id e setat pe 0 ("None")

    public static Company getTestCompany() {
        // Same scan as loadCompanies but over ./test_company, with no marker check, no name query
        // and never active. f is overwritten for each folder with a database, so with several
        // folders the last one in listFiles order is returned, and null when none loads.
        File dir = new File("./test_company/");

        File[] files = dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && pathname.getParentFile().equals(dir)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        Company f = null;
        for (int i = 0; files != null && i < files.length; i++) {
            String firma = files[i].getName();
            String cif = null,
                    logo = null;
            int lastId = 0,
                    ecrId = 0; //daca e 0 e None
            String modules = "0";
            JdbcConnectionSource connectionSource = null;
            try {

                // File normalizes the double slash; Common.getTestDbPath must point at this same
                // file for the check to match the connection.
                File dbfile = new File("./test_company//" + firma + "/dbfile/" + "brivomex.db");

                if (dbfile.exists()) {
                    if (!dbfile.canWrite()) {
                        dbfile.setWritable(true);
                    }
                    String url = "jdbc:sqlite:" + Common.getTestDbPath(firma);
                    connectionSource = new JdbcConnectionSource(url);
                    Dao<CompanyDetailsEntity, Integer> dao = DaoManager.createDao(connectionSource, CompanyDetailsEntity.class);

                    GenericRawResults<String[]> rawResults;
                    rawResults = dao.queryRaw("SELECT logo FROM company_details ORDER BY id DESC LIMIT 1");

                    for (String[] resultArray : rawResults) {
                        logo = resultArray[0];
                    }
                    rawResults.close();

                    //Acesta pentru a determina nrul ultimile facturi in fimrma respecitva
                    rawResults = dao.queryRaw("SELECT rowid FROM invoices ORDER BY rowid DESC LIMIT 1");

                    for (String[] resultArray : rawResults) {
                        lastId = Integer.valueOf(resultArray[0]);
                    }
                    rawResults.close();

                    boolean active = false;
                    String logoPath = logo != null && !"".equals(logo) ? files[i].getPath() + "/logos/" + logo : "";
                    // dbName is never set here, so getDbName returns null for the test company.
                    f = new Company(firma, files[i].getPath(), logoPath, active, lastId, new Modules(modules), ecrId);

                    if (connectionSource != null) {
                        connectionSource.close();
                    }
                }
            } catch (Exception ex) {
                // After a failure f keeps the company from an earlier folder, or null if none
                // loaded.
                ex.printStackTrace();
                if (connectionSource != null) {
                    connectionSource.closeQuietly();
                }
            }
        }
        return f;
    }

    /**
     * Copiaza baza de date a firmei si sterge baza de date existenta.
     *
     * @param firma
     */
    public static boolean deleteCompany(Company firma) {
        try {
            // Copying to brivomex.db.deleted comes first, so a failed copy returns false and
            // leaves the database in place.
            Common.copyFile(new File(firma.getPath() + "/dbfile/" + "brivomex.db"), new File(firma.getPath() + "/dbfile/" + "brivomex.db" + ".deleted"));
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        // True only when the copy succeeded and the deletion reported success; the company folder
        // and its logos are not touched.
        return Common.deleteRecursively(new File(firma.getPath() + "/dbfile/" + "brivomex.db"));
    }

    /**
     * Serializable so that a Company holding one can itself be serialized.
     */
    public static class OnlineStatus implements Serializable {

        private static final long serialVersionUID = -6017902548300554316L;
        public static final int STATUS_ACTIVE = 0;
        public static final int STATUS_EXPIRED = 1;
        public static final int STATUS_BLOCKED = 2;
        public static final int STATUS_INVALID = 3;
        String respId;
        String cif;
        String message;
        String key;
        Date dataExp;
        Modules modules;
        int maxClients;
        String imageThief;
        /**
         * Defaults to "0"; the two-argument constructor keeps that value, while the full
         * constructor overwrites it, possibly with null.
         */
        String specialRegCasa = "0";

        public OnlineStatus(String respId, String cif, String message, String key, Date dataExp, Modules modules, int maxClients, String imageThief, String specialRegCasa) {
            this.respId = respId;
            this.cif = cif;
            this.message = message;
            this.key = key;
            this.dataExp = dataExp;
            this.modules = modules;
            this.maxClients = maxClients;
            this.imageThief = imageThief;
            this.specialRegCasa = specialRegCasa;
        }

        /**
         * Short form used by loadCompanies: cif, key, dataExp, modules and imageThief stay null
         * and maxClients stays 0.
         */
        public OnlineStatus(String respId, String message) {
            this.respId = respId;
            this.message = message;
        }

        public String getCif() {
            return cif;
        }

        public void setCif(String cif) {
            this.cif = cif;
        }

        public Date getDataExp() {
            return dataExp;
        }

        public void setDataExp(Date dataExp) {
            this.dataExp = dataExp;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getRespId() {
            return respId;
        }

        public void setRespId(String respId) {
            this.respId = respId;
        }

        public Modules getModules() {
            return modules;
        }

        public void setModules(Modules modules) {
            this.modules = modules;
        }

        public int getMaxClients() {
            return maxClients;
        }

        public void setMaxClients(int maxClients) {
            this.maxClients = maxClients;
        }

        public String getImageThief() {
            return imageThief;
        }

        public void setImageThief(String imageThief) {
            this.imageThief = imageThief;
        }

        public String getSpecialRegCasa() {
            return specialRegCasa;
        }
    }
}
