package app.layout;

import java.util.HashMap;

class PivotDefinitionEntry
{
    String title = null;
    String subtitle = null;
    String description = null;
    
    /**
     * A raw HashMap with initial capacity 29. Key and value types are not constrained here.
     */
    HashMap entries = new HashMap(29);
    
    PivotDefinitionEntry()
    {
    }
}
