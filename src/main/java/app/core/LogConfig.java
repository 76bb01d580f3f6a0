/*
 * Sets up one shared logger when the class loads and offers static helpers that log messages and
 * throwables at severe or warning level. initLogging strips the logger's handlers, stops
 * forwarding to parents, sets the level and installs one handler. That handler formats records and
 * splits them between standard output and a console handler by level. The logger level decides
 * which records reach the handler at all, and the handler threshold only picks the stream.
 */
package app.core;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public final class LogConfig {
    private static final Logger logger = Logger.getLogger("com.aspose.words");

    static {
        initLogging();
    }

    /**
     * Each message becomes its own record, so an empty argument list logs nothing.
     */
    public static void logSevere(String... messages) {
        for (int i = 0; i < messages.length; i++) {
            String m = messages[i];
            logger.severe(m);
        }
    }

    /**
     * The message is empty, so the formatted record carries only the throwable details.
     */
    public static void logSevereError(Throwable error) {
        logger.log(Level.SEVERE, "", error);
    }

    public static void logWarning(String m, Throwable error) {
        logger.log(Level.WARNING, m, error);
    }

    public static void logWarningError(Throwable error) {
        logger.log(Level.WARNING, "", error);
    }

    /**
     * Removing existing handlers first leaves exactly one handler after each call. Turning off
     * parent handlers keeps ancestor loggers from printing the same records.
     */
    private static void configureLogger(Logger logger, Handler handler, Level level) {
        Handler[] handlers;
        handlers = logger.getHandlers();
        if (handlers != null) {
            for (Handler h : handlers) {
                logger.removeHandler(h);
            }
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
        logger.setLevel(level);
    }

    private static final class LogFormatter extends Formatter {
        private LogFormatter() {
        }

        /**
         * Each frame goes on its own line behind two tabs, and a null or empty trace gives an
         * empty string.
         */
        private static String formatStackTrace(StackTraceElement[] stackTraceElements) {
            if (stackTraceElements != null && stackTraceElements.length != 0) {
                StringBuilder stringBuilder = new StringBuilder();

                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    stringBuilder.append('\t');
                    stringBuilder.append('\t');
                    stringBuilder.append(stackTraceElement);
                    stringBuilder.append('\n');
                }

                return stringBuilder.toString();
            } else {
                return "";
            }
        }

        @Override
        public final String format(LogRecord record) {
            String exceptionText =
                    record.getThrown() == null
                            ? ""
                            : String.format(
                                    "\t%s: %s" + '\n' + "%s",
                                    record.getThrown().getClass(),
                                    record.getThrown().getMessage(),
                                    formatStackTrace(record.getThrown().getStackTrace()));

            return String.format(
                    "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS %1$tZ %2$s: %3$s" + '\n' + "%4$s",
                    record.getMillis(),
                    "com.aspose.words",
                    record.getMessage(),
                    exceptionText);
        }
    }

    private static final class ConsoleLogHandler extends StreamHandler {
        private final ConsoleHandler consoleHandler;
        private final int threshold;

        ConsoleLogHandler(Formatter formatter, Level threshold) {
            super(System.out, formatter);
            this.consoleHandler = new ConsoleHandler();
            // A null level is rejected before its value is stored.
            if (threshold == null) {
                throw new IllegalArgumentException("Level");
            } else {
                this.threshold = threshold.intValue();
            }
        }

        // Records up to the threshold go to standard output, more severe ones to the console handler.
        @Override
        public final synchronized void publish(LogRecord record) {
            if (record.getLevel().intValue() <= this.threshold) {
                super.publish(record);
                // Flushing after each record keeps output in logging order within each stream.
                super.flush();
            } else {
                // The console handler keeps its own formatter, so these records bypass
                // LogFormatter.
                this.consoleHandler.publish(record);
                this.consoleHandler.flush();
            }
        }
    }

    private static void initLogging() {
        Level threshold = Level.SEVERE;
        ConsoleLogHandler handler = new ConsoleLogHandler(new LogFormatter(), Level.WARNING);
        configureLogger(logger, handler, threshold);
    }
}
