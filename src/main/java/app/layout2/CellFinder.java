/*
 * Searches a node tree with a visitor for a cell by raw index or by name, or for a row by start
 * position, and records the match in a field that the static finder then returns. Each finder
 * builds a fresh CellFinder, so searches share no state.
 */
package app.layout2;

import app.core.StringUtils2;

final class CellFinder extends NodeVisitor9 {
	
	private NamedEntry foundCell;
	private BoundedNode foundRow;
	
	private int targetIndex;
	private boolean searchCells;
	
	private String targetName;
	private boolean matchByName;
	private int nameMatchMode;
	  
	private CellFinder(int targetIndex, boolean isCellSearch) {
		this.targetIndex = targetIndex;
		this.searchCells = isCellSearch;
		
		this.targetName = "";
		this.matchByName = false;
		this.nameMatchMode = 1;
	}

	private CellFinder(String targetName,int matchMode) {
		this.targetIndex = -1;
		this.searchCells = true;
		
		this.targetName = targetName;
		this.matchByName = true;
		this.nameMatchMode = matchMode;
	}
	
	/**
	 * forward looks for type 15, otherwise type 13. A composite node's child cell is rejected with
	 * null when no row starts at its raw index or when that row lies inside the node. Without such
	 * a child, the search falls back to findNodeOfType over the document.
	 */
	static NamedEntry findCell(Node2 node,boolean forward) {
		
		int nodeType;
		
		if (forward) {
			nodeType = 15;
		} else {
			nodeType = 13;
		}

		if (node.isComposite()) {
			NamedEntry cell = (NamedEntry)((ContentNode4)node).getChild(nodeType, -1, true);
			if (cell!=null) {
				Node2 row = findRow(node.getDocument(), cell.getRawIndex());
				if (row==null||row.isDescendantOf(node)) return null;
				return cell;
			}
		}		
		return (NamedEntry)node.findNodeOfType(node.getDocument(), nodeType);		
	}
		
	static BoundedNode findRow(Node2 node,int row) {
		// Any exception, including the NullPointerException for a null node, is rethrown wrapped
		// in a RuntimeException.
		try {
			if (node==null) throw new NullPointerException("node");
			CellFinder n = new CellFinder(row, false);
			node.accept(n);
			return n.foundRow;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static NamedEntry findCellByIndex(Node2 node,int cell) {
		try {
			CellFinder n = new CellFinder(cell, true);
			node.accept(n);
			return n.foundCell;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static NamedEntry findCellByName(Node2 node,String name,int matchMode) {
		try {
			CellFinder n = new CellFinder(name, matchMode);
			node.accept(n);
			return n.foundCell;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	final int visitNamedEntryBefore(NamedEntry node) {
		
		if (searchCells) {
			// Index searches match on entry and on exit. Name searches match on entry only in mode
			// 1 and on exit only in mode 0, so other modes never match. A match returns 2 and
			// anything else returns 0.
			if (!matchByName&&targetIndex==node.getRawIndex()||
			matchByName&&nameMatchMode==1&&StringUtils2.equalsNullSafe(targetName,node.getName())) {			
				foundCell = node;
				return 2;
			}
		}		
		return 0;
	}

	@Override
	final int visitBoundedNodeBefore(BoundedNode row) {
		if (!searchCells&&targetIndex==row.getStart()) {
			foundRow = row;
			return 2;
		}		
		return 0;
	}
	
	@Override
	final int visitNamedEntryAfter(NamedEntry node) {
		
		if (searchCells) {
			if (!matchByName&&targetIndex==node.getRawIndex()||
			matchByName&&nameMatchMode==0&&StringUtils2.equalsNullSafe(targetName,node.getName())) {			
				foundCell = node;
				return 2;
			}
		}		
		return 0;
	}
	
	@Override
	final int visitBoundedNodeAfter(BoundedNode row) {
		 if (!searchCells&&targetIndex==row.getStart()) {
			foundRow = row;
			return 2;
		}		
		return 0;
	}
}
