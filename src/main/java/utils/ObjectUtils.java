package utils;

import config.IConfig;

import core.preprocessing.IPreprocessingResult;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import model.datasources.Table;

public class ObjectUtils {

    /**
     * Formatta dei millisecondi come HH:mm:ss.SSS.
     */
    public static String millisToTime(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(millis);
    }

    /**
     * Record al secondo elaborati, contando le righe delle tabelle del risultato.
     */
    public static String recordPerSecond(IConfig config, IPreprocessingResult result, long millis) {
        long records = 0;
        for (String tName : result.getResult().values()) {
            Table t = new Table(config.connection(), result.getCommonSchema(), tName);
            records += t.size();
            t.close();
        }
        return (records * 1000 / Math.max(millis, 1)) + " record/s";
    }

    /**
     * Crea un oggetto della classe indicata con il suo costruttore senza argomenti.
     */
    public static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Impossibile istanziare la classe. <className = " + className + ">", ex);
        }
    }
}
