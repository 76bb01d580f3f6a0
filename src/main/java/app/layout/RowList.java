/*
 * Keeps RowEntry items for an ImageChartBuilder document and a DataPoint owner. createItem appends
 * a new row carrying the given index and returns its list position, which itemAt, get and getRow
 * then use. getSortedRows sorts a new list holding the same rows, leaving stored order alone.
 * recalculateAll visits rows in stored order.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class RowList
    extends AbstractItemList
    implements IndexedItems {

  private ImageChartBuilder document;
  private DataPoint         owner;

  RowList( ImageChartBuilder document , DataPoint owner) {

    this.document = document;
    this.owner = owner;
  }

  public DataPoint getOwner() {

    return this.owner;
  }

  List getRows() {

    return this.items;
  }

  /**
   * The argument is used as a list position, not matched against each row's set index.
   */
  RowEntry getRow( int sheetRow) {

    return (RowEntry) this.items.get( sheetRow );

  }

  public ArrayList getSortedRows() {

    ArrayList rows = new ArrayList();
    ListUtil.addAll( rows , this.items);

    /*
     * Sort the list
     */
    Collections.sort( rows , new RowComparator() );

    return rows;
  }

  void recalculateAll() {
    Iterator i = this.items.iterator();

    while (i.hasNext()) {
      RowEntry row = (RowEntry) i.next();
      row.recalculate();
    }
  }

  @Override
  public ListItem itemAt( int index) {
    return (ListItem) this.items.get( index );
  }

  @Override
  public int createItem( int rowIndex) {

    RowEntry row = new RowEntry( this.document , this );

    row.setIndex( rowIndex );
    ListUtil.add( this.items , row );
    return this.items.size() - 1;
  }

  @Override
  public Object get( int index) {
    return itemAt( index );
  }
}
