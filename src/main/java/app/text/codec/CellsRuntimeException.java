/*
 * Runtime exception that logs itself as severe on construction, even if never thrown.
 */
package app.text.codec;

import app.core.LogConfig;

public class CellsRuntimeException extends RuntimeException {
    public CellsRuntimeException(String message) {
        super(message);

        LogConfig.logSevereError(this);
    }
}
