package utils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.Column;
import model.Schema;
import model.components.IColumn;

import utils.query.Query;
import utils.query.QueryBuilder;

public class JDBCUtils
{

    /**
     * Crea una nuova Connessione al DB con l'auto-commit disabilitato.
     * @param driverklass la classe del driver da utilizzare
     * @param URI l'URI sotto forma di stringa del DB
     * @param props le informazioni per la connessione
     * @return una connessione al DB.
     */
    public static Connection connect(String driverklass, String URI, Properties props)
    {
        try
        {
            // The driver class is instantiated by name and asked directly for a connection, so it
            // does not have to be registered with DriverManager.
            Driver driver = (Driver) ObjectUtils.instantiate(driverklass);

            Connection conn = driver.connect(URI, props);
            // Driver.connect returns null when the driver does not accept this URI, so null is
            // turned into an exception here.
            if (conn == null) throw new RuntimeException("Non sono riuscito a connettermi al database " + URI);

            // With auto-commit off, the caller must commit or roll back on the returned
            // connection.
            conn.setAutoCommit(false);
            return conn;
        } catch (SQLException ex)
        {
            // The SQLException is logged, then rethrown unchecked, so callers need not declare it.
            Logger.getLogger(JDBCUtils.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    public static Connection connect(String URI, String username, String password)
    {
        try
        {
            Connection conn = DriverManager.getConnection(URI, username, password);
            if (conn == null) throw new RuntimeException("Non sono riuscito a connettermi al database " + URI);

            // As in the other overload, the caller owns commit and rollback.
            conn.setAutoCommit(false);
            return conn;
        } catch (SQLException ex)
        {
            Logger.getLogger(JDBCUtils.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Legge la struttura della tabella.
     * @param conn la connessione attuale
     * @param tableName il nome della tabella di cui si vuole la struttura
     * @return una rappresentazione dello schema della tabella.
     */
    public static Schema readTableSchema(Connection conn, String tableName)
    {
        QueryBuilder qb = new QueryBuilder();

        // Only the metadata is needed, so at most one row is fetched. This needs a database that
        // knows the ROWNUM pseudo-column.
        Query q = qb.select().from(tableName).where("ROWNUM <= 1").build();

        try (Statement stm = conn.createStatement(); ResultSet rs = stm.executeQuery(q.get()))
        {
            ResultSetMetaData rsm = rs.getMetaData();

            IColumn[] columnArray = new IColumn[rsm.getColumnCount()];
            
            // JDBC columns start at 1 and the array at 0, hence i - 1.
            for (int i = 1; i <= rsm.getColumnCount(); i++)
            {
                int type = rsm.getColumnType(i);
                String name = rsm.getColumnName(i);
                int lenght = rsm.getPrecision(i);
                int decimal = rsm.getScale(i);
                
                columnArray[i - 1] = new Column(name, ETypes.map(type), lenght, decimal, false);
            }

            return new Schema(columnArray);
        } catch (SQLException ex)
        {
           throw new RuntimeException("Errore durante la lettura dello schema. <tableName = " + tableName + ">",ex);
        } 
        
    }

    
}
