/*
 * Holds a Point array that is stored and returned as the same reference, with no copy made.
 */
package app.layout;


class LineListOp extends ConditionBase {

    private Point[] points;
    
    public LineListOp(){}
    
    public void setPoints(Point pointfs[])
    {
        this.points = pointfs;
    }
    
    public Point[] getPoints()
    {
        return this.points;
    }
    
}
