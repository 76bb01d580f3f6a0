/*
 * Each factory returns a new 5x5 ColorTransform2 except grayscale, which builds one instance on
 * first use and returns that same object on every later call. In these matrices the fifth row
 * holds constant offsets given as channel/255, and the fourth diagonal entry scales alpha.
 */
package app.core;

// Builds common 5x5 ColorTransform2 matrices such as grayscale, tint, contrast, range and alpha
public final class ColorMatrices {

	/**
	 * Set on the first grayscale call and shared by every caller afterwards, so it must not be
	 * changed in place.
	 */
	private static ColorTransform2 grayscaleCache;

	// Keeps the colour channels and scales alpha by 255
	public static ColorTransform2 identity(){
		return new ColorTransform2(new float[][]{
			new float[]{1,0,0,0,0},
			new float[]{0,1,0,0,0},
			new float[]{0,0,1,0,0},
			new float[]{0,0,0,255,0},
			new float[]{0,0,0,0,1},
		});
	}

	public static ColorTransform2 grayscale(){
		if(grayscaleCache == null)
			grayscaleCache = new ColorTransform2(new float[][]{
				new float[]{0.2125f,0.2125f,0.2125f,0,0},
				new float[]{0.7154f,0.7154f,0.7154f,0,0},
				new float[]{0.0721f,0.0721f,0.0721f,0,0},
				new float[]{0,0,0,1,0},
				new float[]{0.0000001f,0.0000001f,0.0000001f,0,1},
			});
		return grayscaleCache;
	}

	public static ColorTransform2 tint(Color2 color){
		// With all colour rows zeroed, each output channel comes only from the offset row and
		// equals the tint's channel/255, while alpha passes through. It is then composed with
		// alpha(color.getAlpha()), so the tint's alpha also scales alpha.
		ColorTransform2 grayscale = new ColorTransform2(new float[][]{
			new float[]{0,0,0,0,0},
			new float[]{0,0,0,0,0},
			new float[]{0,0,0,0,0},
			new float[]{0,0,0,1,0},
			new float[]{color.getRed()/255.0f,color.getGreen()/255.0f,color.getBlue()/255.0f,0,1},
		});
		ColorTransform2 schange = alpha(color.getAlpha());
		return ColorTransform2.compose(grayscale, schange);
	}

	public static ColorTransform2 contrast(float cscale, float rd){
		// Below 0.5 the scale is linear: 0.25 gives 0.5. From 0.5 it follows 1 + tan((cscale -
		// 0.5)π) * 1.1, so 0.5 gives 1 and 0.75 gives 2.1. Above 0.99 the scale is fixed at 500,
		// and the tangent branch is also capped at 500.
		float scale = cscale >= 0.5f ? cscale > (1-0.01f) ? 500 : Math.min(1+(float)Math.tan((cscale-0.5f)*Math.PI)*1.1f, 500) : cscale*2;
		// The same offset goes to all three channels. For example, rd 0.5 with scale 2.1 gives
		// -1.05 + 0.5 = -0.55.
		float offset = (rd - 1) * scale + rd;
		return new ColorTransform2(new float[][]{
			new float[]{scale,0,0,0,0},
			new float[]{0,scale,0,0,0},
			new float[]{0,0,scale,0,0},
			new float[]{0,0,0,1,0},
			new float[]{offset,offset,offset,0,1},
		});
	}

	/**
	 * The diagonal holds (to - from)/255 and the offset row holds from/255, so a channel value v
	 * becomes from/255 + v * (to - from)/255. Alpha is left as it is.
	 */
	public static ColorTransform2 range(Color2 from, Color2 to){
		return new ColorTransform2(new float[][]{
			new float[]{(to.getRed()-from.getRed())/255.0f,0,0,0,0},
			new float[]{0,(to.getGreen()-from.getGreen())/255.0f,0,0,0},
			new float[]{0,0,(to.getBlue()-from.getBlue())/255.0f,0,0},
			new float[]{0,0,0,1,0},
			new float[]{from.getRed()/255.0f,from.getGreen()/255.0f,from.getBlue()/255.0f,0,1},
		});
	}

	/** Same as {@link #alpha(int)}. */
	public static ColorTransform2 withAlpha(int a){
		return alpha(a);
	}

	/**
	 * Only the alpha entry changes. It is a/255, so 255 gives 1 and 128 gives about 0.502.
	 */
	public static ColorTransform2 alpha(int a){
		return new ColorTransform2(new float[][]{
			new float[]{1,0,0,0,0},
			new float[]{0,1,0,0,0},
			new float[]{0,0,1,0,0},
			new float[]{0,0,0,a/255.0f,0},
			new float[]{0,0,0,0,1},
		});
	}

}
