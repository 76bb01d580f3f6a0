/*
 * An IndexedContainer that carries an array of names. copy gives the new instance its own array,
 * while the strings themselves are shared.
 */
package app.layout2;

final class StringArrayProperty extends IndexedContainer
{
    private String[] names;
    
    @Override
    final CopyableNode copy() {
        final StringArrayProperty stringArrayProperty = (StringArrayProperty)super.copy();
        // Only a non-null array is duplicated element by element.
        if (this.names != null) {
            stringArrayProperty.names = new String[this.names.length];
            for (int i = 0; i < this.names.length; ++i) {
                stringArrayProperty.names[i] = this.names[i];
            }
        }
        return stringArrayProperty;
    }
    
    /**
     * Stores the caller's array without copying it, and getNames returns that same array, so
     * changes through either reference are seen by this instance.
     */
    final void setNames(final String[] names) {
        this.names = names;
    }
    
    final String[] getNames() {
        return this.names;
    }
}
