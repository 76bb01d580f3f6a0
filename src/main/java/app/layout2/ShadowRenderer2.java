/*
 * Applies text effects, taken from a text run found in a shape's document, to rendered options.
 * applyShadowEffects reads five run properties and adds shadow, blur and inner-shadow styles to a
 * collection. It then rewrites path elements through a ShadowRenderer2 visitor and finally applies
 * the collection through EffectChainBuilder2. The visitor sets each path's clip to the glow
 * template and its state to the shadow stroke, each only when its source property was present.
 */
package app.layout2;

import app.core.Casts;
import app.core.ContentVisitor;
import app.core.FontLayout;
import app.core.Options;
import app.core.PathElement;
import app.core.StrokeStyle;
import app.core.Template;
import app.core.TransformAccumulator;

final class ShadowRenderer2 extends ContentVisitor
{
	private StrokeStyle shadow;
	private Template glow;
	private boolean hasShadow;
	private boolean hasGlow;

	private ShadowRenderer2(StrokeStyle shadow, Template glow, boolean hasShadow, boolean hasGlow)
	{
		this.shadow = shadow;
		this.glow = glow;
		this.hasShadow = hasShadow;
		this.hasGlow = hasGlow;
	}

	static Options applyShadowEffects(Options options, StatsHolder holder, DmlShape shape)
	{
		// Without that run, the options are returned unchanged.
		TextRun2 run = (TextRun2) shape.getDocument().getChild(21, 0, true);
		if (run == null)
			return options;
		// The font layout uses the run's size, its auto flags and the settings font for its ASCII
		// font, and all three prepared effects share it.
		FontLayout font = new FontLayout((float) run.getFont().getFontSize(), run.getFont().computeAutoFlags(),
			run.getDocument().getSettings().getFont(run.getFont().getAsciiFont(), run.getFont().computeAutoFlags()));
		ChartProperties chartProps = Casts.tryCast(run.getRunProps().get(825), ChartProperties.class);
		LayoutBox3 layoutBox = Casts.tryCast(run.getRunProps().get(830), LayoutBox3.class);
		ShadowEffect shadowEffect = Casts.tryCast(run.getRunProps().get(815), ShadowEffect.class);
		BorderSpec borderSpec = Casts.tryCast(run.getRunProps().get(810), BorderSpec.class);
		PageLayoutSettings pageLayout = Casts.tryCast(run.getRunProps().get(820), PageLayoutSettings.class);
		StyleCollection2 styleCollection = new StyleCollection2();
		styleCollection.addStyle(TextEffectApplier.prepareShadowEffect(shadowEffect, font, false));
		styleCollection.addStyle(TextEffectApplier.prepareBlurEffect(borderSpec, font, false));
		styleCollection.addStyle(TextEffectApplier.prepareInnerShadow(pageLayout, font, false));
		// Path elements are rewritten before the effect chain is applied to the same options.
		buildEffects(options, holder, chartProps, layoutBox);
		return (Options) EffectChainBuilder2.applyWithFlag(styleCollection, options, holder.getOwner(), false);
	}

	private static void buildEffects(Options options, StatsHolder holder, ChartProperties chartProps, LayoutBox3 layoutBox)
	{
		// A separate shape and context are built so that the copied properties create their stroke
		// and template against the options' evaluated transform and its rectangle path.
		DmlShape shape = new DmlShape(0);
		ListContext context = new ListContext(shape, holder.getOwner(), new StyleSet());
		context.setTransform(new TransformAccumulator().evaluate(options));
		context.setPathElement(PathElement.fromRect(context.getTransform()));

		boolean hasShadow;
		if (chartProps != null)
			hasShadow = true;
		else
			hasShadow = false;
		boolean hasGlow;
		if (layoutBox != null)
			hasGlow = true;
		else
			hasGlow = false;
		ChartProperties copiedProps = TextEffectApplier.copyNodeScaled(chartProps, false);
		LayoutBox3 layoutCopy = TextEffectApplier.resolveElement(layoutBox);
		StrokeStyle shadowStroke = null;
		if (hasShadow)
			shadowStroke = copiedProps.createLayout(context, true);
		Template glowTemplate = null;
		if (hasGlow)
			glowTemplate = layoutCopy.defaultStyle(context);
		options.accept(new ShadowRenderer2(shadowStroke, glowTemplate, hasShadow, hasGlow));
	}

	/**
	 * When a flag is off, the existing clip or state is kept, so that effect leaves the element
	 * untouched.
	 */
	@Override
	public final void visitPathElement(PathElement path)
	{
		path.setClip(hasGlow ? glow : path.getClip());
		path.setState(hasShadow ? shadow : path.getState());
	}
}
