package app.layout;

/**
 * A failure while reading, writing or computing a workbook, with a code saying what kind:
 * for example 4 for an unsupported file format, 5 for a bad function call, 6 for invalid data and
 * 8 for a wrong or missing password.
 */
public class FormatException extends RuntimeException {

    private final int code;

    public FormatException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
