/*
 * Holds the application-wide static state and the helpers around it. The state covers the loaded
 * properties, the config, paths, the selected company, its database connection and the main
 * window. openCompany switches the shared connection to a company and repoints every path field at
 * that company's folders. checkForUpdates posts usage and licence data to a remote service and
 * reads its XML reply. The reply sets an online status on each company, and openCompany reads that
 * status later to mark or unmark a database file. Licence data lives encrypted in row 1 of the
 * FacturiStornateEntity table: saveLicense writes it, and checkLicense, getLicenseExpiryDate and
 * getNumberOfDaysSinceCreation read it. Static fields initialise in textual order, so properties
 * and config must stay declared before the fields that read them.
 */
package brivomex;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.awt.Desktop;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import brivomex.beans.CompanyDetails;
import brivomex.beans.Invoice;
import brivomex.beans.SBDaoException;
import brivomex.beans.Tax;
import brivomex.beans.Version;
import brivomex.db.DBConnection;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.FacturiStornateEntity;
import brivomex.frames.JDialogLogin;
import brivomex.frames.MainFrame;
import brivomex.systray.SysTray;
import brivomex.util.LastVersion;
import brivomex.util.Modules;
import brivomex.utils.NumberToWords;
import brivomex.utils.SBDesktop;

/**
 * Class with common fields and methods for application.
 */
public class Common implements SBConstants {

  /**
   * Properties of application.
   */
  public static Properties properties = loadProperties();

  public static Config config = new Config();

  /**
   * A missing or non-numeric "version" flag throws NumberFormatException here, which aborts
   * initialisation of the whole class.
   */
  public static final int version = Integer.parseInt(Common.config.getFlag("version"));
  public static final String versionString = version + ".1.4.6";
  /**
   * Read after loadProperties has defaulted "rf" to "generic", but if the properties file could
   * not be loaded the empty Properties gives null here, and URLEncoder.encode in checkForUpdates
   * then throws.
   */
  public static final String refCode = Common.properties.getProperty("rf");

  /**
   * Used as the target of every "reg query" command below; isVersionInstalled also drops its last
   * six characters, so it must be at least six characters long.
   */
  public static String registryKey;

  public static String pendingPath = null;

  public static final int LEVEL_ONE = 1;
  public static final int LEVEL_TWO = 2;

  public static final String COMPANY_EXISTS_MSG = "Company %1s already exists!";
  public static final String COMPANY_NAME_ERROR = "Error! (check the company name)";

  /**
   * Codes returned by checkLicense; BLOCKED_CODE is compared, as a string, with the response id of
   * a company's online status in openCompany.
   */
  public static final int EXPIRED_CODE = 23833;
  public static final int FUTURE_YEAR_CODE = 56842;
  public static final int BLOCKED_CODE = 66842;
  
  public static String TEST_DB_PATH = "./test/test.db";

  /**
   * On macOS companies live under the user's Library folder; on any other OS they live in a folder
   * relative to the working directory.
   */
  public static String companiesPath = System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0 ? System.getProperty("user.home") + "/Library/" + "BrivoMex/companies/" : "./companies/";
  public static String userDataPath = "./userdata/";
  /**
   * These userdata defaults apply until openCompany rebases them onto a named company's folder, or
   * resets them when the name is empty or "__default__".
   */
  public static String dbFilePath = userDataPath + "dbfile/" + "brivomex.db";
  public static String logosPath = userDataPath + "logos/";
  public static String backgroundsPath = userDataPath + "backgrounds/";
  public static String stampsPath = userDataPath + "stamps/";

  public static String invoicesPath = userDataPath + "invoices/";
  public static String proformaPath = userDataPath + "proforme/";

  public static String tempPath = "";
  public static DateFormat longDateFormat = new SimpleDateFormat("MMMMMMMMMM dd, yyyy", Locale.US);
  /**
   * Filled elsewhere; openCompany scans it for online statuses, and checkForUpdates reports each
   * entry and stores the server's reply on it.
   */
  public static Vector<Company> companies = new Vector<Company>();
  /**
   * Built eagerly at class load; getMainFrame only rebuilds it if something later sets this field
   * to null.
   */
  public static MainFrame mainFrame = new MainFrame();

  /**
   * Placeholder with an empty name until openCompany or setSelectedCompany replaces it.
   */
  public static Company selectedCompany = new Company("", "", "", false, 0, new Modules(0), 0);
  public static SBConnection connection = new SBConnection();
  public static Version appVersion = new Version(1);
  public static String dbHost = "server";

  /**
   * Set by checkForUpdates once the server has been reached or has failed for a non-network
   * reason; isHelpAvailable reports help only while it is still false.
   */
  private static boolean updateChecked = false;
  public static boolean serverMode = true;
  public static SysTray sysTray;

  public static int defaultLimit = 2;

  public static String installerMessage = "";
  public static String patchMessage = "";

  /**
   * Starts as local time and is replaced by the DATE value parsed from the update reply.
   */
  public static Date serverDate = new Date();;

  private static DesEncrypter encrypter = null;
  private static DesEncrypter secretEncrypter = null;

  public static LastVersion lastVersion = new LastVersion();

  /**
   * Swing renders label text that starts with "<html>" as HTML, so HTML_HEAD and HTML_FOOTER must
   * wrap a message together.
   */
  public static final String HTML_HEAD = "<html><div style=\"font-family:Verdana;font-size:13;\">";
  public static final String HTML_FOOTER = "</div></html>";
  public static final String HTML_HIGHLIGHT_OPEN = "<span style=\"color:#FF7F2A; font-weight:bold;\">";
  public static final String HTML_HIGHLIGHT_CLOSE = "</span>";

  public static final String HTML_SMALL_OPEN = "<div style=\"font-size:11px;\">";
  public static final String HTML_SMALL_CLOSE = "</div>";

  public static CompanyDetails companyDetails = null;

  private static boolean testCompany = false;

  public static Tax tax;
  /**
   * Kept with spaces for display; openCompany strips the spaces before building shortDateFormat,
   * so " MM - dd - yyyy " becomes "MM-dd-yyyy".
   */
  public static String datePattern = " MM - dd - yyyy ";

  public static NumberToWords.DefaultProcessor numberProcessor = new NumberToWords.DefaultProcessor();

  /**
   * Epoch milliseconds of the first configuration, set by checkLicense through setDataPrimaCfg; it
   * stays 0 until then.
   */
  private static long primaCfgTime;
  public static String bgImage1Path = "./images/downloaded/BG1.png";
  public static String bgImage2Path = "./images/downloaded/BG2.png";
  public static String bgImage3Path = "./images/downloaded/BG3.png";
  public static String country = "";

  public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd-yyyy");
  public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");

  /**
   * Lazily rebuilds the frame only when the field has been nulled; otherwise it returns the
   * instance created at class load.
   */
  public static MainFrame getMainFrame() {
    if (mainFrame == null) {
      mainFrame = new MainFrame();
    }
    return mainFrame;
  }

  /**
   * Windows only: runs "reg query" for the value "int" and takes the first output line containing
   * "int". It extracts that line's first run of digits and parses it as epoch milliseconds. Any
   * other OS, no matching line, or any failure (including a matching line with no digits, which
   * makes parseLong throw) falls back to the current time, so the days-since-installation count
   * becomes 0.
   */
  public static long getInstallationTime() {
    if (IS_WINDOWS) {
      try {
        Process process = Runtime.getRuntime()
                .exec("reg query " + registryKey + " /v int");

        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

        String line = "";
        while ((line = br.readLine()) != null) {
          if (line.indexOf("int") < 0) {
            continue;
          }

          // Matches the first run of one or more digits, skipping the value name and type columns
          // of the reg output.
          Pattern p = Pattern.compile("\\d{1,}");

          Matcher m = p.matcher(line);

          if (m.find()) {
            line = m.group();
          }
          try {
            br.close();
          } catch (IOException ex) {
            ex.printStackTrace();
          }
          // Returns from inside the loop, so only the first matching line is used.
          return Long.parseLong(line);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return System.currentTimeMillis();
  }

  /**
   * @return the selectedCompany
   */
  public static Company getSelectedCompany() {
    return selectedCompany;
  }

  /**
   * @param company the selectedCompany to set
   */
  public static void setSelectedCompany(Company company) {
    selectedCompany = company;
  }

  /**
   * Get is testCompany flag.
   *
   * @return <code>true</code> if is test compnay or <code>false</code> in other case
   */
  public static boolean isTestCompany() {
    return testCompany;
  }

  /**
   * Set test company flag.
   *
   * @param testCompany <code>true</code> for test company
   */
  public static void setTestCompany(boolean testCompany) {
    Common.testCompany = testCompany;
  }

  /**
   * Return path of db file for companyName compnay.
   *
   * @param companyName Company name
   * @return path of db file for company.
   */
  public static String getCompanyDbPath(String companyName) {
    // With companiesPath "./companies/" and name "Acme", this gives
    // "./companies/Acme/dbfile/brivomex.db"; the name is used as given, so callers should pass the
    // sanitised name.
    return companiesPath + companyName + "/" + "dbfile/" + "brivomex.db";
  }

  public static String getTestDbPath(String companyName) {
    return "./test_company/" + companyName + "/" + "dbfile/" + "brivomex.db";
  }

  public static String getYearDB() {
    return "version.getYear()";
  }

  /**
   * Open the link in browser application.
   *
   * @param link the link to open
   */
  public static void openLink(String link) {
    // The parameters are appended with "&", so the link is expected to already carry a "?" query.
    // ci is the number of days since first configuration and pi the number of days since
    // installation; a bad URI or browse failure is only printed.
    try {
      SBDesktop.browse(new URI(link + "&ref=" + properties.getProperty("rf")
              + "&ci=" + getDaysSinceFirstRun()
              + "&pi=" + getDaysSinceInstallation()));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Create a new company and return an object representing the company.
   *
   * @param name The name of the new company
   */
  public static Company createCompany(String name) throws Exception {
    // Replace the characters not allowed in a directory name
    name = sanitizeFileName(name);
    // prepare the company path
    File dir = new File(companiesPath + name);
    // Existence is judged by the database file, not the folder, so a leftover company folder
    // without a database is reused rather than rejected.
    if (new File(companiesPath + name + "/dbfile/" + "brivomex.db").exists()) {
      throw new Exception(String.format(COMPANY_EXISTS_MSG, name));
    }
    // mkdir results are ignored; a folder that already exists or cannot be made shows up only when
    // the copy below fails.
    dir.mkdir();
    String firmaPath = companiesPath + name + "/";
    String logos = firmaPath + "logos";
    String bgs = firmaPath + "backgrounds";
    String stamps = firmaPath + "stamps";
    String db = firmaPath + "dbfile";
    // create the mandatory directories for this company
    new File(logos).mkdir();
    new File(bgs).mkdir();
    new File(stamps).mkdir();
    // Only server mode gets a dbfile folder and a copy of the template database; a client creates
    // just the logos, backgrounds and stamps folders.
    if (isServer()) {
      new File(db).mkdir();
    }
    // copy the default database file in the new created directory
    try {
      if (isServer()) {
        // Copies the template database from userdata, so this template must exist before any
        // company is created in server mode.
        copyFile(new File("./userdata/dbfile/brivomex.db"), new File(db + "/" + "brivomex.db"));
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      // The IOException is replaced by the generic company-name error, because an invalid folder
      // name is what makes the copy target unwritable.
      throw new Exception(COMPANY_NAME_ERROR);
    }
    // Returned with the sanitised name, so "A/B" is created and reported as "A-B"; the logos path
    // carries no trailing slash, unlike logosPath.
    return new Company(name, dir.getPath(), logos, false, 0, new Modules(0), 0);
  }

  /**
   * Load the application properties file and return the instance of Properties.
   *
   * @return Properties instance
   */
  public static Properties loadProperties() {
    // Reads ./sb.properties and adds defaults for "rf" and "estimate_title" when they are absent.
    // On any failure it returns an empty Properties, so neither default exists in that case.
    FileInputStream fis = null;
    try {
      Properties props = new Properties();
      fis = new FileInputStream(new File("./sb.properties"));
      props.load(fis);
      if (!props.containsKey("rf")) {
        props.setProperty("rf", "generic");
      }
      if (!props.containsKey("estimate_title")) {
        props.setProperty("estimate_title", "Estimate");
      }
      return props;
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (fis != null) {
          fis.close();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    return new Properties();
  }

  /**
   * Save the application properties file.
   */
  public static void saveProperties() {
    // Rewrites the whole ./sb.properties file from the in-memory properties; any key removed in
    // memory disappears from the file.
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(new File("./sb.properties"));
      properties.store(fos, "");
    } catch (IOException ex) {
      ex.printStackTrace();
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  public static boolean isServer() {
    return serverMode;
  }

  public static boolean isClient() {
    return !serverMode;
  }

  /**
   * Convenience form: a real company database (not the test path), with the main frame initialised
   * afterwards.
   */
  public static void openCompany(Company company) throws SQLException {
    openCompany(company, false, true);
  }

  /*
   * Open the company database and set up the paths of the company.
   *
   * @param company The company that we want to open
   */
  public static void openCompany(Company company, boolean test, boolean init) throws SQLException {
    // The name is matched against one fixed test-database name to switch on test mode; nothing in
    // this method switches it back off.
    String name = company.getName();
    if (name.equals("Sleek Bill Test Database")) {
      testCompany = true;
    }
    // For each known company with this name that has an online status: a blocked status marks the
    // database file and exits the application. Otherwise, a database that already carries the
    // marker is restored to its normal header.
    for (Company c : companies) {
      if (c.getName().equals(name) && c.getOnlineStatus() != null) {
        String fileName = c.getPath() + "dbfile/" + "brivomex.db";
        if (c.getOnlineStatus().getRespId().equals(BLOCKED_CODE + "")) {
          // Rewrites the database through a temporary "x" file with a lowercase header, then shows
          // the server's message and terminates before any connection is opened.
          writeDbMarker(c.getPath() + "/" + "dbfile/" + "brivomex.db",
                  c.getPath() + "/" + "dbfile/" + "brivomex.db" + "x", true);
          Messages.showError(mainFrame, c.getOnlineStatus().getMessage(), "Error");
          System.exit(0);
        } else if (hasDbMarker(c.getPath() + "/" + "dbfile/" + "brivomex.db")) {
          writeDbMarker(c.getPath() + "/" + "dbfile/" + "brivomex.db",
                  c.getPath() + "/" + "dbfile/" + "brivomex.db" + "x", false);
        }
      }
    }
    // The selection and the connection switch happen before the folder checks, so even the early
    // server-mode return below leaves the new company selected and connected.
    setSelectedCompany(company);
    // Closes the previous company's connection first, so only one company database is held open
    // through the shared connection.
    if(connection.getConnection()!=null){
      connection.getConnection().close();
    }
    // Test databases are opened with an empty host instead of dbHost.
    connection.setConnection(DBConnection.open((test ? "" : dbHost), name));

    // Only a real company name rebases the paths; an empty name or "__default__" falls through to
    // the userdata defaults at the end.
    if (name != null && !"".equals(name) && !"__default__".equals(name)) {
      File dir = new File((test ? "./test_company/" : companiesPath) + name);
      // In server mode a missing company folder ends the method here, leaving paths, tax and
      // config pointing at the previous company.
      if (!dir.exists()) {
        if (isServer()) {
          return;
        }
      }
      // Company files live under the company folder, but invoices and quotes go under
      // DOCUMENTS_PATH; "Acme" gives DOCUMENTS_PATH + "Acme/invoices/".
      userDataPath = (test ? "./test_company/" : companiesPath) + name + "/";
      logosPath = userDataPath + "logos/";
      backgroundsPath = userDataPath + "backgrounds/";
      stampsPath = userDataPath + "stamps/";
      dbFilePath = userDataPath + "dbfile/" + "brivomex.db";
      invoicesPath = DOCUMENTS_PATH + name + "/invoices/";
      proformaPath = DOCUMENTS_PATH + name + "/quotes/";
      // Recreates any of the per-company folders that were deleted, so later file writes do not
      // fail on a missing parent folder.
      if (!new File(logosPath).isDirectory()) {
        new File(logosPath).mkdirs();
      }

      if (!new File(backgroundsPath).isDirectory()) {
        new File(backgroundsPath).mkdirs();
      }

      if (!new File(stampsPath).isDirectory()) {
        new File(stampsPath).mkdirs();
      }

      if (!new File(invoicesPath).isDirectory()) {
        new File(invoicesPath).mkdirs();
      }
      if (!new File(proformaPath).isDirectory()) {
        new File(proformaPath).mkdirs();
      }

      // Records the opened company so the saveProperties call below persists it to the properties
      // file.
      properties.setProperty("company", name);

      if (isServer()) {
        // Updates.applyUpdates runs only in server mode.
        Updates.applyUpdates(connection, company);
      } else if (isClient()) {
      }

      try {
        // A failed lookup is only printed and leaves the previous company's tax in place.
        tax = new Tax(Tax.findNoTax(connection.getConnection()));
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      if (isClient()) {
      }
      saveProperties();
      // A fresh Config replaces the old one before the date format and password flags are read.
      config = new Config();
      datePattern = config.getFlag(Config.DATE_FORMAT);
      // Strips the display spaces, so a pattern " MM - dd - yyyy " yields a formatter for
      // "MM-dd-yyyy".
      shortDateFormat = new SimpleDateFormat(datePattern.replace(" ", ""));
      // When the password flag is "true" a modal login runs, and anything but a successful login
      // terminates the application.
      if (new Config().getFlag(Config.USE_PASSWORD).equals("true")) {
        JDialogLogin login = new JDialogLogin(mainFrame, true);
        login.setCompanyName(name);
        login.setVisible(true);
        if (!login.isOK()) {
          System.exit(0);
        }
      }

      mainFrame.setTitle("Sleek Bill 2014 " + versionString.substring(versionString.indexOf(".") + 1)
              + " - " + company.getName());

      // Reset first so a company without stored details or a state does not inherit the previous
      // company's country.
      country = "";
      try {
        companyDetails = CompanyDetails.load(connection.getConnection());
        if (companyDetails != null) {
          if (companyDetails.getState() != null) {
            country = companyDetails.getState().getCountry();
          }
          // A stored company name, when present, replaces the folder name in the window title.
          mainFrame.setTitle("Sleek Bill 2014 " + versionString.substring(versionString.indexOf(".") + 1)
                  + " - " + companyDetails.getName());
        }
      } catch (SBDaoException ex) {
        ex.printStackTrace();
      }

      // openCompany(company) passes true; callers that reopen without rebuilding the UI pass
      // false.
      if (init) {
        mainFrame.init();
      }
      return;
    }
    // Default, unnamed company: everything points back at the userdata folders, and quotes use
    // "quotes/" rather than the "proforme/" initial value.
    userDataPath = "./userdata/";
    logosPath = userDataPath + "logos/";
    backgroundsPath = userDataPath + "backgrounds/";
    stampsPath = userDataPath + "stamps/";
    dbFilePath = userDataPath + "dbfile/" + "brivomex.db";
    invoicesPath = userDataPath + "invoices/";
    proformaPath = userDataPath + "quotes/";
    if (isServer()) {
      Updates.applyUpdates(connection, company);
    }
  }

  /**
   * Sanitize a file or directory name by replacing the characters not allowed in file names with dash.
   */
  public static String sanitizeFileName(String name) {
    // Every listed character becomes a dash, so "A.B/C:D" gives "A-B-C-D"; spaces and other
    // characters are kept, and nothing is trimmed.
    return name.replace(".", "-").replace("/", "-").replace("\\", "-").replace("<", "-").replace(">", "-")
            .replace("*", "-").replace("|", "-").replace("?", "-").replace(":", "-").replace("\"", "-");
  }

  /**
   * Replace slashes with backslashes in input string.
   *
   * @param string The pathURL where to perform the change
   */
  public static String toWindowsPath(String string) {
    return string.replace("/", "\\");
  }

  /**
   * Set the nr of results per page to show.
   *
   * @param value The nr of results to show
   */
  public static void setRezPePagina(int value) {
    // Stored as a string flag; getRezPerPagina parses it back.
    config.setFlag("page_results", value + "");
  }

  /**
   * Return the number of results per page.
   */
  public static int getRezPerPagina() {
    // Throws NumberFormatException if the flag is missing or not numeric.
    return Integer.parseInt(config.getFlag("page_results"));
  }

  /**
   * Get the version string from the versionString attribute.
   *
   * @return version String
   */
  public static String getVersion() {
    return versionString.substring(0, versionString.indexOf("."));
  }

  /**
   * Get the version from the versionString attribute.
   *
   * @return version String
   */
  public static String getVersionNr() {
    String vs = versionString;
    return vs != null ? vs.substring(vs.indexOf(".") + 1, vs.lastIndexOf(".")) : "";
  }

  /**
   * Get the version minor from the versionString attribute.
   *
   * @return version minor String or null if is not defined
   */
  public static String getVersionMinor() {
    try {
      String vs = versionString;
      if (versionString.length() <= 5) {
        return null;
      }
      return vs != null ? vs.substring(vs.lastIndexOf(".") + 1, vs.lastIndexOf(".") + 2) : "";
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns an empty string for every value.
   */
  public static String getVersionName(int v) {
    switch (v) {
      default:
        return "";
    }
  }

  /**
   * Get the file extension of a file name.
   *
   * @param file The file for which to return the extension
   * @return String type extension of the file
   */
  public static String getFileExtension(File file) {
    // The dot must be neither the first nor the last character: ".bashrc" and "a." give "", while
    // "Report.PDF" gives "pdf".
    String ext = "";
    String fileName = file.getName();
    int dotIndex = fileName.lastIndexOf('.');
    if ((dotIndex > 0) && (dotIndex < (fileName.length() - 1))) {
      ext = fileName.substring(dotIndex + 1).toLowerCase();
    }
    return ext;
  }

  /**
   * The precision never drops below 2, and rounding is half-up on the decimal form of the double:
   * 1.005 with precision 1 is raised to scale 2 and gives "1.01".
   */
  public static String formatDecimal(double number, int precision) {
    BigDecimal bd = BigDecimal.valueOf(number);
    precision = precision < 2 ? 2 : precision;
    bd = bd.setScale(precision, RoundingMode.HALF_UP);
    return bd.toString();
  }

  /**
   * Help counts as available only when the ./help folder exists and no update check has completed.
   */
  public static boolean isHelpAvailable() {
    if ((new File("./help")).exists() && !updateChecked) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Depth-first: the children are removed before the folder, and the first failure stops the walk,
   * leaving the remaining entries in place and returning false.
   */
  public static boolean deleteRecursively(File dir) {
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteRecursively(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    return dir.delete();
  }

  /**
   * Overwrites dst; try-with-resources closes both streams even if a read or write throws.
   */
  public static void copyFile(File src, File dst) throws IOException {
    try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    }
  }

  /**
   * Runs "reg query" for InstallPath, strips the value name and the type token, and trims what is
   * left. For example, "    InstallPath    REG_SZ    C:\Apps\X" gives "C:\Apps\X". It returns null
   * when no line matches or the command fails, which includes any non-Windows OS.
   */
  public static String getInstallPath() {
    try {
      Process process = Runtime.getRuntime()
              .exec("reg query " + registryKey + " /v InstallPath");

      BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

      String line = "";
      while ((line = br.readLine()) != null) {
        if (line.indexOf("InstallPath") < 0) {
          continue;
        }
        // replace removes every occurrence, so a path that itself contains "InstallPath" or
        // "REG_SZ" is altered too.
        line = line.replace("InstallPath", "");
        line = line.replace("REG_SZ", "");

        // remove spaces
        line = line.trim();
        try {
          br.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
        return line;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Same parsing as getInstallPath but for the Version value; the first output line containing
   * "Version" is used.
   */
  public static String getInstallVersion() {
    try {
      Process process = Runtime.getRuntime()
              .exec("reg query " + registryKey + " /v Version");

      BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

      String line = "";
      while ((line = br.readLine()) != null) {
        if (line.indexOf("Version") < 0) {
          continue;
        }
        line = line.replace("Version", "");
        line = line.replace("REG_SZ", "");
        line = line.trim();
        try {
          br.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
        return line;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Builds a sibling registry key: it drops the last six characters of registryKey and appends a
   * space, the version and a closing quote. It returns true when any output line contains the
   * version text. A registryKey shorter than six characters throws
   * StringIndexOutOfBoundsException, which this method does not catch.
   */
  public static boolean isVersionInstalled(String version) {
    try {
      StringBuilder sb = new StringBuilder(registryKey);
      sb.setLength(sb.length() - 6);
      sb.append(" ");
      sb.append(version);
      sb.append("\"");
      Process process = Runtime.getRuntime().exec("reg query " + sb.toString());

      BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

      String line = "";
      while ((line = br.readLine()) != null) {
        if (line.indexOf(version) < 0) {
          continue;
        }
        return true;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return false;
  }

  /**
   * Null and empty strings count as numeric. Any character that is not a digit, including a minus
   * sign, dot or space, makes the result true, so "-5" and "1.5" are reported as non-numeric.
   */
  public static boolean hasNonNumericChars(String s) {
    if (s == null) {
      return false;
    }
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isLetter(c)) {
        return true;
      }
      if (!Character.isDigit(c)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Copies each date's local wall-clock fields into a UTC calendar before subtracting, so
   * daylight-saving shifts do not change the count. The difference is truncated to whole days and
   * made absolute, so argument order does not matter. For example, 23:00 one day to 01:00 two days
   * later is 26 hours, which gives 1.
   */
  public static int daysBetween(Date d1, Date d2) {
    Calendar c = Calendar.getInstance();
    c.setTime(d2);
    Calendar c1 = Calendar.getInstance();
    c1.setTimeZone(TimeZone.getTimeZone("UTC"));
    
    c1.set(Calendar.YEAR, c.get(Calendar.YEAR));
    c1.set(Calendar.MONTH, c.get(Calendar.MONTH));
    c1.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
    c1.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
    c1.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
    c1.set(Calendar.SECOND, c.get(Calendar.SECOND));
    c1.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));

    long t2 = c1.getTimeInMillis();

    c.setTime(d1);
    c1.set(Calendar.YEAR, c.get(Calendar.YEAR));
    c1.set(Calendar.MONTH, c.get(Calendar.MONTH));
    c1.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
    c1.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
    c1.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
    c1.set(Calendar.SECOND, c.get(Calendar.SECOND));
    c1.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));

    long t1 = c1.getTimeInMillis();

    int days = Math.abs((int) ((t2 - t1) / (1000 * 60 * 60 * 24)));
    return days;
  }

  /**
   * Days between now and the install time from the registry, 0 when that lookup fell back to now,
   * or -1 if the calculation throws.
   */
  public static int getDaysSinceInstallation() {
    try {
      int nr_zile = daysBetween(new Date(), new Date(getInstallationTime()));
      return nr_zile;
    } catch (Exception e) {
      System.err.println("err___PI_______");
      return -1;
    }
  }

  /**
   * Uses the first-configuration time recorded by checkLicense; before that the value is 0, so the
   * count becomes days since the Unix epoch; -2 signals a failure.
   */
  public static int getDaysSinceFirstRun() {
    try {
      int nr_zile = daysBetween(new Date(), new Date(getPrimaCfg()));
      return nr_zile;
    } catch (Exception e) {
      System.err.println("err___CI________");
      return -2;
    }
  }

  /**
   * Builds a form-encoded body with version, client mode, referral, the "ic" flag and OS type. It
   * then appends, for every company, its name, contact fields and trial-day count, and posts the
   * body. The XML reply sets each company's online status, background image paths, installer and
   * patch messages, and server date.
   */
  public static void checkForUpdates(Vector<Company> companyList) throws Exception {

    try {

      try {
        // Construct data
        URL url = new URL("http://www.billing-app.example/is-new-license/");
        URLConnection conn = url.openConnection();
        conn.setReadTimeout(5000);
        String data = URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(getVersion(), "UTF-8") + "&"
                + URLEncoder.encode("nr_version", "UTF-8") + "=" + URLEncoder.encode(getVersionNr(), "UTF-8")
                + (getVersionMinor() != null ? "." + URLEncoder.encode(getVersionMinor(), "UTF-8") : "")
                + "&" + URLEncoder.encode("client", "UTF-8") + "=" + URLEncoder.encode(isClient() ? "true" : "false", "UTF-8")
                + "&" + URLEncoder.encode("ref", "UTF-8") + "=" + URLEncoder.encode(refCode, "UTF-8")
                + "&" + URLEncoder.encode("ic", "UTF-8") + "=" + URLEncoder.encode(config.getFlag("ic"), "UTF-8");

        data += "&osType=" + URLEncoder.encode(getOsType(), "UTF-8");

        if ("true".equals(properties.get("test_update"))) {
          data += "&test=true";
        }

        String data1 = "";
        for (Company company : companies) {
          String name = company.getName();

          data1 += "&name=" + name;

          // Each company gets its own short-lived connection, so the shared connection to the
          // selected company stays untouched.
          SBConnection newConn = new SBConnection(DBConnection.open(dbHost, name));

          // getTrialDays returns -1 for a licensed database, or else a day count or a status code
          // from checkLicense.
          int nrZile = Common.getTrialDays(newConn);

          // When contact info is missing, empty addr, web and cu fields keep the same parameter
          // order for every company.
          String cd[] = CompanyDetails.loadContactInfo(newConn.getConnection());
          if (cd != null) {
            data1 += "&addr=" + cd[0];
            data1 += "&web=" + cd[1];
            data1 += "&cu=" + cd[2];
          } else {
            data1 += "&addr=&web=&cu=";
          }
          newConn.getConnection().close();
          data1 += "&days=" + nrZile;
        }
        data += data1;
        // Send data
        conn.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
        wr.write(data);
        wr.flush();
        wr.close();

        // parseXml returns null on any parse failure, which skips all reply handling and leaves
        // updateChecked unchanged.
        Document dom = parseXml(conn.getInputStream(), false);

        if (dom != null) {
          NodeList companiesList = dom.getElementsByTagName("COMPANY");
          for (int i = 0; i < companiesList.getLength(); i++) {
            NodeList childNodes = companiesList.item(i).getChildNodes();
            String name = "";
            String msg = "";
            String code = "";
            for (int j = 0; j < childNodes.getLength(); j++) {
              if (childNodes.item(j).getNodeName().equals("MSG")) {
                msg = childNodes.item(j).getTextContent();
              }
              if (childNodes.item(j).getNodeName().equals("CODE")) {
                code = childNodes.item(j).getTextContent();
              }
              if (childNodes.item(j).getNodeName().equals("NAME")) {
                name = childNodes.item(j).getTextContent();
              }
            }

            // Statuses are matched by exact name; a reply name that matches no local company is
            // ignored.
            for (Company company : companies) {
              if (company.getName().equals(name)) {
                Company.OnlineStatus os = new Company.OnlineStatus(code, msg);
                company.setOnlineStatus(os);
              }
            }
          }

          try {
            // The local file name is the last segment of the image URL path, so a link ending in
            // "/img/bg_spring.png" is stored as ./images/downloaded/bg_spring.png. A missing tag
            // or bad URL only skips this image and keeps the previous path.
            String link = dom.getElementsByTagName("IMG1").item(0).getTextContent();
            URL imgUrl = new URL(link);
            String imgPath = imgUrl.getPath();
            String imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
            ImageIcon imgIcon = new ImageIcon("./images/downloaded/" + imgName);
            // ImageIcon reports a height below 1 when the file is missing or unreadable, so an
            // image is downloaded only once and reused afterwards.
            if (imgIcon.getIconHeight() < 1) {
              downloadFile(link, "./images/downloaded/" + imgName);
            }
            bgImage1Path = "./images/downloaded/" + imgName;
          } catch (Exception e) {
            System.out.println("img1: ");
            e.printStackTrace();
          }

          try {
            String link = dom.getElementsByTagName("IMG2").item(0).getTextContent();
            URL imgUrl = new URL(link);
            String imgPath = imgUrl.getPath();
            String imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
            ImageIcon imgIcon = new ImageIcon("./images/downloaded/" + imgName);
            if (imgIcon.getIconHeight() < 1) {
              downloadFile(link, "./images/downloaded/" + imgName);
            }
            bgImage2Path = "./images/downloaded/" + imgName;
          } catch (Exception e) {
            System.out.println("img2: ");
            e.printStackTrace();
          }

          try {
            String link = dom.getElementsByTagName("IMG3").item(0).getTextContent();
            URL imgUrl = new URL(link);
            String imgPath = imgUrl.getPath();
            String imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
            ImageIcon imgIcon = new ImageIcon("./images/downloaded/" + imgName);
            if (imgIcon.getIconHeight() < 1) {
              downloadFile(link, "./images/downloaded/" + imgName);
            }
            bgImage3Path = "./images/downloaded/" + imgName;
          } catch (Exception e) {
            System.out.println("img3: ");
            e.printStackTrace();
          }

          // A reply of "ok" clears the message. If the INSTALLER or PATCH tag is missing, item(0)
          // is null, and the generic catch below swallows the error with updateChecked set to
          // true.
          String ustr = dom.getElementsByTagName("INSTALLER").item(0).getTextContent();
          installerMessage = "ok".equalsIgnoreCase(ustr) ? "" : ustr;

          ustr = dom.getElementsByTagName("PATCH").item(0).getTextContent();
          patchMessage = "ok".equalsIgnoreCase(ustr) ? "" : ustr;
          updateChecked = true;

          String servDate = dom.getElementsByTagName("DATE").item(0).getTextContent();
          try {
            // An unparsable date keeps the previous serverDate.
            serverDate = SERVER_DATE_FORMAT.parse(servDate);
          } catch (ParseException e) {
            System.out.println("Wrong server date: " + servDate);
          }

          updateChecked = true;
        }
      } catch (MalformedURLException ex) {
        updateChecked = true;
        ex.printStackTrace();
        throw new Exception("Failed to check for new versions.");
      } catch (IOException ex) {
        ex.printStackTrace();
        // An unknown host or refused connection, seen directly or as the cause, leaves
        // updateChecked false so help stays available offline; any other I/O failure marks the
        // check as done. Both rethrow a user-facing message.
        if ((ex instanceof UnknownHostException || ex instanceof ConnectException)
                || (ex.getCause() instanceof UnknownHostException || ex.getCause() instanceof ConnectException)) {
          updateChecked = false;
        } else {
          updateChecked = true;
        }
        throw new Exception("Failed to check for new versions. Please check your internet connection.");
      } catch (Exception e) {
        updateChecked = true;
        e.printStackTrace();
      }

    } finally {
    }
  }

  /**
   * Copies the database to tmpFileName with its first three bytes replaced: "sql" in lowercase
   * when blocking, "SQL" in uppercase when unblocking. It then deletes the source and renames the
   * copy into its place. A SQLite file starts with the header "SQLite format 3", so the lowercase
   * form no longer carries that header, and the uppercase form restores it.
   */
  public static void writeDbMarker(String oldFileName, String tmpFileName, boolean block) {
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new FileInputStream(new File(oldFileName));
      os = new FileOutputStream(new File(tmpFileName));

      byte[] buffer = new byte[1024];
      int length;

      boolean replace = true;
      while ((length = is.read(buffer)) > 0) {
        // Only the first chunk read is modified; every later chunk is copied unchanged.
        if (replace) {
          if (block) {
            buffer[0] = 's';
            buffer[1] = 'q';
            buffer[2] = 'l';
          } else {
            buffer[0] = 'S';
            buffer[1] = 'Q';
            buffer[2] = 'L';
          }
          replace = false;
        }

        os.write(buffer, 0, length);
      }

      // The streams are closed before the delete and rename below, because an open handle can make
      // either call fail on Windows.
      is.close();
      os.close();
    } catch (Exception e) {
    }

    File oldFile = new File(oldFileName);
    oldFile.delete();

    File newFile = new File(tmpFileName);
    newFile.renameTo(oldFile);

  }

  /**
   * Tests the first three bytes of each 1024-byte chunk read, not only the file's start, and stops
   * at the first chunk that begins with lowercase "sql". A missing or unreadable file gives false.
   */
  public static boolean hasDbMarker(String oldFileName) {
    boolean result = false;

    InputStream is = null;
    try {
      is = new FileInputStream(new File(oldFileName));

      byte[] buffer = new byte[1024];
      int length;

      while ((length = is.read(buffer)) > 0) {
        if (buffer[0] == 's' && buffer[1] == 'q' && buffer[2] == 'l') {
          result = true;
          break;
        }

      }

      is.close();
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Linux is checked before macOS, and every other OS name, Windows included, is reported as "w".
   */
  public static String getOsType() {
    if (isClient()) {
    }

    if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) {
      return "l";
    } else if (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0) {
      return "m";
    } else {
      return "w";
    }

  }

  /**
   * Returns null on parse, configuration or I/O errors, including a parser that rejects one of the
   * features below. With external general and parameter entities, XInclude and entity expansion
   * switched off, the reply cannot make the parser load outside resources.
   */
  public static Document parseXml(InputStream is, boolean validating) {

    try {

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(validating);
      // Do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setXIncludeAware(false);
      factory.setExpandEntityReferences(false);
      Document doc = factory.newDocumentBuilder().parse(is);

      return doc;
    } catch (SAXException | ParserConfigurationException | IOException e) {
      return null;
    }

  }

  /**
   * Extracts the first entry whose name contains "brivomex.db" into the system temp folder and
   * reads the CIF from it over a direct SQLite connection. It then deletes the extracted file and
   * returns the CIF, or "" when no entry exists or the read fails.
   */
  public static String importCompanyFromZip(ZipFile zip) {
    String cif = "";

    try {
      // Overwrites the shared tempPath field, and the entry name is appended to it below, so the
      // field ends up holding the extracted file's full path.
      tempPath = System.getProperty("java.io.tmpdir") + File.separator;

      Enumeration all = zip.entries();
      String dbPath = null;
      while (all.hasMoreElements()) {
        ZipEntry ze = (ZipEntry) all.nextElement();
        if (ze.toString().indexOf("brivomex.db") >= 0) {
          Ziper.extractEntry(ze, zip, tempPath);
          dbPath = ze.toString();
          break;
        }
      }

      if (dbPath == null) {
        return "";
      }

      // Entry names keep their folders, so "Acme/dbfile/brivomex.db" is extracted to the temp
      // folder plus that relative path.
      tempPath += dbPath;
      try {
        cif = CompanyDetails.loadCif(new JdbcConnectionSource("jdbc:sqlite:" + tempPath));
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      try {
        DBConnection.open("_TEMP_", "_FIRMATEMP_").close();
      } catch (SQLException ex) {
        ex.printStackTrace();
      }

      new File(tempPath).delete();
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    return cif;
  }

  /**
   * Takes the top-level folder of the matching entry. There is no break, so the last match wins,
   * and an entry at the archive root yields "brivomex.db" itself.
   */
  public static String getCompanyNameFromZip(ZipFile zip) {
    String companyName = "";

    Enumeration all = zip.entries();
    while (all.hasMoreElements()) {
      ZipEntry ze = (ZipEntry) all.nextElement();
      if (ze.toString().indexOf("brivomex.db") >= 0) {
        companyName = ze.toString().split("/")[0];
      }
    }

    return companyName;
  }

  /**
   * Builds a new encrypter on every call and overwrites the cached field, unlike getEncrypter,
   * which creates its instance once.
   */
  public static DesEncrypter createDefaultEncrypter() {
    encrypter = new DesEncrypter("<des-passphrase>");
    return encrypter;
  }

  /**
   * Fixed application year, used by checkLicense as the latest licence year this build accepts.
   */
  public static int getYear() {
    return Integer.parseInt("2014");
  }

  public static void downloadFile(String url, String filename) throws MalformedURLException, IOException {
    BufferedInputStream in = null;
    FileOutputStream fout = null;
    try {
      in = new BufferedInputStream(new URL(url).openStream());
      fout = new FileOutputStream(filename);

      final byte data[] = new byte[1024];
      int count;
      while ((count = in.read(data, 0, 1024)) != -1) {
        fout.write(data, 0, count);
      }
    } finally {
      if (in != null) {
        in.close();
      }
      if (fout != null) {
        fout.close();
      }
    }
  }

  /**
   * Stores the licence in row 1 as one encrypted, comma-separated record of nine fields: code,
   * "1", version, year, OS type, ISO expiry date, modules, access and max clients. checkLicense
   * and getLicenseExpiryDate rely on exactly nine fields, so a comma inside any value breaks the
   * record. It returns true after the write and false on SQLException.
   */
  public static boolean saveLicense(SBConnection sbConnection, String k, String versiune, String an, String osType,
          Date dataExpirarii, String moduleNr, String access, String maxClients) {
    if (isClient()) {
    }
    try {
      JdbcConnectionSource connectionSource = sbConnection.getConnection();
      Dao<FacturiStornateEntity, Integer> factDao
              = DaoManager.createDao(connectionSource, FacturiStornateEntity.class);
      FacturiStornateEntity entity = factDao.queryForId(1);

      // First save: the current time, encrypted, goes into both DataStornarii and Valoare2, where
      // checkLicense reads the trial start and getNumberOfDaysSinceCreation reads the creation
      // time. The code field starts empty and k is not used in this branch.
      if (entity == null) {
        String l = System.currentTimeMillis() + "";
        String v1 = createDefaultEncrypter().encrypt(l);
        String v3 = createDefaultEncrypter().encrypt(",1," + versiune + "," + an + "," + osType + "," + ISO_DATE_FORMAT.format(dataExpirarii)
                + "," + moduleNr + "," + access + "," + maxClients);
        // The row id is fixed at 1, because every reader looks up the record with queryForId(1).
        entity = new FacturiStornateEntity();
        entity.setId(1);
        entity.setDataStornarii(v1);
        entity.setValoare1(v3);
        entity.setValoare2(v1);
        factDao.create(entity);
      } else {
        String v1 = entity.getValoare1();
        if (!v1.isEmpty()) {
          v1 = createDefaultEncrypter().decrypt(v1);
          String arr[] = v1.split(",");
          // Keeps the stored code unless a new one is passed.
          String cod = (k == null ? arr[0] : k);
          v1 = createDefaultEncrypter().encrypt(cod + ",1," + versiune + "," + an + "," + osType + "," + ISO_DATE_FORMAT.format(dataExpirarii)
                  + "," + moduleNr + "," + access + "," + maxClients);
        } else {
          //                          o data | 1    | versiune | an        | dOs                                    | dataex                                | module                                     | acces   | max_clients
          v1 = createDefaultEncrypter().encrypt(k != null ? k : ",1," + versiune + "," + an + "," + osType + "," + ISO_DATE_FORMAT.format(dataExpirarii)
                  + "," + moduleNr + "," + access + "," + maxClients);
        }
        // Only Valoare1 changes on an update; the first-configuration and creation timestamps stay
        // as first written.
        entity.setValoare1(v1);

        factDao.update(entity);
      }

      return true;
    } catch (SQLException ex) {
      ex.printStackTrace();
    }

    return false;
  }

  /**
   * Tries checkLicense with each distinct name from company_details and returns -1 as soon as one
   * matches the stored code. Otherwise it returns checkLicense's result for the stored CIF, or for
   * "" if loading the CIF failed.
   */
  public static int getTrialDays(SBConnection sbConnection) {

    String lastName = "";
    try {
      Dao<CompanyDetailsEntity, Integer> cdDao
              = DaoManager.createDao(sbConnection.getConnection(), CompanyDetailsEntity.class);
      GenericRawResults<String[]> queryRaw = cdDao.queryRaw("select distinct name from company_details",
              new String[0]);
      List<String[]> results = queryRaw.getResults();
      for (String[] name : results) {
        if (Common.checkLicense(sbConnection, name[0]) == -1) {
          return -1;
        }
      }

      lastName = CompanyDetails.loadCif(sbConnection.getConnection());
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return Common.checkLicense(sbConnection, lastName);
  }

  /**
   * Returns 1000 when row 1 is missing or anything throws, and 1111 when the record is not
   * configured. It returns EXPIRED_CODE when expiry is before MIN_LICENSE_DATE or before now, and
   * FUTURE_YEAR_CODE when the licence year is after getYear(). It returns -1 when the code
   * computed from cif matches the stored one, and otherwise the 1-based number of days since first
   * configuration.
   */
  public static int checkLicense(SBConnection sbConnection, String cif) {
    if (isClient()) {
    }
    try {
      JdbcConnectionSource connectionSource = sbConnection.getConnection();
      Dao<FacturiStornateEntity, Integer> factDao
              = DaoManager.createDao(connectionSource, FacturiStornateEntity.class);
      FacturiStornateEntity entity = factDao.queryForId(1);

      if (entity == null) {
        return 1000;
      }
      
      String valoare = entity.getValoare1();
      String configurat = "";
      String cod = "";
      String an = "";
      String dEx = "";
      String module = "";
      String maxC = "";

      if (!valoare.equals("")) {
        valoare = createDefaultEncrypter().decrypt(valoare);
        // o data | 1 | versiune | an | dOs | dataex | module
        String arr[] = valoare.split(",");
        cod = arr[0];
        configurat = arr[1];
        if (arr.length != 9) {
          // A record without exactly nine fields counts as unconfigured; one with no comma at all
          // fails earlier, on arr[1], and ends in the catch as 1000.
          configurat = "0";
        } else {
          an = arr[3];
          dEx = arr[5];
          module = arr[6];
          maxC = arr[8];
        }
      }

      if (!configurat.equals("1")) {
        return 1111;
      }
      if (ISO_DATE_FORMAT.parse(dEx).compareTo(MIN_LICENSE_DATE) < 0) {
        return EXPIRED_CODE;
      }
      if (ISO_DATE_FORMAT.parse(dEx).compareTo(new Date()) < 0) {
        return EXPIRED_CODE;
      }

      // Compares the first day of each year, so a licence year one greater than getYear() returns
      // FUTURE_YEAR_CODE, and an equal or earlier year passes.
      Date dBd = ISO_DATE_FORMAT.parse(an + "-01-01");
      Date dApp = ISO_DATE_FORMAT.parse(getYear() + "-01-01");
      if (dBd.compareTo(dApp) > 0) {
        return FUTURE_YEAR_CODE;
      }

      /*
       * cau un singur licentiat in baza configurat
       */
      boolean isEqual = computeLicenseCode(cif).equals(cod);
      if (isEqual) {
        return -1;
      }

      String s = createDefaultEncrypter().decrypt(entity.getDataStornarii());
      long l = Long.parseLong(s);
      // Records the first-configuration time only on this unlicensed path, which
      // getDaysSinceFirstRun then uses.
      setDataPrimaCfg(l);
      // Truncating division plus one: 36 hours after first configuration gives 1 + 1 = 2. A clock
      // set back by under two days gives 0 or 1, and only a larger shift gives a negative count
      // and the reset below.
      int nr_zile = (int) ((System.currentTimeMillis() - l) / (1000l * 60l * 60l * 24l)) + 1;
      if (nr_zile < 0) {
        // A clock moved far enough before the stored start restarts the trial from now and stores
        // that new start.
        nr_zile = 1;
        String newDate = System.currentTimeMillis() + "";
        String newDateEnc = createDefaultEncrypter().encrypt(newDate);
        entity.setDataStornarii(newDateEnc);
        factDao.update(entity);
      }
      return nr_zile;
    } catch (Exception e) {
      System.err.println("" + e.getCause());
      return 1000;
    }
  }
  
  /**
   * Lowercases and trims the cif, then encrypts it and hashes the result's platform-default bytes
   * with MD5. Each digest byte becomes hex without zero padding, so 0x0A adds only "a". The 16
   * bytes always give at least 16 characters, so taking the first ten and uppercasing them cannot
   * run short. A null cif throws.
   */
  public static String computeLicenseCode(String cif) {
    cif = cif.toLowerCase().trim();
    cif = createDefaultEncrypter().encrypt(cif);

    byte[] defaultBytes = cif.getBytes();
    try {
      MessageDigest algorithm = MessageDigest.getInstance("MD5");
      algorithm.reset();
      algorithm.update(defaultBytes);
      byte[] messageDigest = algorithm.digest();
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < messageDigest.length; i++) {
        hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
      }
      String hash = messageDigest.toString();
      cif = hexString + "";
      return cif.substring(0, 10).toUpperCase();
    } catch (NoSuchAlgorithmException nsae) {
    }

    // Reached only if MD5 is unavailable; every Java platform is required to provide it.
    return "";
  }

  /**
   * Returns the expiry date from the nine-field record, or null when the row is missing, the value
   * is empty, the field count differs or any step throws.
   */
  public static Date getLicenseExpiryDate(SBConnection sbConnection) {
    Date dataEx = null;

    try {
      JdbcConnectionSource connectionSource = sbConnection.getConnection();
      Dao<FacturiStornateEntity, Integer> factDao
              = DaoManager.createDao(connectionSource, FacturiStornateEntity.class);
      FacturiStornateEntity entity = factDao.queryForId(1);

      if (entity != null) {
        String valoare = entity.getValoare1();
        String dEx = null;

        if (!valoare.equals("")) {
          valoare = createDefaultEncrypter().decrypt(valoare);
          // o data | 1 | versiune | an | dOs | dataex | module
          String arr[] = valoare.split(",");
          if (arr.length == 9) {
            dEx = arr[5];
            dataEx = ISO_DATE_FORMAT.parse(dEx);
          }

        }
      }
    } catch (Exception e) {
      e.printStackTrace();

    }
    return dataEx;
  }

  /**
   * Opens the purchase page only when the desktop supports browsing. A normal company with stored
   * details gets its URL-encoded name, address, zip, city, email, phone and day counters in the
   * query. A test company gets the bare page. A normal company without details opens nothing.
   */
  public static void openPurchasePage(Company company, SBConnection connection) {
    if (Desktop.isDesktopSupported()) {
      Desktop desktop = Desktop.getDesktop();
      if (desktop.isSupported(Desktop.Action.BROWSE)) {
        URI uri = null;
        try {
          // Construct data
          if (!Common.isTestCompany()) {
            CompanyDetails companyDetails = CompanyDetails.load(connection.getConnection());
            if (companyDetails != null) {
              String data = URLEncoder.encode("company_name", "UTF-8") + "=" + URLEncoder.encode(companyDetails.getName(), "UTF-8");
              data += "&" + URLEncoder.encode("address", "UTF-8") + "=" + URLEncoder.encode(companyDetails.getAddress(), "UTF-8");
              data += "&" + URLEncoder.encode("zip_code", "UTF-8") + "=" + URLEncoder.encode(companyDetails.getZip(), "UTF-8");
              data += "&" + URLEncoder.encode("city", "UTF-8") + "=" + URLEncoder.encode(companyDetails.getCity(), "UTF-8");
              data += "&" + URLEncoder.encode("ci", "UTF-8") + "=" + getDaysSinceFirstRun();
              data += "&" + URLEncoder.encode("pi", "UTF-8") + "=" + getDaysSinceInstallation();
              data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(companyDetails.getEmail(), "UTF-8");
              data += "&" + URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(companyDetails.getTelephone(), "UTF-8");
              uri = new URI("http://www.billing-app.example/buy-billing-software/?" + data);
              SBDesktop.browse(uri);
              return;
            }
          } else {
            try {
              uri = new URI("http://www.billing-app.example/buy-billing-software/");
              SBDesktop.browse(uri);
            } catch (Exception ex1) {
              ex1.printStackTrace();
            }
          }
        } catch (Exception ex) {
          try {
            uri = new URI("http://www.billing-app.example/buy-billing-software/");
            SBDesktop.browse(uri);
          } catch (Exception ex1) {
            ex1.printStackTrace();
          }
          final StringWriter sw = new StringWriter();
          final PrintWriter pw = new PrintWriter(sw);
          ex.printStackTrace(pw);
          System.err.println("Error " + sw.toString());
        }
      }
    }
  }

  /**
   * The count of all invoices, not the largest invoice number stored.
   */
  public static long getLastInvoiceNumber(SBConnection connection) throws SBDaoException, SQLException {
    return Invoice.countAll(connection);
  }

  /**
   * Created once and cached for later calls, using its own passphrase, separate from the default
   * encrypter.
   */
  public static DesEncrypter getEncrypter() {
    if (secretEncrypter == null) {
      secretEncrypter = new DesEncrypter("<secret-passphrase>");
    }
    return secretEncrypter;
  }

  /**
   * The "last_backup" flag holds epoch milliseconds: a save 30 hours ago gives 1 + 1 = 2. An unset
   * flag gives -1, and a non-numeric one throws NumberFormatException.
   */
  public static int getNumberOfDaysSinceLastSave() {
    Config c = config;
    String last_backup = c.getFlag("last_backup");
    if (last_backup != null && !last_backup.isEmpty()) {
      long l = Long.parseLong(last_backup);
      return (int) ((System.currentTimeMillis() - l) / (1000l * 60l * 60l * 24l)) + 1;
    }
    return -1;
  }

  /**
   * Reads the creation time that saveLicense stored in Valoare2 on first save, counted 1-based
   * like the trial days; -1 on SQLException.
   */
  public static int getNumberOfDaysSinceCreation() {
    try {
      Dao<FacturiStornateEntity, Integer> factDao
              = DaoManager.createDao(connection.getConnection(), FacturiStornateEntity.class);
      FacturiStornateEntity entity = factDao.queryForId(1);

      String s = createDefaultEncrypter().decrypt(entity.getValoare2());
      long l = Long.parseLong(s);
      return (int) ((System.currentTimeMillis() - l) / (1000l * 60l * 60l * 24l)) + 1;
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return -1;
  }

  /**
   * Connects over HTTP to the host's root path with a 10-second connect timeout and returns true
   * only for a 200 response; any other status or an I/O failure gives false.
   */
  public static boolean pingHost(String address) {

    try {

      final URL url = new URL("http://" + address);
      final HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
      urlConn.setConnectTimeout(10000);

      final long startTime = System.currentTimeMillis();
      urlConn.connect();
      final long endTime = System.currentTimeMillis();

      if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        System.out.println("Time (ms) : " + (endTime - startTime));
        System.out.println("Ping to " + address + " was success");
        return true;
      }

    } catch (final MalformedURLException e1) {
      e1.printStackTrace();
    } catch (final IOException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Joins lines without separators, so "a\nb" becomes "ab"; read errors are printed and the text
   * read so far is returned.
   */
  private static String readStream(InputStream is) {
    BufferedReader br = null;
    StringBuilder sb = new StringBuilder();
    String line;
    try {
      br = new BufferedReader(new InputStreamReader(is));
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return sb.toString();
  }

  public static void setDataPrimaCfg(long value) {
    primaCfgTime = value;
  }

  public static long getPrimaCfg() {
    return primaCfgTime;
  }
}
