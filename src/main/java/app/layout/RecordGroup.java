package app.layout;

import java.util.ArrayList;

/**
 * Named record holding a list of items.
 */
class RecordGroup extends BaseNamedRecord {
    
    /**
     * The list starts empty and callers fill it.
     */
    ArrayList items = new ArrayList();
    
    /** Creates a new class instance. */
    RecordGroup(SheetContext book) {
        super(book);
    }
}
