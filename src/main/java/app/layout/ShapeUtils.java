package app.layout;


class ShapeUtils {
	/**
	* Classifies the cell's value: 0 for false or zero, 1 for true or
	* non-zero, 2 for other value types.
	*
	* @param cell the cell
	* @return type code
	*/
	static int getValueType(Cell cell) {
		// Type 4 is treated as numeric like type 1. NaN is not equal to 0, so it counts as 1.
		switch (cell.getType()) {
		case 0:
			return cell.getBoolean() ? 1 : 0;
		case 1:
		case 4:
			return cell.getDoubleValue() != 0 ? 1 : 0;
		default:
			return 2;
		}
	}

	/**
	 * Renders the left edge, or copies it from the referenced item.
	 *
	 * @param shext the sheet context
	 * @param pr the target
	 */
	static void renderLeftEdge(SheetContext shext, ObjectDict pr) {
		// A linked context renders from its source and ignores the borders.
		if (shext.linked) {
			ShapeRender render = new ShapeRender(shext, shext.getSource().getId(),
					shext.getWorkbook().getDefaultStyle());
			pr.render(render, true);
		} else {
			// The copy needs a non-zero edge mode and every part present. Any failed check falls
			// back to mode 1.
			if (shext.getEdgeMode() != 0 && shext.getBorders() != null && shext.getBorders().left != null &&
					shext.getBorders().left.reference != null && shext.getLists().leftList != null) {
				ReferenceMapper vlr = new ReferenceMapper(0, shext.getWorkbook().getDefaultStyle(),
						shext.getWorkbook().getDefaultStyle());
				vlr.callback = shext.getBorders().left.options;
				// The reference is 1-based, so "1" picks list item 0. An index out of range also
				// falls back to mode 1.
				int index = AngleMath.parseFloat(shext.getBorders().left.reference) - 1;
				if (index >= 0 && index < shext.getLists().leftList.size()) {
					pr.copyFrom((ObjectDict)
							shext.getLists().leftList.get(index), vlr);
					return;
				}
			}
			pr.setMode(1);
		}
	}

	/**
	 * Renders the right edge, or copies it from the referenced item.
	 *
	 * @param shext the sheet context
	 * @param currentTable the target
	 */
	static void renderRightEdge(SheetContext shext, CellFormat6 currentTable) {
		if (shext.linked) {
			EdgeRenderer gt = new EdgeRenderer(shext);
			gt.render(currentTable);
		} else {
			// Unlike the left edge, this does not check the edge mode, and it marks the mapper as
			// skipped.
			if (shext.getBorders() != null && shext.getBorders().right != null &&
					shext.getBorders().right.reference != null && shext.getLists().rightList != null) {
				ReferenceMapper vlr = new ReferenceMapper(0, shext.getWorkbook().getDefaultStyle(),
						shext.getWorkbook().getDefaultStyle());
				vlr.skipped = true;
				vlr.callback = shext.getBorders().right.options;
				int index = AngleMath.parseFloat(shext.getBorders().right.reference) - 1;
				if (index >= 0 && index < shext.getLists().rightList.size()) {
					currentTable.copyFrom(
							(CellFormat6) shext.getLists().rightList.get(index),
							vlr);
					return;
				}
			}
			currentTable.setMode(1);
		}
	}

	static boolean isSimpleKind(int kind) {
		return kind == 8 ||
				kind == 24 ||
				kind == 0 ||
				kind == 12 ||
				kind ==
				11;
	}

	static boolean isTextKind(CellInfo info) {
		int kind = info.getKind();
		return kind == 1 ||
				kind == 2 ||
				kind == 3 ||
				kind == 4 ||
				kind == 6 ||
				kind == 10;
	}

	static boolean hasPrintableFlag(SheetContext shext) {
		int kind = shext.getKind();
		return kind == 120 ||
				kind == 32 ||
				kind == 33 ||
				kind == 34 ||
				kind == 35 ||
				kind == 36 ||
				kind == 37 ||
				kind == 38 ||
				kind == 39 ||
				kind == 40;
	}

	static boolean isSpecialFlag(int flag) {
		return flag == 7 ||
				flag == 20 ||
				flag == 11 ||
				flag == 12 ||
				flag == 14 ||
				flag == 15;
	}
}
