/*
 * Writes verified pairs into one text file per EVerifiedStatus value under a base directory, each
 * file named after its outcome. The constructor replaces any earlier file and opens a writer.
 * writePair appends a pair, with a note from the caller, to the file of its verified outcome.
 * close flushes and closes every writer and should be called last.
 */
package core.verifying;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.pairs.VerifiedPair;

public class VerifiedPairLogger {

    private final Map<EVerifiedStatus, BufferedWriter> map;

    public VerifiedPairLogger(String baseDir) {
        map = new EnumMap<EVerifiedStatus, BufferedWriter>(EVerifiedStatus.class);
        for (EVerifiedStatus x : EVerifiedStatus.values()) {
            String name = baseDir + "/" + x.name() + ".txt";
            try {
                File file = new File(baseDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                File f = new File(name);
                if (f.exists()) {
                    f.delete();
                }
                // If the directory or file can't be opened, the error is only logged and that
                // outcome has no writer.
                map.put(x, new BufferedWriter(new FileWriter(f)));
            } catch (IOException ex) {
                Logger.getLogger(VerifiedPairLogger.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void writePair(VerifiedPair p, String note) {
        BufferedWriter writer = map.get(p.verifiedStatus());
        // A status whose file could not be opened has no writer, and its pairs are not written.
        if (writer == null) {
            return;
        }
        try {
            // The file is chosen by verifiedStatus, while the line also shows the classification
            // status. The note follows the score line, then a blank line.
            writer.write(p.first().toString() + "\r\n");
            writer.write(p.second().toString() + "\r\n");
            writer.write(p.similarity().toString());
            writer.write(String.format("   -   classificato come: %12s", p.status().name()));
            writer.write(String.format("   score: %f\r\n", p.score()));
            writer.write(note);
            writer.write("\r\n\r\n");
        } catch (IOException ex) {
            Logger.getLogger(VerifiedPairLogger.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void close() {
        for (BufferedWriter x : map.values()) {
            try {
                x.flush();
                x.close();
            } catch (IOException ex) {
                Logger.getLogger(VerifiedPairLogger.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
