/*
 * Static shortcut that returns whatever CodecRegistry.getInstance supplies.
 */
package app.text.codec;

import app.layout.CodecRegistry;

public class CodecAccessor {
    public static CodecRegistry getCodecRegistry() {

        CodecRegistry i=  CodecRegistry.getInstance();
        return i;
    }
}
