/*
 * Stand-in for the connection of the SADAS JDBC driver, which cannot be had: it wraps an H2
 * connection and adds only what H2 lacks for the SQL this program sends, namely the bulk load
 * "append table T@"<file>"" and the insert prepared before its table exists or with more values
 * than the table's visible columns.
 */
package stubs.sadas;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SadasConnection {

    private static final Pattern APPEND = Pattern.compile("\\s*append\\s+table\\s+(\\S+?)\\s*@\\s*\"(.*)\"\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern INSERT = Pattern.compile("\\s*insert\\s+into\\s.*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final int BATCH_SIZE = 4096;

    private SadasConnection() {
    }

    static Connection wrap(Connection h2) {
        return proxy(Connection.class, (self, m, args) -> {
            if (m.getName().equals("createStatement")) {
                Statement stm = (Statement) call(h2, m, args);
                return proxy(Statement.class, (s, sm, sargs) -> {
                    if (sm.getName().equals("executeUpdate") && sargs.length == 1) {
                        Matcher a = APPEND.matcher((String) sargs[0]);
                        if (a.matches()) {
                            return append(h2, a.group(1), a.group(2));
                        }
                    }
                    return call(stm, sm, sargs);
                });
            }
            if (m.getName().equals("prepareStatement") && args.length == 1) {
                String sql = (String) args[0];
                try {
                    return h2.prepareStatement(sql);
                } catch (SQLException ex) {
                    // H2 checks the table when preparing; the code prepares inserts before
                    // creating their table, or with the ROWID key as one value more than the
                    // visible columns of a table it only reads. Such an insert is prepared at
                    // first use.
                    if (!INSERT.matcher(sql).matches()) {
                        throw ex;
                    }
                    return deferred(h2, sql);
                }
            }
            return call(h2, m, args);
        });
    }

    /**
     * Loads every record of the CSV file written by CSVSource into the table, through one
     * prepared insert with one parameter per value. It runs in the caller's transaction.
     */
    private static int append(Connection h2, String table, String fileName) throws SQLException {
        int rows = 0;
        PreparedStatement ps = null;
        try (Reader in = Files.newBufferedReader(Paths.get(fileName), StandardCharsets.UTF_8)) {
            List<String> values;
            while ((values = readRecord(in)) != null) {
                if (ps == null) {
                    StringBuilder sb = new StringBuilder("insert into ").append(table).append(" values (");
                    for (int i = 0; i < values.size(); i++) {
                        sb.append(i == 0 ? "?" : ",?");
                    }
                    ps = h2.prepareStatement(sb.append(")").toString());
                }
                for (int i = 0; i < values.size(); i++) {
                    ps.setString(i + 1, values.get(i));
                }
                ps.addBatch();
                if (++rows % BATCH_SIZE == 0) {
                    ps.executeBatch();
                }
            }
            if (ps != null) {
                ps.executeBatch();
            }
            return rows;
        } catch (IOException ex) {
            throw new SQLException("Errore durante la lettura del file da appendere. <file = " + fileName + ">", ex);
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Reads one record: values in double quotes (a doubled quote stands for one, commas and
     * newlines may be inside), separated by commas, the record ended by a newline. Returns null at
     * the end of the file.
     */
    private static List<String> readRecord(Reader in) throws IOException {
        int c = in.read();
        if (c == -1) {
            return null;
        }
        List<String> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        while (true) {
            if (quoted) {
                if (c == -1) {
                    throw new IOException("Virgolette non chiuse alla fine del file.");
                }
                if (c == '"') {
                    c = in.read();
                    if (c != '"') {
                        quoted = false;
                        continue;
                    }
                }
                sb.append((char) c);
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                values.add(sb.toString());
                sb.setLength(0);
            } else if (c == '\n' || c == -1) {
                values.add(sb.toString());
                return values;
            } else if (c != '\r') {
                sb.append((char) c);
            }
            c = in.read();
        }
    }

    /**
     * A prepared statement that records parameters and batches until it is executed, then
     * prepares the SQL and replays them. A batch that was never filled runs without preparing.
     */
    private static PreparedStatement deferred(Connection h2, String sql) {
        List<Object[]> calls = new ArrayList<>();
        PreparedStatement[] real = new PreparedStatement[1];
        boolean[] closed = new boolean[1];
        return proxy(PreparedStatement.class, (self, m, args) -> {
            if (real[0] != null) {
                return call(real[0], m, args);
            }
            String name = m.getName();
            if (name.startsWith("set") || name.equals("addBatch") || name.equals("clearParameters")
                    || name.equals("clearBatch")) {
                calls.add(new Object[]{m, args});
                return null;
            }
            if (name.equals("executeBatch") && calls.stream().noneMatch(c -> ((Method) c[0]).getName().equals("addBatch"))) {
                calls.clear();
                return new int[0];
            }
            if (name.equals("close")) {
                closed[0] = true;
                return null;
            }
            if (name.equals("isClosed")) {
                return closed[0];
            }
            if (name.equals("toString")) {
                return sql;
            }
            real[0] = h2.prepareStatement(sql);
            for (Object[] c : calls) {
                call(real[0], (Method) c[0], (Object[]) c[1]);
            }
            calls.clear();
            return call(real[0], m, args);
        });
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(SadasConnection.class.getClassLoader(), new Class<?>[]{type},
                (self, m, args) -> {
                    // Proxies are equal only to themselves.
                    if (m.getDeclaringClass() == Object.class && !m.getName().equals("toString")) {
                        return m.getName().equals("equals") ? self == args[0] : (Object) System.identityHashCode(self);
                    }
                    return handler.invoke(self, m, args == null ? new Object[0] : args);
                }));
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
    }
}
