/*
 * Reads tokens from the wrapped stream and skips those the filter rejects.
 */
package app.core;

public final class FilteredTokenizer extends DelegatingProvider {

  final TokenFilter filter;

  public FilteredTokenizer(TokenStream in, TokenFilter filter) {
    super(PrefixedXmlStreamReader.wrap(in));
    this.filter = filter;
  }

  @Override
  public final int next() {
    int tk = 0;
    for (;;) {
      tk = delegate3.next();
      // The filter inspects this tokenizer; token 8 ends the loop even when the filter rejects it.
      if (filter.accept(this)) {
        break;
      }
      if (tk == 8) {
        break;
      }
    }
    return tk;
  }
}
