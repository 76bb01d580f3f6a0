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
        return (Flags.getNameKind(name) == (fieldType == 2 ? 0 : fieldType))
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
		return this.getCode().getFirstArgument();
	}


    @Override
	final Evaluator createFieldHandle() {
		// Without a valid name, the field gets a plain block element. With one, a name that finds
		// no bookmark yields error text.
		if (!this.hasBookmark()) {
			return new BlockElement(this);
		}
		this.ensureSeparator(true);
		BookmarkRange bookmarkRange = Flags.findBookmark(this, this.getCode().getFirstArgument());
		if (bookmarkRange == null) {
			return new TextUpdateCommand(this, "Error! Bookmark not defined.");
		}
		NodeRange nestedRange = bookmarkRange.getRawRange();
		// resolvePageRef sets this before isNested.get() is read, because arguments are evaluated
		// left to right.
		BoolRef isNested = new BoolRef(false);
		return LinkResolver2.createResult(this, bookmarkRange, nestedRange,
				LinkResolver2.resolvePageRef(this, bookmarkRange, false, isNested), isNested.get(), false);
	}

	@Override
	final int getIndentLevel() {
		if (!this.hasBookmark()) {
			return 0;
		}
		return LinkResolver2.computeLevel(this, this.getCode().getFirstArgument(), false);
	}

	final boolean hasBookmark() {
        return isValidBookmarkName(getCode().getFirstArgument(), getKind());
	}

}
