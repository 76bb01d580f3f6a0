package app.layout;

/**
 * The orthogonal (QR) decomposition of a regression's predictor matrix X, as Regression's LINEST
 * fit uses it: the diagonal of R tells which predictor columns depend on earlier ones (an entry
 * near 0), and the cross product X'X and the design matrix X' give the normal equations.
 * <p>
 * The matrix is kept as columns, one array of observations per predictor. The constructor takes
 * either that form (byColumns true) or one array per observation (byColumns false).
 */
final class Decomposition {

    /** The predictor columns: columns[j][i] is observation i of predictor j. */
    private final double[][] columns;

    /** R's diagonal, made by the modified Gram-Schmidt pass of the constructor. */
    private final double[] rDiagonal;

    Decomposition(double[][] matrix, boolean byColumns) {
        this.columns = byColumns ? copy(matrix) : transposeOf(matrix);
        this.rDiagonal = rDiagonalOf(this.columns);
    }

    /**
     * R's diagonal, one entry per predictor in column order: the length of the part of that column
     * no earlier column explains. An entry under about 1e-12 marks a column that is a combination of
     * the earlier ones.
     */
    double[] diagonal() {
        return this.rDiagonal.clone();
    }

    /** X'X: entry (a, b) is the dot product of predictor columns a and b. */
    double[][] crossProduct() {
        int p = this.columns.length;
        double[][] result = new double[p][p];
        for (int a = 0; a < p; a++) {
            for (int b = a; b < p; b++) {
                double sum = dot(this.columns[a], this.columns[b]);
                result[a][b] = sum;
                result[b][a] = sum;
            }
        }
        return result;
    }

    /** X' (predictors by observations): row j is predictor column j, copied. */
    double[][] designMatrix() {
        return copy(this.columns);
    }

    /**
     * The order in which the predictor columns are taken by a pivoting Gram-Schmidt pass: at each
     * step the column with the largest part not explained by the columns already taken, so the
     * most independent columns come first (Regression keeps as many as there are observations).
     * With keepFirst, column 0 (the ones column of the intercept) stays first whatever its size.
     * The columns are given as columns[j] = predictor j.
     */
    static int[] pivotOrder(double[][] columns, boolean keepFirst) {
        int[] order = new int[columns.length];
        pivotingPass(copy(columns), keepFirst ? new int[] { 0 } : new int[0], order);
        return order;
    }

    /** Modified Gram-Schmidt over the columns in their order; returns R's diagonal. */
    private static double[] rDiagonalOf(double[][] columns) {
        double[][] q = copy(columns);
        int p = q.length;
        double[] diag = new double[p];
        for (int j = 0; j < p; j++) {
            double norm = Math.sqrt(dot(q[j], q[j]));
            diag[j] = norm;
            if (norm > 0.0) {
                scale(q[j], 1.0 / norm);
                for (int k = j + 1; k < p; k++) {
                    subtract(q[k], q[j], dot(q[j], q[k]));
                }
            } else {
                // A zero column adds no direction; later columns keep their full length.
                java.util.Arrays.fill(q[j], 0.0);
            }
        }
        return diag;
    }

    /**
     * Pivoting Gram-Schmidt: fills order with column indices, the fixed ones first, then each time
     * the remaining column with the largest residual length (ties keep the lower index).
     */
    private static void pivotingPass(double[][] work, int[] fixed, int[] order) {
        int p = work.length;
        boolean[] taken = new boolean[p];
        for (int step = 0; step < p; step++) {
            int pick = -1;
            if (step < fixed.length && fixed[step] < p) {
                pick = fixed[step];
            } else {
                double best = -1.0;
                for (int j = 0; j < p; j++) {
                    if (taken[j]) {
                        continue;
                    }
                    double length = dot(work[j], work[j]);
                    if (length > best) {
                        best = length;
                        pick = j;
                    }
                }
            }
            taken[pick] = true;
            order[step] = pick;
            double norm = Math.sqrt(dot(work[pick], work[pick]));
            if (norm > 0.0) {
                double[] q = work[pick].clone();
                scale(q, 1.0 / norm);
                for (int k = 0; k < p; k++) {
                    if (!taken[k]) {
                        subtract(work[k], q, dot(q, work[k]));
                    }
                }
            }
        }
    }

    private static double dot(double[] a, double[] b) {
        double sum = 0.0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    private static void scale(double[] a, double factor) {
        for (int i = 0; i < a.length; i++) {
            a[i] *= factor;
        }
    }

    /** a -= factor * b. */
    private static void subtract(double[] a, double[] b, double factor) {
        for (int i = 0; i < a.length; i++) {
            a[i] -= factor * b[i];
        }
    }

    private static double[][] copy(double[][] m) {
        double[][] result = new double[m.length][];
        for (int i = 0; i < m.length; i++) {
            result[i] = m[i].clone();
        }
        return result;
    }

    private static double[][] transposeOf(double[][] rows) {
        int n = rows.length;
        int p = n == 0 ? 0 : rows[0].length;
        double[][] result = new double[p][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < p; j++) {
                result[j][i] = rows[i][j];
            }
        }
        return result;
    }
}
