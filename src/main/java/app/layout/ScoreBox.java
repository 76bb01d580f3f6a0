/*
 * Record node read from a RecordInput that reports record type 7. Its label, visibility, level,
 * lock and count fields start at their Java defaults.
 */
package app.layout;

public class ScoreBox extends Node4 {
    String label;
    boolean visible;
    int level;
    boolean locked;
    int count = 0;

    ScoreBox(RecordInput input) {
        super(input);
    }

    @Override
    public int getRecordType() {
        return 7;
    }
}
