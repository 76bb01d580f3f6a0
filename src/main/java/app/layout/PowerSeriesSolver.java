package app.layout;

/**
 * Finds the rate x at which the sum of coefficients[i] * (1 + x)^-exponents[i] is zero, as used by the
 * <code>Xirr</code> function.
 */
class PowerSeriesSolver extends NewtonSolver
{
    private double[] coefficients;
    private double[] exponents;

    /**
     * Finds the internal rate of return of a schedule of cash flows.
     * @param payments the list of payments for the series.
     * @param dates the corresponding dates of the payments as serial day numbers.
     * @param guess the initial guess for finding the xirr.
     * @return the internal rate of return, or a #NUM! error if no rate is found.
     */
	static Operand xirr( double[] payments, int[] dates, double guess )
	{
		double x;
        // Offsets in years from the first date, e.g. 730 days later gives 2.0. res ends up as the
        // largest offset.
        double[] x1 = new double[ dates.length ];
        double res, res1, res2;
        int i;
		//step 1: validate the data.
		double sum = 0;
		// payments and dates must have the same non-empty length, because dates[0] is read without
		// a check.
		double minpayment = 0;
		boolean positive = false;
		for( i = 0; i < payments.length; i++ ) {
			res = payments[i];
			sum = sum + res;
			if( res < 0 ) {
				minpayment -= res;//keeps sum of negative values
			}
			else if( !positive && res > 0 ) {
				positive = true;
			}
		}
		//shift all dates so that first date is 0, in years.
		int firstDate = dates[0];
		res = 0;
        for( i = 0 ; i < payments.length; i++ ) {
            x1[i] = (dates[i] - firstDate) / 365.0;
            if( x1[i] < 0 ) {
            	return ErrorValue.NUM;//xirr cannot accept negative dates
            }
            else if( x1[i] > res ) {
				res = x1[i];
			}
        }
		//step 2: validate the data for a possible valid root.
		if( positive && minpayment > 0 ) {
			// A valid root needs at least one positive and one negative payment.
			if( Math.abs( sum ) <= 1e-008 ) {
				//the root itself is very small.
				return NumberValue2.ZERO;
			}
			//step 3: find a guess for the origin of search.
			x = (sum / minpayment) / res;
            // The estimate is the net sum over total outflow, spread over the span. For -100 now
            // and +110 after a year, this is 10 / 100 / 1 = 0.1.
            if( Math.abs( x ) <= 1e-008 ) {
                //the root itself is very small.
                return NumberValue2.ZERO;
            }
			if( payments.length == 2 ) {
				//compound annual growth rate of the two payments
				if( x1[1] != 0 ) {
					// Two payments have a closed form. For example, -100 and +121 after 2 years
					// give (1.21)^(1/2) - 1 = 0.1.
					res1 = Math.pow( -payments[1] / payments[0], 1 / x1[1] );
					if( res1 < 0.0000000001 ) {
						return ErrorValue.NUM;
					}
					return ArgumentHelper.numberOf(res1 - 1);
				}
				else {
					return ErrorValue.NUM;
				}
			}
			else {
				PowerSeriesSolver solver = new PowerSeriesSolver();
				solver.coefficients = payments;
				solver.exponents = x1;
				double[] bestresult = new double[2];
				bestresult[0] = 0;
				bestresult[1] = -1;//start with a negative best result
				// The guess is tried first when it has the same sign as the estimate; otherwise
				// the estimate goes first.
				if( x < 0){
					if( guess < 0) {
						res1 = guess;
						res2 = x;
					} else {
						res1 = x;
						res2 = guess;
					}
				} else {
					if( guess < 0) {
						res1 = x;
						res2 = guess;
					} else {
						res1 = guess;
						res2 = x;
					}
				}
				boolean found = solver.tryRoot( res1, bestresult ) || solver.tryRoot( res2, bestresult );
				if( !found ) {
					//for a negative estimate the fixed steps are tried before the multiples of the estimate
					found = x < 0
							? solver.searchRoot( x, guess, bestresult ) || solver.scanRoots( x, bestresult )
							: solver.scanRoots( x, bestresult ) || solver.searchRoot( x, guess, bestresult );
				}
				if( found ) {
					x = solver.root;
				}
				else if( bestresult[1] > 0 ) {
					// best[1] stays -1 until a non-converged result is recorded, and recorded
					// amounts are at least 1e-8, so a positive value means one exists.
					x = bestresult[0];
				}
				else {
					return ErrorValue.NUM;
				}
			}
		}
		else {
			//incorrect sign of data.
			return ErrorValue.NUM;
		}
		return ArgumentHelper.numberOf(x);
	}
	
	/**
	 * Tries the fixed starting points -0.1 .. -0.9 and -1 plus decreasing steps until a root is found.
	 */
	private boolean searchRoot( double apart, double guess, double[] x0) 
	{
		double step = 0.1, x;
		// Each round tries -0.1*i and then -1 plus 0.1^(i+1), i.e. -0.99, -0.999 and so on. It
		// stops once any best result has been recorded.
		for( int i = 1; i < 10; i ++ ) {
			x = -i * 0.1;
			// Points equal to the estimate or the guess were already tried.
			if( x != apart && x != guess) {
				if( tryRoot( x, x0 ) ) {
					return true;
				}
			}
			step *= 0.1;
			x = -1.0 + step;
			if( x != apart && x != guess) {
				if( tryRoot( x, x0 ) ) {
					return true;
				}
			}
			if( x0[1] > 0 ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param startvalue the starting point of the solver.
	 * @param best the best root found so far in element 0 and its absolute value in element 1.
	 * @return true if the solver converged to a root within 1e-8 tolerance.
	 */
	private boolean tryRoot( double startvalue, double[] best )
	{
		// Runs at most 100 iterations from startvalue; the converged value is read from root.
		boolean ok = super.solve( startvalue, 1e-8, 100 );
		if( ok ) {
			double amount = Math.abs( valueAt( root ) );
			if( amount < 1e-8 ) {//|amount| is less than tolerance and results converged.
				return true;
			}
			if( best[1] < 0 || amount < best[1] ) {
				best[0] = root;
				best[1] = amount;
			}
		}
		return false;//non-converging solutions. 

	}
	
	/**
	 * Tries starting points around level and multiples of level.
	 */
	private boolean scanRoots( double level, double[] best )
	{
		// For level 0.1 this tries 0.12 and 0.08, then 0.2, and so on, up to ±0.8*level and
		// 5*level.
		double step = level / 5, current = 0;
		double multiple = level;
		for( int i = 1; i <5; i++ ) {
			current += step;
			if( tryRoot( level + current, best ) ) {
				return true;
			}
			if( tryRoot( level - current, best ) ) {
				return true;
			}
			multiple += level;
			if( tryRoot( multiple, best ) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isBracketed(double x, double tolerance)
	{
		double d = valueAt(x);
		return Math.abs( d) <= tolerance;
	}

	@Override
	public double valueAt( double x ) {
		double res;
		int i;
		// Below -1 the base is negated, and the term's sign flips when the integer part of the
		// exponent is odd. exponents[0] is 0, so term 0 is just coefficients[0].
		boolean positivebase = (x+1) >= 0 ;// to avoid power() of negative numbers.
		res = coefficients[0];
		for( i = 1; i < coefficients.length; i++ ) {
			if( positivebase ) {
				res += coefficients[i] * Math.pow( x+1, -exponents[i] );
			}
			else if( ((int)exponents[i] )%2 != 0 ) {
				//power is not even, so the result is negative.
				res -= coefficients[i] * Math.pow( -(x+1), -exponents[i] );
			}
			else {
				res += coefficients[i] * Math.pow( -(x+1), -exponents[i] );
			}

		}
		return res;
	}

	@Override
	public double derivative( double x ) {
		double res;
		int i;
		boolean positiveBase =  (x+1) >= 0 ;
		res = 0;
		// Starts at 1 because term 0 is constant and adds nothing to the slope.
		for( i = 1; i < coefficients.length; i++ ) {
			if( positiveBase ) {
				res += coefficients[i] * (-exponents[i]) * Math.pow( x+1, -exponents[i]-1 );
			}
			else if( ((int)exponents[i])%2 != 0 ) {
				//power is not even, so the result is negative.
				res += coefficients[i] * exponents[i] * Math.pow( -(x+1), -exponents[i]-1 );
			}
			else {
				res += coefficients[i] * (-exponents[i]) * Math.pow( -(x+1), -exponents[i]-1 );
			}			
		}
		return res;	}

	@Override
	protected boolean isWithinTolerance(double x, double tolerance)
	{
		return x > -1;//the base x + 1 must stay positive.
	}
}
