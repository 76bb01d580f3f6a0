/*
 * Forwards each visited list entry to a BookmarkTable, passing the reader and entry count and
 * ignoring the position.
 */
package app.layout2;

import app.core.DataReader;

final class DelegatingListener
  implements ItemVisitor
{
  private BookmarkTable target;

  public DelegatingListener(BookmarkTable target)
  {
    this.target = target;
  }

  @Override
  public final void visit(DataReader reader, int entriesCount, int position)
  {
    target.addListEntry(reader, entriesCount);
  }
}
