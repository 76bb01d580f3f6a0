package app.layout2;

import app.core.Lists;
import app.core.StringBuilders;
import java.util.ArrayList;
import java.util.Iterator;

final class PipeTable extends ContainerNode2 {
    PipeTable() {
        super();
    }

    /** Build and parse this table. */
    PipeTable(String s) {
        super();

        ArrayList<PipeItem> items = parseItems(s);
        
        for (Iterator<PipeItem> i = items.iterator(); i.hasNext();) {
            addChild(i.next());
        }
    }
    
    @Override
    final int getKind() {
        return 3;
    }
    
    /**
     * Matches only when the marker parses into valid items; those
     * items then become the children of this table.
     */
    @Override
    final boolean matchesAt(String txt, int idx) {
        if (! parseText(txt, idx)) {
            return false;
        }
        
        // A marker followed by body text does not count as a table.
        if (getBodyText().length() > 0) {
            return false;
        }

        ArrayList<PipeItem> items = parseItems(getMarker());
        
        // only if all items are valid then definitely
        // add children to this pipe table.
        if (allItemsValid(items)) {
            isEmpty();

            for (Iterator<PipeItem> i = items.iterator(); i.hasNext();) {
                PipeItem item = i.next();
                addChild(item);
            }
            
            return true;
        }

        return false;
    }

    /**
     * Parses consecutive pipe items from the string.
     */
    static ArrayList<PipeItem> parseItems(String str) {
        ArrayList<PipeItem> ret = new ArrayList<PipeItem>();

        int idx = 0;

        for (PipeItem item = new PipeItem();
                item.matchesAt(str, idx); item = new PipeItem()) 
        {
            Lists.addAndGetIndex(ret, item);
            // Moving to the item's last character lets neighbouring items share their boundary
            // character. An item 3 long starting at 0 makes the next one start at 2.
            idx += (item.textLength()) - 1;
        }
        
        return ret;
    } 

    /** @return whether all items valid. */
    private static boolean allItemsValid(ArrayList<PipeItem> items) {
        for (Iterator<PipeItem> i = items.iterator(); i.hasNext();) {
            PipeItem item = i.next();
            
            if (! item.isValid()) {
                return false;
            }
        }
        
        /* A table needs at least one item. */
        if (items.size() <= 0) {
            return false;
        }
        
        return true;
    }

    @Override
    final byte getType() {
        return 19;
    }

    /**
     * Writes the items back as pipe-delimited text.
     */
    @Override
    final String getText() {
        StringBuilder w = new StringBuilder();

        // The leading pipe is written only when there are items. Two items "a" and "b" give
        // "|a|b|", and an empty table gives an empty string.
        if (getCount() > 0) {
            w.append('|');
        }

        for (Iterator<ContentNode2> c = iterator(); c.hasNext();) {
            PipeItem item = (PipeItem)c.next();

            // A null item text adds nothing, but its trailing pipe is still written.
            StringBuilders.appendIfNotNull(w, item.getText());
            w.append('|');
        }
        
        return w.toString();
    }

    @Override
    protected final boolean isSkippable(char ch) {
        // Pipes, dashes, colons and spaces are the characters this table reports as skippable.
        if (ch == '|' || ch == '-' || ch == ':' || 
            ch == ' ') {
            
            return true;
        }

        return false;
    }
}
