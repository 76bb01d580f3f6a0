/*
 * Holds an integer value with separate min and max fields, which the constructor sets to 0 and
 * 65535. The package-private setters store each field exactly as given.
 */
package app.layout;

public class BoundedValue
{
    private int value;
    private int min;
    private int max;
    
    void setMin(final int min) {
        this.min = min;
    }
    
    void setMax(final int max) {
        this.max = max;
    }
    
    void setValue(final int value) {
        this.value = value;
    }
    
    public int getValue() {
        return this.value;
    }
    
    public int getMax() {
        return this.max;
    }
    
    public int getMin() {
        return this.min;
    }
    
    /**
     * The value is stored as passed. The bounds always start at 0 and 65535, whatever value is
     * given.
     */
    BoundedValue(final int value) {
        this.min = 0;
        this.max = 65535;
        this.value = value;
    }
}
