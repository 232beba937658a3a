package model.datasources;

import config.ConnectionPool;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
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
 * Wraps one table on one connection. A single insert statement is prepared at construction and
 * reused; inserted rows are batched and only reach the database on a full batch, commit() or
 * close().
 */
public class Table implements ITable, Closeable {

    private final Connection conn;
    private ConnectionPool pool;
    private final String tableName;
    private final ISchema schema;
    private final String tableQuery;
    private int BATCH_SIZE = 4096;
    /**
     * Row fetch hint for getRecords only; it does not limit how many rows are read.
     */
    private int FETCH_SIZE = 256;

    private int batch_count = 0;

    private PreparedStatement inStm;

    public Table(Connection conn, ISchema schema, String tableName) {
        this.conn = conn;
        this.schema = schema;
        this.tableName = tableName;
        QueryBuilder qb = new QueryBuilder();
        // Column list comes from the schema, built once and reused by every getRecords call.
        Query q = qb.select(schema.columnNames()).from(tableName).build();
        this.tableQuery = q.get();
        this.inStm = prepareStatement();
    }

    public Table(Connection conn, String tableName) {
        this(conn, JDBCUtils.readTableSchema(conn, tableName), tableName);
    }

    /**
     * Connection is borrowed from the pool and handed back only in close().
     */
    public Table(ConnectionPool pool, ISchema schema, String tableName) {
        this.pool = pool;
        this.conn = pool.getConnection();
        this.schema = schema;
        this.tableName = tableName;
        QueryBuilder qb = new QueryBuilder();
        Query q = qb.select(schema.columnNames()).from(tableName).build();
        this.tableQuery = q.get();
        this.inStm = prepareStatement();
    }

    /**
     * Fails with a RuntimeException when the statement is rejected, carrying the generated query
     * in its message.
     */
    public void create() {
        QueryBuilder qb = new QueryBuilder();
        IColumnType builder = qb.create(tableName());
        for (IColumn c : this.schema().columns()) {
            builder.add(c.name(), c.dataType().code(), c.lenght(), c.precision());
        }
        Query q = builder.build();

        try {
            Statement s = conn.createStatement();
            s.executeUpdate(q.get());
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);

            throw new RuntimeException("Errore durante la create. "
                    + " <Table = " + this.tableName() + ">"
                    + " <Query = " + q.get() + ">", ex);
        }
    }

    /**
     * Drop errors are ignored, so a missing table still gets created; any other drop failure is
     * hidden too.
     */
    public void createOrReplace() {
        PreparedStatement pstm;
        try {
            pstm = conn.prepareStatement("drop table " + this.tableName());
            pstm.executeUpdate();
        } catch (Exception e) {
            //Swallow exception
        }
        this.create();
    }

    public void drop() {
        String tmp = "drop table " + this.tableName();

        PreparedStatement pstm;
        try {
            pstm = conn.prepareStatement(tmp);
            pstm.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante il drop. "
                    + " <Table = " + this.tableName() + ">"
                    + " <Query = " + tmp + ">", ex);
        }

    }

    @Override
    public void truncate() {
        String tmp = "truncate table " + this.tableName();

        PreparedStatement pstm;
        try {
            pstm = conn.prepareStatement(tmp);
            pstm.executeUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante il truncate. "
                    + " <Table = " + this.tableName() + ">"
                    + " <Query = " + tmp + ">", ex);
        }
    }

    @Override
    public boolean exist() {
        try {
            DatabaseMetaData dbm = conn.getMetaData();
            // The name is a pattern for getTables, where '_' and '%' are wildcards, so each row is
            // rechecked for an exact, case-insensitive match.
            ResultSet tables = dbm.getTables(null, null, this.tableName(), null);
            while (tables.next()) {
                String tName = tables.getString("TABLE_NAME").toLowerCase();
                if (tName != null && tName.equals(this.tableName().toLowerCase())) {
                    return true;
                }
            }
            return false;
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la verifica di esistenza della tabella. "
                    + " <Table = " + this.tableName() + ">", ex);
        }
    }

    @Override
    public void update(String query) {
        PreparedStatement pstm;
        try {
            pstm = conn.prepareStatement(query);
            pstm.executeQuery();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'update. "
                    + " <Table = " + this.tableName() + ">"
                    + " <Query = " + query + ">", ex);
        }
    }

    private PreparedStatement prepareStatement() {
        StringBuilder sb = new StringBuilder();
        sb.append("insert into ")
                .append(tableName())
                .append(" values (");
        // One placeholder per schema column, e.g. three columns give "insert into T values
        // (?,?,?)"; no column list is named, so values fill table columns by position.
        for (int i = 0; i < schema().columns().size(); i++) {
            sb.append("?,");
        }
        sb.setLength(sb.length() - 1);
        sb.append(")");
        try {
            PreparedStatement ps = conn.prepareStatement(sb.toString());
            return ps;
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la preparazione dello statement di inserimento. "
                    + " <Table = " + this.tableName() + ">"
                    + " <Query = " + sb.toString() + ">", ex);
        }
    }

    @Override
    public void insert(IRecord r) {
        try {
            // JDBC parameters start at 1. Columns are bound in schema iteration order, which must
            // match the table's own column order.
            int i = 1;
            for (IColumn col : this.schema().columns()) {
                String colValue = r.get(col.name());
                // Missing or null values are stored as empty strings, never as SQL NULL.
                if (colValue == null) {
                    colValue = "";
                }
                inStm.setString(i++, colValue);
            }
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'inserimento dei valori nello statement. "
                    + " <Table = " + this.tableName() + ">"
                    + " <pstm = " + inStm.toString() + ">", ex);
        }

        try {
            inStm.addBatch();
            // The check reads the count before incrementing, so a batch holds BATCH_SIZE + 1 rows:
            // with the default 4096, the first send happens on row 4097.
            if (batch_count++ >= BATCH_SIZE) {
                inStm.executeBatch();
                batch_count = 0;
            }
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'inserimento del record. "
                    + " <Table = " + this.tableName() + ">"
                    + " <pstm = " + inStm.toString() + ">", ex);
        }

    }

    @Override
    public void commit() {
        try {
            // Pending batched rows are sent before committing. Commit throws if the connection is
            // in auto-commit mode.
            inStm.executeBatch();
            batch_count = 0;
            conn.commit();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante il commit. "
                    + "<tableName = " + this.tableName() + ">", ex);
        }
    }

    /**
     * A new size is compared with the running count from the next insert on.
     */
    public Table setBatchSize(int batchSize) {
        if (batchSize <= 0) {
            throw new IllegalArgumentException("Il batch size di uno statement non può essere 0 o negativo. "
                    + "<batchSize = " + batchSize + ">");
        }
        this.BATCH_SIZE = batchSize;
        return this;
    }

    /**
     * Applies to statements created by later getRecords calls.
     */
    public Table setFetchSize(int fetchSize) {
        if (fetchSize <= 0) {
            throw new IllegalArgumentException("Il fetch size di uno statement non può essere 0 o negativo. "
                    + "<fetchSize = " + fetchSize + ">");
        }
        this.FETCH_SIZE = fetchSize;
        return this;
    }

    @Override
    public long size() {
        String q = "select count(*) from " + tableName();
        try {
            PreparedStatement ps = conn.prepareStatement(q);
            ResultSet rs = ps.executeQuery();
            // count(*) always yields exactly one row.
            rs.next();
            return rs.getLong(1);
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'esecizione della count. <query = " + q + ">", ex);
        }
    }

    @Override
    public ISchema schema() {
        return this.schema;
    }

    @Override
    public String tableName() {
        return this.tableName;
    }

    @Override
    public RecordIterator getRecords() {
        // The statement is left open: closing it would close the result set the iterator reads.
        Statement _stm;
        try {
            _stm = conn.createStatement();
            _stm.setFetchSize(FETCH_SIZE);
            ResultSet rs = _stm.executeQuery(this.tableQuery);
            return new JDBCRecordIterator(this.schema(), rs);
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la query per ottenere i record. "
                    + " <Table = " + this.tableName() + ">"
                    + " <Query = " + this.tableQuery + ">", ex);
        }
    }

    @Override
    public void append(ICSVSource csvSource) {
        // Database-specific bulk load of the CSV at its absolute path. Rows still waiting in the
        // insert batch are not sent first.
        String q = "append table " + this.tableName() + "@" + "\"" + csvSource.absolutePath() + "\"";
        try {
            Statement stm = this.conn.createStatement();
            stm.executeUpdate(q);
            stm.close();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante l'append. "
                    + " <Table = " + this.tableName() + ">"
                    + " <AppendQuery = " + q + ">", ex);
        }
    }

    @Override
    public void close() {
        // Committing first sends any batched rows. If it throws, the connection is not returned
        // and the statement stays open. A connection passed in directly is left open for its
        // caller.
        this.commit();
        try {
            if (pool != null) {
                this.pool.returnConnection(this.conn);
            }
            this.inStm.close();
        } catch (SQLException ex) {
            Logger.getLogger(Table.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
