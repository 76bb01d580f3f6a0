/*
 * Takes its stages from SpinLimits and weights keys 1024 and 262144 at 70 and 30.
 */
package app.layout2;

import app.core.MapUtil;

class CacheConfig extends ProgressStages {

	CacheConfig() {
		(this).stages = SpinLimits.limits();
		MapUtil.add((this).weights, 1024, 70.0);
		MapUtil.add((this).weights, 262144, 30.0);
	}
}
