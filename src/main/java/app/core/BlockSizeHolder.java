package app.core;

final class BlockSizeHolder extends ReadContext{

    private int blockSize;

    @Override
    protected final void init(){
        // Copies the source's block size once; until init runs it is zero, and later source
        // changes are not followed.
        blockSize = getSource().getBlockSize();
    }

    public final int getBlockSize(){
        return blockSize;
    }
}
