/*
 * Holds one JdbcConnectionSource for callers to read and swap through the getter and setter; the
 * no-argument constructor leaves it null until setConnection is called.
 */
package brivomex.db;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

/**
 * Holds the connection source of the open company database.
 */
public class SBConnection {

    private JdbcConnectionSource connection;

    public SBConnection() {
    }

    public SBConnection(JdbcConnectionSource connection) {
        this.connection = connection;
    }

    public JdbcConnectionSource getConnection() {
        return connection;
    }

    public void setConnection(JdbcConnectionSource connection) {
        this.connection = connection;
    }
}
