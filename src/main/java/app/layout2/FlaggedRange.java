/*
 * Interval whose command and offset carry a mutable flag that is set at construction.
 */
package app.layout2;

final class FlaggedRange extends Interval
{
    boolean flagged;
    
    FlaggedRange(final int command, final int offset, final boolean flagged) {
        super(command, offset);
        this.flagged = flagged;
    }
}
