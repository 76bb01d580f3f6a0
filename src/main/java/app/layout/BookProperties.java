package app.layout;

/**
 * The document properties of a workbook: the core properties (title, author, subject, keywords,
 * dates ...) and the extended (application) properties (application and its version, company,
 * manager, document statistics ...). Each is kept as a named NodeValue, so a writer can tell a
 * property the file set from one it did not (contains) and the binary property loader fills the
 * same list. The names are those of the extended-properties elements and of the core properties;
 * the application version is kept as "Version", as the binary summary information names it.
 */
class BookProperties extends NodeValueList {

    /** Whether the extended properties carried HeadingPairs (the sheet titles), which a writer then writes back. */
    boolean hasHeadingPairs;

    /** The value of the property named name, or null when it is not set. */
    Object getValue(String name) {
        NodeValue property = get(name);
        return property == null ? null : property.getValue();
    }

    private void put(String name, Object value) {
        if (value == null) {
            remove(name);
        } else {
            add(0, 0, name, value, true);
        }
    }

    private String getText(String name) {
        Object value = getValue(name);
        return value == null ? "" : BuilderResults.asString(value);
    }

    private int getNumber(String name) {
        Object value = getValue(name);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private boolean getFlag(String name) {
        Object value = getValue(name);
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }

    // The extended (application) properties.

    String getApplication() {
        return getText("Application");
    }

    void setApplication(String value) {
        put("Application", value);
    }

    void setAppVersion(String value) {
        put("Version", value);
    }

    String getManager() {
        return getText("Manager");
    }

    void setManager(String value) {
        put("Manager", value);
    }

    String getCompany() {
        return getText("Company");
    }

    void setCompany(String value) {
        put("Company", value);
    }

    String getHyperlinkBase() {
        return getText("HyperlinkBase");
    }

    void setHyperlinkBase(String value) {
        put("HyperlinkBase", value);
    }

    String getTemplate() {
        return getText("Template");
    }

    void setTemplate(String value) {
        put("Template", value);
    }

    /** The document security level (0 none, 1 password protected, 2 read-only recommended, 4 read-only enforced, 8 locked for annotations). */
    int getDocSecurity() {
        return getNumber("DocSecurity");
    }

    void setDocSecurity(int value) {
        put("DocSecurity", Integer.valueOf(value));
    }

    int getPages() {
        return getNumber("Pages");
    }

    void setPages(int value) {
        put("Pages", Integer.valueOf(value));
    }

    int getWords() {
        return getNumber("Words");
    }

    void setWords(int value) {
        put("Words", Integer.valueOf(value));
    }

    int getCharacters() {
        return getNumber("Characters");
    }

    void setCharacters(int value) {
        put("Characters", Integer.valueOf(value));
    }

    int getLines() {
        return getNumber("Lines");
    }

    void setLines(int value) {
        put("Lines", Integer.valueOf(value));
    }

    int getParagraphs() {
        return getNumber("Paragraphs");
    }

    void setParagraphs(int value) {
        put("Paragraphs", Integer.valueOf(value));
    }

    /** The total editing time in hours (the file keeps minutes). */
    double getTotalEditingTime() {
        Object value = getValue("TotalTime");
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    void setTotalEditingTime(double hours) {
        put("TotalTime", Double.valueOf(hours));
    }

    int getCharactersWithSpaces() {
        return getNumber("CharactersWithSpaces");
    }

    void setCharactersWithSpaces(int value) {
        put("CharactersWithSpaces", Integer.valueOf(value));
    }

    boolean isScaleCrop() {
        return getFlag("ScaleCrop");
    }

    void setScaleCrop(boolean value) {
        put("ScaleCrop", Boolean.valueOf(value));
    }

    boolean isLinksUpToDate() {
        return getFlag("LinksUpToDate");
    }

    void setLinksUpToDate(boolean value) {
        put("LinksUpToDate", Boolean.valueOf(value));
    }

    boolean isSharedDoc() {
        return getFlag("SharedDoc");
    }

    void setSharedDoc(boolean value) {
        put("SharedDoc", Boolean.valueOf(value));
    }

    boolean isHyperlinksChanged() {
        return getFlag("HyperlinksChanged");
    }

    void setHyperlinksChanged(boolean value) {
        put("HyperlinksChanged", Boolean.valueOf(value));
    }

    // The core properties.

    String getTitle() {
        return getText("Title");
    }

    void setTitle(String value) {
        put("Title", value);
    }

    /** The author: the core properties' creator. */
    String getAuthor() {
        return getText("Author");
    }

    /** The same author under the core properties' name (dc:creator). */
    String getCreator() {
        return getAuthor();
    }

    void setCreator(String value) {
        put("Author", value);
    }

    String getSubject() {
        return getText("Subject");
    }

    void setSubject(String value) {
        put("Subject", value);
    }

    void setDescription(String value) {
        put("Comments", value);
    }

    void setLastModifiedBy(String value) {
        put("LastAuthor", value);
    }

    String getKeywords() {
        return getText("Keywords");
    }

    void setKeywords(String value) {
        put("Keywords", value);
    }

    void setCategory(String value) {
        put("Category", value);
    }

    /** The version number of the document (cp:version), apart from the application's version. */
    void setVersion(String value) {
        put("DocVersion", value);
    }

    void setContentType(String value) {
        put("ContentType", value);
    }

    void setContentStatus(String value) {
        put("ContentStatus", value);
    }

    void setRevision(String value) {
        put("Revision", value);
    }

    void setLastPrinted(CalendarDate value) {
        put("LastPrinted", value);
    }

    void setCreated(CalendarDate value) {
        put("Created", value);
    }

    void setModified(CalendarDate value) {
        put("Modified", value);
    }

    void setLanguage(String value) {
        put("Language", value);
    }
}
