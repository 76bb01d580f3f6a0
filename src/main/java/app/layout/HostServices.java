package app.layout;

import java.util.ArrayList;

/**
 * What the application hosting a workbook lends its formula evaluation: a callback that may
 * compute any function call itself (callback; consulted first), a handler for the functions the
 * library does not know (externalFunctions; null when there is none, and such calls give
 * #UNSUPPORTED) and the evaluation options (options.logUnsupported: log each unsupported call).
 */
final class HostServices {

    /** The evaluation options of the host. */
    static final class Options {
        /** Whether each call of an unsupported function is written to the log. */
        boolean logUnsupported;
    }

    /** Computes the functions the library does not know. */
    interface ExternalFunctions {
        /**
         * The result of calling function name with the argument values; callSite holds the file name,
         * the sheet name, the cell name and the list of the arguments' formula texts.
         */
        Object call(String name, ArrayList<Object> args, ArrayList<Object> callSite);
    }

    /** The host's callback for function calls; null for none. */
    Callback callback;
    final Options options = new Options();
    /** The handler of unknown functions; null for none. */
    ExternalFunctions externalFunctions;
}
