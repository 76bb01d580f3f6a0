/*
 * Holds a label, a value and a content type, plus a guid string. Each constructor call and each
 * copy sets the guid from Guid.newGuid wrapped in braces.
 */
package app.layout;


public class ScopeInfo
{
    String guid;
    String contentType;
    String label;
    String value;
    
    public String getLabel() {
        return this.label;
    }
    
    public String getContentType() {
        return this.contentType;
    }
    
    public String getValue() {
        return this.value;
    }
    
    ScopeInfo() {
    }
    
    /**
     * Copies the label, value and content type, but calls Guid.newGuid again rather than taking
     * the source's guid. A null source throws.
     */
    static ScopeInfo copy(final ScopeInfo scopeInfo) {
        final ScopeInfo scopeInfo2 = new ScopeInfo();
        scopeInfo2.label = scopeInfo.label;
        scopeInfo2.guid = "{" + BuilderResults.asString(Guid.newGuid()) + "}";
        scopeInfo2.value = scopeInfo.value;
        scopeInfo2.contentType = scopeInfo.contentType;
        return scopeInfo2;
    }
    
    ScopeInfo(final String label, final String value, final String s) {
        this.guid = "{" + BuilderResults.asString(Guid.newGuid()) + "}";
        // A null content type falls back to "AD"; any other string, empty included, is kept.
        this.contentType = ((s == null) ? "AD" : s);
        this.label = label;
        this.value = value;
    }
}
