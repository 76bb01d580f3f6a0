/*
 * Seeds the first two forwardSteps entries with the fixed pairs {8, 9} and {10, 11}.
 */
package app.layout2;

import app.core.IntList;

final class DefaultSpacingTable extends ColorFrameAnimator {
	DefaultSpacingTable() {
		forwardSteps[0] = new IntList(new int[] { 8, 9 });
		forwardSteps[1] = new IntList(new int[] { 10, 11 });
	}
}
