package brivomex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Constants shared by the application; Common implements it and reads them unqualified.
 */
public interface SBConstants {

    /**
     * The folder that holds one subfolder per company; the same folder as Common.companiesPath.
     */
    String COMPANIES_DIR = Common.companiesPath;
    /**
     * The folder under which each company gets its invoices and quotes folders.
     */
    String DOCUMENTS_PATH = "./documents/";
    /**
     * Read once, when the interface is first used. Any os.name starting with "windows", in any
     * case, counts.
     */
    boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("windows");
    /**
     * Both formats use the same pattern, so the first of January 2014 is written 2014-01-01.
     */
    DateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat SERVER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * A licence that expires before this date is never valid.
     */
    Date MIN_LICENSE_DATE = new GregorianCalendar(2014, Calendar.JANUARY, 1).getTime();
    /**
     * The format of the dates stored in the company database.
     */
    DateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
}
