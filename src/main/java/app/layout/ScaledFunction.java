package app.layout;

/**
 * The density of Student's t distribution with df degrees of freedom, whose integral from 0 gives
 * the t tail probabilities (Distributions.tTwoSidedValue).
 */
final class ScaledFunction extends IntegrableFunction {
    private final double df;
    private final double logScale;

    ScaledFunction(double df) {
        this.df = df;
        this.logScale = SpecialFunctions.logGamma((df + 1.0) / 2.0) - SpecialFunctions.logGamma(df / 2.0)
                - 0.5 * Math.log(df * Math.PI);
    }

    @Override
    double value(double t) {
        return Math.exp(this.logScale - (this.df + 1.0) / 2.0 * Math.log(1.0 + t * t / this.df));
    }
}
