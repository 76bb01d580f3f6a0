package app.layout2;

import app.core.Preconditions;

/**
 * The start of a bookmark (node type 9); the matching end is a {@link NamedOption2} of the same
 * name.
 */
public class BookmarkField extends Node2 implements NamedElement
{
	private String label = "";
	private int spacing = 2;

	/** For a bookmark over table columns, the first and last column; -1 for an ordinary one. */
	private int firstColumn = -1;
	private int lastColumn = -1;

	BookmarkField(final DocumentNode2 ownerDoc)
	{
		super(ownerDoc);
	}

	/**
	 * The name is never null through this constructor or setName.
	 */
	public BookmarkField(final DocumentNode2 ownerDoc, final String name)
	{
		super(ownerDoc);

		Preconditions.requireNonNull(name, "name");
		label = name;
	}

	BookmarkField(final DocumentNode2 ownerDoc, final String name, final int spacing)
	{
		this(ownerDoc, name);
		this.spacing = spacing;
	}

	@Override
	public void setName(final String value)
	{
		Preconditions.requireNonNull(value, "name");
		label = value;
	}

	@Override
	public String getName()
	{
		return label;
	}

	/** Shares its meaning with {@link NamedOption2#getSpacing()}; 2 unless given. */
	final int getSpacing()
	{
		return spacing;
	}

	final void setSpacing(final int value)
	{
		spacing = value;
	}

	final int getFirstColumn()
	{
		return firstColumn;
	}

	final void setFirstColumn(final int value)
	{
		firstColumn = value;
	}

	final int getLastColumn()
	{
		return lastColumn;
	}

	final void setLastColumn(final int value)
	{
		lastColumn = value;
	}

	/** The bookmark this start opens; its end is looked up by name when first needed. */
	public BookmarkRange getBookmark()
	{
		return new BookmarkRange(this);
	}

	/**
	 * The column word the binary DOC format keeps with a bookmark start (FBKF.bkc): 0 for an
	 * ordinary bookmark; for one over table columns the first column in bits 0-6, the column
	 * after the last in bits 8-13 and the column flag 0x8000.
	 */
	final int getPosition()
	{
		if (!isColumn())
			return 0;
		return (firstColumn & 0x7F) | (((lastColumn + 1) & 0x3F) << 8) | 0x8000;
	}

	/** True when the bookmark spans table columns. */
	final boolean isColumn()
	{
		return firstColumn != -1 && lastColumn != -1;
	}

	/** Bookmarks whose name starts with an underscore are hidden (made by the application). */
	public boolean isHidden()
	{
		return label.startsWith("_");
	}

	@Override
	public int getNodeType()
	{
		return 9;
	}

	@Override
	public boolean accept(final NodeVisitor9 visitor)
	{
		return Node2.isContinueAction(visitor.visitBookmarkField(this));
	}
}
