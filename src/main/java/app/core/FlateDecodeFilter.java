/*
 * Image filter named /FlateDecode that wraps output sinks in a ByteSink and supplies no decode
 * parameters.
 */
package app.core;

final class FlateDecodeFilter extends ImageFilter2 {
  @Override protected final ByteSink2 createFilter(ByteSink2 s) {
    return new ByteSink(s);
  }

  @Override final String getDecodeParms() {
    return null;
  }

  @Override final String getFilterName() {
    return "/FlateDecode";
  }
}
