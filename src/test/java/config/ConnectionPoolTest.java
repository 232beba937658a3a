/*
 * Checks the connection pool on an in-memory H2 database capped at two connections: a third
 * request throws, and a returned connection is handed out again.
 */
package config;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

class ConnectionPoolTest {

    @Test
    void reusesReturnedConnectionsAndStopsAtTheCap() {
        ConnectionPool pool = new ConnectionPool("jdbc:h2:mem:pool", "SYSDBA", "", 2);
        Connection first = pool.getConnection();
        pool.getConnection();
        assertThrows(RuntimeException.class, pool::getConnection);
        pool.returnConnection(first);
        assertSame(first, pool.getConnection());
        pool.returnConnection(first);
        pool.close();
    }
}
