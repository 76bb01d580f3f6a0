package app.layout2;

import app.core.MapUtil;

final class DefaultStyleTable extends ProgressStages {
	DefaultStyleTable() {
		stages = BufferLimits.getLimits();

		// Add weight factors to particular operation stages
		MapUtil.add(weights, 1024, 30D);
		// The two stage weights total 100, at 30 and 70.
		MapUtil.add(weights, 262144, 70D);
	}
}
