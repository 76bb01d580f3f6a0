/*
 * Copies a chart part into a new shape of type 75 in the same document. It attaches resolved
 * copies of the property table and run source, rescales size when property 446 is true, re-imports
 * image bytes and carries over a merged flag. copyShape sets the copiedShape field before
 * scaleDimensions reads it, so that order must stay.
 */
package app.layout2;

import app.core.ImageFormats;
import app.core.StringUtils2;

final class ShapeCopier {
	private ChartPart copiedShape;

	/**
	 * Multiplies the extent by the sum of the two scaled values when that sum is positive, then
	 * returns base divided by extent. For example, a sum of 2.0, extent 50 and base 200 give 200 /
	 * 100 = 2.0. An extent of zero or less returns 1.
	 */
	private static double computeScale(double extent, double base, int left, int top) {
		double scaleSum = PercentUtil.unscale100000(left)
				+ PercentUtil.unscale100000(top);

		if (scaleSum > 0)
			extent *= scaleSum;

		if (extent > 0)
			return base/extent;

		return 1;
	}

	private static void setImageData(ChartPart shape, byte[] imageBytes,
			EventHandler exp) {
		if (imageBytes != null) {
			try {
				shape.getImageData().importBytes(imageBytes);
			} catch (Exception ex) {
				DiagnosticLog.logMessage(exp, 65536, 2,
						StringUtils2.format("Some of DrawingML shape can not set image data loaded from specified link. {0}: {1}", "Detail message", ex.getMessage()));
			}
		}
	}

	private void scaleDimensions() {
		PropertySet4 properties = copiedShape.getPropertyTable();

		if ((Boolean)properties.getOrDefault(446)) {
			double native_h;
			double native_w;
			double widthValue = (Double)properties.getOrDefault(261);
			double heightValue = (Double)properties.getOrDefault(260);

			double currentHeight = copiedShape.getHeight();
			double currentWidth = copiedShape.getWidth();

			int base_y = (Integer)properties.getOrDefault(401);
			int scale_y = (Integer)properties.getOrDefault(404);
			int scale_x = (Integer)properties.getOrDefault(403);
			int base_x = (Integer)properties.getOrDefault(402);

			native_h = computeScale(currentHeight, heightValue, base_y, scale_x);
			native_w = computeScale(currentWidth, widthValue, base_x, scale_y);

			// The side with the smaller ratio keeps its size and the other is multiplied by small
			// over large. For example, native_h 2 and native_w 1 multiply width by 0.5.
			if (native_h > native_w) {
				currentWidth *= (native_w/native_h);
			} else {
				currentHeight *= (native_h/native_w);
			}

			// The results are stored as properties 4131 and 4132.
			properties.setValue2(4131, currentHeight);
			properties.setValue2(4132, currentWidth);
		}
	}

	final ChartPart copyShape(ChartPart origin, SheetCalcState state) {
		origin.invalidate();
		FontFaceParser settings = (FontFaceParser)origin.getPropertyTable().copyResolved();
		copiedShape = new ChartPart(origin.getDocument());
		copiedShape.setPropertyTable(settings);

		copiedShape.setShapeType(75);

		copiedShape.setPropertyStore((RunSource)origin.getRunSource().copyResolved());

		scaleDimensions();

		// Vertical image data is normalized before import. If that fails, a no-image placeholder
		// is imported instead.
		if (origin.getImageData().isVertical()) {
			try {
				byte[] imageBytes = IconLoader.normalize(origin
						.getImageData().getBytesData());
				copiedShape.getImageData().importBytes(imageBytes);
			} catch (Exception ex) {
				copiedShape.getImageData().importBytes(
						ImageFormats.getNoImageBytes());
			}
		}

		// setImageData skips null bytes and logs any import exception through the workbook's
		// exporter instead of throwing it.
		if (copiedShape.getImageData().isHorizontal()) {
			byte[] imageBytes = copiedShape.getImageData().getBytesData();
			setImageData(copiedShape, imageBytes, state.workbook.getExporterValue());
		}

		CachedSupportChecker supportACopiedShape = (CachedSupportChecker)origin.getCanvasSnapshot();

		// The flag is copied only when it is true; otherwise the new shape keeps its default.
		if (supportACopiedShape.isMerged())
			copiedShape.getAttributes().setEnabledFlag(supportACopiedShape
					.isMerged());

		return copiedShape;
	}
}
