/*
 * Builds unary formula nodes that wrap a single operand. Most queries pass straight to the
 * operand. Operations that transform the operand, such as negate, extract, slice and withIndices,
 * either return this node or use newOperator to build a fresh node of the same kind around the
 * result. Four nested kinds exist. Parentheses and unary plus pass the operand's value through,
 * while negation and percent compute on its numeric value. getFactor decides whether evaluation
 * yields an offset view over the operand's grid or a constant cursor around the node.
 */
package app.layout;

abstract class OperatorNode extends BaseNode {
	protected Operand operand;

	public static OperatorNode createParentheses() {
		return new ParenthesesOperator();
	}

	public static OperatorNode createPercent() {
		return new PercentOperator();
	}

	public static OperatorNode createNegation() {
		return new NegateOperator();
	}

	public static OperatorNode createUnaryPlus() {
		return new UnaryPlusOperator();
	}
	
	/**
	 * Returns a new node of the same concrete kind with no operand set. The transforming methods
	 * attach the operand themselves.
	 */
	public abstract OperatorNode newOperator();
	
	@Override
	public boolean isUnit(EvalContext a) {
		return operand.isUnit(a);
	}

	@Override
	public int findIndex(EvalContext a, boolean b) {
		return operand.findIndex(a, b);
	}

	@Override
	public boolean contains(EvalContext a) {
		return operand.contains(a);
	}

	@Override
	public void normalize() {
		operand.normalize();
	}

	@Override
	public boolean isEmptyElement() {
		return true;
	}

	@Override
	public int countOf(EvalContext a,int b) {
		return operand.countOf(a, b);
	}

	@Override
	public boolean matches(EvalContext a, int b, int c,boolean d) {
		return operand.matches(a, b, c, d);
	}

	@Override
	public Operand negate() {
		// The negated operand goes into a new node, so this node and its operand stay unchanged.
		OperatorNode f=newOperator();
		f.operand=operand.negate();
		return f;
	}

	public Operand getOperand() {
		return operand;
	}

	public void setOperand(Operand operand2) {
		this.operand = operand2;
	}

	@Override
	public boolean isDefined(EvalContext a) {
		return operand.isDefined(a);
	}

	@Override
	public Operand extract(int[] a, EvalContext b) {
		Operand f=operand.extract(a, b);
		// a[0] is read only after the operand's extract has run. When it is 1 the node is returned
		// as is, otherwise a fresh node wraps the extracted operand.
		if(a[0]==1) {
			return this;
		}else {
			OperatorNode g=newOperator();
			g.operand=f;
			return g;
		}
	}

	@Override
	public void appendTo(StringBuilder b, FormulaPrinter d) {
		appendSymbol(b, d);
		operand.appendTo(b, d);
	}

	@Override
	public void setReversed(boolean a) {
		// Only true is passed down, and a null operand is skipped. A false value changes nothing.
		if(a&&operand!=null) {
			operand.setReversed(true);
		}
	}

	@Override
	public boolean hasFlag(EvalContext a) {
		return operand.hasFlag(a);
	}

	@Override
	public boolean isEqualTo(Operand in) {
		// Equal only when the other node reports size 13, has the same type code and holds an
		// equal operand. The cast follows those checks.
		if(in.size()!=13) {
			return false;
		}else if(((BaseNode)in).getType()!=this.getType()) {
			return false;
		}else {
			OperatorNode l=(OperatorNode)in;
			return operand.isEqualTo(l.operand);
		}
	}

	@Override
	public Operand shift(EvalContext a, int b, Context2 c) {
		// Unlike negate, shift replaces the operand in place and returns this same node.
		operand=operand.shift(a, b, c);
		return this;
	}

	@Override
	public Operand slice(int[] a, EvalContext b) {
		Operand f=operand.slice(a, b);
		if(a[0]==1) {
			return this;
		}else {
			OperatorNode g=newOperator();
			g.operand=f;
			return g;
		}
	}

	@Override
	public boolean checkFlag(EvalContext a, boolean b) {
		return operand.checkFlag(a, b);
	}

	@Override
	public int indexFor(EvalContext a) {
		// Any result from the operand other than 96 becomes 64. ParenthesesOperator overrides this
		// and passes the operand's value through.
		if(operand.indexFor(a)==96) {
			return 96;
		}else {
			return 64;
		}
	}

	@Override
	public Operand findMatch(Operand other) {
		// This node is tried first, and only then is the search passed into the operand.
		if (isEqualTo(other)) {
			return this;
		}
		return operand.findMatch(other);
	}
	
	 private static class ParenthesesOperator extends WrapperOperator {
	        @Override public String tagName() { return "()"; }
	        @Override public OperatorNode newOperator() { return new ParenthesesOperator(); }
	        @Override public int getType() { return 21; }
	        @Override
	        public Grid getFactor(EvalContext a, int b) {
	            return operand.getFactor(a, b);
	        }
	        @Override
	        public int indexFor(EvalContext a) {
	            return operand.indexFor(a);
	        }
	        @Override
	        public Operand multiply(EvalContext a) {
	        	// skipEvaluation is cleared so that the inner operand really evaluates, then set
	        	// back to true for the caller.
	        	if (a.skipEvaluation) {
	        		a.skipEvaluation = false;
	        		Operand eval = operand.multiply(a);
	        		a.skipEvaluation = true;
	        		return eval;
	            } else {
	                return operand.multiply(a);
	            }
	        }

	        @Override
	        public void appendTo(StringBuilder b, FormulaPrinter c) {
	            // Prints the operand between brackets instead of using the base appendTo, which
	            // would put "()" in front of it.
	            b.append('(');
	            operand.appendTo(b, c);
	            b.append(')');
	        }
	        @Override
	        public void appendSymbol(StringBuilder b, FormulaPrinter c) {
	            b.append("()");
	        }
	    }

    /**
     * Operator that negates the value.
     */
    private static class NegateOperator extends NumericOperator {
        @Override public String tagName() { return "-"; }
        @Override public OperatorNode newOperator() { return new NegateOperator(); }
        @Override public int getType() { return 19; }

        @Override
        public double compute(double d) {
            return -d;
        }

        @Override
        public void appendSymbol(StringBuilder b, FormulaPrinter c) {
            b.append("-");
        }
    }

    /**
     * Operator that converts the value to a percentage.
     */
    private static class PercentOperator extends NumericOperator {
        @Override public String tagName() { return "%"; }
        @Override public OperatorNode newOperator() { return new PercentOperator(); }
        @Override public int getType() { return 20; }

        @Override
        public double compute(double d) {
            // For example, 50 becomes 0.5.
            return d / 100.0;
        }

        @Override
        public void appendSymbol(StringBuilder b, FormulaPrinter c) {
            b.append("%");
        }
    }

    /**
     * Operator that unwraps the value.
     */
    private static class UnaryPlusOperator extends WrapperOperator {
        @Override public String tagName() { return "+"; }
        @Override public OperatorNode newOperator() { return new UnaryPlusOperator(); }
        @Override public int getType() { return 18; }

        @Override
        public Grid getFactor(EvalContext a, int b) {
            return operand.getFactor(a, b);
        }

        @Override
        public void appendSymbol(StringBuilder b, FormulaPrinter c) {
            b.append("+");
        }

		@Override
		public void appendTo(StringBuilder b, FormulaPrinter c) {
			appendSymbol(b, c);
            operand.appendTo(b, c);
		}
    }

    /**
     * Base class for operators that transform an operand's numeric value.
     */
    private static abstract class NumericOperator extends OperatorNode {
        public abstract double compute(double d);

        @Override
        public Operand multiply(EvalContext a) {
            // The operand is evaluated with inverse. A modified result is returned unchanged, and
            // the empty value gives zero. Otherwise getCoefficient(a, 7) supplies the number, and
            // a null from it gives the VALUE error. Under PercentOperator, an operand of 50 yields
            // 0.5.
            Operand in = operand.inverse(a);
            if (in.isModified()) return in;
            if (in == EmptyValue3.INSTANCE) return NumberValue2.ZERO;
            NumberValue2 d = in.getCoefficient(a, 7);
            return d != null ? new NumberValue2(compute(d.doubleValue())) : ErrorValue.VALUE;
        }
    }

    /**
     * Base class for operators that simply return the evaluated operand.
     */
    private static abstract class WrapperOperator extends OperatorNode {
        @Override
        public Operand multiply(EvalContext a) {
            return operand.multiply(a);
        }

        @Override
        public boolean isSorted() {
            return operand.isSorted();
        }
        
        @Override
        public Operand extract(int[] a, EvalContext b) {
            // Unlike OperatorNode.extract, a wrapper removes itself when a[0] is not 1 and returns
            // the bare extracted operand.
            Operand f=operand.extract(a, b);
            if (a[0] == 1) return this;
            return f;
        }
        @Override
        public Operand slice(int[] a, EvalContext b) {
        	Operand f=operand.slice(a, b);
            if (a[0]==1) return this;
            return f;
        }
        
        @Override
        public Operand withIndices(int[] a, EvalContext b,boolean c) {
            final Operand f=operand.withIndices(a, b, c);
            // The wrapper is kept only when both a[0] and a[1] are 1. Otherwise the operand's
            // result replaces it.
            if (a[0]==1&&a[1]==1) {
                return this;
            }
            return f;
        }
    }

	@Override
	public Operand withIndices(int[] a, EvalContext b, boolean c) {
		// Same test as the wrapper version, but the result is rewrapped in a fresh node of this
		// kind.
		Operand f=operand.withIndices(a, b, c);
        if (a[0]==1&&a[1]==1) {
            return this;
        }
        OperatorNode g=newOperator();
        g.operand=f;
        return g;
	}

	@Override
	public Grid getFactor(EvalContext a, int b) {
		// Asks the operand for its grid when the context forces a cursor, when the operand's class
		// type is 96, or when cursors are allowed and b is 96. A non-linear grid is wrapped in an
		// OffsetView tied to this node at the context's row and column. Every other case,
		// including a linear grid, marks the operand unsigned and returns a constant cursor over
		// this node.
		if (a.forceCursor ||operand.getClassType()==96
				|| (a.cursorAllowed && b==96)) {
            Grid f=operand.getFactor(a, b);
            if (!f.isLinear()) {
                return new OffsetView(f, new CachedRefView(a, this, a.row,a.column),a);
            }
        }
        operand.setSigned(false);
        return new ConstantCursor(this);
	}
	
	@Override
	public int getClassType() {
		return operand.getClassType();
	}

	@Override
	public long countBits(EvalContext a, int b) {
		return operand.countBits(a, b);
	}
}
