package app.layout;

class NamedEntry extends BaseNamedRecord
{        
    String label;
    String text;
    
    NamedEntry(SheetContext pcs)
    {
        super(pcs);
        
        sheet = pcs;
        // Fixed key, set after the super constructor runs.
        key = "#\0t75";
    }
    
}
