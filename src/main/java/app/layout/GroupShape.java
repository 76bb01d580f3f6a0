/*
 * A group of drawing objects that has its own ShapeContainer and can find which sibling objects of
 * its container lie inside its bounds. collectContainedShapes reads the group's extent in anchor
 * mode 2, then checks each other non-deleted sibling. A sibling is checked by its left, top, width
 * and height, or by its start and end cell positions, depending on its anchor mode. It returns the
 * contained objects plus the children of any contained container.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupShape extends SheetContext
{
	/**
	 * The container is passed as both the first and the third argument. The shape container is
	 * created only after super returns, because it needs this group.
	 */
	GroupShape(Container container_) {
		super(container_, 19, container_);

		shapeContainer = new ShapeContainer(container_.getDrawingLayer(), this);

	}

	ArrayList collectContainedShapes() {
		ArrayList shapes = new ArrayList();
		// The current anchor mode is saved and restored once the extent has been read, so the call
		// leaves the group's own mode unchanged.
		int anchoringMode = this.getAnchorMode();
		// read the group's cell range in anchor mode 2
		this.setAnchorMode(2);

		int groupStartCol = getStartColumn();
		int groupStartColOffset = getStartColumnOffset();

		int groupStartRow = getStartRow();
		int groupStartRowOffset = getStartRowOffset();

		int groupEndCol = getEndColumn();
		int groupEndColOffset = getEndColumnOffset();
		int groupEndRow = getEndRow();
		int groupEndRowOffset = getEndRowOffset();

		this.setAnchorMode(anchoringMode);

		Iterator iter = getSiblings().iterator();
		// The group rectangle stays at -1 until the first sibling in mode 0 is met, and is then
		// computed once from the group's position and size.
		int left = -1;
		int right = -1;
		int top = -1;
		int bottom = -1;

		while (iter.hasNext()) {

			SheetContext block = (SheetContext) iter.next();
			if (block == this)
				continue;
			if (block.isDeleted())
				continue;

			boolean isContained = false;

			// Siblings in any anchor mode other than 0, 1 or 2 keep isContained false and are
			// never collected.
			switch (block.getAnchorMode()) {
				case 0: {

					if (left == -1) {
						left = getLeft();
						top = getTop();
						bottom = getHeight() + top;
						right = left + getWidth();
					}

					int elem_left = block.getLeft();
					int elem_top = block.getTop();
					int elem_bottom = elem_top + block.getHeight();
					int elem_right = elem_left + block.getWidth();

					// Containment includes the edges: a group spanning 10 to 110 across contains a
					// sibling spanning exactly 10 to 110.
					isContained = (elem_left >= left && elem_right <= right)
							&& (elem_top >= top && elem_bottom <= bottom);
					break;
				}
				case 1:
				case 2: {
					int elem_startCol = block.getStartColumn();
					int elem_startColOffset = block.getStartColumnOffset();
					int elem_startRow = block.getStartRow();
					int elem_startRowOffset = block.getStartRowOffset();

					// Starts are compared by (column, offset), then by (row, offset). Start column
					// 3, offset 5 lies inside a group starting at column 3, offset 2; column 2,
					// offset 900 does not.
					isContained = (elem_startCol > groupStartCol || (elem_startCol == groupStartCol && elem_startColOffset >= groupStartColOffset))
							&& (elem_startRow > groupStartRow || (elem_startRow == groupStartRow && elem_startRowOffset >= groupStartRowOffset));

					if (isContained) {
						int i_anchoringMode = block.getAnchorMode();
						// End positions are read in mode 2, like the group's own, and the
						// sibling's mode is restored afterwards.
						block.setAnchorMode(2);

						int elem_endCol = block.getEndColumn();
						int elem_endColOffset = block.getEndColumnOffset();
						int elem_endRow = block.getEndRow();
						int elem_endRowOffset = block.getEndRowOffset();

						isContained = (elem_endCol < groupEndCol || (elem_endCol == groupEndCol && elem_endColOffset <= groupEndColOffset))
								&& (elem_endRow < groupEndRow || (elem_endRow == groupEndRow && elem_endRowOffset <= groupEndRowOffset));

						block.setAnchorMode(i_anchoringMode);
					}

					break;
				}
			}

			if (isContained) {

				ListUtil.add(shapes, block);

				// Children of a contained container are added with no containment test of their
				// own.
				if (block.isContainer()) {
					SheetContext el = block;
					ListUtil.addAll(shapes, el.getChildren());
				}

			}

		}

		return shapes;

	}

	/**
	 * Only delegates to copyBaseFrom, copying base state from another group through the mapper.
	 */
	void processChild(GroupShape parent_,
			ReferenceMapper mapper_) {
		super.copyBaseFrom(parent_, mapper_);
	}

	/** The drawing objects of the container the group lies in (the group itself among them). */
	private ArrayList getSiblings() {
		// Builds a new list holding the container's elements in index order, and includes this
		// group itself.
		ArrayList siblings = new ArrayList();
		for (int i = 0; i < this.container.getCount(); i++) {
			ListUtil.add(siblings, this.container.get(i));
		}
		return siblings;
	}

	public boolean isGroupVisible() {
		return isVisible();
	}
}
