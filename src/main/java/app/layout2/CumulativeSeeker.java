package app.layout2;

/**
 * Moves the cursor row by row and stops at the first node of the new row whose
 * cumulative size reaches the cumulative size up to the starting node.
 */
final class CumulativeSeeker extends CellEnumerator
 {
  private double target;
  private int direction2;
  private boolean finished;
 
 
  /**
   * Position index 0 steps rows upward (-1) and 1 steps downward (+1). The target is the summed
   * size of all nodes up to and including the starting node.
   */
  CumulativeSeeker( PositionTableFunction args )
   {
     super(args);
 
     switch(args.getPositionIndex())
      {
        case 0:
            direction2 = -1;
            break;
 
        case 1:
            direction2 = 1;
            break;
 
        default:
            throwBadDirection();
      }
 
    target = sumUpTo(cursor.getRange());
   }
 
 
  /**
   * Adds cell widths (twips) along the row until the sum reaches the target, allowing 1e-13 for rounding.
   * With sizes 2, 3, 4 and target 5 it stops at index 1. The cursor moves only when a node is
   * found.
   */
  private boolean advanceToTarget()
   {
     RecordCollection table = direction.getTable().getRange().getParentLayoutNode().getParentTable().getRows().get( cursor.getRow() ).getStyles();
     boolean found = false;
     int i = 0;
     double sum = 0;
 
    while( i < table.getCount() )
     {
       sum += table.nodeAt(i).getProperties().getStyleH();
       found = sum >= target - 1.0E-13;
 
       if( found )
        {
          break;
        }
 
       ++i;
     }
 
    if( found )
    {
      cursor = new CellReference( table.nodeAt(i) );
    }
 
    return found;
   }
 
 
  private static double sumUpTo( PropertyElement args )
   {
     LayoutNode parent = args.getParentLayoutNode();
 
     double sum = 0;
 
    for( int i = 0; i <= args.getChildIndex(); ++i )
     {
       sum += parent.getStyles().nodeAt(i).getProperties().getStyleH();
     }
 
    return sum;
   }
 
 
  @Override protected final boolean hasCandidate()
   {
     if( finished )
      {
        return false;
      }
 
    boolean result = cursor.moveRow(direction2);
 
    if( result )
    {
      result = advanceToTarget();
 
      // When the row next to the origin has no node reaching the target, the cursor falls back to
      // the origin's column and the search ends after this candidate.
      if( !result && Math.abs(cursor.getRow() - direction.getTable().getRow()) == 1 )
       {
         cursor.resetColumn(0);
         result = cursor.moveColumn(direction.getTable().getColumn());
         finished = true;
       }
    }
 
    return result;
   }
 }
