package app.layout2;

import app.core.StringKeyedMap;

final class ParamHolder {
	private ScaleStrategy aspect;
	private AlignmentHelper metrics;

	public final void load(StringKeyedMap<String> params) {
		// Save the aspect ratio of the element.
		//
		this.aspect = ScaleStrategy.forScale((float) PropertyParser.getDouble(params, "ar"));
		
		// Extract the element formatting parameters.
		//
		this.metrics = AlignmentHelper.fromProperties(params);
	}
	
	public final AlignmentHelper getMetrics() { return metrics; }
	public final ScaleStrategy getAspect() { return aspect; }
}
