/*
 * Exposes the switches and bookmark name of a field result, read through getResultObject, and
 * helps locate the bookmark it names. findAnchor takes a name from a NameRecord or from the \r
 * switch, and rejects bookmarks whose enclosing node type differs from this field's.
 * isPlainTopLevel combines an ancestor walk with a check on the record's name.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils3;

public class ReferenceSearch extends FieldBase implements NameResolver2
{
    @Override
    @Deprecated
    public int lookupIndex(String name)
    {
        // Indices follow SPECIAL_TOKENS order. 1 marks switches read only by presence (\b, \i), 2
        // marks those read with a value, and unknown names give 0.
        switch (SPECIAL_TOKENS.indexOf(name))
        {
            case 0: // \b
            case 1: // \i
                return 1;
            case 2: // \f
            case 3: // \r
            case 4: // \t
            case 5: // \y
                return 2;
        }
        return 0;
    }
    
    public String getFormFeedText()
    {
        return getResultObject().getValue("\\f", false);
    }
    
    public String getTabText()
    {
        return getResultObject().getValue("\\t", false);
    }
    
    public String getReturnText()
    {
        return getResultObject().getValue("\\r", false);
    }
    
    public String getBookmarkName()
    {
        return getResultObject().nameAt(0);
    }
    
    public String getLastText()
    {
        return getResultObject().getValue("\\y", false);
    }
    
    public boolean isBold()
    {
        return getResultObject().contains("\\b");
    }
    
    public boolean isItalic()
    {
        return getResultObject().contains("\\i");
    }
    
    /**
     * Reordering these strings changes the indices that lookupIndex switches on.
     */
    private final static StringIndexMap2 SPECIAL_TOKENS;
    static {
        SPECIAL_TOKENS = new StringIndexMap2(new String[] {
                "\\b",
                "\\i",
                "\\f",
                "\\r",
                "\\t",
                "\\y"
        });
    }

    /**
     * The status if this command is at top level.
     */
    private boolean isAtTopLevel()
    {
        Node2 lp = getStartNode();
        // Walks up the ancestors. Types 17 and 18 are passed over, the first type 1 means top
        // level, and any other type, or running out of ancestors, means not top level.
        for (;;)
        {
            lp = lp.findParentOfType(0);
            if (lp == null)
            {
                return false;
            }
            
            final int lvr = lp.getNodeType();
            switch (lvr)
            {
                case 17:
                case 18:
                    // This break leaves only the switch, so the loop goes on to the next ancestor.
                    break;      // switch
                case 1:
                    return true;
                default:
                    return false;
            }
        }
    }
    
    private static boolean isPlainName(NameRecord nameInfo)
    {
        final String name = nameInfo.getName();
        if (name == null)
        {
            return false;
        }

        // Example: "  abc" is plain; "", "   " and " :abc" are not, the last because its first
        // non-blank character is a colon.
        final int index = StringUtils3.indexOfNonWhitespace(name);
        if (index == -1)
        {
            return false;
        }
        else if (name.charAt(index) == ':')
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private static int getFirstChildType(Node2 lp)
    {
        // Returns the type of the nearest ancestor found by findParentOfType(0) and requires that
        // ancestor to exist.
        return lp.findParentOfType(0).getNodeType();
    }

    final String getTocLabel(int index)
    {
        // Requires the type 2 ancestor of the start node to be a FieldResult; the row count from
        // its settings is passed to the formatter along with index.
        return NumberFormatter2
                .formatNumber(index,
                        ((FieldResult) getStartNode().getAncestorOfType(2)).getSettings().getRowCount(),
                        false);
    }
    
    /**
     * Find a bookmark.
     *
     * @param nameInfo If null, find the bookmark named by the \r switch,
     *      otherwise, find the bookmark matching the name of nameInfo.
     * @return the bookmark, or null if it is missing or lies in another kind of parent
     */
    final BookmarkRange findAnchor(NameRecord nameInfo)
    {
        final String name;
        if (nameInfo != null)
        {
            name = nameInfo.getAltName();
        }
        else
        {
            name = this.getReturnText();
        }
        
        // A null or empty name, from either source, yields null without touching the bookmark
        // list.
        if (!StringUtils3.isNotEmpty(name))
        {
            return null;
        }
        
        final BookmarkRange bm = getStartNode().requireMainDocument()
                .getBookmarks().findBookmark(name);
        // A bookmark whose enclosing node type differs from this field's is treated as not found.
        if (bm != null
                && (getFirstChildType(bm.getStart()) != getFirstChildType(this.getStartNode())))
        {
            return null;
        }
        return bm;
    }
    
    final boolean isPlainTopLevel(NameRecord nameInfo)
    {
        // isPlainName runs only when isAtTopLevel is true, so nameInfo is not read otherwise.
        return isAtTopLevel() && isPlainName(nameInfo);
    }
    
    final NodeRange getTabLocator()
    {
        return getResultObject().getRangeByName("\\t");
    }
}
