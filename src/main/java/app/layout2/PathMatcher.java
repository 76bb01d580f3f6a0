/*
 * Matches a chain of steps, split into blocks by SeparatorFormatter steps, against nodes as they
 * are entered and left. The primary stack holds the end index of the block being sought, and the
 * secondary stack holds the primary depth at which that state last advanced. A successful block
 * match moves the state on to the next block through skipTable. accept reports a full match only
 * when the final block matches.
 */
package app.layout2;

import app.core.IntStack;

final class PathMatcher extends AbstractOperation {
	private NamedHolder[] steps;
	private IntStack primaryStack = new IntStack();
	private int[] skipTable;
	private IntStack secondaryStack = new IntStack();

	PathMatcher(CompoundRun run, int type) {
		super(run, type);

		this.steps = run.partsWithHead();

		// skipTable maps each block's end index to the next block's end index and all other
		// indices to -1. For steps A, S, B, S2, C it is [2, -1, 4, -1, 4], and the first state is
		// 0.
		skipTable = new int[steps.length];
		int lastBlock = skipTable.length - 1;
		skipTable[skipTable.length-1] = lastBlock;
		for(int x = (skipTable.length - 1); x > 0; --x) {
			if(this.steps[x] instanceof SeparatorFormatter) {
				skipTable[x - 1] = lastBlock;
				lastBlock = x - 1;
			}
			else {
				skipTable[x - 1] = -1;
			}
		}

		// Init stacks.
		primaryStack.push(lastBlock);
		secondaryStack.push(0);
	}

	private boolean matchFrom(NamedNode start, int stepIdx, int primLen, int backupLen) {
		NamedNode current = start;

		while(current != null) {
			// Each step's host must match the node before the step's own combinator is applied.
			// Steps are tried from the block's end index downward.
			if(!steps[stepIdx].getHost().matches(current, this.getOffset()))
				return false;

			NamedHolder step = steps[stepIdx];
			if(step instanceof SeparatorFormatter)
				return true;
			else if(step instanceof RefToken) {
				// Tries each following node in turn for the rest of the block, and fails once the
				// chain runs out.
				do {
					if((current = current.getNext()) == null)
						return false;

					if(matchFrom(current, stepIdx - 1, primLen, backupLen))
						return true;
				}
				while(true);
			}
			else if(step instanceof NextSiblingCombinator) {
				--stepIdx;
				current = current.getNext();
			}
			else if(step instanceof BreadcrumbSegment) {
				// Fails once the remaining depth is no more than the depth saved when the state
				// last advanced. Otherwise it continues from the first child with one level less.
				if(primLen <= backupLen)
					return false;

				return matchFrom(current.getFirstChild(), stepIdx - 1, primLen - 1, backupLen);
			}
			else {
				throw new IllegalStateException("Unknown combinator type.");
			}
		}
		return false;
	}

	@Override
	final boolean accept(NamedNode current) {
		// Each call pushes one entry on both stacks, so every match must be paired with one execute.
		int primaryState = primaryStack.peek();
		int backupState = secondaryStack.peek();
		// Leaf nodes never match.
		boolean done = (!current.isLeaf()) && matchFrom(current, primaryState, primaryStack.size(), backupState);
		int newPrimState = ((done) ? skipTable[primaryState] : primaryState);
		primaryStack.push(newPrimState);
		// The saved depth changes only when the state advances, so deeper nodes keep the depth at
		// which the current block began.
		int newSecondState = ((newPrimState != primaryState) ? primaryStack.size() : backupState);
		secondaryStack.push(newSecondState);

		return done && (primaryState == (steps.length-1));
	}

	@Override
	final void execute() {
		primaryStack.pop();
		secondaryStack.pop();
	}
}
