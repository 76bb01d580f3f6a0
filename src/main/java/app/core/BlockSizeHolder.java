/*
 * Stores one int read from the ReadContext reader in read(); getBlockSize gives 0 until read() has
 * run.
 */
package app.core;

final class BlockSizeHolder extends ReadContext{

    private int blockSize;

    @Override
    protected final void read(){
        blockSize = getReader().readInt();
    }

    public final int getBlockSize(){
        return blockSize;
    }
}
