package app.layout;

import java.time.LocalDate;

/**
 * The securities functions of the Analysis ToolPak group (coupon schedule, price, yield,
 * duration, discount and accrued interest, odd first and last periods, French depreciation) on
 * whole-day dates. basis selects the day count: 0 US (NASD) 30/360, 1 actual/actual, 2
 * actual/360, 3 actual/365, 4 European 30/360. frequency is the number of coupons a year (1, 2
 * or 4). A result that cannot be computed is NaN (the callers give #NUM!).
 */
final class BondFunctions {

    private BondFunctions() {
    }

    // ------------------------------------------------------------------ day counts

    private static boolean isLastOfFebruary(LocalDate d) {
        return d.getMonthValue() == 2 && d.getDayOfMonth() == d.lengthOfMonth();
    }

    /** The days from a to b under the basis (30/360 counts for 0 and 4, actual days otherwise). */
    static double days(LocalDate a, LocalDate b, int basis) {
        if (basis == 0 || basis == 4) {
            int d1 = a.getDayOfMonth();
            int d2 = b.getDayOfMonth();
            if (basis == 0) {
                if (isLastOfFebruary(a)) {
                    if (isLastOfFebruary(b)) {
                        d2 = 30;
                    }
                    d1 = 30;
                }
                if (d2 == 31 && d1 >= 30) {
                    d2 = 30;
                }
                if (d1 == 31) {
                    d1 = 30;
                }
            } else {
                d1 = Math.min(d1, 30);
                d2 = Math.min(d2, 30);
            }
            return (b.getYear() - a.getYear()) * 360.0 + (b.getMonthValue() - a.getMonthValue()) * 30.0 + (d2 - d1);
        }
        return b.toEpochDay() - a.toEpochDay();
    }

    /**
     * The days of a year under the basis for the span a to b: 360 (0, 2, 4), 365 (3); for basis 1
     * the actual year: 366 when the span lies in a leap year or, up to a year long, touches a 29
     * February, else 365; a longer span takes the average length of the years it covers.
     */
    static double yearDays(LocalDate a, LocalDate b, int basis) {
        switch (basis) {
            case 1:
                break;
            case 3:
                return 365;
            default:
                return 360;
        }
        if (a.getYear() == b.getYear()) {
            return a.isLeapYear() ? 366 : 365;
        }
        if (!b.isAfter(a.plusYears(1))) {
            boolean leap = (a.isLeapYear() && !a.isAfter(LocalDate.of(a.getYear(), 2, 29)))
                    || (b.isLeapYear() && !b.isBefore(LocalDate.of(b.getYear(), 2, 29)));
            return leap ? 366 : 365;
        }
        long total = LocalDate.of(b.getYear() + 1, 1, 1).toEpochDay() - LocalDate.of(a.getYear(), 1, 1).toEpochDay();
        return (double) total / (b.getYear() - a.getYear() + 1);
    }

    /** YEARFRAC: the part of a year from a to b under the basis. */
    static double yearFraction(LocalDate a, LocalDate b, int basis) {
        if (b.isBefore(a)) {
            LocalDate t = a;
            a = b;
            b = t;
        }
        return days(a, b, basis) / yearDays(a, b, basis);
    }

    // ------------------------------------------------------------------ coupon schedule

    /**
     * The coupon date k periods before maturity; when maturity is the last day of its month every
     * coupon date is a month end too.
     */
    private static LocalDate couponDate(LocalDate maturity, int k, int frequency) {
        LocalDate d = maturity.minusMonths((long) k * (12 / frequency));
        if (maturity.getDayOfMonth() == maturity.lengthOfMonth()) {
            d = d.withDayOfMonth(d.lengthOfMonth());
        }
        return d;
    }

    /** The number of coupons payable between settlement and maturity (COUPNUM). */
    static int couponCount(LocalDate settlement, LocalDate maturity, int frequency) {
        int k = 1;
        while (couponDate(maturity, k, frequency).isAfter(settlement)) {
            k++;
        }
        return k;
    }

    /** COUPPCD: the coupon date on or before settlement. */
    static LocalDate previousCoupon(LocalDate settlement, LocalDate maturity, int frequency) {
        return couponDate(maturity, couponCount(settlement, maturity, frequency), frequency);
    }

    /** COUPNCD: the first coupon date after settlement. */
    static LocalDate nextCoupon(LocalDate settlement, LocalDate maturity, int frequency) {
        return couponDate(maturity, couponCount(settlement, maturity, frequency) - 1, frequency);
    }

    /** COUPDAYS: the days of the coupon period holding settlement. */
    static double couponDays(LocalDate settlement, LocalDate maturity, int frequency, int basis) {
        switch (basis) {
            case 1:
                return days(previousCoupon(settlement, maturity, frequency), nextCoupon(settlement, maturity, frequency), 1);
            case 3:
                return 365.0 / frequency;
            default:
                return 360.0 / frequency;
        }
    }

    /** COUPDAYBS: the days from the start of the coupon period to settlement. */
    static double daysBefore(LocalDate settlement, LocalDate maturity, int frequency, int basis) {
        return days(previousCoupon(settlement, maturity, frequency), settlement, basis);
    }

    /** COUPDAYSNC: the days from settlement to the next coupon date. */
    static double daysAfter(LocalDate settlement, LocalDate maturity, int frequency, int basis) {
        if (basis == 0 || basis == 4) {
            return couponDays(settlement, maturity, frequency, basis) - daysBefore(settlement, maturity, frequency, basis);
        }
        return days(settlement, nextCoupon(settlement, maturity, frequency), basis);
    }

    // ------------------------------------------------------------------ coupon bonds

    /** PRICE: the price per 100 face value of a bond paying rate, at the yield yld. */
    static double price(LocalDate settlement, LocalDate maturity, double rate, double yld, double redemption,
            int frequency, int basis) {
        int n = couponCount(settlement, maturity, frequency);
        double e = couponDays(settlement, maturity, frequency, basis);
        double dsc = daysAfter(settlement, maturity, frequency, basis);
        double a = daysBefore(settlement, maturity, frequency, basis);
        double coupon = 100 * rate / frequency;
        if (n == 1) {
            return (coupon + redemption) / (1 + yld / frequency * dsc / e) - coupon * a / e;
        }
        double base = 1 + yld / frequency;
        double fraction = dsc / e;
        double result = redemption / Math.pow(base, n - 1 + fraction);
        for (int k = 1; k <= n; k++) {
            result += coupon / Math.pow(base, k - 1 + fraction);
        }
        return result - coupon * a / e;
    }

    /** YIELD: the yield at which the bond's PRICE is pr (closed form for one coupon left). */
    static double yield(LocalDate settlement, LocalDate maturity, double rate, double pr, double redemption,
            int frequency, int basis) {
        int n = couponCount(settlement, maturity, frequency);
        if (n == 1) {
            double e = couponDays(settlement, maturity, frequency, basis);
            double dsr = daysAfter(settlement, maturity, frequency, basis);
            double a = daysBefore(settlement, maturity, frequency, basis);
            double paid = pr / 100 + a / e * rate / frequency;
            return (redemption / 100 + rate / frequency - paid) / paid * frequency * e / dsr;
        }
        double low = -0.999 * frequency;
        double high = 1;
        while (price(settlement, maturity, rate, high, redemption, frequency, basis) > pr && high < 1e6) {
            high *= 2;
        }
        if (price(settlement, maturity, rate, low, redemption, frequency, basis) < pr) {
            return Double.NaN;
        }
        for (int i = 0; i < 200; i++) {
            double mid = (low + high) / 2;
            if (price(settlement, maturity, rate, mid, redemption, frequency, basis) > pr) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2;
    }

    /** DURATION: the Macaulay duration in years of a bond of 100 face value. */
    static double duration(LocalDate settlement, LocalDate maturity, double coupon, double yld, int frequency, int basis) {
        int n = couponCount(settlement, maturity, frequency);
        double fraction = daysAfter(settlement, maturity, frequency, basis) / couponDays(settlement, maturity, frequency, basis);
        double base = 1 + yld / frequency;
        double cash = 100 * coupon / frequency;
        double weighted = 0;
        double total = 0;
        for (int k = 1; k <= n; k++) {
            double t = k - 1 + fraction;
            double flow = k == n ? cash + 100 : cash;
            double present = flow / Math.pow(base, t);
            weighted += t * present;
            total += present;
        }
        return weighted / total / frequency;
    }

    // ------------------------------------------------------------------ discounted and at-maturity securities

    /** DISC: the discount rate of a security bought at pr that pays redemption. */
    static double discountRate(LocalDate settlement, LocalDate maturity, double pr, double redemption, int basis) {
        return (redemption - pr) / redemption * yearDays(settlement, maturity, basis) / days(settlement, maturity, basis);
    }

    /** PRICEDISC: the price per 100 of a discounted security. */
    static double discountedPrice(LocalDate settlement, LocalDate maturity, double discount, double redemption, int basis) {
        return redemption - discount * redemption * days(settlement, maturity, basis) / yearDays(settlement, maturity, basis);
    }

    /** YIELDDISC: the annual yield of a discounted security bought at pr. */
    static double discountYield(LocalDate settlement, LocalDate maturity, double pr, double redemption, int basis) {
        return (redemption - pr) / pr * yearDays(settlement, maturity, basis) / days(settlement, maturity, basis);
    }

    /** INTRATE: the interest rate of a fully invested security. */
    static double interestRate(LocalDate settlement, LocalDate maturity, double investment, double redemption, int basis) {
        return (redemption - investment) / investment * yearDays(settlement, maturity, basis) / days(settlement, maturity, basis);
    }

    /** RECEIVED: the amount received at maturity for a fully invested security. */
    static double received(LocalDate settlement, LocalDate maturity, double investment, double discount, int basis) {
        return investment / (1 - discount * days(settlement, maturity, basis) / yearDays(settlement, maturity, basis));
    }

    /** ACCRINTM: the interest accrued from issue to settlement by a security paying at maturity. */
    static double accruedAtMaturity(LocalDate issue, LocalDate settlement, double rate, double par, int basis) {
        return par * rate * days(issue, settlement, basis) / yearDays(issue, settlement, basis);
    }

    /** PRICEMAT: the price per 100 of a security paying its interest (rate) at maturity. */
    static double priceAtMaturity(LocalDate settlement, LocalDate maturity, LocalDate issue, double rate, double yld, int basis) {
        double b = yearDays(settlement, maturity, basis);
        double dim = days(issue, maturity, basis);
        double dsm = days(settlement, maturity, basis);
        double a = days(issue, settlement, basis);
        return (100 + dim / b * rate * 100) / (1 + dsm / b * yld) - a / b * rate * 100;
    }

    /** YIELDMAT: the annual yield of a security paying its interest at maturity, bought at pr. */
    static double yieldAtMaturity(LocalDate settlement, LocalDate maturity, LocalDate issue, double rate, double pr, int basis) {
        double b = yearDays(settlement, maturity, basis);
        double dim = days(issue, maturity, basis);
        double dsm = days(settlement, maturity, basis);
        double a = days(issue, settlement, basis);
        double paid = pr / 100 + a / b * rate;
        return (1 + dim / b * rate - paid) / paid * b / dsm;
    }

    // ------------------------------------------------------------------ quasi-coupon periods

    /** The normal length in days of a coupon period starting at start (basis 1: its actual days). */
    private static double periodLength(LocalDate start, LocalDate end, int frequency, int basis) {
        switch (basis) {
            case 1:
                return days(start, end, 1);
            case 3:
                return 365.0 / frequency;
            default:
                return 360.0 / frequency;
        }
    }

    /** The days the span from..to shares with the period start..end, under the basis; 0 when none. */
    private static double overlap(LocalDate from, LocalDate to, LocalDate start, LocalDate end, int basis) {
        LocalDate a = from.isAfter(start) ? from : start;
        LocalDate b = to.isBefore(end) ? to : end;
        return b.isAfter(a) ? days(a, b, basis) : 0;
    }

    /**
     * ACCRINT: the interest accrued by a security paying periodic interest: over the quasi-coupon
     * periods of the schedule ending at firstInterest, par * rate / frequency for each period share
     * from issue (fromIssue, the calc_method) or from the last coupon before settlement, to
     * settlement.
     */
    static double accrued(LocalDate issue, LocalDate firstInterest, LocalDate settlement, double rate, double par,
            int frequency, int basis, boolean fromIssue) {
        int months = 12 / frequency;
        LocalDate start = issue;
        if (!fromIssue && settlement.isAfter(firstInterest)) {
            LocalDate last = firstInterest;
            while (!last.plusMonths(months).isAfter(settlement)) {
                last = last.plusMonths(months);
            }
            start = last;
        }
        // the quasi-coupon periods on the schedule through firstInterest that the span touches
        LocalDate end = firstInterest;
        while (end.isBefore(settlement)) {
            end = end.plusMonths(months);
        }
        double sum = 0;
        LocalDate periodEnd = end;
        while (periodEnd.isAfter(start)) {
            LocalDate periodStart = periodEnd.minusMonths(months);
            sum += overlap(start, settlement, periodStart, periodEnd, basis) / periodLength(periodStart, periodEnd, frequency, basis);
            periodEnd = periodStart;
        }
        return par * rate / frequency * sum;
    }

    /**
     * The quasi-coupon sums of an odd last period (last interest date to maturity, the periods
     * stepping forward from lastInterest): {sum DC/NL, sum A/NL, sum DSC/NL}, DC the days of the
     * odd period, A those before settlement, DSC those after it, NL the normal period length.
     */
    private static double[] lastPeriodSums(LocalDate settlement, LocalDate maturity, LocalDate lastInterest,
            int frequency, int basis) {
        int months = 12 / frequency;
        double dc = 0;
        double a = 0;
        double dsc = 0;
        LocalDate start = lastInterest;
        while (start.isBefore(maturity)) {
            LocalDate end = start.plusMonths(months);
            double nl = periodLength(start, end, frequency, basis);
            dc += overlap(lastInterest, maturity, start, end, basis) / nl;
            a += overlap(lastInterest, settlement, start, end, basis) / nl;
            dsc += overlap(settlement, maturity, start, end, basis) / nl;
            start = end;
        }
        return new double[] {dc, a, dsc};
    }

    /** ODDLPRICE: the price per 100 of a security with an odd last period. */
    static double oddLastPrice(LocalDate settlement, LocalDate maturity, LocalDate lastInterest, double rate, double yld,
            double redemption, int frequency, int basis) {
        double[] s = lastPeriodSums(settlement, maturity, lastInterest, frequency, basis);
        double coupon = 100 * rate / frequency;
        return (redemption + s[0] * coupon) / (1 + s[2] * yld / frequency) - s[1] * coupon;
    }

    /** ODDLYIELD: the yield of a security with an odd last period bought at pr. */
    static double oddLastYield(LocalDate settlement, LocalDate maturity, LocalDate lastInterest, double rate, double pr,
            double redemption, int frequency, int basis) {
        double[] s = lastPeriodSums(settlement, maturity, lastInterest, frequency, basis);
        double coupon = 100 * rate / frequency;
        double paid = pr + s[1] * coupon;
        return (redemption + s[0] * coupon - paid) / paid * frequency / s[2];
    }

    /**
     * ODDFPRICE: the price per 100 of a security with an odd (short or long) first period: the
     * first coupon (its share of the odd period in quasi-coupon periods), the regular coupons and
     * the redemption, discounted from settlement in coupon periods, less the interest accrued
     * from issue to settlement.
     */
    static double oddFirstPrice(LocalDate settlement, LocalDate maturity, LocalDate issue, LocalDate firstCoupon,
            double rate, double yld, double redemption, int frequency, int basis) {
        int months = 12 / frequency;
        double coupon = 100 * rate / frequency;
        // the quasi-coupon periods before the first coupon, back from it until they reach issue
        double dc = 0;
        double a = 0;
        double before = 0;
        LocalDate end = firstCoupon;
        while (end.isAfter(issue)) {
            LocalDate start = end.minusMonths(months);
            double nl = periodLength(start, end, frequency, basis);
            dc += overlap(issue, firstCoupon, start, end, basis) / nl;
            a += overlap(issue, settlement, start, end, basis) / nl;
            before += overlap(settlement, firstCoupon, start, end, basis) / nl;
            end = start;
        }
        // regular coupons after the first one
        int regular = 0;
        LocalDate date = firstCoupon;
        while (date.isBefore(maturity)) {
            date = date.plusMonths(months);
            regular++;
        }
        double base = 1 + yld / frequency;
        double result = coupon * dc / Math.pow(base, before);
        for (int k = 1; k <= regular; k++) {
            result += coupon / Math.pow(base, before + k);
        }
        result += redemption / Math.pow(base, before + regular);
        return result - coupon * a;
    }

    /** ODDFYIELD: the yield at which ODDFPRICE is pr. */
    static double oddFirstYield(LocalDate settlement, LocalDate maturity, LocalDate issue, LocalDate firstCoupon,
            double rate, double pr, double redemption, int frequency, int basis) {
        double low = -0.999 * frequency;
        double high = 1;
        while (oddFirstPrice(settlement, maturity, issue, firstCoupon, rate, high, redemption, frequency, basis) > pr && high < 1e6) {
            high *= 2;
        }
        if (oddFirstPrice(settlement, maturity, issue, firstCoupon, rate, low, redemption, frequency, basis) < pr) {
            return Double.NaN;
        }
        for (int i = 0; i < 200; i++) {
            double mid = (low + high) / 2;
            if (oddFirstPrice(settlement, maturity, issue, firstCoupon, rate, mid, redemption, frequency, basis) > pr) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2;
    }

    // ------------------------------------------------------------------ French depreciation

    /**
     * AMORLINC: the linear depreciation of period (0 the first, prorated from purchase to the end
     * of the first period) at rate a year, never below salvage.
     */
    static double linearDepreciation(double cost, LocalDate purchased, LocalDate firstPeriod, double salvage, int period,
            double rate, int basis) {
        double full = cost * rate;
        double first = full * yearFraction(purchased, firstPeriod, basis);
        double left = cost - salvage;
        if (period == 0) {
            return Math.min(first, left);
        }
        left -= first;
        for (int p = 1; p <= period; p++) {
            if (left <= 0) {
                return 0;
            }
            double amount = Math.min(full, left);
            if (p == period) {
                return amount;
            }
            left -= amount;
        }
        return 0;
    }

    /**
     * AMORDEGRC: the degressive depreciation of period: the rate times the coefficient of the
     * asset's life 1 / rate (1.5 for 3-4 years, 2 for 5-6, 2.5 above 6), applied to the remaining
     * value and rounded; the period before the last takes half the remaining value and the last
     * the rest; NaN for a life the coefficients do not cover.
     */
    static double degressiveDepreciation(double cost, LocalDate purchased, LocalDate firstPeriod, double salvage, int period,
            double rate, int basis) {
        double life = 1 / rate;
        double coefficient;
        if (life < 3) {
            coefficient = 1;
        } else if (life < 5) {
            coefficient = 1.5;
        } else if (life <= 6) {
            coefficient = 2;
        } else {
            coefficient = 2.5;
        }
        double adjusted = rate * coefficient;
        double amount = Math.round(yearFraction(purchased, firstPeriod, basis) * adjusted * cost);
        if (period == 0) {
            return amount;
        }
        double value = cost - amount;
        double left = value - salvage;
        for (int p = 1; p <= period; p++) {
            amount = Math.round(adjusted * value);
            left -= amount;
            if (left < 0) {
                int remaining = period - p;
                return remaining == 0 ? Math.round(value * 0.5) : remaining == 1 ? Math.round(value * 0.5) : 0;
            }
            value -= amount;
        }
        return amount;
    }
}
