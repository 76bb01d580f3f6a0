package app.layout;

import java.util.Arrays;

/**
 * Statistical distribution functions. Public methods return an operand holding
 * the result, or the numeric error value when an argument is out of range.
 */
class Distributions {

  // ---------------------------------------------------------------------------
  // Small helpers
  // ---------------------------------------------------------------------------

  /** Incremental population variance (divides by N) of a strided range. */
  private static double sumSquaredDeviation(double[] v, int stride, int size, double mean) {
    double sq = 0.0;
    int count = 0;
    for (int i = 0; i < size; i++) {
      double val = v[i * stride];
      count++;
      // Running mean of squared deviations: after k terms sq is their average, so the result
      // divides by N. For 1 and 3 about mean 2, sq goes 1, then 1 + (1 - 1) / 2 = 1. An empty
      // range gives 0.
      sq += ((((val - mean) * (val - mean)) - sq) / count);
    }
    return sq;
  }

  /** Sample variance (divides by N-1) of a strided range. */
  private static double sampleVariance(double[] arr, int stride, int size) {
    // The mean is taken over the same first size strided terms as the variance.
    return unbiasedVariance(arr, stride, size, meanOfRange(arr, 0, size, stride));
  }

  /** Sample variance (divides by N-1) of a strided range around the given mean. */
  private static double unbiasedVariance(double[] arr, int stride, int size,
      double mean) {
    double sqDiff = sumSquaredDeviation(arr, stride, size, mean);
    // Rescales the N-divided value to N-1. Size 4 with 2.0 gives 2.0 * 4 / 3 = 2.667. With size 1
    // the sum is 0 and the factor is infinite, so the result is NaN.
    return sqDiff * (size / (double) (size - 1));
  }

  /** Mean of the range [start, end) with the given step between terms. */
  private static double meanOfRange(double[] v, int start, int end, int step) {
    double mean = 0.0;
    for (int i = start; i < end; i++) {
      // The divisor counts the terms seen so far, not the index. Terms 2 and 4 give 2, then 2 + (4
      // - 2) / 2 = 3.
      mean += (v[i * step] - mean) / (i + 1 - start);
    }
    return mean;
  }

  /** Combined (pooled) variance of two samples being tested together. */
  static double pooledVariance(double[] v1, int stride1, int size1,
      double[] v2, int stride2, int size2) {
    double sampleV1 = sampleVariance(v1, stride1, size1);
    double sampleV2 = sampleVariance(v2, stride2, size2);
    // Each variance is weighted by its degrees of freedom. Sizes 3 and 5 with variances 2 and 4
    // give (4 + 16) / 6 = 3.333.
    return (((size1 - 1) * sampleV1) + ((size2 - 1) * sampleV2)) /
        (size1 + size2 - 2);
  }

  // ---------------------------------------------------------------------------
  // Individual distributions
  // ---------------------------------------------------------------------------

  /** Regularized incomplete beta CDF I_x(alpha, beta). */
  public static Operand incompleteBetaValue(double x, double alpha, double beta) {
    if (x < 0.0 || x > 1.0 || alpha <= 0.0 || beta <= 0.0) {
      return ErrorValue.NUM;
    }
    try {
      return new NumberValue2(SpecialFunctions.incompleteBeta(x, alpha, beta));
    } catch (Exception e) {
      // A failure inside the beta routine yields the error value.
      return ErrorValue.NUM;
    }
  }

  /** Chi-square upper-tail (survival) probability. */
  public static Operand chiSquareSurvival(double x, double df) {
    if ((x < 0.0) || (df < 1.0) || (df > 1e10)) {
      return ErrorValue.NUM;
    }
    try {
      // The chi-square lower value uses shape df / 2 at x / 2; its complement is the upper tail.
      return new NumberValue2(1.0 - SpecialFunctions.incompleteGamma(0.5 * df, 0.5 * x));
    } catch (Exception e) {
      // Falls through to the error value.
    }
    return ErrorValue.NUM;
  }

  /** Gamma CDF/PDF. */
  public static Operand gammaDistribution(double x, double alpha, double beta, boolean cumulative) {
    if ((x < 0.0) || (alpha <= 0.0) || (beta <= 0.0)) {
      return ErrorValue.NUM;
    }
    if (cumulative) {
      // Only x equal to 0 reaches here, because negatives were rejected above.
      if (x <= 0.0) {
        return NumberValue2.ZERO;
      }
      try {
        return new NumberValue2(SpecialFunctions.gammaCdf(alpha, x / beta));
      } catch (Exception e) {
        return ErrorValue.NUM;
      }
    }
    // The density path has no try block, so exceptions from it propagate.
    return new NumberValue2(SpecialFunctions.gammaDensity(x, alpha, beta));
  }

  /** Falling factorial n*(n-1)*...*(n-k+1). */
  static double fallingFactorial(double n, double k) {
    n = Math.floor(n);
    k = Math.floor(k);
    double value = 1.0;
    // Runs k times downward from n. n = 5, k = 2 gives 5 * 4 = 20; k <= 0 gives 1.
    for (double i = n; i > n - k; i--) {
      value *= i;
    }
    return value;
  }

  /** n choose k. */
  private static double combination(double n, double k) {
    // Dividing by k! turns the falling factorial into the count: 20 / 2 = 10 for 5 choose 2.
    return fallingFactorial(n, k) / fallingFactorial(k, k);
  }

  /** Welch t-statistic for samples with (possibly) unequal variances. */
  static double welchStatistic(double m1, double m2, double v1, double v2,
      int size1, int size2) {
    return (m1 - m2) / Math.sqrt((v1 / size1) + (v2 / size2));
  }

  /** Welch-Satterthwaite degrees of freedom. */
  private static double welchDegreesOfFreedom(double v1, int size1, double v2, int size2) {
    double t1 = v1 / size1;
    double t2 = v2 / size2;
    // Welch-Satterthwaite: with v / size equal to 1 on both sides and sizes 5, the result is 4 /
    // (1/4 + 1/4) = 8.
    return ((t1 + t2) * (t1 + t2)) / (((t1 * t1) / (size1 - 1)) + ((t2 * t2) / (size2 - 1)));
  }

  /** Linear interpolation in a sorted array at a fractional index. */
  static double interpolatePercentile(double[] v, double index) {
    int idx = (int) index;
    double frac = index - idx;
    // A whole index returns directly, so the last element is read without touching v[idx + 1].
    if (frac == 0.0) {
      return v[idx];
    }
    // Index 2.25 gives 0.75 * v[2] + 0.25 * v[3].
    return ((1 - frac) * v[idx]) + (frac * v[idx + 1]);
  }

  /** Percentile rank of value x within a sorted distribution of size size. */
  static double percentileRank(double[] v, int size, double x) {
    int index = Arrays.binarySearch(v, 0, size + 0, x);
    if (index < 0) {
      // A miss returns -(insertion point) - 1, so this is the element just below x. x must lie
      // strictly between v[0] and v[size - 1] for both neighbours to exist. For {1, 2, 4} and x =
      // 3, index is 1, frac is 0.5 and the rank is 1.5 / 2 = 0.75.
      index = (-index) - 2;
      double frac = (x - v[index]) / (v[index + 1] - v[index]);
      return (index + frac) / (size - 1);
    }

    // Skip to the left side of any duplicates in the list, stopping at the
    // first element when all values are the same.
    if ((index > 0) && (v[index - 1] == x)) {
      // binarySearch may land on any equal element, so this walks left to the first one.
      while (((--index) > 0) && (v[index - 1] == x)) {
        // Skip.
      }
    }
    // Inclusive rank: the first element maps to 0 and the last to 1.
    return index / (double) (size - 1);
  }

  /** Percentile rank of value x, exclusive of 0 and 1, within a sorted distribution of size size. */
  static double percentileRankExclusive(double[] v, int size, double x) {
    int index = Arrays.binarySearch(v, 0, size + 0, x);
    if (index < 0) {
      index = (-index) - 2;
      double frac = (x - v[index]) / (v[index + 1] - v[index]);
      // Exclusive rank for the same example: (1 + 1 + 0.5) / 4 = 0.625.
      return (index + 1.0 + frac) / (size + 1);
    }

    // Skip to the left side of any duplicates in the list.
    if ((index > 0) && (v[index - 1] == x)) {
      while (((--index) > 0) && (v[index - 1] == x)) {
        // Skip.
      }
    }
    // The one-based position keeps exact hits strictly between 0 and 1.
    index++;
    return index / (double) (size + 1);
  }

  /**
   * Paired t statistic of the differences v1[i] - v2[i]. See t-test.
   */
  private static double pairedTStatistic(double[] v1, double[] v2) {
    int size = v1.length;
    double sum = 0.0;
    double sumSq = 0.0;
    for (int i = 0; i < size; i++) {
      double val = v1[i] - v2[i];
      sum += val;
      sumSq += val * val;
    }
    // Equals |mean difference| / (s / sqrt(n)), using v1.length pairs. The absolute value keeps it
    // non-negative, as tTwoSidedValue requires.
    return Math.abs(sum / (size * Math.sqrt(((size * sumSq) - (sum * sum)) / (size * size * (size - 1)))));
  }

  /** Weibull CDF/PDF. */
  static double weibullValue(double x, double alpha, double beta, boolean cumulative) {
    // Shared term exp(-(x / beta)^alpha). The CDF is 1 minus it, and the PDF scales it by alpha /
    // beta^alpha * x^(alpha - 1).
    double v = Math.exp(-Math.pow(x / beta, alpha));
    if (cumulative) {
      return 1 - v;
    }
    return (alpha / Math.pow(beta, alpha)) * Math.pow(x, alpha - 1) * v;
  }

  /**
   * Two-sample t statistic assuming equal variances.
   */
  static double twoSampleTStatistic(double[] v1, double[] v2) {
    double m1 = meanOfRange(v1, 0, v1.length, 1);
    double m2 = meanOfRange(v2, 0, v2.length, 1);
    double pv = pooledVariance(v1, 1, v1.length, v2, 1, v2.length);
    // The sign is kept, so the result is negative when the first mean is smaller.
    return (m1 - m2) / Math.sqrt(pv * ((1.0 / v1.length) + (1.0 / v2.length)));
  }

  /**
   * Value found by the quantile solver for probability p and df.
   */
  public static Operand quantileValue(double p, double df) {
    if ((p <= 0.0) || (p > 1.0) || (df > 1e10) || (df < 1.0)) {
      return ErrorValue.NUM;
    }
    try {
      RootSolver solver = new QuantileSolver(df);
      // A false result from solve or any exception yields the error value.
      if (solver.bisect(0.0, p, df * 0.5, df)) {
        return new NumberValue2(solver.getResult());
      }
    } catch (Exception e) {
      // Falls through to the error value.
    }
    return ErrorValue.NUM;
  }

  /**
   * Student t tail probability, scaled by the number of tails. See t-test.
   */
  public static Operand tTwoSidedValue(double x, double df, int sided) {
    if ((x < 0) || (df < 1)) {
      return ErrorValue.NUM;
    }
    if ((sided > 2) || (sided < 1)) {
      return ErrorValue.NUM;
    }
    try {
      IntegrableFunction s = new ScaledFunction(df);
      double v = 0.0;
      if (x < 5.0) {
        v = s.integrate(0.0, x, 1.0e-20);
      } else {
        v = s.integrate(0.0, 5.0, 1.0e-20);
        v += s.integrate(5.0, x, 1.0e-20);
      }
      // The one-sided value 0.5 - v is doubled when sided is 2.
      return new NumberValue2((0.5 - v) * sided);
    } catch (Exception e) {
      // Falls through to the error value.
    }
    return ErrorValue.NUM;
  }

  /**
   * Chi square distribution value
   */
  public static Operand chiSquareValue(double x, double df, boolean cumulative) {
    if ((x < 0.0) || (df < 1.0) || (df > 1e10)) {
      return ErrorValue.NUM;
    }
    try {
      if (!cumulative) {
        // Chi-square density is the gamma density with shape df / 2 and scale 2.
        return new NumberValue2(SpecialFunctions.gammaDensity(x, 0.5 * df, 2.0));
      }
      // Same lower value whose complement chiSquareSurvival returns.
      return new NumberValue2(SpecialFunctions.incompleteGamma(0.5 * df, 0.5 * x));
    } catch (Exception e) {
      // Falls through to the error value.
    }
    return ErrorValue.NUM;
  }

  /**
   * Smallest number of successes whose cumulative binomial probability
   * reaches the criterion.
   */
  static Operand binomialCdfValue(int numberOfTrials, double probSuccessEvent, double cumulativeProbability) {
    double sum = 0;
    if (numberOfTrials < 0 || probSuccessEvent < 0 || probSuccessEvent > 1 || cumulativeProbability < 0 ||
        cumulativeProbability > 1) {
      return ErrorValue.NUM;
    }
    int i;
    for (i = 0; i <= numberOfTrials; i++) {
      // Adds terms upward from 0 and stops at the first k whose running sum reaches the criterion.
      // n = 2, p = 0.5 and criterion 0.5 give 0.25, then 0.75, so 1.
      sum += combination(numberOfTrials, i) * Math.pow(probSuccessEvent, i)
          * Math.pow(1 - probSuccessEvent, numberOfTrials - i);
      if (sum >= cumulativeProbability) {
        break;
      }
    }
    // If rounding leaves the full sum below the criterion, the loop exits at n + 1, which is
    // clamped to n.
    i = (i <= numberOfTrials) ? i : numberOfTrials;
    return new NumberValue2(i);
  }

  /**
   * Binomial distribution value
   */
  public static Operand binomialPmfValue(int numberOfSuccesses, int numberOfTrials, double probSuccessEvent,
      boolean cumulative) {
    double v = 0.0;
    if (numberOfSuccesses < 0 || numberOfSuccesses > numberOfTrials || probSuccessEvent < 0 || probSuccessEvent > 1) {
      return ErrorValue.NUM;
    }
    try {
      if (cumulative) {
        for (int i = numberOfSuccesses; i >= 0; i--) {
          v += (combination(numberOfTrials, i) * Math.pow(probSuccessEvent, i) * Math.pow(1 -
              probSuccessEvent, numberOfTrials - i));
        }
      } else {
        v = combination(numberOfTrials, numberOfSuccesses) * Math.pow(probSuccessEvent, numberOfSuccesses)
            * Math.pow(1 - probSuccessEvent, numberOfTrials - numberOfSuccesses);
      }
      return new NumberValue2(v);
    } catch (Exception e) {
      // Falls through to the error value.
    }
    return ErrorValue.NUM;
  }

  /**
   * beta distribution value
   */
  public static Operand betaCdfValue(double x, double alpha, double beta, double a, double b, boolean cumulative) {
    if (x < a || x > b || b <= a || alpha <= 0 || beta <= 0) {
      return ErrorValue.NUM;
    }
    double v;
    if (cumulative) {
      // The CDF gets x rescaled onto [0, 1], but the density gets the raw bounds.
      v = BetaFunctions.cdf((x - a) / (b - a), alpha, beta);
    } else {
      v = BetaFunctions.density(x, alpha, beta, a, b);
    }

    if (Double.isNaN(v) || Double.isInfinite(v)) {
      return ErrorValue.NUM;
    }
    return new NumberValue2(v);
  }

  /**
   * f distribution value with probability.
   */
  public static Operand fSnedecorValue(double f, double df1, double df2,
      boolean cumulative) {
    // Check for invalid parameters.
    if ((f < 0.0) || (df1 < 1.0) || (df2 < 1.0) || (df1 >= 1e10) || (df2 >= 1e10)) {
      return ErrorValue.NUM;
    }
    if (f == 0.0) {
      return new NumberValue2(1.0);
    }

    // z = df2 / (df2 + df1 * f) with parameters df2 / 2 and df1 / 2. When cumulative, this is the
    // upper tail of F. For df1 = df2 = 2 and f = 1, z = 0.5 and the result is 0.5.
    double z = df2 / (df2 + (df1 * f));
    double a = df2 / 2.0;
    double b = df1 / 2.0;

    try {
      return betaCdfValue(z, a, b, 0, 1, cumulative);
    } catch (Exception e) {
      // Falls through to the error value.
    }

    // We have reached here, a subroutine failed a requirement.
    return ErrorValue.NUM;
  }

  public static Operand uniformValue(double p, double numIterations, double nThrows, double x0, double x1) {
    if (p <= 0.0 || p > 1.0 || numIterations <= 0.0 || nThrows <= 0.0 || (x1 <= x0)) {
      return ErrorValue.NUM;
    }
    double a = BetaFunctions.inverse(p, numIterations, nThrows);
    // Linear map onto x0..x1: 0.25 with 10..20 gives 12.5.
    a = x0 + a * (x1 - x0);
    return new NumberValue2(a);
  }

  /**
   * Evaluates the distribution for x, mu and sigma; the error value is
   * returned when the evaluator leaves its failure flag set.
   */
  public static Operand sampleCdfValue(double x, double mu, double sigma) {
    // Starts as failed, so the evaluator must clear the flag for a value to be returned.
    boolean[] failed = {true};
    double v = DistributionEvaluator.evaluate(x, mu, sigma, failed);
    if (failed[0]) {
      return ErrorValue.NUM;
    }
    return new NumberValue2(v);
  }

  /**
   * Hypergeometric distribution
   */
  static Operand hypergeometricPmf(double x, double n, double M, double N) {
    if (x < 0.0 || x > (n < M ? n : M) || n < 0.0 || n > N || M < 0.0 || M > N || N < 0.0) {
      return ErrorValue.NUM;
    }

    // Make sure the parameters are integers.
    x = Math.floor(x);
    n = Math.floor(n);
    M = Math.floor(M);
    N = Math.floor(N);

    // C(M, x) * C(N - M, n - x) / C(N, n). N = 5, M = 2, n = 2, x = 1 gives 2 * 3 / 10 = 0.6.
    return new NumberValue2(combination(M, x) * combination((N - M), (n - x)) /
        combination(N, n));
  }

  /**
   * T-test probability for the given number of tails and test type.
   */
  static Operand tTestValue(double[] v1, double[] v2, int tails, int type) {
    double x, df;
    if (type == 1) { // Paired
      x = pairedTStatistic(v1, v2);
      df = v1.length - 1;
    } else if (type == 2) { // Two sample equal variance (homoscedastic)
      x = twoSampleTStatistic(v1, v2);
      df = v1.length + v2.length - 2;
    } else { // Two sample unequal (heteroscedastic)
      // Any type other than 1 or 2 takes the Welch branch.
      double sv1 = sampleVariance(v1, 1, v1.length);
      double sv2 = sampleVariance(v2, 1, v2.length);
      double m1 = meanOfRange(v1, 0, v1.length, 1);
      double m2 = meanOfRange(v2, 0, v2.length, 1);
      x = welchStatistic(m1, m2, sv1, sv2, v1.length, v2.length);
      df = welchDegreesOfFreedom(sv1, v1.length, sv2, v2.length);
    }
    // The magnitude is passed, as tTwoSidedValue requires a non-negative x.
    return tTwoSidedValue(Math.abs(x), df, tails);
  }

  /**
   * Upper-tail normal p-value of the mean of v[start, end) against mu0 with a
   * known standard deviation.
   */
  static double oneSampleTPValueWithSd(double[] v, int start, int end,
      double mu0, double sd) {
    double m = meanOfRange(v, start, end, 1);
    // Standard error of the mean of end - start values with the given sd.
    double snm = sd / Math.sqrt(end - start);
    double t = (m - mu0) / snm;
    return 1.0 - NormalDistribution.standardNormalCdf(t);
  }

  /**
   * Upper-tail normal p-value of the mean of v[start, end) against mu0 using
   * the sample variance.
   */
  static double oneSampleTPValue(double[] v, int start, int end, double mu0) {
    double m = meanOfRange(v, start, end, 1);
    double s = unbiasedVariance(Arrays.copyOfRange(v, start, end), 1, end - start, m);
    double snm = Math.sqrt(s / (end - start));
    double t = (m - mu0) / snm;
    return 1.0 - NormalDistribution.standardNormalCdf(t);
  }

  public static Operand fisherValue(double f, double u) {
    if ((u < 1.0) || (f < 0.0) || (f > 1.0)) {
      return ErrorValue.NUM;
    }

    // Handle variants of standard case.
    if (f == 0.0) {
      // The two boundary probabilities return fixed values without running the solver.
      return new NumberValue2(1e7);
    }
    if (f == 1.0) {
      return new NumberValue2(0.0);
    }

    RootSolver solver;
    try {
      solver = new UpperTailSolver(u, f);
      // A false result from newtonRefine or any exception falls through to the error value.
      if (solver.newtonRefine(1.0, 100, 1e-12)) {
        return new NumberValue2(solver.getResult());
      }
    } catch (Exception e) {
      // Falls through to the error value.
    }

    // Reached when the numeric method fails.
    return ErrorValue.NUM;
  }
}
