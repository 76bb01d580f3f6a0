/*
 * Mutable holder for a count, a label and two flags; markReady and markClosed only ever set their
 * flag to true, and nothing here clears either flag.
 */
package app.core;

final class StatusRecord{

    private boolean ready;
    private boolean closed;
    private int count;
    private String label;

    public final boolean isReady(){
        return ready;
    }

    public final void setCount(int count){
        this.count = count;
    }

    public final void setLabel(String label){
        this.label = label;
    }

    public final int getCount(){
        return count;
    }

    public final boolean isClosed() {
        return closed;
    }

    public final void markClosed() {
        this.closed = true;
    }

    public final String getLabel(){
        return label;
    }

    public final void markReady() {
        this.ready = true;
    }
}
