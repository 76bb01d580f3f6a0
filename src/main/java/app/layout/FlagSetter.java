package app.layout;

/**
 * Sets the flag on any insert, delete, modify or move and always returns true. Nothing here resets
 * it.
 */
class FlagSetter extends ForwardingListener{
    private boolean changed = false;
    
    public FlagSetter(CodeCursor e){
        super(e);
    }
    @Override
    public boolean handleInsert(){
        changed = true;
        return true;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public boolean handleDelete(){
        changed = true;
        return true;
    }

    @Override
    public boolean handleModify(){
        changed = true;
        return true;
    }

    @Override
    public boolean handleMove(){
        changed = true;
        return true;
    }
    
    

}
