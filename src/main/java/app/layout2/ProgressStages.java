package app.layout2;

import java.util.HashMap;
import java.util.Map;

class ProgressStages {
	protected int[] stages;
	protected Map<Integer, Double> weights = new HashMap<Integer, Double>();

	protected ProgressStages() {
	}

	/**
	 * Adds up the weights of every stage before the given one, plus that stage's weight scaled by
	 * its percentage. Example: weights 20 and 30, with the second stage at 50, give 20 + 30 * 50 /
	 * 100 = 35. Every stage needs a weight, or unboxing fails.
	 */
	final double weightedProgress(WeightedIndex stage) {
		double r = 0.0D;
		double r2 = 0.0D;

		for (int i3 = 0; i3 < this.stages.length; ++i3) {
			int i = this.stages[i3];
			r2 = (Double) this.weights.get(Integer.valueOf(i));
			if (i == stage.getIndex()) {
				r += r2 * stage.getWeight() / 100.0D;
				return r;
			}

			r += r2;
		}

		return r;
	}

	/**
	 * Accepts indexes from 1 to length - 1 only.
	 */
	final int previousStage(int i) {
		if (i <= 0) {
			throw new IllegalArgumentException("Progress stage has not previous stages.");
		} else if (i > this.stages.length - 1) {
			throw new IllegalArgumentException("There is not a progress stage with specified index.");
		} else {
			return this.stages[i - 1];
		}
	}

	final int indexOfStage(int i) {
		for (int i2 = 0; i2 < this.stages.length; ++i2) {
			if (i == this.stages[i2]) {
				return i2;
			}
		}

		// -1 when the stage is absent.
		return -1;
	}
}
