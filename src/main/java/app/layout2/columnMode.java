package app.layout2;

import app.core.CalendarDate;

import java.util.LinkedHashMap;

/**
 * The built-in document properties (title, author, statistics, dates, ...). Each one is a
 * {@link NamedProperty} found by its name, case-insensitively; a property that was never set reads
 * as its type's default ("" for text, 0 for numbers, {@link CalendarDate#UNSET} for dates).
 */
public class columnMode implements Cloneable, Iterable<NamedProperty>
{
    /** Properties by lower-case name, in the order they were first set. */
    private LinkedHashMap<String, NamedProperty> properties = new LinkedHashMap<>();

    /** The hyperlink table of the _PID_HLINKS property (DOC summary information), or null. */
    LookupTable hyperlinkTable;

    /** The properties in the order they were first set. */
    @Override
    public java.util.Iterator<NamedProperty> iterator()
    {
        return properties.values().iterator();
    }

    /**
     * The property of that name; a property never set comes back as a new text property holding
     * "" (its type's default reading), not added to the set.
     */
    public NamedProperty getProperty(String name)
    {
        NamedProperty property = find(name);
        return property != null ? property : new NamedProperty(name, "");
    }

    /** The property of that name, or null when it was never set. */
    public NamedProperty find(String name)
    {
        return properties.get(name.toLowerCase());
    }

    public boolean contains(String name)
    {
        return properties.containsKey(name.toLowerCase());
    }

    /** Sets the property of that name, adding it when missing. */
    public void setProperty(String name, Object value)
    {
        NamedProperty property = find(name);
        if (property == null)
            properties.put(name.toLowerCase(), new NamedProperty(name, value));
        else
            property.setValue(value);
    }

    /** A deep copy: the copy's properties can change without touching these. */
    public columnMode copy()
    {
        columnMode clone = new columnMode();
        for (NamedProperty property : properties.values())
            clone.properties.put(property.getName().toLowerCase(), property.copy());
        return clone;
    }

    private String getString(String name)
    {
        NamedProperty property = find(name);
        return property == null ? "" : property.getStringValue();
    }

    private int getInt(String name)
    {
        NamedProperty property = find(name);
        return property == null ? 0 : property.getInt();
    }

    private CalendarDate getDate(String name)
    {
        NamedProperty property = find(name);
        return property == null ? CalendarDate.UNSET : property.getDate();
    }

    // region text properties

    public String getTitle() { return getString("Title"); }

    public void setTitle(String value) { setProperty("Title", value); }

    /** Mobi books give their title as a label. */
    public void setLabel(String value) { setTitle(value); }

    public String getSubject() { return getString("Subject"); }

    public void setSubject(String value) { setProperty("Subject", value); }

    public String getAuthor() { return getString("Author"); }

    public void setAuthor(String value) { setProperty("Author", value); }

    /** The first author, as ODF's meta:initial-creator. */
    public String getInitialCreator() { return getAuthor(); }

    public String getKeywords() { return getString("Keywords"); }

    public void setKeywords(String value) { setProperty("Keywords", value); }

    public String getComments() { return getString("Comments"); }

    public void setComments(String value) { setProperty("Comments", value); }

    /** The comments, as ODF's and EPUB's description. */
    public String getDescription() { return getComments(); }

    public void setDescription(String value) { setComments(value); }

    public String getTemplate() { return getString("Template"); }

    public void setTemplate(String value) { setProperty("Template", value); }

    public String getTemplatePath() { return getTemplate(); }

    /** Who saved the document last. */
    public String getLastAuthor() { return getString("LastSavedBy"); }

    public void setLastAuthor(String value) { setProperty("LastSavedBy", value); }

    /** The last author, as RTF's \operator. */
    public String getOperator() { return getLastAuthor(); }

    /** The last author, as ODF's dc:creator. */
    public String getCreator() { return getLastAuthor(); }

    public String getManager() { return getString("Manager"); }

    public String getCompany() { return getString("Company"); }

    public void setCompany(String value) { setProperty("Company", value); }

    /** An EPUB's publisher is kept as the company. */
    public void setPublisher(String value) { setCompany(value); }

    public String getCategory() { return getString("Category"); }

    public String getHyperlinkBase() { return getString("HyperlinkBase"); }

    public void setHyperlinkBase(String value) { setProperty("HyperlinkBase", value); }

    /** The name of the application that made the document. */
    public String getApplication() { return getString("NameOfApplication"); }
    public void setApplication(String value) { setProperty("NameOfApplication", value); }

    public void setAppName(String value) { setApplication(value); }

    // endregion

    // region numbers

    /** The version of the application that made the document: major version in the high word. */
    public int getVersion() { return getInt("Version"); }

    public void setVersion(int value) { setProperty("Version", value); }

    /** The revision number; text that is not a number leaves it unchanged. */
    public int getRevision() { return getInt("RevisionNumber"); }

    public void setRevision(String value)
    {
        try
        {
            setProperty("RevisionNumber", Integer.parseInt(value.trim()));
        }
        catch (NumberFormatException e)
        {
            // Not a number: keep the revision number there was.
        }
    }

    public int getRevisionCount() { return getRevision(); }

    public void setRevision(int value) { setProperty("RevisionNumber", value); }

    /** The total editing time in minutes. */
    public int getEditMinutes() { return getInt("TotalEditingTime"); }

    public void setEditMinutes(int value) { setProperty("TotalEditingTime", value); }

    public int getTotalEditingTime() { return getEditMinutes(); }

    public int getEditingTime() { return getEditMinutes(); }

    public int getPages() { return getInt("Pages"); }

    public void setPageCount(int value) { setProperty("Pages", value); }

    public int getPageCount() { return getPages(); }

    public int getWords() { return getInt("Words"); }

    public void setWordCount(int value) { setProperty("Words", value); }

    public int getWordCount() { return getWords(); }

    public int getCharacters() { return getInt("Characters"); }

    public void setCharCount(int value) { setProperty("Characters", value); }

    public int getCharacterCount() { return getCharacters(); }

    /** Characters without spaces, as ODF's meta:non-whitespace-character-count. */
    public int getNonWhitespaceCharacterCount() { return getCharacters(); }

    public int getCharactersWithSpaces() { return getInt("CharactersWithSpaces"); }

    public void setCharCountWithSpaces(int value) { setProperty("CharactersWithSpaces", value); }

    public int getLines() { return getInt("Lines"); }

    /** The line count, as ODF's meta:row-count. */
    public int getRowCount() { return getLines(); }

    public void setLineCount(int value) { setProperty("Lines", value); }

    public int getParagraphs() { return getInt("Paragraphs"); }

    public int getParagraphCount() { return getParagraphs(); }

    public void setParagraphCount(int value) { setProperty("Paragraphs", value); }

    public int getSecurity() { return getInt("Security"); }

    public void setSecurity(int value) { setProperty("Security", value); }

    /** Whether the document is marked active for table layout of its shapes (ContainerNode5.isInTable); off unless set. */
    private boolean active;

    /** Whether diagram text of the document flows through its shapes (DiagramStyler); off unless set. */
    private boolean flowEnabled;

    public boolean isActive() { return active; }

    public boolean isFlowEnabled() { return flowEnabled; }

    /** The picture that previews the document (the Thumbnail property), or null when there is none. */
    public byte[] getThumbnail()
    {
        NamedProperty property = find("Thumbnail");
        return property == null ? null : property.getBytes();
    }

    // endregion

    // region dates

    public CalendarDate getCreated() { return getDate("CreateTime"); }

    public void setCreatedDate(CalendarDate value) { setProperty("CreateTime", value); }

    public void setCreationDate(CalendarDate value) { setCreatedDate(value); }

    /** An EPUB's publishing date is kept as the creation date. */
    public void setDate(CalendarDate value) { setCreatedDate(value); }

    public CalendarDate getRevised() { return getDate("LastSavedTime"); }

    public void setModifiedDate(CalendarDate value) { setProperty("LastSavedTime", value); }

    public void setModificationDate(CalendarDate value) { setModifiedDate(value); }

    public CalendarDate getPrinted() { return getDate("LastPrinted"); }

    public void setPrintDate(CalendarDate value) { setProperty("LastPrinted", value); }

    /** When the document was last opened. */
    public void setAccessedDate(CalendarDate value) { setProperty("LastAccessed", value); }

    // endregion

    // region lists

    /** The titles of the document's parts (app.xml TitlesOfParts); empty when not set. */
    public String[] getTitlesOfParts()
    {
        NamedProperty property = find("TitlesOfParts");
        return property == null ? new String[0] : (String[]) property.getValue();
    }

    /** Pairs of heading and part count (app.xml HeadingPairs); empty when not set. */
    public Object[] getHeadingPairs()
    {
        NamedProperty property = find("HeadingPairs");
        return property == null ? new Object[0] : (Object[]) property.getValue();
    }

    // endregion
}
