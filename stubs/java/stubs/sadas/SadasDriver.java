/*
 * Stand-in for the SADAS JDBC driver (URLs jdbc:SADAS:@HOST:PORT:DB), which cannot be had. Each
 * connection is handed on to the H2 TCP server at HOST:PORT, database DB, in H2's MySQL mode, and
 * wrapped by SadasConnection, which adds the little that H2 lacks for the SQL this program sends.
 */
package stubs.sadas;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Registered in META-INF/services/java.sql.Driver, so DriverManager finds it by itself.
 */
public class SadasDriver implements Driver {

    private static final String PREFIX = "jdbc:SADAS:@";

    static {
        try {
            DriverManager.registerDriver(new SadasDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * jdbc:SADAS:@localhost:3010:TEST_DB becomes jdbc:h2:tcp://localhost:3010/TEST_DB;MODE=MySQL.
     * In MySQL mode CHAR values read back without trailing blanks and empty strings stay empty.
     * User and password in info are passed on unchanged.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String[] parts = url.substring(PREFIX.length()).split(":");
        if (parts.length != 3) {
            throw new SQLException("URL non valido, atteso jdbc:SADAS:@HOST:PORT:DB <url = " + url + ">");
        }
        String h2Url = "jdbc:h2:tcp://" + parts[0] + ":" + parts[1] + "/" + parts[2] + ";MODE=MySQL";
        return SadasConnection.wrap(org.h2.Driver.load().connect(h2Url, info));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
