package app.layout2;

/**
 * The options an index (INDEX field) is built with, as ListLevelFormat reads them: the bookmark
 * the index is limited to, the number of columns, the heading and separator texts, the letter
 * range, and the format of the letter headings.
 */
interface ListLevelSource {
	/** The bookmark that limits the entries; null for the whole document. */
	String getName();

	/** Whether the number of columns is given. */
	boolean hasLevelCount();

	/** The number of columns the index is laid out in. */
	int getLevelCount();

	/** The heading text between letter groups; null when not given. */
	String getHeaderText();

	/** The separator between page numbers of one entry; null when not given. */
	String getMidSeparator();

	/** The tab leader character, as text; null when not given. */
	String getAlignment();

	/** The separator of a page range; null when not given. */
	String getRangeSeparator();

	/** The separator between a cross-reference and its entry; null when not given. */
	String getTrailingSeparator();

	/** The separator between an entry and its page numbers; null when not given. */
	String getLeadingSeparator();

	/** The range of first letters the entries are limited to, such as "a-m"; null when not given. */
	String getLetterRange();

	/** Whether subentries run into the line of their main entry. */
	boolean isFlagEnabled();

	/** The entry type the index collects; null for every type. */
	String getDescriptor();

	/** Marks the options as read, before the heading format is taken. */
	void markRead();

	/** Goes back to the first option, before the heading format is taken. */
	void resetCursor();

	/** The format of the letter headings, such as "A" or "(a)"; null when not given. */
	String getFormatDescriptor();
}
