/*
 * Picks a processor for a value by its type id, casting the value to the type each processor
 * takes.
 */
package app.layout2;

final class PainterFactory {
	final static AbstractSignatureProcessor create(
			CloneableValue information, ColumnSource reference) {
		// Ids 0 to 5 share one painter, 13 uses only the column source, and any id not listed
		// returns null.
		switch (information.typeId()) {
		case 4:
		case 5:
		case 0:
		case 1:
		case 2:
		case 3: {
			return new DoubleValuePainter(information,
					reference);
		}

		case 7: {
			return new OpacityFilter((NumericValueItem) information,
					reference);
		}

		case 8: {
			return new ElementRenderer((ShadingFormat) information,
					reference);
		}

		case 11: {
			return new ChartValuePainter((DuotoneEffect) information,
					reference);
		}

		case 15: {
			return new TranslateOperator((ScalePair) information,
					reference);
		}

		case 9: {
			return new EdgeSnapper((Connector) information, reference);
		}

		case 13: {
			return new OrderedHandler(reference);
		}
		}

		return null;
	}
}
