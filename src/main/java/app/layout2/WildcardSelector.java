/*
 * Selector named "any" that matches any node whose label the provider accepts and ignores the
 * length argument. Its selector text is "*" qualified by the provider, and all instances share one
 * static SortKey of zeros.
 */
package app.layout2;

final class WildcardSelector extends BaseNodeAdapter
{
  private KeyProvider provider;
  private static SortKey key = new SortKey(0, 0, 0);

  WildcardSelector(KeyProvider provider)
  {
    this.provider = provider;
  }

  @Override
  protected final String getName()
  {
    return "any";
  }

  @Override
  final SortKey getSortKey()
  {
    return key;
  }

  @Override
  final String toSelectorText()
  {
    return this.provider.qualify("*");
  }

  @Override
  final boolean matches(NamedNode node, int length)
  {
    return this.provider.accepts(node.getLabel());
  }
}
