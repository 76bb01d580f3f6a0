package app.core;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * The {@code AnnotationImage} class represents an image generated from a
 * {@link TilingPattern}. It extends {@link BitmapPaint}
 * and provides logic for constructing the shader and calculating shape bounds.
 */
public final class AnnotationImage extends BitmapPaint {

	/**
	 * Constructs a new {@code AnnotationImage} from the given {@link TilingPattern}.
	 * If the shader cannot be created, a blank bitmap and default shader are used.
	 *
	 * @param pattern the tiling pattern used to generate the image
	 */
	public AnnotationImage(TilingPattern pattern) {
		MeshGradientShader mgShader = createAnnotation(pattern);

		Bitmap map;
		// Null covers every failure in createAnnotation, including a stop or colour without a
		// fallback.
		if (mgShader == null) {
			setShader(BitmapPaint.defaultShader);

			map = BitmapImage.newBlankBitmap();
		} else {
			setShader(mgShader.createShader());

			map = mgShader.getBitmap();
		}

		// The bitmap always matches the shader chosen above: a blank one with the default shader.
		this.bitmap = map;
	}

	/**
	 * Computes and returns the bounding rectangle for the given {@link TilingPattern}.
	 * If the bounds cannot be determined, a default 100x100 rectangle is returned.
	 *
	 * @param shape the pattern for which to compute the bounds
	 * @return the bounds of the given pattern
	 */
	public static Rectangle getBounds(TilingPattern shape) {
		try {
			// Any exception, not only a parse failure, falls back to the fixed rectangle after
			// printing the trace.
			return BoundsCalculator.getBounds(shape.getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Rectangle(0.0F, 0.0F, 100.0F, 100.0F);
	}

	/**
	 * Attempts to create a {@link MeshGradientShader} from the given {@link TilingPattern}.
	 *
	 * @param cd the tiling pattern configuration
	 * @return the generated shader, or {@code null} if creation fails
	 */
	private static MeshGradientShader createAnnotation(TilingPattern cd) {
		RecordingPath xPath = null;
		try {
			// xPath is closed on every exit, success included. The returned shader must not read
			// from it afterwards.
			xPath = RegionConverter2.createPath(cd.getPath());

			MeshGradientShader result = new MeshGradientShader(xPath);
			// The center is a packed point: x in the low 32 bits, y in the high 32 bits
			result.setCenter(new PointF(Float.intBitsToFloat((int) cd.getCenter()), PointFactory.getY(cd.getCenter())));

			if (cd.getFallback() != null) {
				result.setFallbackColor(cd.getFallback().getColor().getArgb());
			}

			// The transform is concatenated before the tile mode, colours and stops are set.
			// Colours and stops are applied only when present.
			result.concatMatrix(AffineMatrix.fromAffine(cd.getTransform()));
			result.setTileMode(cd.getTileMode());
			if (cd.getColors() != null) {
				applyColors(cd, result);
			}
			if (cd.getStops() != null) {
				// Exceptions from createDashPattern and applyColors are caught below, so a
				// malformed stop yields null rather than a partial shader.
				result.setStops(createDashPattern(cd));
			}

			return result;
		} catch (Exception e) {
			return null;
		} finally {
			if (xPath != null) {
				xPath.close();
			}
		}
	}

	/**
	 * Builds the {@link ColorStops} from the stops of the {@link SkinnedShape}.
	 *
	 * @param pattern the shape defining the stops
	 * @return the gradient stops
	 */
	private static ColorStops createDashPattern(SkinnedShape pattern) {
		int[] colors = new int[pattern.getStops().length];
		float[] positions = new float[pattern.getStops().length];

		for (int i = 0; i < pattern.getStops().length; i++) {
			// Each stop needs a non-null colour. Colours and positions stay index-aligned with
			// the stops.
			colors[i] = pattern.getStops()[i].getColor().getArgb();
			positions[i] = pattern.getStops()[i].getPosition();
		}

		return new ColorStops(positions, colors);
	}

	/**
	 * Sets the surrounding colours on the given shader based on the tiling pattern definition.
	 *
	 * @param base   the tiling pattern definition
	 * @param target the shader to apply colours to
	 */
	private static void applyColors(TilingPattern base, MeshGradientShader target) {
		int[] colors = new int[base.getColors().length];
		for (int i = 0; i < base.getColors().length; i++) {
			colors[i] = base.getColors()[i].getArgb();
		}

        target.setSurroundColors(colors);
	}
}
