/*
 * Keeps two static identifier readers built from GUID-style strings and declares attach, which
 * takes a PrimitiveWriter, and getIid, both left to subclasses.
 */
package app.layout2;

import app.core.ByteReader;
import app.core.PrimitiveWriter;

abstract class ComBridge {
    static protected ByteReader primaryIid = new ByteReader("00000303-0000-0000-C000-000000000046");
    static protected ByteReader secondaryIid;

    static {
        new ByteReader("00000304-0000-0000-C000-000000000046");
        secondaryIid = new ByteReader("79EAC9E0-BAF9-11CE-8C82-00AA004BA90B");
    }

    abstract void attach(PrimitiveWriter writer);

    abstract ByteReader getIid();
}
