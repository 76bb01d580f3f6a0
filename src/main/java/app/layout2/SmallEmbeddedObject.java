/*
 * A forms control with type code 28, control type 4 and a fixed class id. It is built with display
 * style 6 and a default size of 36 by 40.
 */
package app.layout2;

final class SmallEmbeddedObject extends FormsControl
{
    private RawSize size;
    
    @Override
    final int getTypeCode() {
        return 28;
    }
    
    @Override
    protected final String getClassId() {
        return "8bd21d60-ec42-11ce-9e0d-00aa006002f3";
    }
    
    @Override
    public final int getControlType() {
        return 4;
    }
    
    SmallEmbeddedObject(final String s) {
        super(s);
        this.size = RawSize.fromDoubles(36.0, 40.0);
        this.setDisplayStyle(6);
        this.setDefaultSize(this.size);
    }
}
