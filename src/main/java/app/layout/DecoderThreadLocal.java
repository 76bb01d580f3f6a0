/*
 * Gives each thread its own CharsetDecoder for the TextDecoder's charset, built on that thread's
 * first get. The decoder replaces malformed or unmappable input rather than throwing.
 */
package app.layout;

import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

class DecoderThreadLocal extends ThreadLocal {
  final TextDecoder textDecoder;

  DecoderThreadLocal(TextDecoder textDecoder) {
    this.textDecoder = textDecoder;
  }

  protected CharsetDecoder createDecoder() {
    CharsetDecoder decoder = this.textDecoder.getCharset().newDecoder();
    decoder = decoder.onMalformedInput(CodingErrorAction.REPLACE);
    decoder = decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
    return decoder;
  }

  @Override
  protected Object initialValue() {
    return createDecoder();
  }
}
