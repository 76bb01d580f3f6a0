/*
 * Builds a BigNumber from the bytes of a hex string.
 */
package app.core;

public final class TextSource extends BigNumber{
    public TextSource(String hex){
        super(new BigNumber.ByteSource(HexCodec2.decodeHex(hex)));
    }
}
