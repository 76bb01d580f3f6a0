package app.layout2;

// Pair of item and layout context
final class ItemPair
{
  StyledBox item;
  PaddingSet context;
  
  ItemPair(StyledBox item, PaddingSet ctx)
  {
    this.item = item;
    this.context = ctx;
  }
}
