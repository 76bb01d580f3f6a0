package app.text.codec;

import app.layout.FormatException;
import app.core.LogConfig;

public class ExceptionFormatter {
    public static String format(Exception e) {
        StringBuilder sb = new StringBuilder();
        appendException(e, sb);
        return sb.toString();
    }

    public static void appendCellsException(FormatException ex, StringBuilder sb) {
        sb.append("CellsException[Code=");
        sb.append(ex.getCode());
        sb.append("; Message=");
        sb.append(ex.getMessage());
        sb.append(']');
    }

    public static void appendException(Exception e, StringBuilder sb) {
        // FormatException gets its code in the text. Other exceptions print their class name, and
        // "null" when they have no message.
        if (e instanceof FormatException) {
            appendCellsException((FormatException) e, sb);
            return;
        }
        sb.append(e.getClass().getName());
        sb.append(": ");
        sb.append(e.getMessage());
    }

    /**
     * Writes the exception to the log.
     */
    public static void log(Exception e) {
        LogConfig.logSevereError(e);
    }

    public static void logMessage(String msg) {
        LogConfig.logSevere(msg);
    }

    public static boolean isDebug() {
        // This is always false.
        return false;
    }

    /**
     * Whether uses of obsolete calls are reported: only in debug mode, so never.
     */
    public static boolean isEnabled() {
        return isDebug();
    }

    /**
     * Reports a use of an obsolete call in the log.
     */
    public static void report(String message) {
        logMessage(message);
    }

    /**
     * Both ignore and trace deliberately do nothing.
     */
    public static void ignore(Exception e) {
    }

    public static void trace(String caption) {
    }
}
