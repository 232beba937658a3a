/*
 * Writes classified pairs into one text file per EMatchStatus value under a base directory, each
 * file named after its status. The constructor deletes any earlier file of that name and opens a
 * fresh writer. writePair appends to the writer for the pair's status. close flushes and closes
 * them all, so it must come last, and output may stay buffered until then.
 */
package core.verifying;

import core.classifyng.EMatchStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.pairs.ClassifyedPair;

public class PairLogger {

    private final Map<EMatchStatus, BufferedWriter> map;

    public PairLogger(String baseDir) {
        map = new EnumMap<EMatchStatus, BufferedWriter>(EMatchStatus.class);
        for (EMatchStatus x : EMatchStatus.values()) {
            String name = baseDir + "/" + x.name() + ".txt";
            try {
                File file = new File(baseDir);
                // mkdir creates only the last directory level, so a missing parent leaves the file
                // unopenable, and that failure is logged below.
                if (!file.exists()) {
                    file.mkdir();
                }
                File f = new File(name);
                if (f.exists()) {
                    f.delete();
                }
                // If a file can't be opened, the error is only logged and that status gets no
                // writer, so writePair skips its pairs.
                map.put(x, new BufferedWriter(new FileWriter(f)));
            } catch (IOException ex) {
                Logger.getLogger(PairLogger.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public PairLogger() {
        this(".");
    }

    public void writePair(ClassifyedPair p) {
        BufferedWriter writer = map.get(p.status());
        // A status whose file could not be opened has no writer, and its pairs are not written.
        if (writer == null) {
            return;
        }
        try {
            // Each entry is the two records on separate lines, then the similarity, the status
            // right-aligned in 12 characters and the score, followed by a blank line.
            writer.write(p.first().toString() + "\r\n");
            writer.write(p.second().toString() + "\r\n");
            writer.write(p.similarity().toString());
            writer.write(String.format("   -   classificato come: %12s", p.status().name()));
            writer.write(String.format("   score: %f\r\n\r\n", p.score()));
        } catch (IOException ex) {
            Logger.getLogger(PairLogger.class.getName()).log(Level.SEVERE, null, ex);

        }
    }

    public void close() {
        // A failure on one writer is logged, and the loop moves on to the next.
        for (BufferedWriter x : map.values()) {
            try {
                x.flush();
                x.close();
            } catch (IOException ex) {
                Logger.getLogger(PairLogger.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
