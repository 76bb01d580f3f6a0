package app.core;

/**
 * Where the reader that detected an input's encoding stopped: the characters it consumed, its
 * line and its column. A source created after it continues counting from there.
 */
public interface PositionInfo {

    int getOffset();

    int getLine();

    int getColumn();
}
