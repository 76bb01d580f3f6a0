package app.layout2;

import app.core.Pattern2;

public class BookmarkField2 extends FieldBase implements RenderContext4 {

    
    /**
     * A name must be all word characters and must not start with a digit.
     */
    private static Pattern2 namePattern = new Pattern2("^(?!\\d)\\w+$");

    
    static boolean isBookmarkField(GroupNode2 field, FieldNode2 fieldContent) {
        return isValidBookmarkName(TokenScanner.parseSimple(field, fieldContent), field.getKind());
    }

    
    /**
     * Field type 2 is checked as name kind 0; other types must match their own kind.
     */
    private static boolean isValidBookmarkName(String name, int fieldType) {
        return (Flags.codeOf(name) == (fieldType == 2 ? 0 : fieldType))
                && namePattern.matches(name);
    }

    
    @Deprecated
	public boolean isUpdatable() {
		return true;
	}

    
    @Deprecated
	public boolean isRefreshable() {
		return true;
	}

    @Override
    @Deprecated
	public boolean isDeleted() {
		// Like the other fields, a bookmark reference never reports itself deleted.
		return false;
	}

    
    @Deprecated
	public String getSourceName() {
		return this.getBookmarkName();
	}


    @Override
	final Evaluator createFieldHandle() {
		// Without a valid name, the field gets a plain block element. With one, a name that finds
		// no bookmark yields error text.
		if (!this.hasBookmark()) {
			return new BlockElement(this);
		}
		this.ensureSeparator(true);
		BookmarkRange bookmarkRange = Flags.findBookmark(this, this.getBookmarkName());
		if (bookmarkRange == null) {
			return new TextUpdateCommand(this, "Error! Bookmark not defined.");
		}
		NodeRange nestedRange = bookmarkRange.getRawRange();
		// computeResult sets this before isNested.get() is read, because arguments are evaluated
		// left to right.
		BoolRef isNested = new BoolRef(false);
		return LinkResolver2.updateReferences(this, bookmarkRange, nestedRange,
				LinkResolver2.computeResult(this, bookmarkRange, false, isNested), isNested.get(), false);
	}

	@Override
	final int getIndentLevel() {
		if (!this.hasBookmark()) {
			return 0;
		}
		return LinkResolver2.referenceCode(this, this.getBookmarkName(), false);
	}

	/**
	 * The bookmark the field names: the first word of its code (the code up to the separator, or
	 * to the end without one).
	 */
	private String getBookmarkName() {
		return TokenScanner.parseSimple(getStartNode(), hasSeparator() ? getSeparator() : getParagraph());
	}

	@Override
	@Deprecated
	public boolean isHidden() {
		// As the other fields that report it: hidden while the list manager is enabled.
		return getStartNode().requireMainDocument().getListManager().isEnabled();
	}

	final boolean hasBookmark() {
        return isValidBookmarkName(getBookmarkName(), getNodeKind());
	}

}
