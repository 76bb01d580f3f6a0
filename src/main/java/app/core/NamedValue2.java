/*
 * Pairs a name with a PdfDestination, both fixed at construction and read back through getters.
 */
package app.core;

final class NamedValue2 {
    
    public NamedValue2 (String name, PdfDestination value) {
        this.name = name;
        this.value = value;
    }
    
    public final PdfDestination getValue () {
        return this.value;
    }
    
    public final String getName () {
        return this.name;
    }
    
    private String name;
    private PdfDestination value;
}
