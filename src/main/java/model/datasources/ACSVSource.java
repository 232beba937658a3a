/*
 * Base for CSV-backed sources. The constructor validates the File, creates an empty file on disk
 * when none exists yet, and keeps it for subclasses. Subclasses must supply insert, flush, close
 * and delete, while absolutePath is shared.
 */
package model.datasources;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.components.IRecord;

public abstract class ACSVSource implements ICSVSource {

    protected final File file;

    public ACSVSource(File file) {
        // A null File or a directory is refused with IllegalArgumentException before the file
        // system is touched.
        if (file == null) {
            throw new IllegalArgumentException("Il io.File non può essere null < file = " + null + ">");
        } else if (file.isDirectory()) {
            throw new IllegalArgumentException("Il io.File non può essere una directory < file = " + file.getAbsolutePath() + ">");
        }
        // Creation failure is logged and rethrown as RuntimeException, so no instance exists
        // without a backing file on disk.
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException ex) {
            Logger.getLogger(ACSVSource.class.getName()).log(Level.SEVERE, null, ex);
            throw new RuntimeException("Errore durante la creazione del io.File < file = " + file.getAbsolutePath() + ">", ex);
        }
        this.file = file;
    }

    public ACSVSource(String fileName) {
        // java.io.File resolves a relative name against the working directory.
        this(new File(fileName));
    }

    public abstract void insert(IRecord r);

    public abstract void flush();

    public abstract void close();

    public abstract void delete();

    @Override
    public String absolutePath() {
        return file.getAbsolutePath();
    }

}
