/*
 * Writes records to a new temporary CSV file, one line per record, with columns in schema order.
 * The caller inserts records, then flushes or closes the writer before the file is read, and
 * finally calls delete to remove it.
 */
package model.datasources;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import model.components.IColumn;
import model.components.IRecord;
import model.components.ISchema;

/**
 * File CSV temporaneo con le colonne dello schema, nell'ordine dello schema: ogni valore tra
 * virgolette (le virgolette interne raddoppiate), separati da virgola, un record per riga. Un valore
 * null viene scritto come stringa vuota, come fa Table.insert.
 */
public class CSVSource extends ACSVSource {

    private final ISchema schema;
    private final BufferedWriter writer;

    public CSVSource(ISchema schema) {
        // The temporary file is created before the superclass is built, because the superclass
        // constructor receives it.
        super(createTempFile());
        this.schema = schema;
        try {
            // Output is buffered and UTF-8, so lines reach the file only on flush or close.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new RuntimeException("Errore durante l'apertura del io.File < file = " + file.getAbsolutePath() + ">", ex);
        }
    }

    private static File createTempFile() {
        try {
            // The file is created in the platform's default temporary directory, with the prefix
            // csvsource and the suffix .csv.
            return File.createTempFile("csvsource", ".csv");
        } catch (IOException ex) {
            throw new RuntimeException("Errore durante la creazione del file temporaneo.", ex);
        }
    }

    @Override
    public void insert(IRecord r) {
        StringBuilder sb = new StringBuilder();
        for (IColumn c : schema.columns()) {
            String value = r.get(c.name());
            // For a schema A, B and a record with A = x"y and B null, the loop builds "x""y","",
            // with the trailing comma.
            sb.append('"').append(value == null ? "" : value.replace("\"", "\"\"")).append("\",");
        }
        // Removes the trailing comma left by the last column.
        sb.setLength(sb.length() - 1);
        try {
            // Each record ends with a single line feed, not with CRLF.
            writer.write(sb.append('\n').toString());
        } catch (IOException ex) {
            throw new RuntimeException("Errore durante la scrittura del record. < file = " + file.getAbsolutePath() + ">", ex);
        }
    }

    @Override
    public void flush() {
        try {
            writer.flush();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void close() {
        try {
            writer.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void delete() {
        // The boolean result of File.delete is not checked, so a failed delete passes silently.
        file.delete();
    }
}
