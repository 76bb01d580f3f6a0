/*
 * Holds a single TimeRecord reference that stays null until setTarget stores one; getTarget
 * returns whatever was stored last.
 */
package app.layout2;

final class TargetHolder
{
    private TimeRecord target;
    
    public TargetHolder() {
    }
    
    public final void onTick(final long n) {
    }
    
    public final TimeRecord getTarget() {
        return this.target;
    }
    
    public final void setTarget(final TimeRecord target) {
        this.target = target;
    }
}
