/*
 * Fills a rectangle with one opaque colour picked from a ColorScale according to this renderer's
 * value. createShape chooses a two-colour blend between the minimum and maximum colours when the
 * scale has no midpoint, and a three-colour blend otherwise. The bounds are expressions from the
 * scale, evaluated through a fresh EvalContext that is released once the numbers are read. If
 * either bound is not a number, the blend falls back to a ratio of zero (the low colour), or to
 * transparent in the three-colour case. colorAtMinimum and colorAtMaximum compute the same colours
 * as plain values without building a shape.
 */
package app.layout;

import app.core.Color2;

import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import java.util.ArrayList;

class GradientRenderer extends BaseRenderer2  {
	
	ColorScale config;

	public GradientRenderer(EvalContext ctx, double value, ColorScale config2) {
		super(ctx, value);
		this.config = config2;
	}
	
	// Absolute value, limited to 255
	static int clampByte(int component) {
		// For example, -20 becomes 20 and 300 becomes 255.
		if (component < 0) component = -component;
		if (component > 255) component =  255;
		return component;
	}

	/**
	 * Blends linearly between the minimum and maximum colours. For example, with bounds 0 and 100
	 * and a value of 25 the ratio is 0.25, so red channels of 0 and 200 give 50.
	 */
	private DrawGroup renderLinearGradient(Rect3 rect, double[] values, int color) {

		EvalContext ctx = createEvalContext();

		double max = 0;
		double ratio = 0.0D;
		Operand upperValue = this.config.getMaxValue().evaluate(ctx);
		if (upperValue.isNumber()) {
			max = ((NumberValue2) upperValue).doubleValue();

			Operand lowerValue = this.config.getMinValue().evaluate(ctx);

			if (lowerValue.isNumber()) {
				double min = ((NumberValue2) lowerValue).doubleValue();

				// Equal bounds would divide by zero, so the ratio snaps to 1 (maximum colour) at
				// or above the bound and to 0 below it.
				if (max == min) {
					ratio = this.value >= max ? 1.0D : 0.0D;
				} else {
					// The float cast rounds the ratio to single precision before blending.
					ratio = ((double) ((float) ((this.value - min) / (max - min))));
				}
			}
		}

		ctx.release();

		this.config.getMaxColor().getAlpha();
		this.config.getMinColor().getAlpha();

		this.config.getMinColor().getAlpha();
		
		// The result is always fully opaque, whatever alpha the configured colours carry.
		int alpha = 255;
		
		
		Color2 z = Color2.argb(  
				alpha, 
				(int)(((this.config.getMaxColor().getRed() & 0xFF) - ((this.config.getMinColor().getRed() & 0xFF)) ) * ratio + ((this.config.getMinColor().getRed() & 0xFF))), 
				(int)(((this.config.getMaxColor().getGreen() & 0xFF) - ((this.config.getMinColor().getGreen() & 0xFF)) ) * ratio + ((this.config.getMinColor().getGreen() & 0xFF))), 
				(int)(((this.config.getMaxColor().getBlue() & 0xFF) - ((this.config.getMinColor().getBlue() & 0xFF)) ) * ratio + ((this.config.getMinColor().getBlue() & 0xFF))) 
		);	
		
		
		try {
			DrawGroup group = new DrawGroup();
			FilledShape shape = new FilledShape(rect);
			shape.setFill(new ColorFill(z));
			group.add(shape);
			return group;
		} catch (Exception e) {
			return null;
		}	
	}
	
	
	
	/**
	 * Blends between three colours. The midpoint colour replaces one end, and the range narrows to
	 * the half that holds the value. With bounds 0, 50 and 100, a value of 75 becomes 0.5 between
	 * the midpoint and maximum colours, and 25 becomes 0.5 between the minimum and midpoint
	 * colours. The colour stays transparent unless all three bounds are numbers.
	 */
	private DrawGroup renderSteppedGradient(Rect3 rect, double[] values, int style) {
		Color2 color = Color2.TRANSPARENT;

		EvalContext ctx = createEvalContext();

		double max = 0;
		Operand upperValue = this.config.getMaxValue().evaluate(ctx);
		if (upperValue.isNumber()) {
			max = ((NumberValue2) upperValue).doubleValue();
			Operand lowerValue = this.config.getMinValue().evaluate(ctx); 
			if (lowerValue.isNumber()){
				double min = ((NumberValue2) lowerValue).doubleValue();
				Operand zeroValue = this.config.getMidValue().evaluate(ctx);
				if (zeroValue.isNumber()){
					double zero = ((NumberValue2) zeroValue).doubleValue();
					Color2 highColor = this.config.getMaxColor();
					Color2 lowColor = this.config.getMinColor();
					double midPos = 0;
					// Values outside the bounds take the end colour unblended, but made opaque.
					if (this.value > max) {
						color = new Color2(255, highColor);
					} else if (this.value < min) {
						color = new Color2(255, lowColor);
					} else {
						// the midpoint colour replaces the end on the value's side of the midpoint
						if (this.value >= zero) {
							// When the midpoint and the value both sit exactly on the minimum, the
							// minimum colour is kept as the low end.
							if (zero != min || this.value != min) {
								lowColor = this.config.getMidColor();
								if (zero > min && zero < max) {
									min = zero;
								}
							}
						} else {
							highColor = this.config.getMidColor();
							if (zero < max) {
								max = zero;
							}
						}

						if (max == min) {
							// A collapsed range picks the high colour if the midpoint is at or
							// below it, and the low colour otherwise.
							midPos = zero <= max ? 1.0D : 0.0D;
						} else {
							midPos = ((double) ((float) ((this.value - min) / (max - min))));
						}
						
						color = Color2.argb(  
								255, 
								(int)(((highColor.getRed() & 0xFF) - ((lowColor.getRed() & 0xFF)) ) * midPos + ((lowColor.getRed() & 0xFF))), 
								(int)(((highColor.getGreen() & 0xFF) - ((lowColor.getGreen() & 0xFF)) ) * midPos + ((lowColor.getGreen() & 0xFF))), 
								(int)(((highColor.getBlue() & 0xFF) - ((lowColor.getBlue() & 0xFF)) ) * midPos + ((lowColor.getBlue() & 0xFF))) 
						);
					}
				}
			}
		}

		ctx.release();
		
		try {
			DrawGroup group = new DrawGroup();
			FilledShape shape = new FilledShape(rect);
			shape.setFill(new ColorFill(color));
			group.add(shape);
			return group;
		} catch (Exception e) {
			return null;
		}		 
		
	}

	@Override
	ParentEntry getOwner() {
		return this.config.parent;
	}

	/**
	 * Dispatches on whether the scale has a midpoint; any exception from either path becomes a
	 * null group.
	 */
	@Override
	public DrawGroup createShape(Rect3 rect, double[] values, int index, int style) {

		new ArrayList<>();

		try {
			if (!this.config.hasMidpoint()) { 
				return renderLinearGradient(rect, values, style);
			} else {
				return renderSteppedGradient(rect, values, style);
			} 
		} catch (Exception e) {
			return null;
		}


	}

	@Override
	public ArrayList createPath(Rect3 rect) {
		return null;
	}

	@Override
	public boolean showsValue() {
		return true;
	}

	/**
	 * Returns the two-colour blend for the current value with every channel passed through
	 * clampByte. Values at or above the maximum, or below the minimum, return the configured end
	 * colour itself with its own alpha. Only blended colours are forced opaque.
	 */
	Color2 colorAtMinimum() {
		EvalContext ctx = createEvalContext();

		double max = 0;

		Color2 highColor = this.config.getMaxColor();
		Color2 lowColor = this.config.getMinColor();

		Operand upperValue = this.config.getMaxValue().evaluate(ctx);

		double ratio = 0.0D;

		if (upperValue.isNumber()) {
			max = ((NumberValue2) upperValue).doubleValue();
			Operand lowerValue =this.config.getMinValue().evaluate(ctx);
			if (lowerValue.isNumber()) {
				double min = ((NumberValue2) lowerValue).doubleValue();

				if (max == min) {
					ratio = this.value >= max ? 1.0D : 0.0D;
				} else {
					if (this.value >= max) { 
						return highColor;
					} else if (this.value < min) { 
						return lowColor;
					} else { 
						ratio = ((double) ((float) ((this.value - min) / (max - min)))); 
					}
				}
			}
		}
		
		ctx.release();
		
		highColor.getAlpha();
		lowColor.getAlpha();
		lowColor.getAlpha();
		
		int alpha = 255;			
		
		Color2 u = Color2.argb(  
				alpha, 
				clampByte((int)(((highColor.getRed() & 0xFF) - ((lowColor.getRed() & 0xFF)) ) * ratio + ((lowColor.getRed() & 0xFF)))), 
				clampByte((int)(((highColor.getGreen() & 0xFF) - ((lowColor.getGreen() & 0xFF)) ) * ratio + ((lowColor.getGreen() & 0xFF)))), 
				clampByte((int)(((highColor.getBlue() & 0xFF) - ((lowColor.getBlue() & 0xFF)) ) * ratio + ((lowColor.getBlue() & 0xFF)))) 
		);	
		
		
		return u;
	}

	/**
	 * Returns the three-colour blend for the current value. The bounds are narrowed around the
	 * midpoint first, so the early returns compare against the narrowed range and may hand back
	 * the midpoint colour. For example, with bounds 0, 50 and 100 and a value of 120, the minimum
	 * becomes 50 and the maximum colour is returned.
	 */
	Color2 colorAtMaximum() {
		Color2 highColor = this.config.getMaxColor();
		Color2 lowColor = this.config.getMinColor();
		EvalContext ctx = createEvalContext();
		
		double max = 0;

		Operand upperValue = this.config.getMaxValue().evaluate(ctx);

		double ratio = 0.0D;

		if (upperValue.isNumber()) {
			max = ((NumberValue2) upperValue).doubleValue();
			Operand lowerValue = this.config.getMinValue().evaluate(ctx);
			

			if (lowerValue.isNumber()) {
				double min = ((NumberValue2) lowerValue).doubleValue();
				Operand zeroValue = this.config.getMidValue().evaluate(ctx);
				if (zeroValue.isNumber()) {
					double zero = ((NumberValue2) zeroValue).doubleValue();

					if (this.value >= zero) {
						if (zero != min || this.value != min) {
							lowColor = this.config.getMidColor();
							if (zero > min && zero < max) {
								min = zero;
							}
						}
					} else { 
						if (zero < max) {
							max = zero;
						}

						highColor = this.config.getMidColor();
					}

					if (this.value < min) {
						return lowColor;
					}

					if (this.value > max) {
						return highColor;
					}  

					if (max == min) {
						ratio = zero <= max ? 1.0D : 0.0D;
					} else {
						ratio = ((double) ((float) ((this.value - min) / (max - min))));
					}
				}
			}
		}

		ctx.release();
		
		highColor.getAlpha();
		lowColor.getAlpha();
		lowColor.getAlpha();
		
		int alpha = 255;
		
		Color2 z = Color2.argb(  
				alpha, 
				(int)(((highColor.getRed() & 0xFF) - ((lowColor.getRed() & 0xFF)) ) * ratio + ((lowColor.getRed() & 0xFF))), 
				(int)(((highColor.getGreen() & 0xFF) - ((lowColor.getGreen() & 0xFF)) ) * ratio + ((lowColor.getGreen() & 0xFF))), 
				(int)(((highColor.getBlue() & 0xFF) - ((lowColor.getBlue() & 0xFF)) ) * ratio + ((lowColor.getBlue() & 0xFF))) 
		);	
		
		return z;
	}
}
