/*
 * Least-squares fitting and pairwise aggregation over Grid ranges, where bad input is reported by
 * returning an ErrorValue. leastSquares reads a response range and an optional predictor range
 * into double arrays and checks that their shapes agree. It can also take logs for a
 * multiplicative fit, then hands the arrays to computeRegression. computeRegression builds a
 * Decomposition of the predictors, drops near-dependent ones and returns the coefficients, plus
 * standard errors and fit sums when asked. fitModel runs leastSquares and evaluates the fit at new
 * predictor values, while dispatchPairwise and mergeOperands walk two Grids in step and feed
 * paired numbers to a BinaryOperator2. transpose, multiply and invert are dense-matrix helpers for
 * computeRegression, and determinant eliminates in place.
 */
package app.layout;

import app.text.codec.ArrayUtils;

/**
 * Only static methods and no fields; every toVector, toMatrix and cursor walk here follows a
 * reset() call on the Grid it reads.
 */
class Regression
{
  /**
   * Fits y on x, or on positions 1..n when xRange is absent, and evaluates the fit at x2Range, at
   * xRange when x2Range is null, or at the positions themselves when both are absent.
   * forceConstant reaches leastSquares as omitIntercept, isPower selects the log (multiplicative)
   * fit, and includeDetails asks for one prediction per new point instead of only the first.
   */
  public static Operand fitModel( Grid yRange, Grid xRange,
    Grid x2Range, EvalContext context, boolean forceConstant,
    boolean isPower, boolean includeDetails )
  {
    // A missing response range is reported as ErrorValue.VALUE before any other check.
    if( yRange == null ) {
      return ErrorValue.VALUE;
    }

    if( xRange != null ) {
      // An isLinear xRange whose first cell is EmptyValue3.INSTANCE is treated as absent, so the
      // fit falls back to positions 1..n.
      if( xRange.isLinear() && (xRange.valueAt( 0, 0 ) == EmptyValue3.INSTANCE) ) {
        xRange = null;
      } else if( x2Range == null ) {
        // With no separate new-x range, predictions are made at the known x values themselves.
        x2Range = xRange;
      } else if( yRange.isFrozen() ) {
        if( !xRange.isFrozen() && (xRange.length2() != x2Range.length2()) ) {
          return ErrorValue.REF;
        }
      } else if( yRange.isClosed() ) {
        if( !xRange.isClosed() && (xRange.depth() != x2Range.depth()) ) {
          return ErrorValue.REF;
        }
      }
    }

    // The yFirst argument is false, and computeRegression receives it as computeStats, so only the
    // coefficient row comes back; an error (isModified) passes straight out.
    Operand causeX = leastSquares( yRange, xRange, context, forceConstant, false, isPower );
    if( causeX.isModified() ) {
      return causeX;
    }

    // leastSquares returns a plain number only from its one-response path, so the prediction is
    // rebuilt from the first y, x and new-x cells, e.g. y=6, x=2, new x=5 gives 6/2*5=15 for a
    // linear fit and 6^(5/2) for a power fit.
    if( causeX.isFinite() ) {
      NumberValue2 value = yRange.valueAt( 0, 0 ).getCoefficient( context, 0 );
      // With forceConstant the first y value itself is the answer.
      if( forceConstant ) {
        return value;
      }
      double aValue = value.doubleValue();
      double bValue;
      // bValue is the new x; without a new-x range the fit is evaluated at 1.
      if( x2Range != null ) {
        Operand xValue = x2Range.valueAt( 0, 0 ).inverse( context );
        if( xValue.isModified() ) {
          return xValue;
        }
        value = xValue.getCoefficient( context, 0 );
        if( value == null ) {
          return ErrorValue.VALUE;
        }
        bValue = value.doubleValue();
      } else {
        bValue = 1.0;
      }
      if( xRange != null ) {
        NumberValue2 cValue = xRange.valueAt( 0, 0 ).getCoefficient( context, 0 );
        // A zero first x cannot be divided by, so the leastSquares result is returned unchanged.
        if( cValue.getValue() == 0 ) {
          return causeX;
        }
        if( isPower ) {
          bValue = bValue / cValue.getValue();
        } else {
          aValue = aValue / cValue.getValue();
        }
      }
      if( isPower ) {
        aValue = Math.pow( aValue, bValue );
      } else {
        aValue *= bValue;
      }
      return new NumberValue2( aValue );
    }

    // Row 0 is read as the coefficient row: one entry per predictor in reverse order, then the
    // constant; length 2 therefore means one predictor.
    ArrayValue mResult = ((TileGrid)causeX.getContent()).row( 0 );
    int length = mResult.size();

    // One predictor: aValue is the slope (for a power fit, the exponentiated base) and bValue the
    // constant, so the prediction is a*x+b or b*a^x, e.g. a=2, b=1, x=3 gives 7 linear or 8 power.
    if( length == 2 ) {
      double aValue = ((NumberValue2)mResult.get( 0 )).doubleValue();
      double bValue = ((NumberValue2)mResult.get( 1 )).doubleValue();
      if( x2Range != null ) {
        causeX = x2Range.valueAt( 0, 0 ).inverse( context );
        if( causeX.isModified() ) {
          return causeX;
        }
        if( causeX.getType() != 1 ) {
          return ErrorValue.VALUE;
        }
        // Without details only the first new-x cell is evaluated.
        if( !includeDetails ) {
          double dValue = ((NumberValue2)causeX).doubleValue();
          if( isPower ) {
            dValue = Math.pow( aValue, dValue ) * bValue;
          } else {
            dValue = aValue * dValue + bValue;
          }
          return new NumberValue2( dValue );
        }
        // With details the whole new-x range is read into a rows-by-cols array and the fit is
        // evaluated cell by cell, so the returned matrix keeps the range's shape.
        int cols = x2Range.length2();
        int rows = x2Range.depth();
        double[][] xData = new double[rows][];
        for( int i = 0; i < rows; i++ ) {
          xData[i] = new double[cols];
        }
        x2Range.reset();
        StyleFlags filter = new StyleFlags();
        filter.setLevel( 0 );
        filter.setBorderStyle( ErrorValue.VALUE );
        filter.setFilled( true, ErrorValue.VALUE );
        // Any non-null ErrorValue from toMatrix becomes ErrorValue.VALUE, whatever it was.
        ErrorValue val = x2Range.toMatrix( xData, context, filter );
        if( val != null ) {
          return ErrorValue.VALUE;
        }
        double[][] dataFit = new double[rows][];
        for( int i = 0; i < rows; i++ ) {
          double[] xRow = xData[i];
          double[] dRow = dataFit[i] = new double[xRow.length];
          for( int j = 0; j < xRow.length; j++ ) {
            if( isPower ) {
              dRow[j] = Math.pow( aValue, xRow[j] ) * bValue;
            } else {
              dRow[j] = xRow[j] * aValue + bValue;
            }
          }
        }
        DoubleMatrixView matrix = new DoubleMatrixView( dataFit );
        return new MatrixResult( matrix );
      } else {
        // No x ranges at all: the fit is evaluated at positions 1, 2, 3, ... laid out row by row
        // over y's shape, e.g. a 2x3 y gets 1..3 in its first row and 4..6 in its second.
        int rows = yRange.depth();
        int offset = 1;
        double[][] dataFit = new double[rows][];
        int cols = yRange.length2();
        for( int i = 0; i < rows; i++ ) {
          dataFit[i] = new double[cols];
          for( int j = 0; j < cols; j++, offset++ ) {
            if( isPower ) {
              dataFit[i][j] = Math.pow( aValue, offset );
              dataFit[i][j] *= bValue;
            } else {
              dataFit[i][j] = offset;
              dataFit[i][j] *= aValue;
              dataFit[i][j] += bValue;
            }
          }
        }
        DoubleMatrixView matrix = new DoubleMatrixView( dataFit );
        return new MatrixResult( matrix );
      }
    }

    // Several predictors from here on; mResult holds one coefficient per predictor in reverse
    // order followed by the constant.
    if( x2Range == null ) {
      // default predictors are the positions 1..n
      double[] positions = new double[yRange.isClosed() ? yRange.length2() : yRange.depth()];
      for( int i = 0; i < positions.length; i++ ) {
        positions[i] = i + 1.0;
      }
      NumberArrayValues sequence = new NumberArrayValues( positions );
      // MatrixView lays the positions down a column when forward, along a row otherwise; a closed
      // (one-row) y gets a row of positions so predictors stay rows and points columns below.
      x2Range = new MatrixView( sequence, !yRange.isClosed(), 0,
        positions.length, 0, EmptyValue3.INSTANCE, 0, false, false );
    }

    // Without details only the first new point is evaluated: predictor k reads mResult[size-2-k],
    // so with mResult [c2, c1, k0] the result is k0 + c1*x1 + c2*x2 for a linear fit or k0 * c1^x1
    // * c2^x2 for a power fit.
    if( !includeDetails ) {
      double lastValue = ((NumberValue2)mResult.get( mResult.size() - 1 )).doubleValue();
      Operand causeX2;
      int increment;
      int end;
      // A closed y has predictors as rows, so the first point's values run down column 0;
      // otherwise predictors are columns and the first point runs along row 0. increment only
      // chooses between these two reads.
      if( yRange.isClosed() ) {
        increment = 1;
        end = x2Range.depth();
      } else {
        increment = 0;
        end = x2Range.length2();
      }
      for( int cursor = 0; cursor < end; cursor++ ) {
        if( increment != 0 ) {
          causeX2 = x2Range.valueAt( cursor, 0 );
        } else {
          causeX2 = x2Range.valueAt( 0, cursor );
        }
        causeX2 = causeX2.inverse( context );
        if( causeX2.isModified() ) {
          return causeX2;
        }
        // Each predictor cell must evaluate to type 1, which is then cast to NumberValue2;
        // anything else ends the call with ErrorValue.VALUE.
        if( causeX2.getType() != 1 ) {
          return ErrorValue.VALUE;
        }
        double aValue = ((NumberValue2)mResult.get( mResult.size() - 2 - cursor )).doubleValue();
        double bValue = ((NumberValue2)causeX2).doubleValue();
        if( isPower ) {
          lastValue *= Math.pow( aValue, bValue );
        } else {
          lastValue += aValue * bValue;
        }
      }
      return new NumberValue2( lastValue );
    }

    // With details the new-x range is read whole into x2Data, depth rows by length2 columns.
    int capacity;
    capacity = x2Range.depth();
    double[][] x2Data = new double[capacity][];
    int cols = x2Range.length2();
    for( int i = 0; i < capacity; i++ ) {
      x2Data[i] = new double[cols];
    }
    x2Range.reset();

    StyleFlags x2Filter = new StyleFlags();
    x2Filter.setLevel( 0 );
    x2Filter.setBorderStyle( ErrorValue.VALUE );
    x2Filter.setFilled( true, ErrorValue.VALUE );
    if( x2Range.toMatrix( x2Data, context, x2Filter ) != null ) {
      return ErrorValue.VALUE;
    }
    // coeffs is mResult without the constant, put back into predictor order, e.g. mResult [c2, c1,
    // k0] gives coeffs [c1, c2] and offset k0.
    double[] coeffs = new double[mResult.size() - 1];
    for( int i = 0; i < mResult.size() - 1; i++ ) {
      coeffs[i] = ((NumberValue2)mResult.get(
        mResult.size() - 2 - i )).doubleValue();
    }
    double offset = ((NumberValue2)mResult.get(
      mResult.size() - 1 )).doubleValue();
    // Closed y: each column of x2Data is a point and each row a predictor, giving one row of cols
    // predictions.
    if( yRange.isClosed() ) {
      double[] predicted = new double[cols];
      for( int i = 0; i < cols; i++ ) {
        double value;
        if( isPower ) {
          value = offset;
          for( int j = 0; j < capacity; j++ ) {
            value *= Math.pow( coeffs[j], x2Data[j][i] );
          }
        } else {
          value = offset;
          for( int j = 0; j < capacity; j++ ) {
            value += coeffs[j] * x2Data[j][i];
          }
        }
        predicted[i] = value;
      }
      NumberArrayValues pArea1 = new NumberArrayValues( predicted );
      return new CellRangeView( pArea1,
        false, 0, cols, 0, 1, EmptyValue3.INSTANCE );
    } else {
      double[] pArea1 = new double[capacity];
      for( int i = 0; i < capacity; i++ ) {
        double[] rowSample = x2Data[i];
        double value = offset;
        if( isPower ) {
          for( int j = 0; j < rowSample.length; j++ ) {
            value *= Math.pow( coeffs[j], rowSample[j] );
          }
        } else {
          for( int j = 0; j < rowSample.length; j++ ) {
            value += coeffs[j] * rowSample[j];
          }
        }
        pArea1[i] = value;
      }
      NumberArrayValues area = new NumberArrayValues( pArea1 );
      return new CellRangeView( area,
        true, 0, capacity, 0, 1, EmptyValue3.INSTANCE );
    }
  }

  /**
   * Pairs the cells of two ranges of equal height() through mergeOperands, with a PearsonChiTest
   * built on df. df is (rows-1)*(cols-1) when y has several rows and columns, e.g. 3x4 gives 6,
   * and count-1 when it has one row or one column.
   */
  public static Operand dispatchPairwise( Grid yRange,
    Grid xRange, EvalContext context )
  {
    if( yRange.height() != xRange.height() ) {
      return ErrorValue.NA;
    }

    int df;
    if( yRange.depth() > 1 ) {
      if( yRange.length2() > 1 ) {
        df = (yRange.depth() - 1) * (yRange.length2() - 1);
      } else {
        df = yRange.depth() - 1;
      }
    } else if( yRange.length2() > 1 ) {
      df = yRange.length2() - 1;
    } else {
      // A single-cell y has no df: a lone error or non-number in y, then in x, is returned through
      // scalarOperand, and two numbers give ErrorValue.NA.
      Operand scalar = scalarOperand( yRange, context );
      if( scalar != null ) {
        return scalar;
      }
      scalar = scalarOperand( xRange, context );
      if( scalar != null ) {
        return scalar;
      }
      return ErrorValue.NA;
    }

    return mergeOperands( context, yRange, xRange, new PearsonChiTest( df ) );
  }

  /**
   * Reads y and the optional x into arrays and solves by computeRegression. A y with several rows
   * and columns needs an x of the same shape, and both are flattened into one predictor. A single
   * y column needs an x with the same row count, whose columns are predictors (one row per point,
   * marked transposed). A single y row needs an x with the same column count, whose rows are
   * predictors. Mismatches give ErrorValue.REF, and without x the predictor is 1..n.
   */
  public static Operand leastSquares( Grid yRange,
    Grid xRange, EvalContext context, boolean omitIntercept,
    boolean yFirst, boolean applyLog )
  {
    double[] yValues;
    double[][] xValues;
    int columns = yRange.depth();
    boolean transposed = false;

    // One filter object serves every toVector and toMatrix call below.
    StyleFlags metaFilter = new StyleFlags();
    metaFilter.setLevel( 0 );
    metaFilter.setBorderStyle( ErrorValue.VALUE );
    metaFilter.setFilled( true, ErrorValue.VALUE );

    if( columns > 1 ) {
      if( xRange != null ) {
        if( xRange.depth() != columns ) {
          return ErrorValue.REF;
        }

        if( yRange.length2() > 1 ) {
          if( xRange.length2() != yRange.length2() ) {
            return ErrorValue.REF;
          }
          // Each cell is one point, e.g. two 3x2 ranges give six (x, y) pairs in one predictor
          // row.
          int columns2 = columns * yRange.length2();
          yValues = new double[columns2];
          yRange.reset();
          Operand mValue = yRange.toVector( yValues, context, metaFilter );
          if( mValue.isModified() ) {
            return mValue;
          }

          xValues = new double[1][];
          xValues[0] = new double[columns2];
          xRange.reset();
          mValue = xRange.toVector( xValues[0], context, metaFilter );
          if( mValue.isModified() ) {
            return mValue;
          }
        } else {
          yValues = new double[columns];
          yRange.reset();
          Operand mValue = yRange.toVector( yValues, context, metaFilter );
          if( mValue.isModified() ) {
            return mValue;
          }

          // columns is reused for x's column count, so xValues is points-by-predictors and
          // transposed tells computeRegression about that layout.
          xValues = new double[columns][];
          columns = xRange.length2();
          for( int i = 0; i < xValues.length; i++ ) {
            xValues[i] = new double[columns];
          }
          xRange.reset();
          ErrorValue error = xRange.toMatrix( xValues, context, metaFilter );
          if( error != null ) {
            return error;
          }
          transposed = true;
        }
      } else {
        // Without x, yValues is sized by height() and x is 1, 2, ..., n in a single predictor row.
        yValues = new double[yRange.height()];
        yRange.reset();
        Operand mValue = yRange.toVector( yValues, context, metaFilter );
        if( mValue.isModified() ) {
          return mValue;
        }
        xValues = new double[1][];
        xValues[0] = new double[yValues.length];
        for( int i = 0; i < yValues.length; i++ ) {
          xValues[0][i] = i + 1;
        }
      }
    } else {
      final int csCount = yRange.length2();
      if( xRange != null ) {
        if( xRange.length2() != csCount ) {
          return ErrorValue.REF;
        }
        yValues = new double[csCount];
        yRange.reset();
        Operand mValue = yRange.toVector( yValues, context, metaFilter );
        if( mValue.isModified() ) {
          return mValue;
        }
        xValues = new double[xRange.depth()][];
        for( int i = 0; i < xValues.length; i++ ) {
          xValues[i] = new double[csCount];
        }
        xRange.reset();
        ErrorValue error = xRange.toMatrix( xValues, context, metaFilter );
        if( error != null ) {
          return error;
        }
      } else {
        yValues = new double[csCount];
        yRange.reset();
        Operand mValue = yRange.toVector( yValues, context, metaFilter );
        if( mValue.isModified() ) {
          return mValue;
        }
        xValues = new double[1][];
        xValues[0] = new double[yValues.length];
        for( int i = 0; i < yValues.length; i++ ) {
          xValues[0][i] = i + 1;
        }
      }
    }

    // Log fit: every y must be positive, else ErrorValue.NUM; the logs are fitted in place of y.
    if( applyLog ) {
      for( int i = 0; i < yValues.length; i++ ) {
        if( yValues[i] <= 0 ) {
          return ErrorValue.NUM;
        }
        yValues[i] = Math.log( yValues[i] );
      }
    }

    // One observation runs no regression. omitIntercept or x==0 gives ONE for a log fit and ZERO
    // otherwise. Any other case gives y/x, or for a log fit exp(ln y)^(1/x) = y^(1/x), e.g. y=8,
    // x=3 gives 2.
    if( yValues.length == 1 ) {
      if( omitIntercept || (xValues[0][0] == 0) ) {
        return applyLog ? NumberValue2.ONE : NumberValue2.ZERO;
      }
      double bValue = yValues[0];
      double cValue = xValues[0][0];
      if( applyLog ) {
        bValue = Math.exp( bValue );
        bValue = Math.pow( bValue, 1.0 / cValue );
        cValue = 1.0;
      }
      return new NumberValue2( bValue / cValue );
    }

    // yFirst is passed as computeStats, so it decides between a lone coefficient row and the
    // five-row statistics block.
    ArrayValue[] results = computeRegression(
      yValues, xValues, transposed, omitIntercept, yFirst );

    if( applyLog ) {
      double[] area2 = ((NumberArrayValues)results[0]).toDoubleArray();
      for( int i = 0; i < area2.length; i++ ) {
        area2[i] = Math.exp( area2[i] );
      }
    }

    // The result has one row per results entry and results[0].size() columns, with ErrorValue.NA
    // as the last argument.
    ValueGrid2 area = new ValueGrid2( results );
    return new MatrixResult( area,
      0, results.length, 0, results[0].size(), ErrorValue.NA );
  }

  /**
   * For a non-empty isLinear cursor this returns null when the first cell is a finite number,
   * passes an error through and gives ErrorValue.VALUE otherwise; any other cursor gives null.
   * Callers read null as nothing to report.
   */
  private static Operand scalarOperand( Grid cursor,
    EvalContext context )
  {
    if( cursor.isLinear() && (cursor.size() != 0) ) {
      Operand result = cursor.valueAt( 0, 0 ).inverse( context );
      if( result.isFinite() ) {
        return null;
      }
      if( result.isModified() ) {
        return result;
      }
      return ErrorValue.VALUE;
    }
    return null;
  }

  /**
   * Feeds paired numbers of two grids into operator and returns its result(), emptyResult(),
   * defaultValue() or an error. A numeric defaultValue() stands in for any blank cell, an error
   * default ends the call at the first blank, and otherwise a pair with a blank cell is not passed
   * to accept.
   */
  public static Operand mergeOperands( EvalContext context,
    Grid first, Grid second, BinaryOperator2 operator )
  {
    Operand xCause = operator.defaultValue();
    double firstFill = 0.0;
    double defaultNumber = 0.0;
    boolean defaultIsError = false;
    boolean defaultIsNumber = false;
    // The default is classified once into booleans that the whole walk tests.
    if( xCause != null ) {
      xCause = operator.defaultValue();
      if( xCause.isModified() ) {
        defaultIsError = true;
      } else if( xCause.isFinite() ) {
        defaultNumber = ((NumberValue2)xCause).doubleValue();
        defaultIsNumber = true;
      }
    }

    // isLinear grids are judged by their first cells: two numbers give one accept and then
    // result(), and errors pass through. A blank against a non-empty vector gives
    // ErrorValue.VALUE; otherwise the result is the error default or emptyResult().
    if( first.isLinear() ) {
      Operand firstValue = first.valueAt( 0, 0 ).inverse( context );
      if( firstValue.isFinite() ) {
        Operand secondValue = second.valueAt( 0, 0 ).inverse( context );
        if( secondValue.isFinite() ) {
          xCause = operator.accept( ((NumberValue2)firstValue).getValue(),
            ((NumberValue2)secondValue).getValue() );
          if( (xCause != null) && xCause.isModified() ) {
            return xCause;
          }
          return operator.result();
        }
        if( secondValue.isModified() ) {
          return secondValue;
        }
        if( isNonEmptyVector( second ) ) {
          return ErrorValue.VALUE;
        }
        return defaultIsError ? operator.defaultValue() : operator.emptyResult();
      }
      if( firstValue.isModified() ) {
        return firstValue;
      }
      Operand secondValue = second.valueAt( 0, 0 ).inverse( context );
      if( secondValue.isModified() ) {
        return secondValue;
      }
      if( !isNonEmptyVector( first ) && ((secondValue.getType() == 1)
        || !isNonEmptyVector( second )) ) {
        return defaultIsError ? operator.defaultValue() : operator.emptyResult();
      }
      return ErrorValue.VALUE;
    }

    // General case: firstNext and secondNext hold the index of each grid's next explicit cell,
    // from height(), or from capacity() when isEmptyRange() is true. position is the first index
    // not yet consumed, and indices between position and a next index are fill.
    first.reset();
    second.reset();

    // exhausted starts false only when both grids report isEmptyRange(). It gates whether values()
    // is read for a pair at equal indices, and break markExhausted sets it before the next turn.
    boolean exhausted;
    int firstNext;
    if( first.isEmptyRange() ) {
      firstNext = first.capacity();
      exhausted = false;
    } else {
      firstNext = first.height();
      exhausted = true;
    }
    int position = 0;
    int secondNext;
    if( second.isEmptyRange() ) {
      secondNext = second.capacity();
    } else {
      secondNext = second.height();
      exhausted = true;
    }

    // Per grid: FillPending until snapshot() has been looked at once, HasFill when that fill is a
    // number, and Blank until the grid has contributed any number; the Blank flags pick the final
    // result.
    boolean firstFillPending = true;
    boolean secondFillPending = true;
    boolean firstHasFill = false;
    boolean secondHasFill = false;
    boolean firstBlank = true;
    boolean secondBlank = true;
    double secondFill = 0.0;

    // Walks both cursors in step: runs of fill values are passed on with
    // their length, explicit cells one pair at a time.
    while( true ) {
      // break finished, or leaving that block normally, leads to the final result checks. break
      // markExhausted sets exhausted and loops again, while continue loops without it; nothing
      // else leaves the loop but return.
      markExhausted: {
        finished: {
          if( firstNext > position ) {
            // First use of first's fill: a number is kept for repeated use and an error is
            // returned. A blank fill ends the call when the default is an error, and is otherwise
            // just marked as seen.
            if( firstFillPending ) {
              Operand fill = first.snapshot().inverse( context );
              if( fill.isFinite() ) {
                firstFill = ((NumberValue2)fill).doubleValue();
                firstFillPending = false;
                firstHasFill = true;
                firstBlank = false;
              } else {
                if( fill.isModified() ) {
                  return fill;
                }
                if( defaultIsError ) {
                  return operator.defaultValue();
                }
                firstFillPending = false;
              }
            }
            if( secondNext > position ) {
              if( secondFillPending ) {
                Operand fill = second.snapshot().inverse( context );
                if( fill.isFinite() ) {
                  secondFill = ((NumberValue2)fill).doubleValue();
                  secondFillPending = false;
                  secondHasFill = true;
                  secondBlank = false;
                } else {
                  if( fill.isModified() ) {
                    return fill;
                  }
                  if( defaultIsError ) {
                    return operator.defaultValue();
                  }
                  secondFillPending = false;
                }
              }
              // Both next cells coincide: the fill run of firstNext-position pairs goes to
              // acceptRepeated in one call, e.g. position 2 and next 7 give 5 pairs, and then the
              // explicit pair is read with values().
              if( secondNext == firstNext ) {
                // A fill run is passed only when both sides have a number for it, from their fills
                // or from the numeric default.
                if( defaultIsNumber || (firstHasFill && secondHasFill) ) {
                  xCause = operator.acceptRepeated( firstHasFill ? firstFill : defaultNumber,
                    secondHasFill ? secondFill : defaultNumber, firstNext - position );
                  if( (xCause != null) && xCause.isModified() ) {
                    return xCause;
                  }
                }
                if( !exhausted ) {
                  Operand firstValue = first.values().inverse( context );
                  if( firstValue.isModified() ) {
                    return firstValue;
                  }
                  // A blank first cell ends the call under an error default. Otherwise second's
                  // cell is still read so its error can surface, and the pair is skipped.
                  if( !defaultIsNumber && !firstValue.isFinite() ) {
                    if( defaultIsError ) {
                      return operator.defaultValue();
                    }
                    Operand secondValue = second.values().inverse( context );
                    if( secondValue.isModified() ) {
                      return secondValue;
                    }
                  } else {
                    Operand secondValue = second.values().inverse( context );
                    if( secondValue.isModified() ) {
                      return secondValue;
                    }
                    // A blank second cell against a number skips the pair but still marks first as
                    // non-blank.
                    if( !defaultIsNumber && !secondValue.isFinite() ) {
                      firstBlank = false;
                    } else {
                      xCause = operator.accept(
                        firstValue.isFinite() ? ((NumberValue2)firstValue).getValue() : defaultNumber,
                        secondValue.isFinite() ? ((NumberValue2)secondValue).getValue() : defaultNumber );
                      if( (xCause != null) && xCause.isModified() ) {
                        return xCause;
                      }
                      firstBlank = false;
                      secondBlank = false;
                    }
                  }
                  // Moves past the pair; if first's next index equals the new position, the walk
                  // is over and the result checks run.
                  position = firstNext + 1;
                  if( first.isEmptyRange() ) {
                    firstNext = first.capacity();
                  } else {
                    firstNext = first.height();
                    if( firstNext == position ) {
                      break finished;
                    }
                    exhausted = true;
                  }
                  if( second.isEmptyRange() ) {
                    secondNext = second.capacity();
                    continue;
                  }
                  if( !exhausted ) {
                    secondNext = second.height();
                    break markExhausted;
                  }
                }
              } else if( secondNext > firstNext ) {
                // Second's next cell is farther: the shared fill runs up to firstNext, then
                // first's explicit cell pairs with second's fill or the default.
                if( defaultIsNumber || (firstHasFill && secondHasFill) ) {
                  xCause = operator.acceptRepeated( firstHasFill ? firstFill : defaultNumber,
                    secondHasFill ? secondFill : defaultNumber, firstNext - position );
                  if( (xCause != null) && xCause.isModified() ) {
                    return xCause;
                  }
                }
                Operand firstValue = first.values().inverse( context );
                if( firstValue.isModified() ) {
                  return firstValue;
                }
                if( !defaultIsNumber && !firstValue.isFinite() ) {
                  if( defaultIsError ) {
                    return operator.defaultValue();
                  }
                } else {
                  if( defaultIsNumber || secondHasFill ) {
                    xCause = operator.accept(
                      firstValue.isFinite() ? ((NumberValue2)firstValue).getValue() : defaultNumber,
                      secondHasFill ? secondFill : defaultNumber );
                    if( (xCause != null) && xCause.isModified() ) {
                      return xCause;
                    }
                  }
                  firstBlank = false;
                }
                // Moves first past its cell and takes its next index from capacity() or height()
                // as at the start.
                position = firstNext + 1;
                if( first.isEmptyRange() ) {
                  firstNext = first.capacity();
                  continue;
                }
                firstNext = first.height();
                if( firstNext != position ) {
                  exhausted = true;
                  continue;
                }
              } else {
                // Mirror of the branch above: first's next cell is farther, so second's explicit
                // cell pairs with first's fill or the default.
                if( defaultIsNumber || (firstHasFill && secondHasFill) ) {
                  xCause = operator.acceptRepeated( firstHasFill ? firstFill : defaultNumber,
                    secondHasFill ? secondFill : defaultNumber, secondNext - position );
                  if( (xCause != null) && xCause.isModified() ) {
                    return xCause;
                  }
                }
                Operand secondValue = second.values().inverse( context );
                if( secondValue.isModified() ) {
                  return secondValue;
                }
                if( !defaultIsNumber && !secondValue.isFinite() ) {
                  if( defaultIsError ) {
                    return operator.defaultValue();
                  }
                } else {
                  if( defaultIsNumber || firstHasFill ) {
                    xCause = operator.accept( firstHasFill ? firstFill : defaultNumber,
                      secondValue.isFinite() ? ((NumberValue2)secondValue).getValue() : defaultNumber );
                    if( (xCause != null) && xCause.isModified() ) {
                      return xCause;
                    }
                  }
                  secondBlank = false;
                }
                position = secondNext + 1;
                if( second.isEmptyRange() ) {
                  secondNext = second.capacity();
                  continue;
                }
                secondNext = second.height();
                if( secondNext != position ) {
                  break markExhausted;
                }
              }
            } else {
              // Only first is ahead of position: second's explicit cell at position pairs with
              // first's fill or the default.
              Operand secondValue = second.values().inverse( context );
              if( secondValue.isModified() ) {
                return secondValue;
              }
              if( !defaultIsNumber && !secondValue.isFinite() ) {
                if( defaultIsError ) {
                  return operator.defaultValue();
                }
              } else {
                if( defaultIsNumber || firstHasFill ) {
                  double left = firstHasFill ? firstFill : defaultNumber;
                  double right;
                  if( secondValue.isFinite() ) {
                    right = ((NumberValue2)secondValue).doubleValue();
                  } else {
                    right = defaultNumber;
                  }
                  xCause = operator.accept( left, right );
                  if( (xCause != null) && xCause.isModified() ) {
                    return xCause;
                  }
                }
                secondBlank = false;
              }
              position = secondNext + 1;
              if( second.isEmptyRange() ) {
                secondNext = second.capacity();
                continue;
              }
              secondNext = second.height();
              if( secondNext != position ) {
                break markExhausted;
              }
            }
          } else if( secondNext > position ) {
            // Only second is ahead: first's explicit cell pairs with second's fill, read here from
            // snapshot() if still pending.
            Operand firstValue = first.values().inverse( context );
            if( firstValue.isModified() ) {
              return firstValue;
            }
            if( !defaultIsNumber && !firstValue.isFinite() ) {
              if( defaultIsError ) {
                return operator.defaultValue();
              }
              if( secondFillPending ) {
                Operand fill = second.snapshot();
                if( fill.isFinite() ) {
                  secondFill = ((NumberValue2)fill).doubleValue();
                  secondHasFill = true;
                  secondBlank = false;
                } else if( fill.isModified() ) {
                  return fill;
                }
                if( defaultIsNumber || secondHasFill ) {
                  xCause = operator.accept( defaultNumber,
                    secondHasFill ? secondFill : defaultNumber );
                  if( (xCause != null) && xCause.isModified() ) {
                    return xCause;
                  }
                }
                secondFillPending = false;
              }
            } else {
              if( secondFillPending ) {
                Operand fill = second.snapshot();
                if( fill.isFinite() ) {
                  secondFill = ((NumberValue2)fill).doubleValue();
                  secondFillPending = false;
                  secondHasFill = true;
                  secondBlank = false;
                } else {
                  if( fill.isModified() ) {
                    return fill;
                  }
                  secondFillPending = false;
                }
              }
              if( !defaultIsNumber && !secondHasFill ) {
                if( defaultIsError ) {
                  return operator.defaultValue();
                }
              } else {
                xCause = operator.accept(
                  firstValue.isFinite() ? ((NumberValue2)firstValue).getValue() : defaultNumber,
                  secondHasFill ? secondFill : defaultNumber );
                if( (xCause != null) && xCause.isModified() ) {
                  return xCause;
                }
              }
              firstBlank = false;
            }
            position = firstNext + 1;
            if( first.isEmptyRange() ) {
              firstNext = first.capacity();
              continue;
            }
            firstNext = first.height();
            if( firstNext != position ) {
              exhausted = true;
              continue;
            }
          } else {
            // Neither cursor is ahead of position: both explicit cells are at hand and are read as
            // one pair.
            Operand firstValue = first.values().inverse( context );
            if( firstValue.isModified() ) {
              return firstValue;
            }
            if( !defaultIsNumber && !firstValue.isFinite() ) {
              if( defaultIsError ) {
                return operator.defaultValue();
              }
              Operand secondValue = second.values().inverse( context );
              if( !secondValue.isFinite() ) {
                if( secondValue.isModified() ) {
                  return secondValue;
                }
              } else {
                secondBlank = false;
              }
            } else {
              Operand secondValue = second.values().inverse( context );
              if( secondValue.isModified() ) {
                return secondValue;
              }
              if( !defaultIsNumber && !secondValue.isFinite() ) {
                if( defaultIsError ) {
                  return operator.defaultValue();
                }
                firstBlank = false;
              } else {
                xCause = operator.accept(
                  firstValue.isFinite() ? ((NumberValue2)firstValue).getValue() : defaultNumber,
                  secondValue.isFinite() ? ((NumberValue2)secondValue).getValue() : defaultNumber );
                if( (xCause != null) && xCause.isModified() ) {
                  return xCause;
                }
                firstBlank = false;
                secondBlank = false;
              }
            }
            position = firstNext + 1;
            if( first.isEmptyRange() ) {
              firstNext = first.capacity();
            } else {
              firstNext = first.height();
              if( firstNext == position ) {
                break finished;
              }
              exhausted = true;
            }
            if( second.isEmptyRange() ) {
              secondNext = second.capacity();
              continue;
            }
            if( !exhausted ) {
              secondNext = second.height();
              break markExhausted;
            }
          }
        }

        // A first grid that gave no number yields the error default, or emptyResult() when first
        // is not a non-empty vector and second gave a number or is not one either, else
        // ErrorValue.VALUE. A blank second is handled likewise; otherwise the outcome is
        // operator.result().
        if( firstBlank ) {
          if( defaultIsError ) {
            return operator.defaultValue();
          }
          if( !isNonEmptyVector( first ) && (!secondBlank || !isNonEmptyVector( second )) ) {
            return operator.emptyResult();
          }
          return ErrorValue.VALUE;
        }
        if( secondBlank ) {
          if( defaultIsError ) {
            return operator.defaultValue();
          }
          if( isNonEmptyVector( second ) ) {
            return ErrorValue.VALUE;
          }
          return operator.emptyResult();
        }
        return operator.result();
      }
      exhausted = true;
    }
  }

  /**
   * Same test as scalarOperand uses; a size() of 0 counts as empty.
   */
  private static boolean isNonEmptyVector( Grid cursor )
  {
    return cursor.isLinear() && (cursor.size() != 0);
  }

  /**
   * Solves for the coefficients and, with computeStats, the statistics. predictorValues is
   * predictor-major ([predictor][point]) unless isTransposed says point-major. The result is one
   * coefficient row in reverse predictor order with the constant last, or five rows: coefficients,
   * standard errors, {ssr/(ssr+sse), sqrt(msq)}, {F, degrees} and {ssr, sse}.
   */
  private static ArrayValue[] computeRegression( double[] responseValues,
    double[][] predictorValues, boolean isTransposed,
    boolean omitIntercept, boolean computeStats )
  {
    final int yCount = responseValues.length;
    int predictorCount;
    // With omitIntercept true a row of ones is put first and its coefficient becomes the constant;
    // when false no such row exists and the constant slot is set to 0 later. Point-major input is
    // turned predictor-major while copying, e.g. point rows (x1, x2) become rows [1...], [x1...],
    // [x2...].
    if( isTransposed ) {
      predictorCount = predictorValues[0].length;
      if( omitIntercept ) {
        double[][] workingXs2 = new double[predictorCount + 1][];
        workingXs2[0] = new double[yCount];
        ArrayUtils.fillDoubles( workingXs2[0], 0, yCount, 1.0 );
        for( int i = 0; i < predictorCount; i++ ) {
          workingXs2[i + 1] = new double[yCount];
          for( int j = 0; j < yCount; j++ ) {
            workingXs2[i + 1][j] = predictorValues[j][i];
          }
        }
        predictorValues = workingXs2;
        isTransposed = false;
      } else if( predictorCount > yCount ) {
        predictorValues = transpose( predictorValues );
        isTransposed = false;
      }
    } else {
      predictorCount = predictorValues.length;
      if( omitIntercept ) {
        double[][] workingXs2 = new double[predictorCount + 1][];
        workingXs2[0] = new double[yCount];
        ArrayUtils.fillDoubles( workingXs2[0], 0, yCount, 1.0 );
        // arraycopy copies row references, so only the ones row is new.
        System.arraycopy( predictorValues, 0, workingXs2, 1, predictorCount );
        predictorValues = workingXs2;
      }
    }

    IntStack removedCols = null;
    int[] renumbering = null;

    // More predictor rows than points: only yCount rows are kept, in the order
    // Decomposition.pivotOrder gives, e.g. 5 rows and 3 points keep renumbering[0..2].
    if( (isTransposed == false) && (predictorValues.length > yCount) ) {
      renumbering = Decomposition.pivotOrder( predictorValues, omitIntercept );

      double[][] freshMatrix = new double[yCount][];
      for( int i = 0; i < yCount; i++ ) {
        freshMatrix[i] = predictorValues[renumbering[i]];
      }
      predictorValues = freshMatrix;
    }

    Decomposition decomp;
    // The second argument is true for predictor-major input.
    decomp = new Decomposition( predictorValues, !isTransposed );

    // A diagonal entry below 1e-12 in magnitude marks a near-dependent predictor. The first one
    // found triggers a single redo: decompose with the predictors reversed (ones row kept first
    // when present), record that pass's near-zero positions and stop scanning.
    double[] betas = decomp.diagonal();
    for( int i = 0; i < betas.length; i++ ) {
      if( Math.abs( betas[i] ) < 1.0e-12 ) {
        double[][] revX2 = null;
        if( isTransposed ) {
          revX2 = new double[predictorCount][];
          for( int j = 0; j < predictorCount; j++ ) {
            revX2[j] = new double[yCount];
            for( int k = 0; k < yCount; k++ ) {
              revX2[j][k] = predictorValues[k][predictorCount - 1 - j];
            }
          }
        } else {
          revX2 = new double[predictorValues.length][];
          if( omitIntercept ) {
            revX2[0] = predictorValues[0];
            for( int j = 1; j < predictorValues.length; j++ ) {
              revX2[j] = predictorValues[predictorValues.length - j];
            }
          } else {
            for( int j = 0; j < predictorValues.length; j++ ) {
              revX2[j] = predictorValues[predictorValues.length - 1 - j];
            }
          }
        }
        decomp = new Decomposition( revX2, true );
        betas = decomp.diagonal();
        for( int j = betas.length - 1; j > -1; j-- ) {
          if( Math.abs( betas[j] ) < 1.0e-12 ) {
            if( removedCols == null ) {
              removedCols = new IntStack( betas.length - 1 );
            }
            // Pushes betas.length-j-1, so j=betas.length-1 becomes 0; since j falls, the values
            // pushed rise.
            removedCols.push( betas.length - j - 1 );
          }
        }
        // The point-major reversed copy is flipped back into predictor order and becomes the
        // working predictor-major matrix.
        if( isTransposed ) {
          for( int k = (revX2.length / 2) - 1; k > -1; k-- ) {
            double[] xSaved = revX2[k];
            revX2[k] = revX2[revX2.length - 1 - k];
            revX2[revX2.length - 1 - k] = xSaved;
          }
          predictorValues = revX2;
          isTransposed = false;
        }
        break;
      }
    }

    // Near-dependent rows were found: renumbering is rebuilt to list betas.length -
    // removedCols.size() kept row indices, and only those rows are decomposed again.
    if( removedCols != null ) {
      int bCount = betas.length;

      // Walks removedCols from its last (largest) entry down. It fills renumbering from the top
      // slot with falling source indices while the slot is above the removed index, then skips one
      // source index per entry; slots left at the bottom map to themselves.
      if( renumbering == null ) {
        int validColCount = bCount - removedCols.size();
        renumbering = new int[validColCount];
        int source = predictorValues.length - 1;
        int target = validColCount - 1;
        for( int i = removedCols.size() - 1; i > -1; i-- ) {
          int ptr = removedCols.get( i );
          while( target > ptr ) {
            renumbering[target] = source;
            target--;
            source--;
          }
          source--;
        }
        for( ; target >= 0; target-- ) {
          renumbering[target] = target;
        }
      } else {
        // When pivotOrder already chose the rows, the same walk runs over that order and drops one
        // of its entries per removed index.
        int validColCount = bCount - removedCols.size();
        int[] resetCols = new int[validColCount];
        int source = validColCount - 1;
        int target = renumbering.length - 1;
        for( int i = removedCols.size() - 1; i > -1; i-- ) {
          int ptr = removedCols.get( i );
          while( source > ptr ) {
            resetCols[source] = renumbering[target];
            source--;
            target--;
          }
          target--;
        }
        renumbering = resetCols;
      }
      double[][] revX2 = new double[renumbering.length][];
      if( isTransposed ) {
        for( int j = 0; j < revX2.length; j++ ) {
          for( int k = 0; k < yCount; k++ ) {
            revX2[j][k] = predictorValues[k][renumbering[j]];
          }
        }
        isTransposed = false;
      } else {
        for( int j = 0; j < revX2.length; j++ ) {
          revX2[j] = predictorValues[renumbering[j]];
        }
      }
      // predictorValues now holds only the kept rows, so the fitted values below pair xty[j] with
      // row j.
      decomp = new Decomposition( revX2, !isTransposed );
      predictorValues = revX2;
    }

    // Now calculate ingredients for statistics
    double[][] xtxi = invert( decomp.crossProduct() );
    // xstar is the inverse of crossProduct() times designMatrix(), one row per kept predictor.
    // Each xty[j] is that row's dot product with the responses and serves as coefficient j.
    double[][] xstar = multiply( xtxi, decomp.designMatrix() );
    double[] xty = new double[xstar.length];
    double tmp;
    for( int j = 0; j < xstar.length; j++ ) {
      tmp = 0;
      for( int i = 0; i < xstar[j].length; i++ ) {
        tmp += xstar[j][i] * responseValues[i];
      }
      xty[j] = tmp;
    }
    // Coefficients are stored in reverse order with the constant last. With the ones row, xty[0]
    // lands at index predictorCount. Without it that slot is 0 and xty[i] goes to
    // predictorCount-1-i, e.g. two predictors give [b2, b1, 0]. With renumbering each value goes
    // by its row's index, and unused slots stay 0.
    double[] xCompacted;
    xCompacted = new double[predictorCount + 1];
    if( renumbering == null ) {
      if( omitIntercept ) {
        for( int i = 0; i < xstar.length; i++ ) {
          xCompacted[predictorCount - i] = xty[i];
        }
      } else {
        xCompacted[predictorCount] = 0.0;
        for( int i = 0; i < xstar.length; i++ ) {
          xCompacted[predictorCount - i - 1] = xty[i];
        }
      }
    } else {
      ArrayUtils.fillDoubles( xCompacted, 0, predictorCount + 1, 0.0 );
      if( omitIntercept ) {
        for( int i = 0; i < renumbering.length; i++ ) {
          xCompacted[predictorCount - renumbering[i]] = xty[i];
        }
      } else {
        for( int i = 0; i < renumbering.length; i++ ) {
          xCompacted[predictorCount - renumbering[i] - 1] = xty[i];
        }
      }
    }

    if( computeStats == false ) {
      return new ArrayValue[] { new NumberArrayValues( xCompacted ) };
    }

    ArrayValue[] results = new ArrayValue[5];
    results[0] = new NumberArrayValues( xCompacted );
    // residuals holds fitted values, not y minus fit: each is the sum over rows j of xty[j] times
    // that point's value in row j.
    double[] residuals = new double[yCount];
    double ssr = 0.0;
    double residual;
    for( int i = 0; i < yCount; i++ ) {
      double guess = 0;

      if( isTransposed ) {
        double[] thisX = predictorValues[i];
        for( int j = 0; j < thisX.length; j++ ) {
          guess += xty[j] * thisX[j];
        }
      } else {
        for( int j = 0; j < predictorValues.length; j++ ) {
          guess += xty[j] * predictorValues[j][i];
        }
      }

      residuals[i] = guess;
    }

    // With the ones row, sse is Σ(y-ŷ)² and ssr is Σ(ŷ-ȳ)²; without it, ssr is Σy² - sse. E.g.
    // y=[1,3] fitted exactly gives sse 0 and ssr 2 with the ones row (mean 2).
    double sse = 0;
    if( omitIntercept ) {
      double yMean = QuantileCalc.mean( responseValues, 0, responseValues.length );
      for( int i = 0; i < yCount; i++ ) {
        residual = (responseValues[i] - residuals[i]);
        sse += (residual * residual);
        residual = residuals[i] - yMean;
        ssr += (residual * residual);
      }
    } else {
      double sst = 0.0;
      for( int i = 0; i < yCount; i++ ) {
        sst += responseValues[i] * responseValues[i];
        residual = (responseValues[i] - residuals[i]);
        sse += (residual * residual);
      }
      ssr = sst - sse;
    }
    // fitStats[1] is filled in only once degrees is known to be positive.
    double[] fitStats = new double[] { ssr / (ssr + sse), 0.0 };
    results[2] = new NumberArrayValues( fitStats );
    results[4] = new NumberArrayValues( new double[] { ssr, sse } );

    // degrees is points minus fitted rows, ones row included, e.g. 10 points with a ones row and
    // two predictors give 7.
    double degrees = yCount - (isTransposed ? predictorValues[0].length : predictorValues.length);
    // No degrees left: every standard error is 0, results[3] becomes {ErrorValue.NUM, 0} and
    // fitStats[1] stays 0.
    if( degrees <= 0 ) {
      results[1] = new NumberArrayValues( new double[xCompacted.length] );
      results[3] = new LinkedSegment( new Operand[] { ErrorValue.NUM, NumberValue2.ZERO } );
      return results;
    }
    double msq = sse / degrees;
    fitStats[1] = Math.sqrt( msq );
    // F divides ssr by predictorCount, which does not count the ones row, then by msq =
    // sse/degrees.
    double f = ssr / predictorCount / msq;
    results[3] = new NumberArrayValues( new double[] { f, degrees } );

    // Now calculate the standard error of the coefficients
    double[][] covMatrix = null;

    // In predictor-major form covMatrix is the predictor rows times their transpose, k-by-k for k
    // kept rows. Each standard error is the square root of a diagonal entry of its inverse times
    // msq.
    if( isTransposed ) {
      xstar = transpose( predictorValues );
      covMatrix = multiply( xstar, predictorValues );
    } else {
      xstar = transpose( predictorValues );
      covMatrix = multiply( predictorValues, xstar );
    }

    double[][] xStar = invert( covMatrix );
    // A zero pivot inside invert gives null, and the standard errors are then all 0.
    if( xStar == null ) {
      results[1] = new NumberArrayValues( new double[xCompacted.length] );
      return results;
    }
    // With the ones row every slot gets a plain number, in the coefficients' reversed order.
    // Without it the constant's slot is ErrorValue.NA and the errors are NumberValue2 objects in a
    // LinkedSegment.
    if( omitIntercept ) {
      double[] seCoeffs = new double[xCompacted.length];
      results[1] = new NumberArrayValues( seCoeffs );
      if( renumbering == null ) {
        double se;
        for( int i = 0; i < xStar.length; i++ ) {
          se = Math.sqrt( xStar[i][i] * msq );
          seCoeffs[xStar.length - i - 1] = se;
        }
      } else {
        double se;
        for( int i = 0; i < xStar.length; i++ ) {
          se = Math.sqrt( xStar[i][i] * msq );
          seCoeffs[predictorCount - i] = se;
        }
      }
    } else {
      Operand[] seCoeffs = new Operand[xCompacted.length];
      results[1] = new LinkedSegment( seCoeffs );
      seCoeffs[predictorCount] = ErrorValue.NA;
      if( renumbering == null ) {
        double se;
        for( int i = 0; i < xStar.length; i++ ) {
          se = Math.sqrt( xStar[i][i] * msq );
          seCoeffs[xStar.length - i - 1] = new NumberValue2( se );
        }
      } else {
        double se;
        for( int i = 0; i < xStar.length; i++ ) {
          se = Math.sqrt( xStar[i][i] * msq );
          seCoeffs[predictorCount - i - 1] = new NumberValue2( se );
        }
      }
    }

    return results;
  }

  /**
   * Returns a new m-by-n array for an n-by-m input, or null for null; the column count comes from
   * x[0].
   */
  public static double[][] transpose( double[][] x )
  {
    double[][] xt = null;
    if( x != null ) {
      int n = x.length;
      int m = x[0].length;
      xt = new double[m][];
      for( int i = 0; i < m; i++ ) {
        xt[i] = new double[n];
      }
      for( int i = 0; i < m; i++ ) {
        for( int j = 0; j < n; j++ ) {
          xt[i][j] = x[j][i];
        }
      }
    }
    return xt;
  }

  /**
   * Multiplies r-by-k x by y using y[0].length columns; null when either is null or y has fewer
   * than k rows. Rows of y beyond k are ignored, e.g. 2x3 times 4x2 uses y's first 3 rows.
   */
  public static double[][] multiply( double[][] x, double[][] y )
  {
    double[][] prod = null;
    if( (x == null) || (y == null) ) {
      return prod;
    }
    int r = x.length;
    int k = x[0].length;
    int c = y[0].length;
    if( k > y.length ) {
      return prod;
    }
    prod = new double[r][];
    for( int i = 0; i < r; i++ ) {
      prod[i] = new double[c];
    }
    for( int i = 0; i < r; i++ ) {
      for( int j = 0; j < c; j++ ) {
        double sum = 0;
        for( int t = 0; t < k; t++ ) {
          sum += x[i][t] * y[t][j];
        }
        prod[i][j] = sum;
      }
    }
    return prod;
  }

  /**
   * Gauss-Jordan inversion on [matrix | I]: forward elimination with a swap to the largest pivot
   * in each column, elimination upward, then row scaling, after which the right half is the
   * inverse. A zero pivot gives null. E.g. [[2]] gives [[0.5]], and [[0,1],[1,0]] swaps its rows
   * first.
   */
  public static double[][] invert( double[][] matrix )
  {
    int n = matrix.length;

    double[][] result = new double[n][];
    for( int i = 0; i < n; i++ ) {
      // Rows are twice the column count wide, and row i gets its 1 at column cols+i; the
      // extraction at the end reads columns n..2n-1, which matches this only for a square matrix.
      result[i] = new double[matrix[0].length + matrix[0].length];
      for( int j = 0; j < result[i].length; j++ ) {
        if( j < matrix[0].length ) {
          result[i][j] = matrix[i][j];
        } else if( j == (matrix[0].length + i) ) {
          result[i][j] = 1;
        }
      }
    }
    int m = result[0].length;

    // Step 1: Reduce to upper triangular matrix
    int step = 1;
    do {
      // first find the largest element in the current column after adjusting
      // for previous row swaps
      int rowd = step - 1;
      double largest = Math.abs( result[step - 1][step - 1] );
      int rowswap = step - 1;
      for( int k = step - 1; k < n; k++ ) {
        if( Math.abs( result[k][step - 1] ) > largest ) {
          largest = Math.abs( result[k][step - 1] );
          rowswap = k;
        }
      }
      // swap rows
      if( rowswap != (step - 1) ) {
        double tmp;
        for( int i = 0; i < m; i++ ) {
          tmp = result[step - 1][i];
          result[step - 1][i] = result[rowswap][i];
          result[rowswap][i] = tmp;
        }
      }
      // eliminate the entries below the pivot
      for( int j = step; j < n; j++ ) {
        // After the swap, a zero pivot means nothing at or below it is nonzero, so the matrix is
        // singular.
        if( result[rowd][rowd] == 0 ) {
          return null;
        }
        double scale = result[j][rowd] / result[rowd][rowd];
        for( int k = 0; k < m; k++ ) {
          result[j][k] -= result[rowd][k] * scale;
        }
      }
      step++;
    } while( step <= n );
    // For each pivot from the last up to the second, its row is subtracted out of every row above.
    // For n=1 step starts at -1 and the body does nothing.
    step = n - 2;
    do {
      for( int j = step; j >= 0; j-- ) {
        if( result[step + 1][step + 1] == 0 ) {
          return null;
        }
        double scale = result[j][step + 1] / result[step + 1][step + 1];
        for( int k = 0; k < m; k++ ) {
          result[j][k] -= result[step + 1][k] * scale;
        }
      }
      step--;
    } while( step >= 0 );

    // Dividing each row by its diagonal leaves the identity on the left and the inverse on the
    // right.
    for( int i = 0; i < n; i++ ) {
      double dRowScale = result[i][i];
      if( dRowScale == 0 ) {
        return null;
      }

      for( int j = 0; j < m; j++ ) {
        result[i][j] /= dRowScale;
      }
    }
    double[][] inverse = new double[matrix.length][];
    for( int i = 0; i < n; i++ ) {
      inverse[i] = new double[n];
      for( int j = 0; j < n; j++ ) {
        inverse[i][j] = result[i][j + n];
      }
    }
    return inverse;
  }

  /**
   * Determinant of the leading dim-by-dim block, dim = min(rows, cols), by elimination in place,
   * so matrix is overwritten. E.g. [[0,2],[3,4]]: the zero pivot makes row 0 into row0-row1 =
   * [-3,-2], elimination leaves 2 at [1][1], and the product is -6.
   */
  public static double determinant( double[][] matrix )
  {
    int dim = Math.min( matrix.length, matrix[0].length );
    for( int i = 0; i < (dim - 1); i++ ) {
      // we want the row being used to generate zeros to have
      // a non-zero pivot factor in position [i][i]
      double[] pivotRow = matrix[i];
      double pivot = pivotRow[i];
      // Only an exact zero passes this test, since Double.MIN_VALUE is the smallest positive
      // double. Replacing the pivot row by itself minus a lower row keeps the determinant, and
      // pivotRow[i] becomes -matrix[row2][i] because the old value was 0. If no lower row has a
      // nonzero entry in the column, the result is 0.
      if( Math.abs( pivot ) < Double.MIN_VALUE ) {
        int row2 = i + 1;
        while( (row2 < dim) && !(Math.abs( matrix[row2][i] ) >= Double.MIN_VALUE) ) {
          row2++;
        }
        if( row2 == dim ) {
          return 0.0;
        }
        for( int col = i + 1; col < dim; col++ ) {
          pivotRow[col] -= matrix[row2][col];
        }
        pivot = -(matrix[row2][i]);
        pivotRow[i] = pivot;
      }
      // Clears column i below the pivot, writing the sub-diagonal entry as 0 directly.
      for( int row = i + 1; row < dim; row++ ) {
        double[] workingRow = matrix[row];
        double scale = workingRow[i] / pivot;
        matrix[row][i] = 0;
        for( int col = i + 1; col < dim; col++ ) {
          workingRow[col] -= pivotRow[col] * scale;
        }
      }
    }
    // The determinant is the product of the triangular form's diagonal.
    double temp = matrix[0][0];
    for( int i = 1; i < dim; i++ ) {
      temp *= matrix[i][i];
    }

    return temp;
  }
}
