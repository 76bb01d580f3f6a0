package app.layout;


class PlanBuilder implements Attachment {
	/**
	 * One slot per argument pair, indexed by depth; more pairs than stackSize between resets
	 * overflow these arrays.
	 */
	private final Grid[] results;
	private final Accessor[] nodes;
	/**
	 * -1 means no range has fixed the size yet.
	 */
	private int rowCount = -1;
	private int colCount = -1;
	/**
	 * Index of the pair being evaluated; -1 before the first call after a reset.
	 */
	private int depth = -1;

	PlanBuilder(int stackSize) {
		nodes = new Accessor[stackSize];
		results = new Grid[stackSize];
	}

	PlanBuilder(int stackSize, int startRows, int startCols) {
		nodes = new Accessor[stackSize];
		results = new Grid[stackSize];
		rowCount = startRows;
		colCount = startCols;
	}

	/**
	 * Evaluates one pair of range and criteria arguments in the current context.
	 *
	 * @param primary The node to be evaluated for the primary range.
	 * @param criteria The node to be evaluated for the selection criteria.
	 * @param context The current evaluation context.
	 * @return A value that ends the evaluation, or null once the pair is recorded.
	 */
	Operand evaluate(Operand primary, Operand criteria, EvalContext context) {
		++depth;

		Operand resolved = ArgumentHelper.resolveErrorChain(primary, context);

		RangeValue range;

		// Anything but a range ends the evaluation.
		if (resolved.size() != 11) {
			// Results of earlier pairs are marked deferred; a failing later pair leaves depth at
			// -1, a failing first pair leaves it at 0.
			if (depth > 0) {
				while (--depth > -1) {
					results[depth].setDeferred(true);
				}
			}

			return resolved;
		}

		range = (RangeValue) resolved;
		Reference bounds = range.getBounds();

		// The first range fixes the size; every later range has to match it.
		if (rowCount < 0) {
			// With the three-argument constructor the size is preset until the first reset.
			rowCount = bounds.getRowCount();
			colCount = bounds.getColumnCount();
		} else if (bounds.getRowCount() != rowCount
			|| bounds.getColumnCount() != colCount) {

			if (depth > 0) {
				while (--depth > -1) {
					results[depth].setDeferred(true);
				}
			}

			return ErrorValue.VALUE;
		}

		Operand crit = criteria.inverse(context);

		// Criteria text longer than 255 characters is an error
		if (crit.isPositive() && ((EmptyValue) crit).getText().length() > 255) {
			if (depth > 0) {
				while (--depth > -1) {
					results[depth].setDeferred(true);
				}
			}

			return ErrorValue.VALUE;
		}

		// Buffering is used only for a multi-cell shared formula range and never in session mode
		// 3.
		if (context.inSharedRange && !context.formulaRange.isSingleCell() && context.renderContext.mode != 3) {

			// Reuse a result buffered for this argument
			if (nodes[depth] != null) {
				Grid instance = nodes[depth].withContext(context);

				if (instance != null) {
					if (!instance.isReusable()) {
						instance = instance.withFormat(context);
					}

					instance.reset(context);
					results[depth] = instance;
					return null;
				}
			}

			// The caller's condition bits are saved and put back after buffering.
			int pushed = context.conditionBits;

			// A slot marked NoBuffer clears the bits, so the switch below falls to default and the
			// slot stays unbuffered.
			if (nodes[depth] == NoBuffer.INSTANCE) {
				context.conditionBits = 0;
			} else {
				context.initConditionBits();
				// Only bits shared with the criteria's index survive.
				context.conditionBits = context.conditionBits & criteria.findIndex(context, false);
			}

			int bits = context.conditionBits;

			CriteriaCondition condition = ArrayFunctions.parseCriteria(crit, context, new CellFactory2());

			int rangeType = (condition.getOperator() == 11 &&
				condition.getKind() != 2)
				? 2 : 3;

			Grid instance = range.adjustForOutput(context, condition, rangeType);

			// Bits can only be removed here, never added.
			context.conditionBits = bits & context.conditionBits;

			if (instance != null) {
				results[depth] = instance;
				return null;
			}

			Grid temp = primary.getFactor(context, 64);
			instance = new OffsetView(temp, new SelectorFilter(context, condition, context.currentRow, context.currentColumn, false), context);

			// The condition bits decide how the result is buffered for later cells
			switch (context.conditionBits) {
				case 1:
					// A one-column formula range is marked NoBuffer; a one-row range keeps the
					// view itself, larger ones store it in FrameSlots.
					if (context.formulaRange.columnCount() <= 1) {
						nodes[depth] = NoBuffer.INSTANCE;
					} else {
						// A dirty result is wrapped with SpanFactory.createView before it is kept.
						if (instance.isDirty()) {
							instance = SpanFactory.createView(instance, context);
						}

						if (context.formulaRange.rowCount() <= 1) {
							nodes[depth] = instance;
						} else {
							if (nodes[depth] == null) {
								nodes[depth] = new FrameSlots(context, false);
							}

							nodes[depth].attach(context, instance);
						}
					}
					break;

				// Case 2 mirrors case 1 with rows and columns swapped.
				case 2:
					if (context.formulaRange.rowCount() <= 1) {
						nodes[depth] = NoBuffer.INSTANCE;
					} else {
						if (instance.isDirty()) {
							instance = SpanFactory.createView(instance, context);
						}

						if (context.formulaRange.columnCount() <= 1) {
							nodes[depth] = instance;
						} else {
							if (nodes[depth] == null) {
								nodes[depth] = new FrameSlots(
									context, true);
							}

							nodes[depth].attach(context, instance);
						}
					}
					break;

				case 3:
					instance = SpanFactory.createView(instance, context);
					nodes[depth] = instance;
					break;

				default:
					nodes[depth] = NoBuffer.INSTANCE;
					break;
			}

			// Reset the accessor control bits
			context.conditionBits = pushed;
			results[depth] = instance;
		} else {
			// Normal usage - don't attempt buffering
			CriteriaCondition condition = ArrayFunctions.parseCriteria(crit, context, new CellFactory2());

			Grid instance;
			String key;

			// Large ranges are cached in the session under a signature key
			if (rowCount > 100 || colCount > 100) {
				TreeNode2 sheetLocator = bounds.getExternalSheet();

				if (sheetLocator == null)
					sheetLocator = context.renderContext.makePosition(context.renderContext.model.getSelfIndex(), context.currentSheet, context.currentSheet);

				CellRange nb = bounds.toCellRange();

				// Ranges which overlap tables are not cached.
				boolean loadKey = true;

				if (context.renderContext.hasTable) {
					// Only the low 16 bits of the sheet row are used, as in the key below.
					if (context.renderContext.transTable.overlaps(nb, sheetLocator.row & 0xffff)) {
						loadKey = false;
					}
				}

				if (loadKey) {
					Iterable ranges;

					// Only callers of type 8 and 9 supply ranges to check; for any other caller
					// the key is kept.
					if (context.callerType == 8) {
						ranges = ((ParentEntry) context.caller).owner.ranges;
					} else if (context.callerType == 9) {
						ranges = ((FileEntry) context.caller).ranges;
					} else {
						ranges = null;
					}

					if (ranges != null) {
						int indexType = 0;

						// Bit 1 records a range that doesn't span all rows, bit 2 one that doesn't
						// span all columns; once both are set the rest can't change the result.
						for (CellRange area : (Iterable<CellRange>) ranges) {

							if (!area.spansAllRows()) {
								indexType |= 1;

								if (indexType == 3) {
									break;
								}
							}

							if (area.spansAllColumns()) {
								continue;
							}

							indexType |= 2;

							if (indexType == 3) {
								break;
							}
						}

						// Caching needs at least one bit, and both the criteria and the primary
						// range must report every bit found.
						if (indexType == 0
							|| (criteria.findIndex(context, false) & indexType) != indexType
							|| (primary.findIndex(context, true) & indexType) != indexType) {
							loadKey = false;
						}
					}
				}

				if (loadKey) {
					// The key combines sheet index, sheet row, area, operator text and operand, so
					// equal lookups on the same cells share one entry.
					StringBuilder sigbuf = new StringBuilder(32);

					sigbuf.append(IntParser.format(sheetLocator.index & 0xFFFF));
					sigbuf.append('-');
					sigbuf.append(IntParser.format(sheetLocator.row & 0xFFFF));
					sigbuf.append('-');
					sigbuf.append(nb.toAddress());
					sigbuf.append(condition.getOperatorSymbol());
					condition.getOperandValue().appendKey(sigbuf, context.getSettings());
					key = BuilderResults.asString(sigbuf);

					Accessor lv = context.renderContext.getNamed(key);

					if (lv != null) {
						Grid edef = (Grid) lv.resolve(context);

						// A reusable cached result is reactivated; one that isn't gets a copy for
						// this format that replaces the entry. A reference that resolved to
						// something else is replaced by what it resolved to.
						if (edef == lv) {
							if (edef.isReusable()) {
								edef.setDeferred(false);
							} else {
								edef = edef.withFormat(context);
								context.renderContext.putNamedFast(key, edef);
							}
						} else {
							context.renderContext.putNamedFast(key, edef);
						}

						results[depth] = edef;
						return null;
					}
				} else {
					key = null;
				}
			} else {
				key = null;
			}

			// DeferredRef.resolve repeats this test, so the two must stay in step.
			int rangeType = (condition.getOperator() == 11
				&& condition.getKind() != 2) ? 0 : 1;

			instance = range.adjustForOutput(context, condition, rangeType);

			if (instance == null) {
				Grid temp = resolved.getFactor(context, 64);

				// Don't cache when the factor is already valid.
				if (key != null && temp.isValid()) {
					key = null;
				}

				instance = new OffsetView(temp, new SelectorFilter(context, condition, context.currentRow, context.currentColumn, false), context);

				if (key != null) {

					instance = SpanFactory.createView(instance, context);

					// The session keeps a reference that retries the range before
					// falling back to the cached view.
					context.renderContext.putNamed(key, new DeferredRef(instance, range, condition));
				}
			} else if (key != null) {
				context.renderContext.putNamed(key, instance);
			}

			results[depth] = instance;
		}

		return null;
	}

	public boolean isNested() {
		// Also false after a failing later pair, which leaves depth at -1.
		return depth > -1;
	}

	@Override
	public void reset(EvalContext context) {
		// depth is reused as the loop index and set back to -1 afterwards.
		for (depth = 0; depth < nodes.length; ++depth) {
			if (nodes[depth] != null) {
				// Replace each buffered accessor with its resolved form.
				Accessor updated = nodes[depth].resolve(context);

				if (updated != nodes[depth]) {
					// A replaced accessor starts deferred.
					updated.setDeferred(true);
					nodes[depth] = updated;
				}
			}
		}

		depth = -1;
		// The size is cleared even when a constructor preset it, so the next first range fixes it
		// again.
		rowCount = -1;
		colCount = -1;
	}

	@Override
	public void setDeferred(boolean state) {
		for (Attachment l : nodes) {
			if (l != null) {
				l.setDeferred(state);
			}
		}
	}

	/**
	 * Combines the results of all argument pairs into a single result.
	 * @param context The evaluation context for this call.
	 * @return The combined conditional result.
	 */
	Grid combine(EvalContext context) {
		// All stackSize slots are combined, so each must have been filled by evaluate.
		if (results.length == 1) {
			return results[0];
		}

		if (results.length == 2) {
			return SpanFactory.combinePair(results[0], results[1], context, new CombineOptions(context, true));
		}

		// A single row or column combines like any other grid (VectorGrid, a vector-only composite,
		// has no class). Every criterion is applied at every position, an absent cursor through its
		// padding (a criterion on a blank cell may hold), so the AND sees all of them.
		TileGrid2 grid = new TileGrid2(results, new CombineOptions(context, true), context);
		grid.applyPaddings = true;
		return grid;
	}

	private class DeferredRef extends SpanDecorator {

		private final RangeValue source;
		private final CriteriaCondition plan;

		DeferredRef(Grid result, RangeValue source, CriteriaCondition plan) {
			super(result);
			this.source = source;
			this.plan = plan;
		}

		@Override
		public Accessor resolve(EvalContext context) {
			// The range is tried again first; the cached view is used only when that gives
			// nothing.
			Grid result = source.adjustForOutput(context, plan,
				(plan.getOperator() == 11
					&& plan.getKind() != 2) ?
					0 : 1);

			if (result != null) {
				return result;
			}

			return inner.resolve(context);
		}

		@Override
		protected Grid wrap(Grid ginner) {
			return new DeferredRef(ginner, source, plan);
		}

	}
}
