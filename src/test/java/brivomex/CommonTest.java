/*
 * Tests Common and Config against a company database created in the working folder. Each test
 * first calls Fixture.freshFolder and then Fixture.openNewCompany. Both tests then use a new
 * company named Shop through the shared statics Common.connection and Common.config, so every test
 * depends on that setup order. The tests cover settings read back through a new Config and the
 * properties file, the codes checkLicense returns, and companies read from a zip and from the test
 * company folder.
 */
package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Settings, the licence and trial codes, a company read from a zip, and the test company.
 */
public class CommonTest {

    @Test
    public void keepsSettingsInTheDatabaseAndInTheProperties() throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("Shop");
        Common.config.setFlag(Config.PAGE_RESULTS, "30");
        Common.config.setFlag(Config.IC, "abc");
        assertEquals("30", new Config().getFlag(Config.PAGE_RESULTS));
        assertEquals(30, Common.getRezPerPagina());
        assertEquals("abc", Common.loadProperties().getProperty(Config.IC));
        // A flag that was never set reads back as the string false.
        assertEquals("false", new Config().getFlag(Config.KEEP_STOCKS));
        // An unknown flag name is refused with false rather than an exception.
        assertFalse(Common.config.trySetFlag("no_such_flag", "x"));
    }

    @Test
    public void checksTheLicenceAndTheTrial() throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("Shop");
        // With no licence saved, the fresh company yields 1000.
        assertEquals(1000, Common.checkLicense(Common.connection, "Shop"));

        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        // With the expiry one year ahead and year 2014, the check returns 1, trial days are 1, and
        // the stored expiry matches to the day.
        assertTrue(Common.saveLicense(Common.connection, null, "1", "2014", "l", expiry.getTime(), "0", "0", "0"));
        assertEquals(1, Common.checkLicense(Common.connection, "Shop"));
        assertEquals(1, Common.getTrialDays(Common.connection));
        assertEquals(Common.ISO_DATE_FORMAT.format(expiry.getTime()),
                Common.ISO_DATE_FORMAT.format(Common.getLicenseExpiryDate(Common.connection)));

        // The expiry is now one year back, which gives EXPIRED_CODE. Adding two years restores it
        // to one year ahead, so only the year 2099 causes FUTURE_YEAR_CODE.
        expiry.add(Calendar.YEAR, -2);
        Common.saveLicense(Common.connection, null, "1", "2014", "l", expiry.getTime(), "0", "0", "0");
        assertEquals(Common.EXPIRED_CODE, Common.checkLicense(Common.connection, "Shop"));
        expiry.add(Calendar.YEAR, 2);
        Common.saveLicense(Common.connection, null, "1", "2099", "l", expiry.getTime(), "0", "0", "0");
        assertEquals(Common.FUTURE_YEAR_CODE, Common.checkLicense(Common.connection, "Shop"));
    }

    @Test
    public void readsACompanyFromAZipAndOpensTheTestCompany() throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("Shop");
        // The zip is written by hand with the Shop database under Shop/dbfile/brivomex.db. Both
        // zip readers must return Shop from that layout.
        File zipFile = new File("shop.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        zip.putNextEntry(new ZipEntry("Shop/dbfile/brivomex.db"));
        FileInputStream in = new FileInputStream(Common.getCompanyDbPath("Shop"));
        byte[] buf = new byte[4096];
        // The loop copies in 4096-byte chunks and stops when read returns -1 at end of file.
        for (int len; (len = in.read(buf)) > 0;) {
            zip.write(buf, 0, len);
        }
        in.close();
        zip.close();
        assertEquals("Shop", Common.getCompanyNameFromZip(new ZipFile(zipFile)));
        assertEquals("Shop", Common.importCompanyFromZip(new ZipFile(zipFile)));

        // There is no test company until a database exists under test_company/Demo/dbfile. Its
        // name then comes from the folder, Demo, while the copied database's details still say
        // Shop.
        assertNull(Company.getTestCompany());
        new File("test_company/Demo/dbfile").mkdirs();
        Common.copyFile(new File(Common.getCompanyDbPath("Shop")), new File("test_company/Demo/dbfile/brivomex.db"));
        Company demo = Company.getTestCompany();
        assertEquals("Demo", demo.getName());
        Common.openCompany(demo, true, false);
        assertTrue(Common.dbFilePath.startsWith("./test_company/Demo/"));
        assertEquals("Shop", Common.companyDetails.getName());
    }
}
