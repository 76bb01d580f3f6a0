/*
 * Typed view over an indexed value source: each getter casts one fixed slot (6, 7, 8, 9 or 30), so
 * a stored value of another type throws ClassCastException.
 */
package app.layout2;

final class FlagReader extends IndexedValueSource
{
    public FlagReader(final PropertyMap3 propertyMap3) {
        super(propertyMap3);
    }

    final boolean isVisible() {
        return (boolean)this.getValue(7);
    }

    final boolean isEnabled() {
        return (boolean)this.getValue(8);
    }

    final int getDepth() {
        return (int)this.getValue(6);
    }

    public final String getStyleName() {
        return (String)this.getValue(9);
    }

    final int getFirstIndent() {
        return (int)this.getValue(30);
    }
}
