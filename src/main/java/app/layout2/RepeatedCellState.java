/*
 * Wraps a ParagraphFormat, passing name, kind, line spacing and list id through to it while
 * recording which of them was set. It keeps its own start value and an offset counter; setRepeat
 * turns an absolute end index into a count relative to that offset, and getLastIndex turns the
 * stored count back.
 */
package app.layout2;

final class RepeatedCellState  {
    
    private boolean hasCount;
    
    private boolean hasRepeat;
    
    private boolean hasSpan;
    
    /**
     * Base for the repeat conversions; starts at zero and changes only through incrementOffset and
     * resetOffset.
     */
    private int offset;
    
    private ParagraphFormat layout2;
    
    private boolean hasStart;
    
    private int start;
    
    private boolean hasName;
    
    RepeatedCellState(ParagraphFormat sheetCell)  {
        
        this.layout2 = sheetCell;
        
    }
    
    /**
     * Same as getCell: the level format this state wraps.
     */
    final ParagraphFormat getContext()  {
        
        return this.layout2;
        
    }
    
    final ParagraphFormat getCell()  {
        
        return this.layout2;
        
    }
    
    final String getName()  {
        
        return this.layout2.getName();
        
    }
    
    final int getLevel()  {
        
        return this.layout2.getKind();
        
    }
    
    final void setName(String cellName)  {
        
        this.layout2.setNameIfValid(cellName);
        // hasName becomes true on every call, independent of what setNameIfValid does with the
        // name.
        this.hasName = true;
        
    }
    
    final void setCount(int cellCount)  {
        
        this.layout2.setKind(cellCount);
        this.hasCount = true;
        
    }
    
    final void setRepeat(int cellEnd)  {
        
        // With offset 2 and end 6 the count is 6 - 2 + 1 = 5; an invalid count leaves both the
        // spacing and the flag unchanged.
        int count = cellEnd - this.offset + 1;
        
        if (ParagraphFormat.isValidSpacing(count) ) {
            this.layout2.setLineSpacing(count);
            this.hasRepeat = true;
        }
        
    }
    
    final void setSpan(int cellSpan)  {
        
        this.layout2.setListId(cellSpan);
        this.hasSpan = true;
        
    }
    
    final boolean isSpanSet()  {
        
        return this.hasSpan;
        
    }
    
    final int getRepeatCount()  {
        
        // Reads the list id, which is the value written by setSpan, not by setRepeat.
        return this.layout2.getListId();
        
    }
    
    final boolean isCountSet()  {
        
        return this.hasCount;
        
    }
    
    final boolean isRepeatSet()  {
        
        return this.hasRepeat;
        
    }
    
    final void setStart(int cellStart)  {
        
        this.start = cellStart;
        this.hasStart = true;
        
    }
    
    final int getLastIndex()  {
        
        // Inverse of setRepeat: spacing 5 with offset 2 gives 5 + 2 - 1 = 6, which matches the end
        // passed in only if the offset has not moved since.
        return this.layout2.getLineSpacing() + this.offset - 1;
        
    }
    
    final boolean isNameSet()  {
        
        return this.hasName;
        
    }
    
    final boolean isStartSet()  {
        
        return this.hasStart;
        
    }
    
    final int getStart()  {
        
        return this.start;
        
    }
    
    final boolean isOffsetPositive()  {
        
        return this.offset > 0;
        
    }
    
    final void resetOffset()  {
        
        this.offset = 0;
        
    }
    
    final void incrementOffset()  {
        
        this.offset++;
        
    }
    
    
}
