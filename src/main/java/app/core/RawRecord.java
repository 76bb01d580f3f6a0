package app.core;

/**
 * A record of a type no dedicated class reads: its fields are left unread (FrameTimer moves past
 * the whole record by its length) and only its type is kept.
 */
final class RawRecord extends AbstractLoader {
    private final int type;

    RawRecord(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }
}
