package app.core;

public final class PathFactory {
	public static boolean hasCmykSpace(PathElement element) {
		// True when the fill or the stroke is a shading or pattern paint (a Page), which is laid
		// out over the element's bounds; solid colours need no bounds.
		return element.getClip() instanceof Page
				|| element.getState() != null && element.getState().getBrush() instanceof Page;
	}

	// The low nibble of each flag byte is the segment type (0 starts a new sub-path, 1 is a line,
	// 3 is a curve point); the high bit of the preceding flag byte marks the sub-path as closed.
	public static PathSegments buildPath(long[] pointData, byte[] movementData) {
		// Empty or mismatched arrays give an empty result with no sub-path.
		if (pointData.length == 0 || pointData.length != movementData.length) {
			return new PathSegments();
		} else {
			int step = 0;
			long previousPoint = pointData[0];
			long swap = pointData[0];
			PathSegments compositePath = new PathSegments();
			Path2 subPath = new Path2();
			Lists.addAndGetIndex(compositePath.getSegments(), subPath);

			// The first point only seeds previousPoint; its segment type is never read.
			for (int i = 1; i < pointData.length; ++i) {
				byte segmentType = (byte) (movementData[i] & 255 & 15);
				byte previousFlags = (byte) (movementData[i - 1] & 255 & 240);
				byte command = segmentType;

				switch (command) {
				case 0:
					if ((previousFlags & 255 & 128) != 0) {
						subPath.setClosed(true);
					}

					subPath = new Path2();
					Lists.addAndGetIndex(compositePath.getSegments(), subPath);
					break;
				case 1:
					subPath.addLine(previousPoint, pointData[i]);
					break;
				case 3:
					// With P0 then type-3 points P1, P2, P3, swap holds P0, giving curve(P0, P1,
					// P2, P3).
					if (step != 0) {
						previousPoint = swap;
					}

					if (++step == 3) {
						Lists.addAndGetIndex(subPath.getCurves(), new PackedColor(previousPoint, pointData[i - 2],
								pointData[i - 1], pointData[i]));
						swap = previousPoint;
						step = 0;
					} else {
						swap = previousPoint;
					}
					break;
				default:
					// Types 2 and 4 to 15 are rejected.
					throw new IllegalArgumentException();
				}

				previousPoint = pointData[i];
			}

			// No later type-0 point checks the last flag byte, so it closes the final sub-path
			// here.
			byte closeFlag = (byte) (movementData[movementData.length - 1] & 255 & 240);
			if ((closeFlag & 255 & 128) != 0) {
				subPath.setClosed(true);
			}

			return compositePath;
		}
	}
}
