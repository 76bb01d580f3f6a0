/*
 * Evaluates spreadsheet database functions over a data range whose first row names its fields and
 * a criteria range whose first row names fields and whose later rows hold conditions; a record is
 * selected when every condition in at least one criteria row accepts it. evaluateSearch resolves
 * the arguments and turns each criteria row into a matrix of CriteriaCondition arrays indexed by
 * field. It then walks the records by one of four routes and passes each selected field value to
 * the Aggregator from createResultCollector, or each selected row offset to an IndexCollector when
 * ctx.options.streaming is set. During a walk countMatchingCell and countMatchingRange share a
 * boolean array with one live flag per criteria row, which the caller must reset to true before
 * each record.
 */
package app.layout;

import java.util.ArrayList;
import app.text.codec.ArrayUtils;
import app.text.codec.StringUtils;

abstract class CriteriaSearch {

	/**
	 * Checks the conditions of every still active criteria row in the columns start..end-1 with
	 * isSimpleCriterion, switches off the rows that fail and returns how many rows stay active.
	 */
	private static int countMatchingRange(ArrayList list, int start, int end, boolean[] flags) {
		// matched counts row 0 as 1 on entry and each later live row as it is reached, then takes
		// 1 back when a row fails, so the result is the number of rows still live; e.g. three live
		// rows where only row 1 fails give 2.
		int matched = 0;
		if (flags[0]) {
			matched = 1;
			CriteriaCondition[][] baseCriteria = (CriteriaCondition[][]) list.get(0);

			for (int i = start; i < end; ++i) {
				// A null column means the row sets no condition on that field, so it cannot fail
				// there.
				if (baseCriteria[i] == null) {
					continue;
				}

				// The callers pass columns that have no stored cell, so no value is tested: a
				// condition passes only through isSimpleCriterion, which looks at its operator and
				// kind alone.
				if (!isSimpleCriterion(baseCriteria[i][0])) {
					flags[0] = false;
					--matched;
					break;
				}

				// The break here leaves only this inner loop; the flag check below then stops the
				// column loop too.
				for (int j = 1; j < baseCriteria[i].length; ++j) {
					if (!isSimpleCriterion(baseCriteria[i][j])) {
						flags[0] = false;
						--matched;
						break;
					}
				}

				if (!flags[0]) {
					break;
				}
			}
		}

		// Later rows get the same test; rows already switched off are neither tested nor counted.
		if (list.size() > 1) {
			for (int i = 1; i < list.size(); ++i) {
				if (flags[i]) {
					++matched;
					CriteriaCondition[][] criteria = (CriteriaCondition[][]) list.get(i);

					for (int j = start; j < end; ++j) {
						if (criteria[j] == null) {
							continue;
						}

						if (!isSimpleCriterion(criteria[j][0])) {
							flags[i] = false;
							--matched;
							break;
						}

						for (int k = 1; k < criteria[j].length; ++k) {
							if (!isSimpleCriterion(criteria[j][k])) {
								flags[i] = false;
								--matched;
								break;
							}
						}

						if (!flags[i]) {
							break;
						}
					}
				}
			}
		}

		return matched;
	}

	/**
	 * Tests the value against the conditions of every still active criteria row in the given
	 * column, switches off the rows that fail and returns how many rows stay active.
	 */
	private static int countMatchingCell(ArrayList list, Operand criteria, int column, boolean[] flags, EvalContext ctx) {
		// Counts the same way as countMatchingRange, but each condition is asked through
		// matchesBlank whether it accepts the given value, which the walks pass as
		// EmptyValue3.INSTANCE for a column with no stored cell.
		int matched = 0;

		if (flags[0]) {
			matched = 1;
			CriteriaCondition[][] baseCriteria = (CriteriaCondition[][]) list.get(0);

			if (baseCriteria[column] != null) {
				if (!baseCriteria[column][0].matchesBlank(criteria)) {
					flags[0] = false;
					// Setting 0 is the same as taking back the 1 counted for row 0.
					matched = 0;
				} else {
					for (int i = 1; i < baseCriteria[column].length; ++i) {
						if (!baseCriteria[column][i].matchesBlank(criteria)) {
							flags[0] = false;
							matched = 0;
							break;
						}
					}
				}
			}
		}

		if (list.size() > 1) {
			for (int i = 1; i < list.size(); ++i) {
				if (flags[i]) {
					++matched;
					CriteriaCondition[][] criteriaArray = (CriteriaCondition[][]) list.get(i);

					if (criteriaArray[column] != null) {
						if (criteriaArray[column][0].matchesBlank(criteria)) {
							for (int j = 1; j < criteriaArray[column].length; ++j) {
								if (!criteriaArray[column][j].matchesBlank(criteria)) {
									flags[i] = false;
									--matched;
									break;
								}
							}
						} else {
							flags[i] = false;
							--matched;
						}
					}
				}
			}
		}

		return matched;
	}

	/**
	 * argList[0] is the data range, argList[1] the field and argList[2] the criteria range. Any
	 * range argument whose size() is not 11 gives ErrorValue.VALUE, and a modified resolve result
	 * is returned unchanged.
	 */
	public static Operand evaluateSearch(int function, Operand[] argList, EvalContext ctx) {
		Operand rangeArg = argList[0];
		rangeArg = ArgumentHelper.resolveCycle(rangeArg, ctx);

		if (rangeArg.isModified()) {
			return rangeArg;
		}

		if (rangeArg.size() != 11) {
			return ErrorValue.VALUE;
		} else {
			RangeValue rangeData = (RangeValue) rangeArg;
			Reference rangeDataRef = rangeData.getBounds();

			// Two rows are the minimum: the header row plus one record.
			if (rangeDataRef.getRowCount() < 2) {
				return ErrorValue.VALUE;
			} else {
				int size = rangeDataRef.getColumnCount();
				String[] headers = new String[size];
				// Header cells the cursor never yields keep this fill value rather than null.
				ArrayUtils.fillObjects(headers, 0, size, "");

				// A one-row range over the data's first row, from its first to its last column,
				// read to collect the field names.
				RangeValue headerRange = new RangeValue(64, rangeDataRef.newAreaInstance(rangeDataRef.getRow(), rangeDataRef.getColumn(), rangeDataRef.getRow(), rangeDataRef.getLastColumn()));

				Grid headerRangeIterator = headerRange.compile(ctx, 64);
				headerRangeIterator.reset();
				EmptyValue tempCell;

				// Each true isEmptyRange() call moves to the next stored cell; limit() is used as
				// that cell's column offset within the range and, in the later walks, stride() as
				// its row offset.
				while (headerRangeIterator.isEmptyRange()) {
					tempCell = headerRangeIterator.values().getCell(ctx);
					if (tempCell != null) {
						headers[headerRangeIterator.limit()] = tempCell.getText();
					}
				}

				// Every walk is closed with setFlag(true) before its cursor variable is reused or
				// the method returns.
				headerRangeIterator.setFlag(true);
				int targetField = -1;
				rangeArg = argList[1].inverse(ctx);
				int i;

				// A numeric field is 1-based: 3 selects column index 2. Anything out of range ends
				// in ErrorValue.VALUE.
				if (rangeArg.isFinite()) {
					// The cast truncates toward zero, so 2.9 becomes 2 and then index 1; 0 or a
					// negative number ends below 0 and fails the range check.
					targetField = (int) ((NumberValue2) rangeArg).doubleValue();
					--targetField;
				} else if (rangeArg != EmptyValue3.INSTANCE) {
					// Text is matched against the headers without regard to case and the first
					// equal header wins; no match leaves targetField at -1.
					tempCell = rangeArg.getCell(ctx);

					if (tempCell != null) {
						String condition = tempCell.getText();

						for (i = 0; i < size; ++i) {
							if (StringUtils.equalsIgnoreCase(headers[i], condition)) {
								targetField = i;
								break;
							}
						}
					}
				}

				if (targetField >= 0 && targetField < size) {
					rangeArg = ArgumentHelper.resolveCycle(argList[2], ctx);

					if (rangeArg.isModified()) {
						return rangeArg;
					} else if (rangeArg.size() != 11) {
						return ErrorValue.VALUE;
					} else {
						RangeValue criteriaData = (RangeValue) rangeArg;
						Reference criteriaRef = criteriaData.getBounds();
						if (criteriaRef.getRowCount() < 2) {
							return ErrorValue.VALUE;
						} else {
							// Same header read as above, now over the criteria range's first row.
							headerRange = new RangeValue(64, criteriaRef.newAreaInstance(criteriaRef.getRow(), criteriaRef.getColumn(), criteriaRef.getRow(), criteriaRef.getLastColumn()));
							headerRangeIterator = headerRange.compile(ctx, 64);
							// criteriaParams maps each criteria column to a data field index, -1
							// when its header names no field; max counts the criteria columns
							// naming each field, e.g. two columns headed "Age" give max 2 for that
							// field, so one criteria row can hold two ANDed Age conditions.
							int[] criteriaParams = new int[criteriaRef.getColumnCount()];
							int[] max = new int[size];
							ArrayUtils.fillInts(criteriaParams, 0, criteriaParams.length, -1);
							headerRangeIterator.reset();

							// map each criteria column to the database field with the same header
							while (headerRangeIterator.isEmptyRange()) {
								tempCell = headerRangeIterator.values().getCell(ctx);
								// Empty header cells leave their column at -1.
								if (tempCell != null && !tempCell.isEmpty()) {
									for (i = 0; i < size; ++i) {
										if (StringUtils.equalsIgnoreCase(tempCell.getText(), headers[i])) {
											criteriaParams[headerRangeIterator.limit()] = i;
											++max[i];
											break;
										}
									}
								}
							}

							headerRangeIterator.setFlag(true);
							// The criteria rows below the header; each yields one set of
							// conditions.
							criteriaData = new RangeValue(64, criteriaRef.newAreaInstance(criteriaRef.getRow() + 1, criteriaRef.getColumn(), criteriaRef.getLastRow(), criteriaRef.getLastColumn()));
							headerRangeIterator = criteriaData.compile(ctx, 64);
							headerRangeIterator.reset();
							boolean includeTier1 = true;
							// depth() is used as the number of criteria rows: it sizes the live
							// flags, all true at the start, and the list of per-row matrices.
							int includeTier2 = headerRangeIterator.depth();
							boolean[] tier2 = new boolean[includeTier2];
							ArrayUtils.fillBooleans(tier2, 0, includeTier2, includeTier1);
							ArrayList<CriteriaCondition[][]> dbCriteria = new ArrayList<>(includeTier2);

							// Pre-filling with null lets set(row, ...) place each matrix by row
							// offset; rows with no cell stay null.
							for (i = 0; i < includeTier2; ++i) {
								dbCriteria.add((CriteriaCondition[][]) null);
							}

							// criteriaCount is the next free slot per field within the current row
							// and is reset when that row's array is created.
							int[] criteriaCount = new int[size];
							CellFactory2 setterFactory = new CellFactory2();
							// The field window starts as just the target field and widens to every
							// field that gets a condition, so it always contains the target field.
							int endCol = targetField;
							int startColumn = endCol;
							int row = -1;
							CriteriaCondition[][] criteriaMatrix = null;

							while (headerRangeIterator.isEmptyRange()) {
								// A new row offset starts a new matrix as wide as the data; the
								// previous row's matrix is first replaced by null if it ended up
								// holding no condition.
								if (headerRangeIterator.stride() != row) {
									if (criteriaMatrix != null && isEmptyCriteria(criteriaMatrix)) {
										dbCriteria.set(row, (CriteriaCondition[][]) null);
									}

									row = headerRangeIterator.stride();
									criteriaMatrix = new CriteriaCondition[size][];
									dbCriteria.set(row, criteriaMatrix);
								}

								if (criteriaParams[headerRangeIterator.limit()] < 0) {
									// a column without a matching header must hold TRUE, else the row is dropped
									BooleanValue flag = headerRangeIterator.values().inverse(ctx).getEntry(ctx);
									if (flag == null || !flag.booleanValue()) {
										// The row is switched off and its matrix dropped; clearing
										// criteriaMatrix makes the rest of its cells skip the
										// branch below.
										tier2[row] = false;
										dbCriteria.set(row, (CriteriaCondition[][]) null);
										criteriaMatrix = null;
									}
								} else if (criteriaMatrix != null) {
									int columnIndex = criteriaParams[headerRangeIterator.limit()];
									CriteriaCondition[] col = criteriaMatrix[columnIndex];
									if (col == null) {
										// Arrays are sized by max for the field, so a row that
										// leaves some of those columns blank fills only a prefix;
										// the null tail is trimmed before matching.
										col = new CriteriaCondition[max[columnIndex]];
										criteriaMatrix[columnIndex] = col;
										criteriaCount[columnIndex] = 0;
									}

									Operand cellCriteria = headerRangeIterator.values().inverse(ctx);

									// Cells for which isClosed() is true add no condition.
									if (!cellCriteria.isClosed()) {
										CriteriaCondition condition;
										if (cellCriteria.isPositive()) {
											EmptyValue stringCell = (EmptyValue) cellCriteria;
											// An empty text cell becomes a condition made with
											// code 11 against EmptyValue.BLANK.
											if (stringCell.isEmpty()) {
												condition = setterFactory.createFlag((byte) 11, EmptyValue.BLANK, ctx);
											} else {
												String conditionValue = stringCell.getText();
												char firstChar = conditionValue.charAt(0);
												// Text not starting with '>', '<' or '=' whose
												// parseLiteral result also passes isPositive() gets
												// "*" appended, so "Sm" is parsed as "Sm*"; other
												// values go to parseCriteria unchanged.
												if (firstChar != '>' && firstChar != '<' && firstChar != '=' && ArgumentHelper.parseLiteral(conditionValue, ctx).isPositive()) {
													cellCriteria = new EmptyValue(conditionValue + "*");
												}

												condition = ArrayFunctions.parseCriteria(cellCriteria, ctx, setterFactory);
											}
										} else {
											condition = ArrayFunctions.parseCriteria(cellCriteria, ctx, setterFactory);
										}

										// Conditions for the same field in one row fill
										// consecutive slots of its array.
										col[criteriaCount[columnIndex]++] = condition;
										if (columnIndex < startColumn) {
											startColumn = columnIndex;
										} else if (columnIndex > endCol) {
											endCol = columnIndex;
										}
									}
								}
							}

							headerRangeIterator.setFlag(true);
							// The last row is never followed by a row change, so its emptiness is
							// checked here.
							if (criteriaMatrix != null && isEmptyCriteria(criteriaMatrix)) {
								dbCriteria.set(row, (CriteriaCondition[][]) null);
							}

							// matchingCriteria stays 1 only if no criteria row is live, and then
							// the default is returned without walking; count is the number of live
							// rows with conditions, e.g. three rows with row 1 switched off and
							// rows 0 and 2 holding conditions give 2. A live row with no
							// conditions instead sets dbCriteria to null, selecting every record.
							int matchingCriteria = 1;
							int count = 0;
							for (int p = 0; p < includeTier2; ++p) {
								if (tier2[p]) {
									if (dbCriteria.get(p) == null) {
										// an active row without conditions matches every record
										matchingCriteria = 0;
										dbCriteria = null;
										break;
									}

									++count;
									matchingCriteria = 0;
								}
							}

							// The records, without the header row.
							Reference dataRef = rangeDataRef.withArea(rangeDataRef.getRow() + 1, rangeDataRef.getColumn(), rangeDataRef.getLastRow(), rangeDataRef.getLastColumn());
							boolean streaming = ctx.options.streaming;
							Aggregator resultCollector;
							IndexCollector indexCollector;
							// When streaming, the IndexCollector collects the row offsets of
							// selected records; otherwise the collector is chosen by function
							// code, with the record count capped at 100 as its initial size.
							if (streaming) {
								indexCollector = new IndexCollector();
								resultCollector = indexCollector;
							} else {
								resultCollector = createResultCollector(function, Math.min(dataRef.getRowCount(), 100));
								indexCollector = null;
							}

							if (matchingCriteria != 0) {
								// A null collector, from an unknown function code, gives
								// EmptyValue3.INSTANCE.
								return resultCollector == null ? EmptyValue3.INSTANCE : ((Aggregator) resultCollector).getDefault();
							}

							if (dbCriteria == null) {
								// Every record is selected, so only the target column is walked.
								int targetColumn = dataRef.getColumn() + targetField;
								Reference targetColArea = dataRef.withArea(dataRef.getRow(), targetColumn, dataRef.getLastRow(), targetColumn);
								RangeValue targetColRange = new RangeValue(64, targetColArea);
								Grid targetColIterator = targetColRange.compile(ctx, 64);
								targetColIterator.reset();

								while (targetColIterator.isEmptyRange()) {
									if (streaming) {
										indexCollector.add(targetColIterator.stride());
										continue;
									}

									// A non-null result with isModified() set stops the walk and
									// is returned at once.
									Operand result = ((Aggregator) resultCollector).apply(targetColIterator.values(), ctx, true);
									if (result != null && result.isModified()) {
										targetColIterator.setFlag(true);
										return result;
									}
								}

								targetColIterator.setFlag(true);
							} else {
								// Keeps only the live rows that carry conditions, in their order,
								// so every later list entry is a full matrix.
								if (count < includeTier2) {
									ArrayList dbCriteria2 = new ArrayList(count);

									for (int p = 0; p < includeTier2; ++p) {
										if (tier2[p] && dbCriteria.get(p) != null) {
											dbCriteria2.add(dbCriteria.get(p));
										}
									}

									dbCriteria = dbCriteria2;
								}

								boolean hasMixedRows = startColumn > dataRef.getColumn() || endCol < dataRef.getLastColumn();
								int p;
								int firstColumn;
								int[] columnCounts;

								if (hasMixedRows) {
									// narrow the data and the criteria to the columns that are used
									targetField -= startColumn;
									dataRef = dataRef.withArea(dataRef.getRow(), dataRef.getColumn() + startColumn, dataRef.getLastRow(), dataRef.getColumn() + endCol);
									int lastColumn = endCol - startColumn;
									int width = lastColumn + 1;

									for (p = 0; p < dbCriteria.size(); ++p) {
										CriteriaCondition[][] oldCriteria = dbCriteria.get(p);
										CriteriaCondition[][] newCriteria = new CriteriaCondition[width][];

										// Each column array is copied into the window, cut at its
										// first null slot; arrays with a null first slot stay
										// null, so the count methods can read slot 0 of any
										// non-null array.
										for (int r = startColumn; r <= endCol; ++r) {
											CriteriaCondition[] conditions = oldCriteria[r];
											if (conditions != null && conditions[0] != null) {
												if (conditions.length > 1) {
													for (int s = 1; s < conditions.length; ++s) {
														if (conditions[s] == null) {
															CriteriaCondition[] trimmed = new CriteriaCondition[s];
															System.arraycopy(conditions, 0, trimmed, 0, s);
															conditions = trimmed;
															break;
														}
													}
												}

												newCriteria[r - startColumn] = conditions;
											}
										}

										dbCriteria.set(p, newCriteria);
									}

									columnCounts = new int[width];
									firstColumn = 0;
									// columnCounts holds the window's slice of max; the walks only
									// test it for being above 0, that is, whether any criteria
									// column names that field.
									System.arraycopy(max, startColumn, columnCounts, 0, width);
									endCol = lastColumn;
								} else {
									// The same trimming, done in place over the unnarrowed
									// matrices, nulling arrays whose first slot is empty.
									for (p = 0; p < dbCriteria.size(); ++p) {
										CriteriaCondition[][] dbCriterion = dbCriteria.get(p);

										for (int c = startColumn; c <= endCol; ++c) {
											CriteriaCondition[] conditions = dbCriterion[c];
											if (conditions != null && conditions[0] != null) {
												if (conditions.length > 1) {
													for (int val = 1; val < conditions.length; ++val) {
														if (conditions[val] == null) {
															CriteriaCondition[] trimmed = new CriteriaCondition[val];
															System.arraycopy(conditions, 0, trimmed, 0, val);
															dbCriterion[c] = trimmed;
															break;
														}
													}
												}
											} else {
												dbCriterion[c] = null;
											}
										}
									}

									columnCounts = max;
									firstColumn = startColumn;
								}

								rangeData = new RangeValue(64, dataRef);
								Grid rangeDataIterator = rangeData.compile(ctx, 64);
								rangeDataIterator.reset();
								// The first isEmptyRange() call fetches the first record cell;
								// with none, nothing is collected and the default is returned.
								if (rangeDataIterator.isEmptyRange()) {
									if (firstColumn == endCol) {
										// a single column: test each value against the first column's conditions
										do {
											// matchesAnyCriterion reads only column 0 of each row
											// matrix; the do-while reuses the cell already fetched
											// above.
											if (matchesAnyCriterion(dbCriteria, rangeDataIterator.values(), ctx)) {
												if (streaming) {
													indexCollector.add(rangeDataIterator.stride());
												} else {
													Operand result = ((Aggregator) resultCollector).apply(rangeDataIterator.values(), ctx, true);
													if (result != null && result.isModified()) {
														rangeDataIterator.setFlag(true);
														return result;
													}
												}
											}
										} while (rangeDataIterator.isEmptyRange());

										rangeDataIterator.setFlag(true);
									} else {
										int columnCount = dataRef.getColumnCount();
										// usedColumns counts the first and last columns up front
										// plus each inner column that carries a condition in any
										// row; e.g. 6 columns with conditions in columns 2 and 3
										// give 4, and 4 << 1 = 8 > 6 picks the cell walk.
										int usedColumns = 2;
										for (int c = columnCount - 2; c > 0; --c) {
											for (int q = 0; q < dbCriteria.size(); ++q) {
												if (dbCriteria.get(q)[c] != null) {
													++usedColumns;
													break;
												}
											}
										}

										// The cell walk also needs the cursor to be an
										// AbstractCell; otherwise the grid walk below is used.
										if (usedColumns << 1 > dataRef.getColumnCount() && rangeDataIterator instanceof AbstractCell) {
											// most columns carry conditions: walk the stored cells row by row
											int columnTotal = dataRef.getColumnCount();
											// State for the record being assembled: its row
											// offset, the target field's value and row (null and
											// -1 until that cell is reached), whether it still
											// matches, and the first column not yet tested.
											Operand targetValue = null;
											int currentRow = -1;
											int targetRow = -1;
											boolean rowMatches = false;
											int nextColumn = 0;

											while (true) {
												if (rangeDataIterator.stride() != currentRow) {
													// Finishing the previous record: columns after its
													// last stored cell are tested as empty, then its
													// target value is delivered if it still matches; a
													// record whose target cell was never stored is not
													// delivered.
													if (rowMatches && targetValue != null) {
														if (nextColumn < columnTotal) {
															if (columnTotal == nextColumn + 1) {
																if (columnCounts[nextColumn] > 0) {
																	rowMatches = countMatchingCell(dbCriteria, EmptyValue3.INSTANCE, nextColumn, tier2, ctx) > 0;
																}
															} else {
																rowMatches = countMatchingRange(dbCriteria, nextColumn, columnTotal, tier2) > 0;
															}
														}

														if (rowMatches) {
															if (streaming) {
																if (targetRow != -1) {
																	indexCollector.add(targetRow);
																}
															} else {
																Operand result = resultCollector.apply(targetValue, ctx, true);
																if (result != null && result.isModified()) {
																	rangeDataIterator.setFlag(true);
																	return result;
																}
															}
														}
													}

													currentRow = rangeDataIterator.stride();
													// Live flags are reset for each record because the
													// count methods switch rows off as columns fail.
													tier2[0] = true;
													if (includeTier2 > 1) {
														ArrayUtils.fillBooleans(tier2, 1, includeTier2, true);
													}

													targetRow = -1;
													targetValue = null;
													rowMatches = true;
													nextColumn = 0;
												}

												int column = rangeDataIterator.limit();
												// columns skipped by the cursor are empty cells
												if (column > nextColumn) {
													if (column == nextColumn + 1) {
														if (columnCounts[nextColumn] > 0) {
															rowMatches = countMatchingCell(dbCriteria, EmptyValue3.INSTANCE, nextColumn, tier2, ctx) > 0;
														}
													} else {
														rowMatches = countMatchingRange(dbCriteria, nextColumn, column, tier2) > 0;
													}
												}

												nextColumn = column + 1;
												if (rowMatches) {
													// The target cell's value is kept for delivery and
													// tested against the target field's conditions; once
													// that value is EmptyValue3.INSTANCE, the next
													// column past it rejects the record, and other
													// columns are tested only when a criteria column
													// names them.
													if (column == targetField) {
														targetValue = rangeDataIterator.values().inverse(ctx);
														targetRow = rangeDataIterator.stride();
														rowMatches = countMatchingCell(dbCriteria, targetValue, column, tier2, ctx) > 0;
													} else if (column > targetField && targetValue == EmptyValue3.INSTANCE) {
														rowMatches = false;
													} else if (columnCounts[column] > 0) {
														rowMatches = countMatchingCell(dbCriteria, rangeDataIterator.values().inverse(ctx), column, tier2, ctx) > 0;
													}
												}

												// A matching record moves on to the next stored
												// cell; a failed one calls isInside(currentRow + 1,
												// 0) and continues with the cells then yielded when
												// that returns true. Either call returning false
												// ends the walk.
												if (rowMatches) {
													if (rangeDataIterator.isEmptyRange()) {
														continue;
													}
												} else if (rangeDataIterator.isInside(currentRow + 1, 0)) {
													continue;
												}

												break;
											}

											// The last record gets the same finishing step, as no
											// row change follows it.
											if (rowMatches && targetValue != null) {
												if (nextColumn < columnTotal) {
													if (columnTotal == nextColumn + 1) {
														if (columnCounts[nextColumn] > 0) {
															rowMatches = countMatchingCell(dbCriteria, EmptyValue3.INSTANCE, nextColumn, tier2, ctx) > 0;
														}
													} else {
														rowMatches = countMatchingRange(dbCriteria, nextColumn, columnTotal, tier2) > 0;
													}
												}

												if (rowMatches) {
													if (streaming) {
														if (targetRow != -1) {
															indexCollector.add(targetRow);
														}
													} else {
														Operand result = resultCollector.apply(targetValue, ctx, true);
														if (result != null && result.isModified()) {
															rangeDataIterator.setFlag(true);
															return result;
														}
													}
												}
											}

											rangeDataIterator.setFlag(true);
											return resultCollector.getDefault();
										}

										if (endCol == targetField) {
											// only test up to the last column that carries conditions
											p = dataRef.getColumnCount() - 1;
											boolean shouldClear = false;

											for (; p > -1; --p) {
												for (int q = 0; q < dbCriteria.size(); ++q) {
													if (dbCriteria.get(q)[p] != null) {
														shouldClear = true;
														break;
													}
												}

												if (shouldClear) {
													endCol = p;
													break;
												}
											}
										}

										// count now holds how many columns each record is tested
										// on.
										count = endCol + 1;
										int height = dataRef.getRowCount();

										// Grid walk: each record reads its cells by valueAt(row,
										// column) and fails at its first column whose conditions
										// no live row accepts.
										for (int rowCursor = 0; rowCursor < height; ++rowCursor) {
											tier2[0] = true;
											if (includeTier2 > 1) {
												ArrayUtils.fillBooleans(tier2, 1, includeTier2, true);
											}

											Operand val = EmptyValue3.INSTANCE;
											boolean isValid = true;
											int columnIndex = -1;

											for (int colCursor = 0; colCursor < count; ++colCursor) {
												if (columnCounts[colCursor] > 0) {
													// An empty target value rejects the record before
													// its conditions are asked; columnIndex is set to
													// the row offset reported to the IndexCollector.
													if (colCursor == targetField) {
														val = rangeDataIterator.valueAt(rowCursor, colCursor).inverse(ctx);
														columnIndex = rowCursor;
														if (val == EmptyValue3.INSTANCE || countMatchingCell(dbCriteria, val, colCursor, tier2, ctx) < 1) {
															isValid = false;
															break;
														}
													} else if (countMatchingCell(dbCriteria, rangeDataIterator.valueAt(rowCursor, colCursor).inverse(ctx), colCursor, tier2, ctx) < 1) {
														isValid = false;
														break;
													}
												}
											}

											if (isValid) {
												if (val == EmptyValue3.INSTANCE) {
													val = rangeDataIterator.valueAt(rowCursor, targetField).inverse(ctx);
													columnIndex = rowCursor;
												}

												// Records whose target value is empty are never
												// collected.
												if (val != EmptyValue3.INSTANCE) {
													if (streaming) {
														if (columnIndex != -1) {
															indexCollector.add(columnIndex);
														}
													} else {
														Operand result = ((Aggregator) resultCollector).apply(val, ctx, true);
														if (result != null && result.isModified()) {
															rangeDataIterator.setFlag(true);
															return result;
														}
													}
												}
											}
										}

										rangeDataIterator.setFlag(true);
									}
								} else {
									rangeDataIterator.setFlag(true);
								}
							}

							// Reached after the all-records walk, the single-column walk, the grid
							// walk and an empty data range.
							return ((Aggregator) resultCollector).getDefault();
						}
					}
				} else {
					return ErrorValue.VALUE;
				}
			}
		}
	}

	/**
	 * Maps a D-function code to its collector; unknown codes give null: 40 DCOUNT, 41 DSUM, 42
	 * DAVERAGE, 43 DMIN, 44 DMAX, 45 DSTDEV, 47 DVAR, 189 DPRODUCT, 195 DSTDEVP, 196 DVARP, 199
	 * DCOUNTA, 235 DGET. initialSize (the data row count capped at 100) is not needed by these.
	 */
	private static Aggregator createResultCollector(int function, int initialSize) {
		switch (function) {
			case 40:
				return new CountAccumulator(false);
			case 41:
				return new SumAggregator(false);
			case 42:
				return new RunningMean(false, false);
			case 43:
				return new MinValueTracker(false, false);
			case 44:
				return new MaxTracker(false, false);
			case 45:
				return new StatisticAccumulator(12);
			case 195:
				return new StatisticAccumulator(193);
			case 47:
				return new VarianceAccumulator(false, false, false);
			case 189:
				return new ProductAccumulator(false);
			case 196:
				return new VarianceAccumulator(true, false, false);
			case 199:
				return new CountAccumulator(true);
			case 235:
				return new SingleValueCollector();
			default:
				return null;
		}
	}

	/**
	 * Decides from operator and kind alone, with no value: operator 11 passes only with kind 5,
	 * operator 14 only with any other kind, and every other operator fails.
	 */
	private static boolean isSimpleCriterion(CriteriaCondition criteria) {
		if (criteria.getOperator() == 11) {
			return criteria.getKind() == 5;
		} else if (criteria.getOperator() == 14) {
			return criteria.getKind() != 5;
		} else {
			return false;
		}
	}

	/**
	 * Returns true at the first row whose column-0 conditions all accept the value, so rows are
	 * ORed and conditions within a row ANDed; a row of one condition passes on that condition
	 * alone.
	 */
	private static boolean matchesAnyCriterion(ArrayList<CriteriaCondition[][]> criteriaList, Operand testValue, EvalContext ctx) {
		CriteriaCondition[] fieldCriteria = ((CriteriaCondition[][]) criteriaList.get(0))[0];

		if (fieldCriteria[0].matchesBlank(testValue)) {
			if (fieldCriteria.length <= 1) {
				return true;
			}

			boolean matches = true;

			for (int i = 1; i < fieldCriteria.length; ++i) {
				if (!fieldCriteria[i].matchesBlank(testValue)) {
					matches = false;
					break;
				}
			}

			if (matches) {
				return true;
			}
		}

		if (criteriaList.size() > 1) {
			for (int i = 1; i < criteriaList.size(); ++i) {
				fieldCriteria = ((CriteriaCondition[][]) criteriaList.get(i))[0];

				if (fieldCriteria[0].matchesBlank(testValue)) {
					if (fieldCriteria.length <= 1) {
						return true;
					}

					boolean matches = true;

					for (int j = 1; j < fieldCriteria.length; ++j) {
						if (!fieldCriteria[j].matchesBlank(testValue)) {
							matches = false;
							break;
						}
					}

					if (matches) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * A matrix counts as empty when no column array has a non-null slot; null columns and all-null
	 * arrays both qualify, and a non-null slot 0 ends the scan early.
	 */
	private static boolean isEmptyCriteria(CriteriaCondition[][] criteria) {
		for (int i = 0; i < criteria.length; ++i) {
			if (criteria[i] != null) {
				if (criteria[i][0] != null) {
					return false;
				}

				for (int j = 1; j < criteria[i].length; ++j) {
					if (criteria[i][j] != null) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * DGET: the one matching record's field value. No match gives #VALUE!, a second match ends
	 * the walk with #NUM!.
	 */
	private static final class SingleValueCollector implements Aggregator {
		/**
		 * Null until the first apply, which stores value.inverse(context) here.
		 */
		private Operand value;

		@Override
		public Operand getDefault() {
			return this.value == null ? ErrorValue.VALUE : this.value;
		}

		@Override
		public boolean matches(Operand value, boolean strict) {
			return value.isClosed();
		}

		@Override
		public Operand apply(Operand value, EvalContext context, boolean strict) {
			if (this.value != null) {
				return ErrorValue.NUM;
			}
			this.value = value.inverse(context);
			return null;
		}

		@Override
		public Operand combine(Operand value, EvalContext context, boolean strict, int count) {
			// A count above 1 stands for several matches at once, e.g. count 2 gives
			// ErrorValue.NUM even when nothing was stored; otherwise it behaves as apply.
			return count > 1 ? ErrorValue.NUM : apply(value, context, strict);
		}
	}
}
