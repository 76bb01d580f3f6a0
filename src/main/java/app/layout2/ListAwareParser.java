/*
 * Parses text line by line into a tree of content nodes. parseLines asks the HandlerRegistry for
 * the node at the current offset, lets an open list item re-match it after its indent, adds it as
 * a child unless canContain accepts it or it ends a line, and advances the offset by its text
 * length. A new line is read only after a type 11 or 12 node. When input ends, tidyLists moves
 * link labels out of type 13 and 16 runs into namedEntries and drops runs it empties, then the
 * node from findFirstOpen is removed if it is type 12, and every text run is flushed.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MapUtil;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.UniqueSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class ListAwareParser extends ContainerNode2 {
	/**
	 * Node handled at the current position; parseListItem may replace the one parseLines found
	 * with a match taken after a list item's indent.
	 */
	private ContentNode2 currentNode;
	/**
	 * Supplies nodes by position; parseLines adds handler ids for level 2 nodes and calls
	 * initOrder after each handled node.
	 */
	private HandlerRegistry tokenizer = new HandlerRegistry();
	private UniqueSet<CharClassParser> pendingItems = new UniqueSet<CharClassParser>();
	/**
	 * Link labels by name; the first definition of a name is kept, and later ones are still
	 * removed from the text but not stored.
	 */
	private HashMap<String, LinkLabelParser> namedEntries = new HashMap<String, LinkLabelParser>();

	/**
	 * Depth first: text runs are flushed and not descended into, other containers are walked child
	 * by child, and all other nodes are left alone.
	 */
	private static void flushNodes(ContentNode2 parser) {
		TextRunProcessor item = (TextRunProcessor) Casts.safeCast((Object) parser, TextRunProcessor.class);
		if (item != null) {
			item.flushText();
			return;
		}
		ContainerNode2 item2 = (ContainerNode2) Casts.safeCast((Object) parser, ContainerNode2.class);
		if (item2 != null) {
			Iterator<ContentNode2> items = item2.iterator();
			while (items.hasNext()) {
				flushNodes(items.next());
			}
		}
	}

	/**
	 * Types 11 and 12 only end a line in parseLines and never become children.
	 */
	private void addNode(ContentNode2 parser) {
		if (parser.getType() != 11 && parser.getType() != 12) {
			addChild(parser);
		}
	}

	/**
	 * For each type 13 or 16 run, grows a span of text parts while the joined text still matches
	 * as a link label; when a part breaks the match, the span so far is parsed alone and, if
	 * valid, stored and removed before the scan restarts at 0. E.g. if parts 0 and 1 match but
	 * adding part 2 does not, a valid label removes parts 0 and 1, and the old part 2 becomes part
	 * 0.
	 */
	private void tidyLists() {
		ArrayList<TextRunProcessor> emptyItems = new ArrayList<TextRunProcessor>();
		Iterator<ContentNode2> nodes = this.iterator();
		while (nodes.hasNext()) {
			ContentNode2 node = nodes.next();
			if (node.getType() == 13 || node.getType() == 16) {
				TextRunProcessor item = (TextRunProcessor) node;
				StringBuilder carryOver = new StringBuilder();
				LinkLabelParser parser = new LinkLabelParser();
				int spanStart = 0;
				ArrayList<String> parts = item.getTextParts();
				int index = 0;
				while (index < parts.size()) {
					String text = StringUtils2.format("{0} {1}", carryOver, parts.get(index));
					if (parser.matchesAt(text, 0)) {
						StringBuilders.appendLine(carryOver, (String) parts.get(index++));
						continue;
					}
					parser.resetState();
					// Reparses only the collected span, so the part that broke the match is left
					// out.
					parser.matchesAt(carryOver.toString(), 0);
					carryOver.setLength(0);
					if (parser.isValid()) {
						if (!namedEntries.containsKey(parser.getLabel())) {
							MapUtil.add(namedEntries, parser.getLabel(), parser);
						}
						Lists.removeRange(parts, spanStart, (index - 1) - spanStart + 1);
						parser = new LinkLabelParser();
						// After a removal the indices are stale, so the scan restarts from the
						// first remaining part with a fresh parser.
						index = spanStart = 0;
						continue;
					}
					index++;
					// No label here: index and spanStart both move past the current part, so the
					// next span starts after it.
					index = spanStart = index;
				}
				// A span still matching when the parts run out is stored and removed the same way,
				// from spanStart to the last part.
				if (parser.isValid()) {
					int end = index - 1;
					if (!namedEntries.containsKey(parser.getLabel())) {
						MapUtil.add(namedEntries, parser.getLabel(), parser);
					}
					Lists.removeRange(parts, spanStart, end - spanStart + 1);
				}
				// Only runs emptied of both children and text parts are queued.
				if (item.getCount() == 0 && item.getTextParts().size() == 0) {
					Lists.addAndGetIndex(emptyItems, item);
				}
			}
		}
		// Removal waits until after the walk, so the node iterator never sees its list change.
		Iterator<TextRunProcessor> emptyIterator = emptyItems.iterator();
		while (emptyIterator.hasNext()) {
			TextRunProcessor entry = emptyIterator.next();
			entry.removeFromParent();
		}
	}

	/**
	 * Parse a list item.
	 *
	 * @param line line text
	 * @param offset index
	 * @return the matching list item, or null
	 */
	private ContentNode3 parseListItem(String line, int offset) {

		// list parser
		ContentNode2 parser = findLastMatchingAny((byte)25, (byte)26);
		// Starts from the last open list node of type 25 or 26 and climbs to ancestors until one
		// has its required content and an indent no wider than the current node's leading width;
		// an item already at level 3 is returned at once, so text parsed again does not lose its
		// indent twice.
		ContentNode3 item;
		while (true) {
			item = (ContentNode3) parser;
			if ((item == null) || (item.getLevel() == 3)) {
				return item;
			}

			// match current indent
			if ((!item.requiresContent() || (item.lastChild() != null)) && (this.currentNode.leadingWidth() >= item.getIndentWidth())) {
				break;
			}
			parser = item.findParentWithType((byte)25, (byte)26);
		}

		// parse line
		int end = EscapeUtil.advanceColumns(line, offset, item.getIndentWidth()) + offset;
		// end is offset plus the span advanceColumns returns for the item's indent width; the
		// handler is matched again from there.
		this.currentNode = this.tokenizer.findHandler(line, end);
		if (this.currentNode == null) {
			throw new IllegalStateException("Cannot parse a line of text inside a list item.");
		}
		// The skipped indent text is prefixed to the new node's indent so it is kept.
		this.currentNode.setIndent(StringUtils2.format("{0}{1}", line.substring(offset, end), this.currentNode.getIndent()));
		// Level 3 marks the item as having taken this line's indent; parseLines sets it back to 0
		// once the node is handled.
		item.setLevel(3);
		return item;
	}

	@Override
	final int getKind() {
		return 3;
	}

	@Override
	final boolean matchesAt(String text, int offset) {
		return false;
	}

	@Override
	final byte getType() {
		return 0;
	}

	final UniqueSet<CharClassParser> getPendingItems() {
		return this.pendingItems;
	}

	final HashMap<String, LinkLabelParser> getNamedEntries() {
		return this.namedEntries;
	}

	/**
	 * A line may hold several nodes: off moves by each node's text length, and only type 11 or 12
	 * nodes read the next line and reset off to 0; input ends when readLine returns false. Any
	 * other node must consume text, or the loop comes back to the same offset.
	 */
	final void parseLines(LineReader lineSource, ShapeEventDispatcher eventManager) {
        
        // read next line
        String line = lineSource.readLine() ? lineSource.getText() : null;

        int off = 0;
        while (line != null) {
                    
            // parse line
            // Progress is reported from the position in the source stream.
            eventManager.fireEventDefault(lineSource.getStream());
            this.currentNode = tokenizer.findHandler(line, off);
            if (null == this.currentNode) {
                throw new IllegalStateException("Cannot parse a line of text.");
            }
            
            // match a list item, if possible
            ContentNode3 listItem = this.parseListItem(line, off);
            
            // matching the current node gives a container node
            boolean containerNode = this.canContain(this.currentNode);
            
            // a level 2 node only registers its handler; the same position is parsed again
            if (this.currentNode.getLevel() == 2) {
            	// The offset is not advanced, so the same text is matched again with the added
            	// handler; a list item matched here keeps level 3 and is not re-indented.
            	tokenizer.addHandlerId(this.currentNode.getType());
                continue;
            }

            // cleanup and prepare for the next node
            if (!containerNode) {
            	// Nodes accepted by canContain are not added again here.
            	addNode(this.currentNode);
            }
            // Resets the item so the next line's indent can be matched against it.
            if (listItem != null) {
                listItem.setLevel(0);
            }
            tokenizer.initOrder();
            
            // next offset
            off += this.currentNode.textLength();
            
            // remember pending items
            if (this.currentNode.getType() == 21) {
              this.pendingItems.add((CharClassParser) this.currentNode);
            }
            
            // next line
            if ((this.currentNode.getType() == 12) || (this.currentNode.getType() == 11)) {
                line = lineSource.readLine() ? lineSource.getText() : null;
                off = 0;
            }
        }
        
        // done, clean up
        tidyLists();
        // If the node findFirstOpen returns is type 12, it is removed.
        ContentNode2 parser = findFirstOpen();
        if ((parser != null) && (parser.getType() == 12)) {
            parser.removeFromParent();
        }
        // Flushing runs last, after tidyLists has edited the text parts.
        flushNodes(this);
    }
}
