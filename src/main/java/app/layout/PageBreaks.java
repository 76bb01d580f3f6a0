/*
 * Keeps page breaks in a list ordered by index, each break covering a row span. addOrMergeBreak
 * widens an overlapping break on the same index or inserts a new one in order, and refuses once
 * 1024 entries exist. adjustBreaks shifts or drops breaks when lines are inserted or removed.
 */
package app.layout;



public class PageBreaks extends AbstractItemList {

   
    
    PageBreaks(){
    }
    
    void addBreak(int col, int fr, int lr){
        PageBreak rn = new PageBreak(col);
        rn.setStart(fr);rn.setEnd(lr);
        ListUtil.add(items, rn);
    }
    
    
    /**
     * Each public overload adds a break over rows 0 to 16383 through addOrMergeBreak and returns
     * its list position.
     */
    public int addBreak(int col){
        return addOrMergeBreak(col, 0, 16383);
    }
    
    
    public int addBreak(int col, int merge){
        return addOrMergeBreak(col, 0, 16383);
    }
    
    
    /**
     * A same-index break that starts after endRow gets the new one inserted before it. An
     * overlapping break is widened, so 10..20 plus 15..30 gives 10..30. Otherwise the first larger
     * index is the insert point, or the break is appended.
     */
    public int addOrMergeBreak(int col, int startRow, int endRow){
        if (items.size() >= 1024) {
            throw new FormatException(10, "The count of HPageBreaks cannot be larger than 1024.");
        }
        int idx = -1;
        int i = 0;
       
        while (i < getCount()) {
          PageBreak cur = get(i);
            if (cur.getIndex() == col) {
                if (endRow < cur.getStart()) {
                    idx = i;
                    break;
                }
                if (startRow <= cur.getEnd()) {
                    cur.setStart(Math.min(startRow, cur.getStart()));
                    cur.setEnd(Math.max(endRow, cur.getEnd()));
                    return i;
                }
            } else if (cur.getIndex() > col) {
                idx = i;
                break;
            }
            i++;
        }
        // then doing insertion.
        PageBreak rn = new PageBreak(col);
        rn.setStart(startRow);
        rn.setEnd(endRow);
        if (idx != -1) {
            items.add(idx, rn);
        } else {
            ListUtil.add(items, rn); 
            idx = items.size()-1;
        }
        
        return idx;
    }
    
    
    /**
     * Breaks at or past start move by len. A negative len drops breaks inside the removed range,
     * so start 5 with len -3 drops 5 to 7 and moves 9 to 6. i steps back after each removal so the
     * next entry is not skipped.
     */
    void adjustBreaks(int start, int len){
        for (int i=0; i<items.size(); i++) {
            PageBreak b = (PageBreak) items.get(i);
    
            if (b.getIndex()>=start) {
                int nb;
                if (len<0) {       
                    if (start-len>b.getIndex()) {
                        items.remove(i);
                        i--;
                        continue;
                    }
                    nb = b.getIndex()+len;   
                    nb = nb<start?start:nb;                
                } else {
                    nb = b.getIndex()+len;
                }
                b.setIndex(nb);
    
            }
        }
    }
    
    @Override
    public PageBreak get(int idx){
        return (PageBreak) items.get(idx);
    }
    
    /**
     * Appends a break at index fr over rows 0 to 16383, without the ordering and merging of
     * addOrMergeBreak.
     */
    void addRowBreak(int fr, int lr){
        addBreak(fr, 0, 16383);
    }
    
    
    @Override
    public void removeAt(int idx){
        PageBreak rn = get(idx);
        super.removeAt(idx);
    }
    
}
