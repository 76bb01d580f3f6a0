/*
 * Builds border shadow effects from the owner's stroke colour, angle, width and style code, then
 * applies them. The main shadow takes those three owner values and is tuned by the style code.
 * Codes 4, 8 and 9 push a second shadow in a lightened colour. apply runs every layer through a
 * ShadowApplier on the same input and merges the outputs into one Options.
 */
package app.layout2;

import app.core.Color2;
import app.core.Lists;
import app.core.Options;
import app.core.ReverseStack;
import java.util.Stack;

final class GradientPaintFactory extends ImageRenderer2 {
	private BorderStyleState owner;

	public GradientPaintFactory(BorderStyleState host, LayoutContext3 ctx) {
		super(ctx);
		owner = host;
	}

	/**
	 Lightens each channel of the stroke colour by 102, capped at 255.
	 */
	private Color3 buildShadowColor() {
		Color2 baseColor = owner.getStrokeObject().getColor(this.getContext().getRenderer(), null);
		// For example, a red of 50 becomes 152 and then 152/255 ≈ 0.596, while 200 is capped at
		// 255.
		int red = Math.min(255, baseColor.getRed()+102);
		int green = Math.min(255, baseColor.getGreen()+102);
		int blue = Math.min(255, baseColor.getBlue()+102);

		ScRgbColor brighter = new ScRgbColor();
		brighter.setRed(red / 255.0);
		brighter.setGreen(green / 255.0);
		brighter.setBlue(blue / 255.0);

		// The stroke colour's transforms are carried over onto the lightened colour.
		for(ColorTransform t : owner.getStrokeObject().getTransforms()) {
			Lists.addAndGetIndex(brighter.getTransforms(), t);
		}

		return brighter;
	}

	private ReverseStack<ShadowEffect> buildShadowLayers() {
		ShadowEffect mainEffect = new ShadowEffect();
		mainEffect.setColor(owner.getStrokeObject());
		mainEffect.setAngle(owner.getColorModel());
		mainEffect.setBlur(owner.getStrokeWidth());

		ReverseStack<ShadowEffect> effects = new ReverseStack<>();
		effects.push(mainEffect);

		// Codes 2/13 and 6/17 turn +40.89 minutes and codes 3/14 and 7/18 turn -40.89, at distance
		// 0.5 for the first pairs and -0.5 for the last. Codes not listed keep the main shadow
		// exactly as set above, with no extra layer.
		switch(owner.getStyleCode()) {
			case 2:
			case 13:
				mainEffect.setKind(7);
				mainEffect.setDirection(ClockTime.ofMinutes(40.89));
				mainEffect.setDistance(0.5);
				break;
			case 14:
			case 3:
				mainEffect.setKind(7);
				mainEffect.setDirection(ClockTime.ofMinutes(-40.89));
				mainEffect.setDistance(0.5);
				break;
			case 7:
			case 18:
				mainEffect.setKind(7);
				mainEffect.setDirection(ClockTime.ofMinutes(-40.89));
				mainEffect.setDistance(-0.5);
				break;
			case 6:
			case 17:
				mainEffect.setKind(7);
				mainEffect.setDirection(ClockTime.ofMinutes(40.89));
				mainEffect.setDistance(-0.5);
				break;
			case 1:
				// Code 1 uses kind 8 with blur radius and distance both 1.25.
				mainEffect.setKind(8);
				mainEffect.setBlurRadius(1.25);
				mainEffect.setDistance(1.25);
				break;
			case 4:
			{
				// Code 4 adds a second layer at the owner's angle, with twice the stroke width as
				// blur.
				ShadowEffect innerShadow = new ShadowEffect();
				effects.push(innerShadow);

				innerShadow.setColor(buildShadowColor());
				innerShadow.setAngle(owner.getColorModel());
				innerShadow.setBlur(owner.getStrokeWidth() * 2);
				break;
			}
			case 9:
				{
					// Codes 9 and 8 build the same extra layer, turned 180 minutes from the
					// owner's angle.
					ShadowEffect oppositeShadow = new ShadowEffect(); // Shadow with opposite direction.
					effects.push(oppositeShadow);

					oppositeShadow.setColor(buildShadowColor());
					oppositeShadow.setAngle(ClockTime.ofMinutes(owner.getColorModel().getMinutes() + 180));
					oppositeShadow.setBlur(owner.getStrokeWidth());
				}
				break;
			case 8:
			{
				ShadowEffect oppositeShadow = new ShadowEffect(); // Shadow with opposite direction.
				effects.push(oppositeShadow);

				oppositeShadow.setColor(buildShadowColor());
				oppositeShadow.setAngle(ClockTime.ofMinutes(owner.getColorModel().getMinutes() + 180));
				oppositeShadow.setBlur(owner.getStrokeWidth());
				break;
			}
			case 10:
			{
				// Code 10 sets kind and distance but leaves the direction unset.
				mainEffect.setKind(7);
				mainEffect.setDistance(0.5);
				break;
			}
			case 12:
				mainEffect.setKind(7);
				mainEffect.setDistance(-1);
				break;
			case 19:
				// Code 19 uses kind 0 with blur radius and distance both 0.75.
				mainEffect.setKind(0);
				mainEffect.setBlurRadius(0.75);
				mainEffect.setDistance(0.75);
				break;
		}
		return effects;
	}

	@Override
	public final Options apply(Options prim) {
		Stack<ShadowEffect> shadowEffects = buildShadowLayers();

		Options ret2 = new Options();

		// The loop empties the stack. Each layer works on the original prim, not on the output of
		// an earlier layer.
		while(shadowEffects.size() > 0) {
			ShadowEffect eff = shadowEffects.pop();

			ShadowApplier applier = new ShadowApplier(eff, this.getContext());
			Options append = applier.apply(prim);

			ret2.merge(append);
		}
		return ret2;
	}
}
