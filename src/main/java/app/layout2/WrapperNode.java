/*
 * A layout box that wraps a single Color3 base. The color is resolved in buildShape from the list
 * context's theme and color transform, and defaultStyle and createLayer each wrap that result.
 * Every read of the base goes through getBase, which creates a default when none is set, so equals
 * and hashCode compare the same lazily created value.
 */
package app.layout2;

import app.core.Color2;
import app.core.ColorOperator;
import app.core.ObjectUtils;
import app.core.Template;

class WrapperNode extends LayoutBox3 {
    private Color3 base;
    
    WrapperNode() { 
        super(); 
    }

    WrapperNode(Color3 self) {
        super();
        base = self;
    }
    
    @Override
    final void onBorderApplied(Color3 base) {
        this.base = base;
    }
    
    @Override
    public final void onFillApplied(Color3 fill) {
        // Copies the base's extras onto the incoming fill, creating the default base first if none
        // is set.
        getBase().copyExtrasTo(fill);
    }
    
    @Override
    final Color2 buildShape(ListContext s) {
		return getBase().getColor(
            s.getTheme(),
            s.getColorTransform()
        );
    }

    @Override
    final Template defaultStyle(
        ListContext s) 
    {
        Color2 color = buildShape(s);
        return new ColorOperator(color);
    }

    @Override
    final Color3 ownStyle() {
        return getBase();
    }

    @Override
    final int getType() { 
        return 5;  
    }

    @Override
    final LayoutBox3 getContainer() {
        WrapperNode o = new WrapperNode();
        // Copies the base so the new container does not share it with this node.
        o.base = getBase().copyColor();
        
        return o;
    }
    
    /** Sets the base color. */
    final void setBase(Color3 value) {
        base = value;
    }

    /** Returns the base color, creating a default one when unset. */
    final Color3 getBase() {
        if (base == null) {
            base = new RecordDecoder();
        }
        
        return base;
    }
    
    @Override
    public boolean equals(Object subject) { 
        // super.equals decides first, and the cast happens only after it has accepted the subject.
        if (! super.equals(subject)) {
            return false;
        }
        
		WrapperNode other = (WrapperNode)subject;

        return ObjectUtils.equalsNullSafe(
            other.getBase(), 
            getBase()
        );
    }
    
    @Override
    public final BorderDescriptor createLayer(ListContext s) {
        return TokenFactory.createEmptyToken(
            buildShape(s)
        );
	}
    
    @Override
    public int hashCode() {
        // XOR with the base's hash matches equals, which also compares getBase.
        return super.hashCode() ^ 
            getBase().hashCode();
    }
}
