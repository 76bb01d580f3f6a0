package app.layout;

class NumberArrayValues implements ArrayValue {
	private final double[] values;

	public NumberArrayValues(double[] dArray) {
		this.values = dArray;
	}

	// Kind of array: 0 = ints, 1 = doubles.
	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int size() {
		return this.values.length;
	}

	@Override
	public Operand get(int n) {
		// Each call boxes a new NumberValue2, so two calls for one index give distinct objects.
		return new NumberValue2(this.values[n]);
	}

	// Joins the range [start, end) with count copies of the expression, appended or prepended; the
	// result is narrowed to ints when every value is a whole number.
	@Override
	public ArrayValue concatRepeated(int start, int end, Operand expression, int count, boolean append) {
		NumberValue2 numberValue2;
		int n4;
		// Any non-number expression forces a LinkedSegment of operands, boxing each copied value.
		if (!expression.isNumber()) {
			int n5;
			// The result length is the range plus the copies, e.g. start=1, end=4, count=2 gives 5 slots.
			n4 = end - start + count;
			Operand[] expressionArray = new Operand[n4];
			// append true puts the range first and the repeated expression after it. False puts the
			// expression first.
			if (append) {
				for (n5 = start; n5 < end; ++n5) {
					expressionArray[n5 - start] = new NumberValue2(this.values[n5]);
				}
				if (count > 1) {
					app.text.codec.ArrayUtils.fillObjects(expressionArray, n4 - count, n4, expression);
				} else {
					expressionArray[n4 - 1] = expression;
				}
			} else {
				if (count > 1) {
					app.text.codec.ArrayUtils.fillObjects(expressionArray, 0, count, expression);
				} else {
					expressionArray[0] = expression;
				}
				// The offset maps source index start to slot count, the first slot after the prepended
				// copies.
				n5 = count - start;
				for (int i = start; i < end; ++i) {
					expressionArray[n5 + i] = new NumberValue2(this.values[i]);
				}
			}
			return new LinkedSegment(expressionArray);
		}
		// Narrowing to ints is tried only when the range is partial and the expression is whole; a
		// full-range join keeps doubles even if every value is whole.
		if ((start > 0 || end < this.values.length) && (numberValue2 = (NumberValue2) expression).isInteger()) {
			boolean allWhole = true;
			for (int i = start; i < end; ++i) {
				// The cast round-trip tests wholeness, e.g. 2.5 casts to 2 and fails while 3.0
				// passes.
				if ((int) this.values[i] == this.values[i]) continue;
				allWhole = false;
				break;
			}
			if (allWhole) {
				n4 = end - start + count;
				int[] nArray = new int[n4];
				if (append) {
					int n6;
					for (n6 = start; n6 < end; ++n6) {
						nArray[n6 - start] = (int) this.values[n6];
					}
					n6 = numberValue2.truncate();
					if (count > 1) {
						app.text.codec.ArrayUtils.fillInts(nArray, end - start, n4, n6);
					} else {
						nArray[end - start] = n6;
					}
				} else {
					int n7;
					int n8 = numberValue2.truncate();
					if (count > 1) {
						app.text.codec.ArrayUtils.fillInts(nArray, 0, count, n8);
					} else {
						nArray[0] = n8;
					}
					n7 = count - start;
					for (int i = start; i < end; ++i) {
						nArray[n7 + i] = (int) this.values[i];
					}
				}
				return new IntArrayData(nArray);
			}
		}
		// Doubles are the fallback for a partial range with a fraction or a non-whole expression,
		// and for every full-range join.
		n4 = end - start + count;
		double[] dArray = new double[n4];
		if (append) {
			System.arraycopy(this.values, start, dArray, 0, end - start);
			numberValue2 = (NumberValue2) expression;
			if (count > 1) {
				app.text.codec.ArrayUtils.fillDoubles(dArray, end - start, n4, numberValue2.doubleValue());
			} else {
				dArray[end - start] = numberValue2.doubleValue();
			}
		} else {
			double d = ((NumberValue2) expression).doubleValue();
			if (count > 1) {
				app.text.codec.ArrayUtils.fillDoubles(dArray, 0, count, d);
			} else {
				dArray[0] = d;
			}
			System.arraycopy(this.values, start, dArray, count, end - start);
		}
		return new NumberArrayValues(dArray);
	}

	@Override
	public Object getValue(int n, EvalContext evalContext2) {
		// The double is autoboxed to Double; the context is not consulted.
		return this.values[n];
	}

	@Override
	public Operand copyNumbers(int n, double[] dArray, int n2, int n3, EvalContext evalContext2, StyleFlags styleFlags) {
		System.arraycopy(this.values, n, dArray, n2, n3);
		// The result is the number of values copied, not a value, e.g. n3=4 yields
		// NumberValue2(4).
		return new NumberValue2(n3);
	}

	@Override
	public ArrayValue slice(int n, int n2) {
		// The full range returns this same instance; otherwise n2 acts as a count, e.g. slice(2,
		// 3) copies values[2], values[3] and values[4].
		if (n == 0 && n2 == this.values.length) {
			return this;
		}
		double[] dArray = new double[n2];
		System.arraycopy(this.values, n, dArray, 0, n2);
		return new NumberArrayValues(dArray);
	}

	@Override
	public ArrayValue concatExpressions(int start, int end, Operand[] expressionArray, int from, int to, boolean append) {
		Object object;
		int n5;
		int n6;
		// Int narrowing starts possible only for a partial range; the loop then clears it on the
		// first non-whole number operand.
		boolean allWhole = start <= 0 && end >= this.values.length ? false : true;
		for (n6 = from; n6 < to; ++n6) {
			if (expressionArray[n6].isNumber()) {
				if (!allWhole) continue;
				allWhole = ((NumberValue2) expressionArray[n6]).isInteger();
				continue;
			}
			// The first non-number operand ends the scan and builds a LinkedSegment from the range
			// and operands from to to.
			n5 = to - from;
			int n7 = end - start;
			object = new Operand[n7 + n5];
			if (append) {
				for (int i = start; i < end; ++i) {
					((Operand[]) object)[i - start] = new NumberValue2(this.values[i]);
				}
				System.arraycopy(expressionArray, from, (Operand[]) object, n7, n5);
			} else {
				System.arraycopy(expressionArray, from, (Operand[]) object, 0, n5);
				// n8 shifts source index start to slot n5, just after the copied operands.
				int n8 = n5 - start;
				for (n5 = start; n5 < end; ++n5) {
					((Operand[]) object)[n8 + n5] = new NumberValue2(this.values[n5]);
				}
			}
			return new LinkedSegment((Operand[]) object);
		}
		if (allWhole) {
			for (n5 = start; n5 < end; ++n5) {
				if ((int) this.values[n5] == this.values[n5]) continue;
				allWhole = false;
				break;
			}
			if (allWhole) {
				n6 = end - start + to - from;
				object = new int[n6];
				if (append) {
					for (n5 = start; n5 < end; ++n5) {
						((int[]) object)[n5 - start] = (int) this.values[n5];
					}
					// The offset places operand from right after the end-start copied values.
					n5 = end - (start + from);
					for (int i = from; i < to; ++i) {
						((int[]) object)[n5 + i] = ((NumberValue2) expressionArray[i]).truncate();
					}
				} else {
					for (n5 = from; n5 < to; ++n5) {
						((int[]) object)[n5 - from] = ((NumberValue2) expressionArray[n5]).truncate();
					}
					// Example: from=1, to=3, start=2 gives offset 0, so values[2] lands in slot 2
					// after the two operands.
					n5 = to - (from + start);
					for (int i = start; i < end; ++i) {
						((int[]) object)[n5 + i] = (int) this.values[i];
					}
				}
				return new IntArrayData((int[]) object);
			}
		}
		n6 = end - start;
		int n9 = to - from;
		object = new double[n6 + n9];
		if (append) {
			System.arraycopy(this.values, start, object, 0, n6);
			// The offset places operand from right after the n6 copied values, e.g. n6=3, from=2
			// puts operand 2 in slot 3.
			n5 = n6 - from;
			for (int i = from; i < to; ++i) {
				((double[]) object)[n5 + i] = ((NumberValue2) expressionArray[i]).doubleValue();
			}
		} else {
			for (n5 = from; n5 < to; ++n5) {
				((double[]) object)[n5 - from] = ((NumberValue2) expressionArray[n5]).doubleValue();
			}
			System.arraycopy(this.values, start, object, to - from, n6);
		}
		return new NumberArrayValues((double[]) object);
	}

	@Override
	public void copyTo(int n, Operand[] expressionArray, int n2, int n3) {
		for (int i = 0; i < n3; ++i) {
			expressionArray[n2 + i] = new NumberValue2(this.values[n + i]);
		}
	}

	@Override
	public void appendTo(int n, StringBuilder stringBuilder, FormulaPrinter formulaPrinter) {
		// StringBuilder.append(double) prints Java's form, e.g. 3.0 rather than 3; the printer is
		// not used.
		stringBuilder.append(this.values[n]);
	}

	@Override
	public ArrayValue concat(int start, int end, ArrayValue arrayValue, int from, int to, boolean append) {
		int n5;
		boolean allWhole;
		// Type 0 is handled as IntArrayData at the end, type 1 as another NumberArrayValues, type
		// 3 with a number at index 0 as a repeated value, and anything else as operands.
		int otherType = arrayValue.getType();
		if (otherType != 0) {
			if (otherType == 1) {
				int n7;
				// Ints are tried only when both this range and the other range are partial.
				if ((start != 0 || end != this.values.length) && (from != 0 || to != arrayValue.size())) {
					allWhole = true;
					for (n7 = start; n7 < end; ++n7) {
						if ((int) this.values[n7] == this.values[n7]) continue;
						allWhole = false;
						break;
					}
					if (allWhole) {
						// The other array's doubles are read directly from its field.
						double[] dArray = ((NumberArrayValues) arrayValue).values;
						for (n7 = from; n7 < to; ++n7) {
							if ((int) dArray[n7] == dArray[n7]) continue;
							allWhole = false;
							break;
						}
						if (allWhole) {
							int n8 = end - start + to - from;
							int[] nArray = new int[n8];
							if (append) {
								for (n7 = start; n7 < end; ++n7) {
									nArray[n7 - start] = (int) this.values[n7];
								}
								// Example: start=0, end=2, from=1 gives offset 1, so other index 1
								// lands in slot 2.
								n7 = end - (start + from);
								for (int i = from; i < to; ++i) {
									nArray[n7 + i] = (int) dArray[i];
								}
							} else {
								for (n7 = from; n7 < to; ++n7) {
									nArray[n7 - from] = (int) dArray[n7];
								}
								n7 = to - (from + start);
								for (int i = start; i < end; ++i) {
									nArray[n7 + i] = (int) this.values[i];
								}
							}
							return new IntArrayData(nArray);
						}
					}
				}
				n7 = end - start;
				n5 = to - from;
				// Plain double join, with the other values first when append is false.
				double[] dArray = new double[n7 + n5];
				if (append) {
					System.arraycopy(this.values, start, dArray, 0, n7);
					System.arraycopy(((NumberArrayValues) arrayValue).values, from, dArray, n7, n5);
				} else {
					System.arraycopy(((NumberArrayValues) arrayValue).values, from, dArray, 0, n5);
					System.arraycopy(this.values, start, dArray, n5, n7);
				}
				return new NumberArrayValues(dArray);
			}
			// The number at position 0 is used for every one of the to-from slots.
			if (otherType == 3 && arrayValue.get(0).isNumber()) {
				int n9;
				double d = ((NumberValue2) arrayValue.get(0)).doubleValue();
				// Narrowing needs a partial range of this array and a whole fill value d.
				if (start != 0 || end != this.values.length) {
					allWhole = true;
					n5 = (int) d;
					if (d == n5) {
						for (n9 = start; n9 < end; ++n9) {
							if ((int) this.values[n9] == this.values[n9]) continue;
							allWhole = false;
							break;
						}
						if (allWhole) {
							n9 = to - from;
							int n10 = end - start;
							int[] nArray = new int[n10 + n9];
							if (append) {
								for (int i = start; i < end; ++i) {
									nArray[i - start] = (int) this.values[i];
								}
								app.text.codec.ArrayUtils.fillInts(nArray, n10, n10 + n9, n5);
							} else {
								app.text.codec.ArrayUtils.fillInts(nArray, 0, n9, n5);
								// n9 becomes the offset that maps source index start to slot
								// to-from, right after the fill.
								n9 -= start;
								for (int i = start; i < end; ++i) {
									nArray[n9 + i] = (int) this.values[i];
								}
							}
							return new IntArrayData(nArray);
						}
					}
				}
				n9 = end - start;
				n5 = to - from;
				double[] dArray = new double[n9 + n5];
				if (append) {
					System.arraycopy(this.values, start, dArray, 0, n9);
					app.text.codec.ArrayUtils.fillDoubles(dArray, n9, n9 + n5, d);
				} else {
					app.text.codec.ArrayUtils.fillDoubles(dArray, 0, n5, d);
					System.arraycopy(this.values, start, dArray, n5, n9);
				}
				return new NumberArrayValues(dArray);
			}
			// Mixed contents: fall back to an array of expressions.
			int n11 = end - start;
			n5 = to - from;
			int n12 = n11 + n5;
			Operand[] expressionArray = new Operand[n12];
			if (append) {
				this.copyTo(start, expressionArray, 0, n11);
				arrayValue.copyTo(from, expressionArray, n11, n5);
			} else {
				arrayValue.copyTo(from, expressionArray, 0, n5);
				this.copyTo(start, expressionArray, n5, n11);
			}
			// A full other array yields a LinkedSegment; a partial one is passed to
			// ArgumentHelper.buildSeries over the whole result.
			if (from == 0 && n5 == arrayValue.size()) {
				return new LinkedSegment(expressionArray);
			}
			return ArgumentHelper.buildSeries(expressionArray, 0, n12, null);
		}
		// Type 0: ints are kept when this range is partial and whole; otherwise the other array's
		// ints are widened into doubles.
		if (start != 0 || end != this.values.length) {
			allWhole = true;
			for (n5 = start; n5 < end; ++n5) {
				if ((int) this.values[n5] == this.values[n5]) continue;
				allWhole = false;
				break;
			}
			if (allWhole) {
				n5 = to - from;
				int n13 = end - start;
				int[] nArray = new int[n13 + n5];
				if (append) {
					for (int i = start; i < end; ++i) {
						nArray[i - start] = (int) this.values[i];
					}
					System.arraycopy(((IntArrayData) arrayValue).toIntArray(), from, nArray, n13, n5);
				} else {
					System.arraycopy(((IntArrayData) arrayValue).toIntArray(), from, nArray, 0, n5);
					int n14 = n5 - start;
					for (int i = start; i < end; ++i) {
						nArray[n14 + i] = (int) this.values[i];
					}
				}
				return new IntArrayData(nArray);
			}
		}
		n5 = end - start;
		double[] dArray = new double[n5 + to - from];
		int[] nArray = ((IntArrayData) arrayValue).toIntArray();
		if (append) {
			System.arraycopy(this.values, start, dArray, 0, n5);
			int n15 = n5 - from;
			for (int i = from; i < to; ++i) {
				dArray[n15 + i] = nArray[i];
			}
		} else {
			for (int i = from; i < to; ++i) {
				dArray[i - from] = nArray[i];
			}
			System.arraycopy(this.values, start, dArray, to - from, n5);
		}
		return new NumberArrayValues(dArray);
	}

	double[] toDoubleArray() {
		return this.values;
	}

	@Override
	public boolean matchesValue(int n, Operand expression2) {
		// Uses exact double equality, so NaN never matches, and non-number operands always return
		// false.
		return expression2.isNumber() && ((NumberValue2) expression2).doubleValue() == this.values[n];
	}
}
