/*
 * Stores a chart name and resolves it through the shared RuleIndex: the name finds the chart rule,
 * that rule's data style name finds an entry, and the entry's label becomes the title.
 */
package app.layout2;

abstract class ChartHolder
{

	private String name;
	protected RuleIndex context;

	protected ChartHolder(RuleIndex context)
	{
		this.context = context;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final ShapeContextHolder getChart()
	{
		return (ShapeContextHolder) this.context.findRuleAny(this.name, "chart");
	}

	final String getChartTitle()
	{
		NamedRule rule = this.getChart();
		if (rule == null)
		{
			return null;
		}

		NamedEntry4 entry = (NamedEntry4) this.context.findRuleAny(rule.getDataStyleName(), null);
		if (entry == null)
		{
			return null;
		}

		String s = entry.getLabel(this.context);
		// A label of "0" counts as no title, the same as a missing rule or entry.
		if ("0".equals(s))
		{
			return null;
		}

		return s;
	}
}
