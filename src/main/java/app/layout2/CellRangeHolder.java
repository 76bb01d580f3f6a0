/*
 * A range element whose start and end nodes can be read and replaced.
 */
package app.layout2;

interface CellRangeHolder extends RangeElement
{
    void setEnd(final CloneableNode node);
    
    void setStart(final CloneableNode node);
    
    CloneableNode getEnd();
    
    CloneableNode getStart();
}
