/*
 * Holds an ordered array of stage ids and a weight per id. It turns a stage and its percent done
 * into overall progress, and looks up stage order.
 */
package app.layout2;

import java.util.HashMap;
import java.util.Map;

class ProgressStages {
	protected int[] stages;
	protected Map<Integer, Double> weights = new HashMap<Integer, Double>();

	protected ProgressStages() {
	}

	/**
	 * Sums the weights of the stages before the given one, then adds that stage's weight times its
	 * percent over 100. Example: weights 30 and 70 with the second stage at 50 give 30 + 35 = 65.
	 * If the stage is not found, the result is the sum of all weights.
	 */
	final double weightedProgress(WeightedIndex stage) {
		double total = 0.0D;
		double weight = 0.0D;

		for (int position = 0; position < this.stages.length; ++position) {
			int stageId = this.stages[position];
			weight = (Double) this.weights.get(Integer.valueOf(stageId));
			if (stageId == stage.getIndex()) {
				total += weight * stage.getWeight() / 100.0D;
				return total;
			}

			total += weight;
		}

		return total;
	}

	/**
	 * Valid i runs from 1 to length - 1; the method returns the id stored one position earlier.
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

	final int indexOfStage(int stage) {
		for (int index = 0; index < this.stages.length; ++index) {
			if (stage == this.stages[index]) {
				return index;
			}
		}

		return -1;
	}
}
