/*
 * Per-document holder of a file name, raw content, default DocumentInfo and an owner id built from
 * a new GUID. It also holds three lists, each created on its first get. The constructor ignores
 * its ReadContext, so every other field starts unset.
 */
package app.layout;


public class DocumentContext  
{
    String fileName;
    
    byte[] content;
    
    ItemList6 styles;
    ItemList4 cache;
    EntryList4 palette;
    
    String ownerId = BuilderResults.asString(Guid.newGuid());
    
    DocumentInfo defaults = new DocumentInfo();

    DocumentContext(ReadContext ctx)  
    {
    }
    
    public ItemList6 getStyles()
    {
        if ( this.styles == null) {
            this.styles = new ItemList6();
        }
        return this.styles;
    }
    
    public ItemList4 getCache()
    {
        if (this.cache == null) {
            this.cache = new ItemList4();
        }
        return this.cache;
    }
    
    public String getOwnerId()
    {
        return this.ownerId;
    }
    
    public EntryList4 getPalette()
    {
        if (this.palette == null) {
            this.palette = new EntryList4();
        }
        return this.palette;
    }

    public DocumentInfo getDefaults()
    {
        return this.defaults;
    }
}
