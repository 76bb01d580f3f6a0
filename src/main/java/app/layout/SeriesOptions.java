/*
 * Holds series settings, defaulting to enabled, unlocked, and a cell range spanning indices 0 to
 * 1048575 by 0 to 16383. values and label stay null until something sets them.
 */
package app.layout;

public class SeriesOptions extends Config
{
    private CellRange format;
    int[] values;
    String label;
    boolean locked;
    boolean enabled;
    
    public SeriesOptions() {
        this.format = new CellRange(0, 0, 1048575, 16383);
        this.locked = false;
        super.format = 51;
        this.enabled = true;
    }
    
    public CellRange getFormat() {
        return this.format;
    }
    
    public int[] getValues() {
        return this.values;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
}
