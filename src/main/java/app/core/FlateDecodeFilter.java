package app.core;

final class FlateDecodeFilter extends ImageFilter2 {
  @Override protected final ByteSink2 wrap(ByteSink2 s) {
    return new ByteSink(s);
  }

  @Override final String getDecodeParams() {
    return null;
  }

  @Override final String getFilterName() {
    return "/FlateDecode";
  }
}
