/*
 * A raw ArrayList of MatchState objects kept in ascending startPos order; both insert methods keep
 * that order by binary search, and the scans rely on it to stop early. removeExpired steps
 * elements that have started and drops or moves them, while containsMatch and containsAt ask early
 * enough elements whether they cover a position.
 */
package app.layout;

import java.util.ArrayList;

class ItemRow extends ArrayList {
    /**
     * Inserts by binary search on startPos and, among equal starts, by anchor, walking from the
     * probed element past smaller anchors or back over larger ones. With starts all 5 and anchors
     * [1, 3], inserting anchor 2 probes index 0, walks forward to the 3 and inserts at 1.
     */
    void insertSorted(int start, int anchor, MatchState element) {
        int l = 0;
        int r = this.size()-1;
        int m = 0;
        MatchState binarySearched = null;
        while(l<=r){
            m = (l+r)/2;
            binarySearched = (MatchState) this.get(m);
            if(binarySearched.startPos==start){
                if(binarySearched.anchor!=anchor){
                    if(binarySearched.anchor<anchor){
                        while(m<this.size()){
                            m++;
                            if(m>=this.size())
                                break;
                            binarySearched = (MatchState) this.get(m);
                            if(binarySearched.startPos!=start || binarySearched.anchor>=anchor)
                                break;
                        }
                    }
                    else{
                        while(m>=0){
                            m--;
                            if(m<0)
                                break;
                            binarySearched = (MatchState) this.get(m);
                            if(binarySearched.startPos!=start || binarySearched.anchor<=anchor)
                                break;
                        }
                        m++;
                    }
                }
                else
                    m++;
                this.add(m, element);
                return;
            }else if(start>binarySearched.startPos){
                l = m+1;
            }else{
                r = m-1;
            }
        }
        // With no equal start, m is the last probe, and the element goes after it only if that
        // start is smaller: for starts [2, 8], inserting 5 ends on 8 and lands at index 1. An
        // empty list takes index 0.
        if(binarySearched!=null)
            if(binarySearched.startPos<start)
                m++;

        this.add(m, element);
    }

    /**
     * Same search on startPos alone; an equal start puts the element just after the probed one.
     */
    void insertByKey(MatchState element) {
        int key= element.startPos;
        int l = 0;
        int r = this.size()-1;
        int m = 0;
        MatchState binarySearched = null;
        while(l<=r){
            m = (l+r)/2;
            binarySearched = (MatchState) this.get(m);
            if(binarySearched.startPos==key){
                m++;
                this.add(m, element);
                return;
            }else if(key>binarySearched.startPos){
                l = m+1;
            }else{
                r = m-1;
            }
        }
        if(binarySearched!=null)
            if(binarySearched.startPos<key)
                m++;
        this.add(m, element);
    }

    /**
     * Visits elements whose startPos is at most cursor.first and removes each one whose applyStep
     * returns true. A failed non-leaf whose startPos applyStep moved forward is re-added at its
     * sorted place further on and its old slot removed, with i stepped back so no element is
     * skipped.
     */
    void removeExpired(SegmentMatcher cursor, SearchState2 options) {
        int ri;
        for(int i=0;i<this.size();i++){

            MatchState element = (MatchState) this.get(i);
            int startI = element.startPos;

            if (startI > cursor.first)
                break;

            if (!element.applyStep(cursor, options)) {
                // A failed leaf stays, and one whose anchor passes options.bound ends the scan.
                if (element.leaf) {
                    if (element.anchor > options.bound)
                        break;
                    continue;
                }
                if (startI >= element.startPos || i == this.size() - 1)
                    continue;
                ri = i+1;
                while(ri<this.size()){
                    MatchState ex = (MatchState) this.get(ri);
                    if(element.startPos<=ex.startPos)
                        break;
                    ri++;
                }
                if(ri == i+1)
                    continue;
                this.add(ri, element);
            }
            this.remove(i--);
        }
    }

    /**
     * True when an element starting at or before start accepts narrowStart; otherwise true only
     * when anchor sits just before a set bound equal to the target, e.g. anchor 4 with bound and
     * target 5.
     */
    boolean containsMatch(int start, int anchor, SearchState2 options) {
        for(int i=0;i<this.size();i++){
            MatchState element = (MatchState) this.get(i);
            if (element.startPos > start)
                break;

            if (element.narrowStart(start, anchor, options))
                return true;

            if (element.leaf && element.anchor > options.bound)
                break;
        }

        if (options.bound == -1)
            return false;

        return (anchor + 1) == options.bound && options.bound == options.target;
    }

    /**
     * The scan stops past cursor.last unless last is -1; the fallback is true when anchor is just
     * before a cursor whose first and last coincide.
     */
    boolean containsAt(SegmentMatcher cursor, int anchor) {
        for(int i=0;i<this.size();i++){
            MatchState element = (MatchState) this.get(i);
            int last = cursor.last;
            if (last != -1 && element.startPos > last)
                break;

            if (element.narrowEnd(cursor, anchor))
                    return true;
        }
        if ((anchor + 1) == cursor.first && cursor.last == cursor.first)
            return true;

        return false;
    }
}
