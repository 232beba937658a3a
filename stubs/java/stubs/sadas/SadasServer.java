/*
 * Stand-in for the SADAS database server on localhost:3010, which cannot be had: an H2 TCP server
 * whose databases (TEST_DB, CENSUS) are loaded afresh from SQL files. SadasDriver connects to it.
 */
package stubs.sadas;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.h2.tools.DeleteDbFiles;
import org.h2.tools.RunScript;
import org.h2.tools.Server;

public class SadasServer {

    /**
     * Starts an H2 TCP server on port, keeping its databases in folder, and loads each SQL file
     * into a new database of the given name (its old files are deleted first), owned by SYSDBA
     * with an empty password. Only databases that exist can be opened through the server. The
     * caller stops it with stop().
     */
    public static Server start(int port, Path folder, Map<String, Path> sqlFiles) throws SQLException, IOException {
        Path dir = folder.toAbsolutePath();
        Files.createDirectories(dir);
        // Started first, so a port already in use fails before any database file is touched.
        Server server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir", dir.toString()).start();
        try {
            for (Map.Entry<String, Path> e : sqlFiles.entrySet()) {
                DeleteDbFiles.execute(dir.toString(), e.getKey(), true);
                try (Connection conn = DriverManager.getConnection("jdbc:h2:" + dir.resolve(e.getKey()) + ";MODE=MySQL", "SYSDBA", "");
                        Reader sql = Files.newBufferedReader(e.getValue(), StandardCharsets.UTF_8)) {
                    RunScript.execute(conn, sql);
                }
            }
        } catch (SQLException | IOException | RuntimeException ex) {
            server.stop();
            throw ex;
        }
        return server;
    }

    /**
     * Arguments: port, folder, then the SQL files; each file is loaded into the database named
     * after it, e.g. stubs/sql/TEST_DB.sql into TEST_DB. The server runs until the process ends.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Uso: SadasServer <porta> <cartella> <file.sql>...");
            System.exit(2);
        }
        Map<String, Path> sqlFiles = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            Path p = Paths.get(args[i]);
            sqlFiles.put(p.getFileName().toString().replaceFirst("\\.sql$", ""), p);
        }
        Server server = start(Integer.parseInt(args[0]), Paths.get(args[1]), sqlFiles);
        System.out.println("Server avviato su localhost:" + server.getPort() + " " + sqlFiles.keySet());
    }
}
