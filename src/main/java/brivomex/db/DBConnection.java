package brivomex.db;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.sql.SQLException;

import brivomex.Common;

/**
 * Opens the SQLite database of a company: under the companies folder for a host, under the test
 * company folder for the empty host, and the temporary file for the "_TEMP_" host.
 */
public class DBConnection {

    public static JdbcConnectionSource open(String host, String name) throws SQLException {
        String path;
        // Checked first and with equals on the literal, so a null host falls through to the test
        // path.
        if ("_TEMP_".equals(host)) {
            path = Common.tempPath;
        } else if (host == null || host.isEmpty()) {
            path = Common.getTestDbPath(name);
        } else {
            path = Common.getCompanyDbPath(name);
        }
        // foreign_keys=on is on the URL because SQLite checks foreign keys only on connections
        // that ask for it.
        return new JdbcConnectionSource("jdbc:sqlite:" + path + "?foreign_keys=on");
    }
}
