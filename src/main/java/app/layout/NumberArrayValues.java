package app.layout;

/**
 * A numeric array backed by doubles. The array passed in is stored and returned as is, so callers
 * share it. The concat operations narrow to an int array when every copied value is whole.
 */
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
		return new NumberValue2(this.values[n]);
	}

	// Joins the range [n, n2) with n3 copies of the expression, appended or prepended; the
	// result is narrowed to ints when every value is a whole number.
	@Override
	public ArrayValue concatRepeated(int n, int n2, Operand expression, int n3, boolean bl) {
		NumberValue2 numberValue2;
		int n4;
		if (!expression.isNumber()) {
			int n5;
			// The result length is the range plus the copies, e.g. n=1, n2=4, n3=2 gives 5 slots.
			n4 = n2 - n + n3;
			Operand[] expressionArray = new Operand[n4];
			// bl true puts the range first and the repeated expression after it. False puts the
			// expression first.
			if (bl) {
				for (n5 = n; n5 < n2; ++n5) {
					expressionArray[n5 - n] = new NumberValue2(this.values[n5]);
				}
				if (n3 > 1) {
					app.text.codec.ArrayUtils.fillObjects(expressionArray, n4 - n3, n4, expression);
				} else {
					expressionArray[n4 - 1] = expression;
				}
			} else {
				if (n3 > 1) {
					app.text.codec.ArrayUtils.fillObjects(expressionArray, 0, n3, expression);
				} else {
					expressionArray[0] = expression;
				}
				// The offset maps source index n to slot n3, the first slot after the prepended
				// copies.
				n5 = n3 - n;
				for (int i = n; i < n2; ++i) {
					expressionArray[n5 + i] = new NumberValue2(this.values[i]);
				}
			}
			return new LinkedSegment(expressionArray);
		}
		// Narrowing is tried only for a partial range, so a whole-array concat always stays
		// doubles.
		if ((n > 0 || n2 < this.values.length) && (numberValue2 = (NumberValue2) expression).isInteger()) {
			boolean bl2 = true;
			for (int i = n; i < n2; ++i) {
				// The cast test rejects fractions, NaN and values outside the int range, e.g. 2.5
				// or 1e10.
				if ((int) this.values[i] == this.values[i]) continue;
				bl2 = false;
				break;
			}
			if (bl2) {
				n4 = n2 - n + n3;
				int[] nArray = new int[n4];
				if (bl) {
					int n6;
					for (n6 = n; n6 < n2; ++n6) {
						nArray[n6 - n] = (int) this.values[n6];
					}
					n6 = numberValue2.truncate();
					if (n3 > 1) {
						app.text.codec.ArrayUtils.fillInts(nArray, n2 - n, n4, n6);
					} else {
						nArray[n2 - n] = n6;
					}
				} else {
					int n7;
					int n8 = numberValue2.truncate();
					if (n3 > 1) {
						app.text.codec.ArrayUtils.fillInts(nArray, 0, n3, n8);
					} else {
						nArray[0] = n8;
					}
					n7 = n3 - n;
					for (int i = n; i < n2; ++i) {
						nArray[n7 + i] = (int) this.values[i];
					}
				}
				return new IntArrayData(nArray);
			}
		}
		n4 = n2 - n + n3;
		double[] dArray = new double[n4];
		if (bl) {
			System.arraycopy(this.values, n, dArray, 0, n2 - n);
			numberValue2 = (NumberValue2) expression;
			if (n3 > 1) {
				app.text.codec.ArrayUtils.fillDoubles(dArray, n2 - n, n4, numberValue2.doubleValue());
			} else {
				dArray[n2 - n] = numberValue2.doubleValue();
			}
		} else {
			double d = ((NumberValue2) expression).doubleValue();
			if (n3 > 1) {
				app.text.codec.ArrayUtils.fillDoubles(dArray, 0, n3, d);
			} else {
				dArray[0] = d;
			}
			System.arraycopy(this.values, n, dArray, n3, n2 - n);
		}
		return new NumberArrayValues(dArray);
	}

	@Override
	public Object getValue(int n, EvalContext evalContext2) {
		return this.values[n];
	}

	@Override
	public Operand copyNumbers(int n, double[] dArray, int n2, int n3, EvalContext evalContext2, StyleFlags styleFlags) {
		System.arraycopy(this.values, n, dArray, n2, n3);
		// The returned number is the count of values copied.
		return new NumberValue2(n3);
	}

	@Override
	public ArrayValue slice(int n, int n2) {
		// Here n2 is a length, not an end index as in the concat methods.
		if (n == 0 && n2 == this.values.length) {
			return this;
		}
		double[] dArray = new double[n2];
		System.arraycopy(this.values, n, dArray, 0, n2);
		return new NumberArrayValues(dArray);
	}

	@Override
	public ArrayValue concatExpressions(int n, int n2, Operand[] expressionArray, int n3, int n4, boolean bl) {
		Object object;
		int n5;
		int n6;
		// Starts true only for a partial range. Each numeric operand then has to be an integer to
		// keep it true.
		boolean bl2 = n <= 0 && n2 >= this.values.length ? false : true;
		for (n6 = n3; n6 < n4; ++n6) {
			// The first non-numeric operand switches the whole result to an expression array.
			if (expressionArray[n6].isNumber()) {
				if (!bl2) continue;
				bl2 = ((NumberValue2) expressionArray[n6]).isInteger();
				continue;
			}
			n5 = n4 - n3;
			int n7 = n2 - n;
			object = new Operand[n7 + n5];
			if (bl) {
				for (int i = n; i < n2; ++i) {
					((Operand[]) object)[i - n] = new NumberValue2(this.values[i]);
				}
				System.arraycopy(expressionArray, n3, (Operand[]) object, n7, n5);
			} else {
				System.arraycopy(expressionArray, n3, (Operand[]) object, 0, n5);
				int n8 = n5 - n;
				for (n5 = n; n5 < n2; ++n5) {
					((Operand[]) object)[n8 + n5] = new NumberValue2(this.values[n5]);
				}
			}
			return new LinkedSegment((Operand[]) object);
		}
		if (bl2) {
			for (n5 = n; n5 < n2; ++n5) {
				if ((int) this.values[n5] == this.values[n5]) continue;
				bl2 = false;
				break;
			}
			if (bl2) {
				n6 = n2 - n + n4 - n3;
				object = new int[n6];
				if (bl) {
					for (n5 = n; n5 < n2; ++n5) {
						((int[]) object)[n5 - n] = (int) this.values[n5];
					}
					// The offset places operand n3 right after the n2-n copied values.
					n5 = n2 - (n + n3);
					for (int i = n3; i < n4; ++i) {
						((int[]) object)[n5 + i] = ((NumberValue2) expressionArray[i]).truncate();
					}
				} else {
					for (n5 = n3; n5 < n4; ++n5) {
						((int[]) object)[n5 - n3] = ((NumberValue2) expressionArray[n5]).truncate();
					}
					n5 = n4 - (n3 + n);
					for (int i = n; i < n2; ++i) {
						((int[]) object)[n5 + i] = (int) this.values[i];
					}
				}
				return new IntArrayData((int[]) object);
			}
		}
		n6 = n2 - n;
		int n9 = n4 - n3;
		object = new double[n6 + n9];
		if (bl) {
			System.arraycopy(this.values, n, object, 0, n6);
			n5 = n6 - n3;
			for (int i = n3; i < n4; ++i) {
				((double[]) object)[n5 + i] = ((NumberValue2) expressionArray[i]).doubleValue();
			}
		} else {
			for (n5 = n3; n5 < n4; ++n5) {
				((double[]) object)[n5 - n3] = ((NumberValue2) expressionArray[n5]).doubleValue();
			}
			System.arraycopy(this.values, n, object, n4 - n3, n6);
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
		// Uses Java's double formatting, so 3 prints as "3.0".
		stringBuilder.append(this.values[n]);
	}

	@Override
	public ArrayValue concat(int n, int n2, ArrayValue arrayValue, int n3, int n4, boolean bl) {
		int n5;
		boolean bl2;
		int n6 = arrayValue.getType();
		// Type 0 (ints) is handled at the end of the method. Type 1 is another double array.
		if (n6 != 0) {
			if (n6 == 1) {
				int n7;
				// Int output requires both ranges to be partial.
				if ((n != 0 || n2 != this.values.length) && (n3 != 0 || n4 != arrayValue.size())) {
					bl2 = true;
					for (n7 = n; n7 < n2; ++n7) {
						if ((int) this.values[n7] == this.values[n7]) continue;
						bl2 = false;
						break;
					}
					if (bl2) {
						double[] dArray = ((NumberArrayValues) arrayValue).values;
						for (n7 = n3; n7 < n4; ++n7) {
							if ((int) dArray[n7] == dArray[n7]) continue;
							bl2 = false;
							break;
						}
						if (bl2) {
							int n8 = n2 - n + n4 - n3;
							int[] nArray = new int[n8];
							if (bl) {
								for (n7 = n; n7 < n2; ++n7) {
									nArray[n7 - n] = (int) this.values[n7];
								}
								n7 = n2 - (n + n3);
								for (int i = n3; i < n4; ++i) {
									nArray[n7 + i] = (int) dArray[i];
								}
							} else {
								for (n7 = n3; n7 < n4; ++n7) {
									nArray[n7 - n3] = (int) dArray[n7];
								}
								n7 = n4 - (n3 + n);
								for (int i = n; i < n2; ++i) {
									nArray[n7 + i] = (int) this.values[i];
								}
							}
							return new IntArrayData(nArray);
						}
					}
				}
				n7 = n2 - n;
				n5 = n4 - n3;
				double[] dArray = new double[n7 + n5];
				if (bl) {
					System.arraycopy(this.values, n, dArray, 0, n7);
					System.arraycopy(((NumberArrayValues) arrayValue).values, n3, dArray, n7, n5);
				} else {
					System.arraycopy(((NumberArrayValues) arrayValue).values, n3, dArray, 0, n5);
					System.arraycopy(this.values, n, dArray, n5, n7);
				}
				return new NumberArrayValues(dArray);
			}
			// The number at position 0 is used for every one of the n4-n3 slots.
			if (n6 == 3 && arrayValue.get(0).isNumber()) {
				int n9;
				double d = ((NumberValue2) arrayValue.get(0)).doubleValue();
				if (n != 0 || n2 != this.values.length) {
					bl2 = true;
					n5 = (int) d;
					// The fill value itself has to be whole before the int array is used.
					if (d == n5) {
						for (n9 = n; n9 < n2; ++n9) {
							if ((int) this.values[n9] == this.values[n9]) continue;
							bl2 = false;
							break;
						}
						if (bl2) {
							n9 = n4 - n3;
							int n10 = n2 - n;
							int[] nArray = new int[n10 + n9];
							if (bl) {
								for (int i = n; i < n2; ++i) {
									nArray[i - n] = (int) this.values[i];
								}
								app.text.codec.ArrayUtils.fillInts(nArray, n10, n10 + n9, n5);
							} else {
								app.text.codec.ArrayUtils.fillInts(nArray, 0, n9, n5);
								n9 -= n;
								for (int i = n; i < n2; ++i) {
									nArray[n9 + i] = (int) this.values[i];
								}
							}
							return new IntArrayData(nArray);
						}
					}
				}
				n9 = n2 - n;
				n5 = n4 - n3;
				double[] dArray = new double[n9 + n5];
				if (bl) {
					System.arraycopy(this.values, n, dArray, 0, n9);
					app.text.codec.ArrayUtils.fillDoubles(dArray, n9, n9 + n5, d);
				} else {
					app.text.codec.ArrayUtils.fillDoubles(dArray, 0, n5, d);
					System.arraycopy(this.values, n, dArray, n5, n9);
				}
				return new NumberArrayValues(dArray);
			}
			// Mixed contents: fall back to an array of expressions.
			int n11 = n2 - n;
			n5 = n4 - n3;
			int n12 = n11 + n5;
			Operand[] expressionArray = new Operand[n12];
			if (bl) {
				this.copyTo(n, expressionArray, 0, n11);
				arrayValue.copyTo(n3, expressionArray, n11, n5);
			} else {
				arrayValue.copyTo(n3, expressionArray, 0, n5);
				this.copyTo(n, expressionArray, n5, n11);
			}
			// Only when the whole other array was copied is the expression array wrapped directly.
			if (n3 == 0 && n5 == arrayValue.size()) {
				return new LinkedSegment(expressionArray);
			}
			return ArgumentHelper.buildSeries(expressionArray, 0, n12, null);
		}
		if (n != 0 || n2 != this.values.length) {
			bl2 = true;
			for (n5 = n; n5 < n2; ++n5) {
				if ((int) this.values[n5] == this.values[n5]) continue;
				bl2 = false;
				break;
			}
			if (bl2) {
				n5 = n4 - n3;
				int n13 = n2 - n;
				int[] nArray = new int[n13 + n5];
				if (bl) {
					for (int i = n; i < n2; ++i) {
						nArray[i - n] = (int) this.values[i];
					}
					// A type 0 array is cast to IntArrayData. Its ints are copied as they are.
					System.arraycopy(((IntArrayData) arrayValue).toIntArray(), n3, nArray, n13, n5);
				} else {
					System.arraycopy(((IntArrayData) arrayValue).toIntArray(), n3, nArray, 0, n5);
					int n14 = n5 - n;
					for (int i = n; i < n2; ++i) {
						nArray[n14 + i] = (int) this.values[i];
					}
				}
				return new IntArrayData(nArray);
			}
		}
		n5 = n2 - n;
		double[] dArray = new double[n5 + n4 - n3];
		// The ints are widened to doubles when the result cannot stay all-int.
		int[] nArray = ((IntArrayData) arrayValue).toIntArray();
		if (bl) {
			System.arraycopy(this.values, n, dArray, 0, n5);
			int n15 = n5 - n3;
			for (int i = n3; i < n4; ++i) {
				dArray[n15 + i] = nArray[i];
			}
		} else {
			for (int i = n3; i < n4; ++i) {
				dArray[i - n3] = nArray[i];
			}
			System.arraycopy(this.values, n, dArray, n4 - n3, n5);
		}
		return new NumberArrayValues(dArray);
	}

	double[] toDoubleArray() {
		return this.values;
	}

	@Override
	public boolean matchesValue(int n, Operand expression2) {
		// This is exact double equality, with no tolerance.
		return expression2.isNumber() && ((NumberValue2) expression2).doubleValue() == this.values[n];
	}
}
