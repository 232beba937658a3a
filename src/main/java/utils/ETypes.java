package utils;

import java.sql.Types;

/**
 * Tipi di colonna gestiti; code() restituisce il valore java.sql.Types usato nella CREATE TABLE.
 */
public enum ETypes {

    VARCHAR(Types.VARCHAR),
    CHAR(Types.CHAR),
    NUMERIC(Types.NUMERIC);

    private final int code;

    private ETypes(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /**
     * Converte il tipo restituito da ResultSetMetaData.getColumnType; un tipo non gestito diventa
     * VARCHAR.
     */
    public static ETypes map(int sqlType) {
        switch (sqlType) {
            case Types.CHAR:
            case Types.NCHAR:
                return CHAR;
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return NUMERIC;
            default:
                return VARCHAR;
        }
    }
}
