package app.text.codec;

/**
 * Names of numbered storage streams: a pivot cache's stream under _SX_DB_CUR is named by its id as
 * four upper-case hexadecimal digits (id 1 is "0001").
 */
public final class IdFormatter {

    private IdFormatter() {
    }

    public static String format(int id) {
        return String.format("%04X", id & 0xFFFF);
    }
}
