package app.core;

/**
 * An implementation was used in the wrong approved mode: an approved one in a thread that is not
 * in approved mode, or an unapproved one in a thread that is.
 */
public class ApprovalException extends LibraryException {

    public ApprovalException(String message) {
        super(message);
    }
}
