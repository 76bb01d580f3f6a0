package app.layout2;

import app.core.ObjectUtils;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.Objects;

/**
 * Runs in two modes. With isEndMarker true it finds a BookmarkStart. With false it finds the
 * matching BookmarkEnd and skips nested bookmarks whose names also match.
 */
final class BookmarkFinder extends NodeVisitor9
{
	// The bookmark start found when searching for a bookmark start.
	private BookmarkField endBookmark;
	// The bookmark end found when searching for the end of a bookmark.
	private NamedOption2 startBookmark;
	// Keeps track of number of nested bookmark start nodes.
	private int nestingDepth;
	private String bookmarkName;
	private boolean isEndMarker;
	// Until this bookmark start is passed, starts with the searched name are counted as nested.
	private BookmarkField parentNode;

	private BookmarkFinder(String bookmarkName, boolean isEndMarker)
	{
		this.bookmarkName = bookmarkName;
		this.isEndMarker = isEndMarker;
		this.parentNode = null;
	}

	static NamedOption2 findBookmark(Node2 rootNode, String bookmarkName, BookmarkField nestedBookmark)
	{
		// Unlike the other lookups, a missing bookmark end throws IllegalStateException instead of
		// returning null.
		NamedOption2 foundBookmark = createFinder(rootNode, bookmarkName, nestedBookmark);
		if (foundBookmark == null)
		{
			throw new IllegalStateException(StringUtils2.format("Cannot find bookmark '{0}' in the document.", bookmarkName));
		}
		return foundBookmark;
	}

	/** 
	 Finds the bookmark end with the specified bookmark name in the nodes of the specified node.
	 Returns null if there is none.
	*/
	private static NamedOption2 createFinder(Node2 rootNode, String bookmarkName, BookmarkField nestedBookmark)
	{
		Objects.requireNonNull(rootNode, "node");

		BookmarkFinder finder = new BookmarkFinder(bookmarkName, false);
		finder.parentNode = nestedBookmark;
		rootNode.accept(finder);
		return finder.startBookmark;
	}

	/** 
	 Finds the bookmark start with the specified name in the subtree of the specified node.
	 Returns null if there is none.
	*/
	static BookmarkField findEndBookmark(Node2 parentBookmark, String endBmkName)
	{
		BookmarkFinder finder = new BookmarkFinder(endBmkName, true);
		parentBookmark.accept(finder);
		return finder.endBookmark;
	}

	/** 
	 Occurs when a BookmarkField node is encountered in the document.
	*/
	@Override
	public final int visitBookmarkField(BookmarkField bookmarkStart)
	{
		// When searching for a bookmark start we are done once it is found.
		if (isEndMarker && StringUtils3.equalsIgnoreCase(bookmarkName, bookmarkStart.getName()))
		{
			endBookmark = bookmarkStart;
			// Returning 2 stops the traversal here; 0 continues it.
			return 2;
		}

		if (!isEndMarker)
		{
			// This part is for handling nested bookmarks. If we have nested bookmarks the end bookmark is not the next
			// BookmarkEnd node in the tree, so we need to skip to next BookmarkEnd nodes in order to find the right one.
			if (StringUtils3.equalsIgnoreCase(bookmarkName, bookmarkStart.getName()))
			{
				if (parentNode != null)
				{
					// Counts matching starts up to and including nestedBookmark itself, because
					// this runs before parentNode is cleared. With a null nestedBookmark nothing
					// is counted.
					nestingDepth++;
				}
			}

			if (ObjectUtils.isSameObject(parentNode, bookmarkStart))
			{
				parentNode = null;
			}
		}
		return 0;
	}

	/** 
	 Occurs when a NamedOption2 node is encountered in the document.
	*/
	@Override
	public final int visitNamedOption(NamedOption2 bookmarkEnd)
	{
		// When searching for a bookmark start we do not process bookmark end nodes.
		if (isEndMarker || !StringUtils3.equalsIgnoreCase(bookmarkName, bookmarkEnd.getName()))
		{
			return 0;
		}

		// Every matching end is recorded, so the last one seen is returned even if the search
		// never stops early.
		startBookmark = bookmarkEnd;
		// The depth can go negative when no start was counted. The check below still lets the
		// search stop then.
		nestingDepth--;

		// Keep going until the given bookmark start has been passed.
		if (parentNode != null)
		{
			return 0;
		}
		// Nested bookmarks with the same name are not closed yet.
		if (nestingDepth > 0)
		{
			return 0;
		}
		// We are done here. The bookmark is found and either there are no nested bookmarks or
		// we have found the end of nested bookmarks for the bookmark we were searching for.
		return 2;
	}
}
