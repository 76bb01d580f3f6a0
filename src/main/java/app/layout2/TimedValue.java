/*
 * A read-only pair of a long timestamp and a float value, both set by the constructor and exposed
 * through getters.
 */
package app.layout2;

final class TimedValue
{
    private float value;
    private long timestamp;
    
    TimedValue(final long timestamp, final float value) {
        this.timestamp = 0L;
        this.timestamp = timestamp;
        this.value = value;
    }
    
    final float getValue() {
        return this.value;
    }
    
    final long getTimestamp() {
        return this.timestamp;
    }
}
