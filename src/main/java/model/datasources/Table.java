/*
 * Wraps one database table and its column schema for reading, writing and DDL. At construction it
 * fixes a select over the schema's columns and prepares one insert statement with a placeholder
 * per column. insert binds a record into that statement and batches it. commit flushes the batch
 * and commits the connection, and close runs commit, then closes the statement and returns a
 * pooled connection. Every SQLException is logged and rethrown as a RuntimeException carrying the
 * table name and the query.
 */
package model.datasources;

import config.ConnectionPool;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.components.IColumn;
import model.components.IRecord;
import model.components.ISchema;
import model.iterators.JDBCRecordIterator;
import model.iterators.RecordIterator;

import utils.JDBCUtils;
import utils.query.Query;
import utils.query.QueryBuilder;
import utils.query.create.IColumnType;

/**
 * Rappresenta una tabella di un database
 */
public class Table implements ITable, Closeable {

    /**
     * Every statement runs on this connection; when a pool is given it is borrowed and handed back
     * in close.
     */
    private final Connection conn;
    /**
     * Stays null with the two Connection constructors, so close then leaves the connection open.
     */
    private ConnectionPool pool;
    private final String tableName;
    private final ISchema schema;
    private final String tableQuery;// select colums from table
    /**
     * Number of rows buffered in inStm before insert sends them.
     */
    private int BATCH_SIZE = 4096;//default stmt batch size
    /**
     * Applied only to the statement that getRecords creates.
     */
    private int FETCH_SIZE = 256;//default stmt fetch size
    /**
     * Rows added since the last executeBatch; commit and a full batch both reset it.
     */
    private int batch_count = 0;
    /**
     * Prepared once in the constructor and reused by every insert until close.
     */
    private PreparedStatement inStm;

    public Table(Connection conn, ISchema schema, String tableName) {
        this.conn = conn;
        this.schema = schema;
        this.tableName = tableName;
        QueryBuilder qb = new QueryBuilder();
        Query q = qb.select(schema.columnNames()).from(tableName).build();
        tableQuery = q.get();
        // The insert statement is prepared eagerly, so a preparation failure surfaces from the
        // constructor as a RuntimeException.
        inStm = prepareStatement();
    }

    public Table(Connection conn, String tableName) {
        // Reads the schema from the database through JDBCUtils before delegating.
        this(conn, JDBCUtils.readTableSchema(conn, tableName), tableName);
    }

    public Table(ConnectionPool pool, ISchema schema, String tableName) {

        this.pool = pool;
        this.conn = pool.getConnection();
        this.schema = schema;
        this.tableName = tableName;
        QueryBuilder qb = new QueryBuilder();
        Query q = qb.select(schema.columnNames()).from(tableName).build();
        tableQuery = q.get();
        try {
            // No Table object exists to close if preparation fails, so the borrowed connection is
            // returned here before rethrowing.
            inStm = prepareStatement();
        } catch (RuntimeException ex) {
            pool.returnConnection(conn);
            throw ex;
        }
    }

    public void create() {
        QueryBuilder qb = new QueryBuilder();
        // Builds the CREATE statement from each schema column's name, type code, length and
        // precision.
        IColumnType builder = qb.create(tableName());

        for (IColumn c : schema().columns()) {
            builder.add(c.name(), c.dataType().code(), c.lenght(), c.precision());
        }

        Query q = builder.build();
        try (Statement s = conn.createStatement()) {
            s.executeUpdate(q.get());
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la create. "
                    + " <Table = " + tableName() + ">"
                    + " <Query = " + q.get() + ">", ex);
        }
    }

    public void createOrReplace() {
        // Any exception from the drop is ignored, so create runs whether or not the table existed.
        try (PreparedStatement pstm = conn.prepareStatement("drop table " + tableName())) {
            pstm.executeUpdate();
        } catch (Exception e) {
            /* Tabella non esistente. */ }

        create();
    }

    public void drop() {
        String tmp = "drop table " + tableName();
        try (PreparedStatement pstm = conn.prepareStatement(tmp)) {
            pstm.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante il drop. "
                    + " <Table = " + tableName() + ">"
                    + " <Query = " + tmp + ">", ex);
        }
    }

    @Override
    public void truncate() {
        String tmp = "truncate table " + tableName();

        try (PreparedStatement pstm = conn.prepareStatement(tmp)) {
            pstm.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante il truncate. "
                    + " <Table = " + tableName() + ">"
                    + " <Query = " + tmp + ">", ex);
        }
    }

    @Override
    public boolean exist() {
        // getTables takes a name pattern that may match more than one table, so each returned name
        // is compared to this table's name ignoring case.
        try (ResultSet tables = conn.getMetaData().getTables(null, null, tableName(), null)) {
            String tName;
            while (tables.next()) {
                tName = tables.getString("TABLE_NAME").toLowerCase();
                if (tName != null && tName.equals(tableName().toLowerCase())) {
                    return true;
                }
            }
            return false;
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la verifica di esistenza della tabella. "
                    + " <Table = " + tableName() + ">", ex);
        }
    }

    @Override
    public void update(String query) {
        // Runs any given statement on this table's connection, outside the insert batch.
        try (PreparedStatement pstm = conn.prepareStatement(query)) {
            pstm.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'update. "
                    + " <Table = " + tableName() + ">"
                    + " <Query = " + query + ">", ex);
        }
    }

    /**
     * Three columns give "insert into T values (?,?,?)", with setLength cutting the trailing
     * comma; values are positional, so schema column order must match the table's.
     */
    private PreparedStatement prepareStatement() {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ").append(tableName()).append(" values (");
        for (int i = 0; i < schema().columns().size(); i++) {
            sb.append("?,");
        }
        sb.setLength(sb.length() - 1);
        sb.append(")");

        try {
            return conn.prepareStatement(sb.toString());
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la preparazione dello statement di inserimento. "
                    + " <Table = " + tableName() + ">"
                    + " <Query = " + sb.toString() + ">", ex);
        }
    }

    @Override
    public void insert(IRecord r) {
        try {
            // JDBC parameter indexes start at 1 and follow schema column order.
            int i = 1;
            for (IColumn col : schema().columns()) {

                String colValue = r.get(col.name());

                // A missing or null value is stored as an empty string, so this method never
                // inserts SQL NULL.
                if (colValue == null) {
                    colValue = "";
                }

                // Each column is bound with setString, whatever its declared type.
                inStm.setString(i++, colValue);
            }
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'inserimento dei valori nello statement. "
                    + " <Table = " + tableName() + ">"
                    + " <pstm = " + inStm.toString() + ">", ex);
        }

        try {
            inStm.addBatch();

            // The check uses the value after the increment. With 4096 the batch is sent when the
            // 4096th record is added, holding 4096 rows.
            if (++batch_count >= BATCH_SIZE) { // batch size reached
                inStm.executeBatch();
                // Counting restarts from zero so the next batch fills to the full size again.
                batch_count = 0;
            }
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'inserimento del record. "
                    + " <Table = " + tableName() + ">"
                    + " <pstm = " + inStm.toString() + ">", ex);
        }
    }

    @Override
    public void commit() {
        try {
            // Flushing first sends any partly filled batch, so rows added since the last full
            // batch are part of the commit.
            inStm.executeBatch();
            batch_count = 0;
            conn.commit();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante il commit."
                    + " <tableName = " + tableName() + ">", ex);
        }
    }

    /**
     * Returns this for chaining; lowering it below batch_count flushes on the next insert, for
     * example 101 >= 50.
     */
    public Table setBatchSize(int batchSize) {
        if (batchSize <= 0) {
            throw new IllegalArgumentException("Il batch size di uno statement non può essere 0 o negativo."
                    + " <batchSize = " + batchSize + ">");
        }

        this.BATCH_SIZE = batchSize;
        return this;
    }

    /**
     * Returns this for chaining, and takes effect only on later getRecords calls.
     */
    public Table setFetchSize(int fetchSize) {
        if (fetchSize <= 0) {
            throw new IllegalArgumentException("Il fetch size di uno statement non può essere 0 o negativo."
                    + " <fetchSize = " + fetchSize + ">");
        }
        this.FETCH_SIZE = fetchSize;
        return this;
    }

    @Override
    public long size() {
        // count(*) yields one row with one column, read by index; Verifier multiplies these sizes.
        String q = "select count(*) from " + tableName();
        try (PreparedStatement ps = conn.prepareStatement(q); ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'esecizione della count."
                    + " <query = " + q + ">", ex);
        }
    }

    @Override
    public ISchema schema() {
        return schema;
    }

    @Override
    public String tableName() {
        return tableName;
    }

    @Override
    public RecordIterator getRecords() {
        try {

            // The statement is left open because its result set goes to JDBCRecordIterator, and
            // closing a JDBC statement also closes its result sets.
            Statement stm = conn.createStatement();
            stm.setFetchSize(FETCH_SIZE);
            ResultSet rs = stm.executeQuery(tableQuery);
            return new JDBCRecordIterator(schema(), rs);
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la query per ottenere i record. "
                    + " <Table = " + tableName() + ">"
                    + " <Query = " + tableQuery + ">", ex);
        }
    }

    @Override
    public void append(ICSVSource csvSource) {
        // The CSV file's absolute path is placed in double quotes after the table name and an @
        // sign.
        String q = "append table " + tableName() + "@\"" + csvSource.absolutePath() + "\"";

        try (Statement stm = conn.createStatement()) {
            stm.executeUpdate(q);
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'append. "
                    + " <Table = " + tableName() + ">"
                    + " <AppendQuery = " + q + ">", ex);
        }
    }

    @Override
    public void close() {
        // Pending batched rows are committed before the statement is closed and the connection is
        // handed back. Both happen even when the commit fails.
        try {
            commit();
        } finally {
            try {
                inStm.close();
            } catch (SQLException ex) {

                // A close failure is only logged, so the pool still gets its connection back.
                Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            }
            //se la tabella ha usato un pool, riconsegna la connessione
            if (pool != null) {
                pool.returnConnection(conn);
            }
        }
    }
}
