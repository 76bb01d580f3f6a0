/*
 * Tracks nested table cells on a stack of frames and turns block, row, cell and document
 * boundaries into calls on abstract hooks that subclasses implement. enterCell pushes a frame and
 * exitCell pops one. finishBlock, finishRow, closeTop and finishAll walk the top frame's cell and
 * block entries and fire end hooks for each pad cell they pass. With row tracking on, a block or
 * row whose root context differs from the top frame's first gets a fresh frame of its own.
 */
package app.layout2;

import app.core.ReverseStack;

abstract class NestingTracker {

	private ReverseStack<TableFrame> stack;

	private boolean trackRows;

	protected NestingTracker(boolean trackRows) {
		this.trackRows = trackRows;
		stack = new ReverseStack<>();
	}

	/**
	 * Pushes a new frame for the block's root context, then advances that frame's block entries
	 * until the given block is reached or the entries run out.
	 */
	private void popBlock(LayoutNode block) {
		DocumentContext3 target = block.getRootNode();
		TableFrame frame = pushCell(target);
		frame.resetBlocks();
		while (frame.getBlockEntry() != null
				&& frame.getBlockEntry().getBlock() != block)
			frame.nextBlock();
		if (frame.getBlockEntry() == null)
			;
	}

	/**
	 * Removes tracking information for the nesting rows up to the specified
	 * row.
	 */
	private void popRow(PropertyElement row) {
		popBlock(row.getParentLayoutNode());
		currentCell().resetCells();
		while (currentCell().getCellEntry() != null
				&& currentCell().getCellEntry().getRow() != row)
			currentCell().nextCell();
		if (currentCell().getCellEntry() == null)
			;
	}

	/**
	 * True only with row tracking on, and then when no frame is open or the top frame belongs to a
	 * different root context than the block.
	 */
	private boolean shouldPopBlock(LayoutNode block) {
		DocumentContext3 target = block.getRootNode();
		return trackRows
				&& (!hasOpen()
						|| currentCell().getContext() != target);
	}

	private boolean shouldPopRow(PropertyElement row) {
		DocumentContext3 target = row.getParentLayoutNode().getRootNode();
		return trackRows
				&& (!hasOpen()
						|| currentCell().getContext() != target);
	}

	private TableFrame pushCell(DocumentContext3 cell) {
		TableFrame frame = new TableFrame(cell, 1);
		stack.push(frame);
		return frame;
	}

	final void finishBlock(LayoutNode block) {

		if (shouldPopBlock(block))
			popBlock(block);

		onSectionEnd();
		// Each leading pad cell gets a cell end and then a block end before the walk moves on; the
		// walk stops at the first cell that is not a pad.
		currentCell().resetCells();
		while (currentCell().getCellEntry() != null
				&& currentCell().getCellEntry().isPad()) {
			onCellEnd();
			onBlockEnd();
			currentCell().nextCell();
		}
	}

	final void finishRow(PropertyElement row) {

		if (shouldPopRow(row))
			popRow(row);

		onCellEnd();
	}

	protected final TableFrame currentCell() {
		if (stack.size() == 0)
			;
		return stack.peek();
	}

	final void closeTop() {
		onBlockEnd();
		currentCell().nextCell();
	}

	/**
	 * Closes remaining open cells and blocks and notifies of end of document.
	 */
	final void finishAll() {
		// Only pad cells may remain at this point; any other open cell throws
		// IllegalStateException before the document end hook runs.
		while (currentCell().getCellEntry() != null) {
			if (!currentCell().getCellEntry().isPad())
				throw new IllegalStateException(
						"Expected pad cells only.");
			onCellEnd();
			onBlockEnd();
			currentCell().nextCell();
		}
		onDocumentEnd();
		currentCell().nextBlock();
	}

	final boolean hasOpen() {
		return stack.size() != 0;
	}

	protected abstract void onBlockEnd();

	protected abstract void onCellEnd();

	protected abstract void onDocumentEnd();

	protected abstract void onSectionEnd();

	final void exitCell(DocumentContext3 cell) {
		onCellStart(cell);
		stack.pop();
	}

	final void enterCell(DocumentContext3 cell) {
		pushCell(cell);
		currentCell().resetBlocks();
		onCellContent(cell);
	}

	protected abstract void onCellStart(DocumentContext3 cell);

	protected abstract void onCellContent(DocumentContext3 cell);

	/**
	 * Divides the frame's converted value by 20 to get points; if toTwips returns 240, the result
	 * is 12.0.
	 */
	protected final double twipsToPoints(int twips) {
		return (double) currentCell().toTwips(twips) / 20;
	}
}
