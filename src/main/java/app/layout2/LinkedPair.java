/*
 * Holds two Span ends with a level and an owning ContainerRenderer. assign replaces all three
 * values and clears owner, so a reused pair starts unowned.
 */
package app.layout2;

final class LinkedPair
{

  ContainerRenderer owner;
  private int level;
  private Span first;
  private Span second;

  LinkedPair(Span first, int level, Span second)
  {
    assign(first, level, second);
  }

  final int getLevel()
  {
    return level;
  }

  final Span getSecond()
  {
    return second;
  }

  final Span getFirst()
  {
    return first;
  }

  final void assign(Span first, int level, Span second)
  {
    this.first = first;
    this.level = level;
    this.second = second;
    owner = null;
  }
}
