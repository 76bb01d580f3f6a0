/*
 * Adds three mutable values to NamedRule: a level, an offset and a flag, each read and written
 * only through its own accessor.
 */
package app.layout2;

class AttributeHandler extends NamedRule
{
    private int lastLevel;
    private int lastOffset;
    private byte lastFlag;
    
    /**
     * Starts both ints at Integer.MIN_VALUE and the flag at -1 until a setter replaces them.
     */
    AttributeHandler() {
        this.lastLevel = Integer.MIN_VALUE;
        this.lastOffset = Integer.MIN_VALUE;
        this.lastFlag = -1;
    }
    
    final int getLastLevel() {
        return this.lastLevel;
    }
    
    final void setLastLevel(final int lastLevel) {
        this.lastLevel = lastLevel;
    }
    
    final byte getLastFlag() {
        return this.lastFlag;
    }
    
    final int getLastOffset() {
        return this.lastOffset;
    }
    
    final void setLastFlag(final byte lastFlag) {
        this.lastFlag = lastFlag;
    }
    
    final void setLastOffset(final int lastOffset) {
        this.lastOffset = lastOffset;
    }
}
