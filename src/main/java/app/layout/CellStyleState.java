/*
 * Holds per-cell display state: four flags, a label, a name and a CellStyle2, each read through a
 * getter. Only the hidden flag has a setter, so the other values keep what the constructor and
 * field defaults give them.
 */
package app.layout;

public class CellStyleState {
    private boolean dirty;
    private CellStyle2 style;
    private boolean readOnly;
    private boolean hidden;
    private boolean printed;
    private String label;
    private String name;
    boolean enabled;

    public CellStyleState() {
        super();
        // Only printed and readOnly are set here; the other flags start false, and the strings and
        // style start null by field default.
        this.printed = false;
        this.readOnly = false;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isPrinted() {
        return this.readOnly;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isDirty() {
        return this.printed;
    }

    public boolean isReadOnly() {
        return this.dirty;
    }

    public String getName() {
        return this.name;
    }

    public CellStyle2 getStyle() {
        return this.style;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }
}
