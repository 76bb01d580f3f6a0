/*
 * Records in one shared flag whether any reference or area visit happened: each of the four
 * overridden visits sets the flag and returns true, and isChanged reports the flag afterwards.
 */
package app.layout;

class FlagSetter extends ForwardingListener{
    private boolean changed = false;
    
    public FlagSetter(CodeCursor e){
        super(e);
    }
    @Override
    public boolean visitRef(){
        changed = true;
        return true;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public boolean visitArea(){
        changed = true;
        return true;
    }

    @Override
    public boolean visitRef3d(){
        changed = true;
        return true;
    }

    @Override
    public boolean visitArea3d(){
        changed = true;
        return true;
    }
    
    

}
