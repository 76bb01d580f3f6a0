/*
 * Sends visits on to a cursor target. On each of the four reference or area callbacks, it sets the
 * target's mode, then applies the start position fixed at construction. References use mode 1 and
 * areas mode 3. The 3d callbacks call applyAfter and the others call applyAt. Every callback
 * returns false.
 */
package app.layout;

class TileMoveTask extends ForwardingListener
{
    private final int startX;
    private final int startY;
    
    TileMoveTask(final CodeCursor codeCursor, final int startX, final int startY) {
        super(codeCursor);
        this.startX = startX;
        this.startY = startY;
    }
    
    @Override
    public boolean visitRef() {
        this.target.setMode(1);
        this.target.applyAt(this.startX, this.startY);
        return false;
    }
    
    @Override
    public boolean visitRef3d() {
        this.target.setMode(1);
        this.target.applyAfter(this.startX, this.startY);
        return false;
    }
    
    @Override
    public boolean visitArea3d() {
        this.target.setMode(3);
        this.target.applyAfter(this.startX, this.startY);
        return false;
    }
    
    @Override
    public boolean visitArea() {
        this.target.setMode(3);
        this.target.applyAt(this.startX, this.startY);
        return false;
    }
}
