/*
 * Keeps a bounded, lazily grown pool of JDBC connections to one URI with fixed credentials.
 * getConnection hands out an idle connection if there is one and otherwise opens a new one while
 * the opened count is below the limit. returnConnection puts a connection back as idle. Both
 * methods are synchronized because they share the idle list and the counter.
 */
package config;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import utils.JDBCUtils;

public class ConnectionPool implements Closeable {
    private final String URI;
    private final String username;
    private final String password;
    private final int MAX_ACTIVE_CONNECTION;
    /**
     * Counts connections ever opened; returning a connection does not lower it.
     */
    private int connectionCount = 0;
    private LinkedList<Connection> connections;
    
    public ConnectionPool(String URI, String username,
            String password, int MAX_ACTIVE_CONNECTION){
        this.URI = URI;
        this.username = username;
        this.password = password;
        this.MAX_ACTIVE_CONNECTION =  MAX_ACTIVE_CONNECTION;        
        this.connections = new LinkedList<>();
    }
    
    public ConnectionPool(String URI, String username,
            String password){
        this(URI, username, password, 10);
    }
    
    
    public synchronized Connection getConnection(){
        if (connections.isEmpty()) {
            // With the default limit of 10, once ten have been opened and none is idle, the call
            // throws instead of waiting.
            if (connectionCount == MAX_ACTIVE_CONNECTION){
                throw new RuntimeException("E\' stato superato il numero massimo di connessioni disponibili <MAX_ACTIVE_CONNECTION = "+MAX_ACTIVE_CONNECTION+">");
            }
            connections.add(JDBCUtils.connect(URI, username, password));
            connectionCount++;
        }
        return connections.pop();    
    }
    
    public synchronized void returnConnection(Connection conn){
        // push adds at the head, so the most recently returned connection is the next one pop
        // hands out.
        connections.push(conn);
    }
    
    @Override
    public void close(){
        // Only connections currently idle in the list are closed; each failure is logged and the
        // loop continues.
        for(Connection c : connections){
            try {
                c.close();
            } catch (SQLException ex) {
                Logger.getLogger(ConnectionPool.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
