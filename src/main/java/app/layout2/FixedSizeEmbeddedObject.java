/*
 * An ActiveX control record with a fixed class id and control type 7, reported as simple. On
 * construction it sets its size to 216 by 144.
 */
package app.layout2;

final class FixedSizeEmbeddedObject extends ActiveXControlRecord
{
    private RawSize size;
    
    @Override
    final boolean isSimple() {
        return true;
    }
    
    @Override
    protected final String getClassId() {
        return "6e182020-f460-11ce-9bcd-00aa00608e01";
    }
    
    @Override
    public final int getControlType() {
        return 7;
    }
    
    FixedSizeEmbeddedObject(final String s) {
        super(s);
        this.size = RawSize.fromDoubles(216.0, 144.0);
        this.setSize(this.size);
    }
}
