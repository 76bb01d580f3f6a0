/*
 * Base for charsets whose decoder and encoder share one Base64Alphabet, built from the alphabet
 * string. Subclasses supply the character check and the replacement and default bytes.
 */
package app.core;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.List;

abstract class BaseCharset extends Charset {

    private static final List<String> standardNames;

    final boolean flagValue;

    Base64Alphabet helper;


    protected BaseCharset(String canonicalName, String[] aliases, String alphabet) {
        super(canonicalName, aliases);
        this.helper = new Base64Alphabet(alphabet);
        this.flagValue = true;
    }

    abstract boolean isValidChar(char value);

    /**
     * True only when the other charset's canonical name is one of the six in standardNames.
     */
    public boolean contains(Charset charset) {
        return standardNames.contains(charset.name());
    }

    abstract byte replacementByte();

    abstract byte defaultByte();

    public CharsetDecoder newDecoder() {
        return new Utf7Decoder(this, this.helper, this.flagValue);
    }

    public CharsetEncoder newEncoder() {
        return new Ascii85Encoder(this, this.helper, this.flagValue);
    }

    static {
        standardNames = Arrays.asList("US-ASCII", "ISO-8859-1", "UTF-8", "UTF-16", "UTF-16LE", "UTF-16BE");
    }
}
