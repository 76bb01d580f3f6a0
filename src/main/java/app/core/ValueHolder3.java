/*
 * Wraps one KeyParameters value, fixed at construction, and hands it out as this StyleProvider's
 * style.
 */
package app.core;

public class ValueHolder3<T extends KeyParameters> implements StyleProvider
{
    private final T value;
    
    ValueHolder3(final T value) {
        this.value = value;
    }
    
    @Override
    public final T getStyle() {
        return this.value;
    }
}
