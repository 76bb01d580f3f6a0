/*
 * Holds the settings of one trendline on a chart series: order, period, forward and backward
 * extension, intercept and whether to show the equation or R². The label, equation format and
 * error bars are created on first access, while the IfSet getters return them without creating.
 * copyFrom duplicates every setting from another trendline of a series.
 */
package app.layout;


public class Trendline extends ChartElement2 {
	private int index;
	private ShapeProperties equationFormat;
	private NumberUtil4 series;
	private String name;
	private int period = 2;
	private CellValueFormat label;
	private boolean autoName;
	private boolean displayEquation;
	private int lineStyle;
	private double intercept;
	private double forward;
	private double backward;
	private int order = 2;
	private boolean interceptSet;
	private boolean displayRSquared;
	private ElementState errorBars;

	/**
	 * initDefaults takes the series as a parameter because this.series is still unassigned when
	 * the constructors call it.
	 */
	Trendline(NumberUtil4 series) {
		super(series.getChartCollection().getParentChart(), series);
		this.autoName = true;
		this.initDefaults(series);
		this.series = series;
	}

	Trendline(NumberUtil4 series, int idx) {
		super(series.getChartCollection().getParentChart(), series);
		this.index = idx;
		this.autoName = true;
		this.initDefaults(series);
		this.series = series;
	}

	Trendline(NumberUtil4 series, int idx, String name) {
		super(series.getChartCollection().getParentChart(), series);
		this.index = idx;
		this.name = name;
		this.initDefaults(series);
		this.series = series;
	}

	private void initDefaults(NumberUtil4 series) {
		// File format 2 gets weight index 1; every other format gets a weight of 0.75.
		if (series.getChartCollection().getParentChart().getWorkbook().getContext().getFileFormat() == 2) {
			this.setWeightIndex(1);
		} else {
			this.setWeight(0.75D);
		}

	}

	void setLineStyle(int style) {
		this.lineStyle = style;
	}

	/**
	 * Turning the equation or R² on creates the shared label if needed; turning it off keeps any
	 * existing label.
	 */
	public void setDisplayEquation(boolean v) {
		this.displayEquation = v;
		if (v && this.label == null) {
			this.label = new CellValueFormat(this, this.series.getChartCollection().getParentChart());
		}

	}

	public void setDisplayRSquared(boolean v) {
		this.displayRSquared = v;
		if (v && this.label == null) {
			this.label = new CellValueFormat(this, this.series.getChartCollection().getParentChart());
		}

	}

	public void setForward(double v) {
		if (v < 0.0D) {
			throw new IllegalArgumentException("The forward value must be greater or and equal to zero");
		} else {
			this.forward = v;
		}
	}

	/**
	 * interceptSet lets readers tell an explicit intercept, including 0, from the default.
	 */
	public void setIntercept(double i) {
		this.intercept = i;
		this.interceptSet = true;
	}

	/**
	 * A null or empty name leaves autoName as it was.
	 */
	public void setName(String n) {
		this.name = n;
		if (!StringUtil.isEmpty(n)) {
			this.autoName = false;
		}

	}

	public void setAutoName(boolean a) {
		this.autoName = a;
	}

	/**
	 * Orders outside 2 to 6 throw; assignOrder below stores any value without this check.
	 */
	public void setOrder(int o) {
		if (o >= 2 && o <= 6) {
			this.order = o;
		} else {
			throw new IllegalArgumentException("Invalid the trendline order");
		}
	}

	NumberUtil4 getSeries() {
		return this.series;
	}

	void setBackward(double v) {
		this.backward = v;
	}

	void setIndex(int i) {
		this.index = i;
	}

	/**
	 * Error bars are rebuilt on this trendline's own chart and merged from the source, and the
	 * label is copied into this label, created if needed. The equation format object itself is
	 * shared, not copied.
	 */
	void copyFrom(Trendline src, ReferenceMapper mapper) {
		super.copyFrom(src, mapper);
		if (src.errorBars != null) {
			this.errorBars = new ElementState(this.series.getChartGroup().getChart(), this, 6);
			this.errorBars.mergeAll(src.errorBars, mapper);
		}

		if (src.label != null) {
			this.getLabel().copyAllFrom(src.label, mapper);
		}

		this.backward = src.backward;
		this.displayEquation = src.displayEquation;
		this.displayRSquared = src.displayRSquared;
		this.lineStyle = src.lineStyle;
		this.forward = src.forward;
		this.intercept = src.intercept;
		this.interceptSet = src.interceptSet;
		this.autoName = src.autoName;
		this.name = src.name;
		this.order = src.order;
		this.period = src.period;
		this.index = src.index;
		this.equationFormat = src.equationFormat;
	}

	CellValueFormat getLabelIfSet() {
		return this.label;
	}

	boolean isInterceptSet() {
		return this.interceptSet;
	}

	int getLineStyle() {
		return this.lineStyle;
	}

	ShapeProperties getEquationFormat() {
		if (this.equationFormat == null) {
			this.equationFormat = new ShapeProperties(this.getSeries());
		}

		return this.equationFormat;
	}

	public double getBackward() {
		return this.backward;
	}

	public CellValueFormat getLabel() {
		if (this.label == null) {
			this.label = new CellValueFormat(this, this.series.getChartCollection().getParentChart());
		}

		return this.label;
	}

	public boolean isDisplayEquation() {
		return this.displayEquation;
	}

	public boolean isDisplayRSquared() {
		return this.displayRSquared;
	}

	public double getForward() {
		return this.forward;
	}

	public double getIntercept() {
		return this.intercept;
	}

	public String getName() {
		return this.name;
	}

	public int getOrder() {
		return this.order;
	}

	public int getPeriod() {
		return this.period;
	}

	public int getIndex() {
		return this.index;
	}

	public boolean isAutoName() {
		return this.autoName;
	}

	ShapeProperties getEquationFormatIfSet() {
		return this.equationFormat;
	}

	ElementState getErrorBars() {
		if (this.errorBars == null) {
			this.errorBars = new ElementState(this.series.getChartGroup().getChart(), this, 6);
		}

		return this.errorBars;
	}

	void assignOrder(int value) {
		this.order = value;
	}

	void setPeriod(int value) {
		this.period = value;
	}
}
