/*
 * Static financial formulas: annuity payments, rates and period counts, declining-balance
 * schedules, discount and yield figures for securities, and bond prices and yields over coupon
 * schedules. Some methods return an Operand, either a NumberValue2 result or an ErrorValue such as
 * NUM or DIV_ZERO, while the rest return plain doubles. The date methods share one layer. An
 * integer basis from 0 to 4 picks how dayCountByBasis counts days and how daysInYearBasis and
 * periodDays size a year or coupon period, while prevCouponDate and nextCouponDate step whole
 * periods of months from a reference coupon date. Bond routines call that layer to find coupon
 * dates and turn day counts into period fractions, then discount each cash flow by powers of one
 * plus the per-period yield. The class declares no fields, so calls need no particular order.
 */
package app.layout;

import app.text.codec.DateTimeUtils;

abstract class FinanceFormulas {
    /**
     * An nPer whose magnitude is below Double.MIN_NORMAL counts as zero and gives NUM. A
     * negligible pvAmt + fvAmt + pmtAmt·nPer gives ZERO. Otherwise a starting rate is chosen and
     * passed to PowerLawCurve.create with the other inputs, with type turned into 1.0 or 0.0.
     */
    static Operand solveRate(double nPer, double pmtAmt, double pvAmt, double fvAmt, boolean type, double guess) {
        double rate;
        if (nPer < 2.2250738585072014E-308d && nPer > -2.2250738585072014E-308d) {
            return ErrorValue.NUM;
        }
        if (Math.abs(pvAmt + fvAmt + (pmtAmt * nPer)) < 2.2250738585072014E-308d) {
            return NumberValue2.ZERO;
        }
        // The guess gives way to -pmtAmt/pvAmt only for a negative payment, a negligible future
        // value and a ratio smaller in size than the guess. For example, pmt -50, pv 1000 and
        // guess 0.1 start at 0.05, while pv 0 makes the ratio infinite, so the guess stays.
        if (pmtAmt < 0.0d && fvAmt < 2.2250738585072014E-308d && fvAmt > -2.2250738585072014E-308d && Math.abs((-pmtAmt) / pvAmt) < Math.abs(guess)) {
            rate = (-pmtAmt) / pvAmt;
        } else {
            rate = guess;
        }
        return PowerLawCurve.create(nPer, pmtAmt, pvAmt, fvAmt, type ? 1.0d : 0.0d, rate);
    }

    /**
     * Turns 1/coupons into a whole period count and a multiplied per-period rate, then prorates
     * the first period's amount by the days from settle to mature and caps it at price minus paid.
     * That amount is either rounded and returned or handed to solveDiscount for the later periods
     * up to redemption.
     */
    static Operand discountAmount(double price, CalendarDate settle, CalendarDate mature, double paid, double redemption, double coupons, int basis) {
        // NUM results from any of these: a negative price, paid, redemption or coupons, paid not
        // below price, settle not before mature, or basis 2.
        if (price < 0.0d || paid < 0.0d || paid >= price || redemption < 0.0d || DateTimeUtils.isAfterOrEqual(settle, mature) || coupons < 0.0d || basis == 2) {
            return ErrorValue.NUM;
        }
        double inverse = 1.0d / coupons;
        // Rejects 1/coupons inside (0, 3) or (4, 5): coupons 0.5 gives 2 and fails, 0.25 gives
        // exactly 4 and passes, and 0.3 gives 3.33 and passes.
        if ((inverse > 0.0d && inverse < 3.0d) || (inverse > 4.0d && inverse < 5.0d)) {
            return ErrorValue.NUM;
        }
        // Rounds the inverse up, so coupons 0.3 yields num 4, and a redemption later than num
        // periods returns ZERO at the next check.
        double num = Math.ceil(inverse);
        if (price == paid || redemption > num) {
            return NumberValue2.ZERO;
        }
        // num 4 maps to a multiplier of 1.5, so coupons 0.25 becomes a per-period rate of 0.375.
        double couponRate = couponMultiplier(num) * coupons;
        double yr = yearLength(settle, basis);
        CalendarDate settleAdj = adjustForBasis(settle, basis);
        CalendarDate matureAdj = adjustForBasis(mature, basis);
        // Takes the year fraction from the adjusted settle to the adjusted mature and multiplies
        // it by the rate and the price; under basis 1 the year is 365 or 366 days, depending on
        // settle's year.
        double accruedInt = (dayCountByBasis(settleAdj, matureAdj, (byte) 1, basis) / yr) * couponRate * price;
        // the extra period depends on the computed amount, before the fallback below
        if (accruedInt != 0.0d) {
            // A nonzero prorated amount marks a partial first period, so one more period is
            // counted for solveDiscount.
            num += 1.0d;
        }
        if (accruedInt == 0.0d) {
            // When the adjusted dates give zero days, a full period's rate applies instead.
            accruedInt = couponRate * price;
        }
        double premium = price - paid;
        if (accruedInt > premium) {
            accruedInt = premium;
        }
        double riskPremium = roundHalfUp(accruedInt);
        if (redemption != 0.0d) {
            // With redemption 0 the rounded first amount is the answer. Otherwise solveDiscount
            // starts at period 1 with the book value already reduced by that rounded amount, runs
            // through period redemption, and keeps paid as the floor.
            riskPremium = solveDiscount(1.0d, 0.0d, couponRate, price - riskPremium, num, redemption, paid);
        }
        return new NumberValue2(riskPremium);
    }

    /**
     * First finds firstCoupon, the coupon date before end, then forms the ratio of days from
     * settleDate to start over the period length. When settle is earlier than firstCoupon it adds
     * that stub, and it scales the sum by yld·cpn/freq. 12 / freq is integer division, so freq 0
     * throws ArithmeticException and freq 5 steps 2 months.
     */
    static Operand oddFirstPrice(CalendarDate settle, CalendarDate end, CalendarDate start, double cpn, double yld, int freq, int basis) {
        CalendarDate firstCoupon;
        if (DateTimeUtils.isAfter(start, end)) {
            firstCoupon = prevCouponDate(end, start, 12 / freq);
        } else {
            firstCoupon = addPeriods(end, (-12) / freq);
        }
        // firstCoupon must fall strictly before end.
        if (DateTimeUtils.isAfterOrEqual(firstCoupon, end)) {
            return ErrorValue.NUM;
        }
        // settleDate is the later of settle and firstCoupon.
        CalendarDate settleDate = DateTimeUtils.isAfter(settle, firstCoupon) ? settle : firstCoupon;
        double ratio = dayCountByBasis(settleDate, start, (byte) 1, basis) / periodDays(firstCoupon, end, freq, basis);
        if (DateTimeUtils.isAfter(firstCoupon, settle)) {
            double days;
            double length;
            if (basis == 0) {
                // Basis 0 counts the stub with 30/360 adjusting and subtracts one day. The
                // end-adjust flag is always true here because settle precedes firstCoupon.
                days = daysBetweenAdjusted(settle, settleDate, DateTimeUtils.isBeforeOrEqual(settle, firstCoupon)) - 1.0d;
                length = periodDays(firstCoupon, end, freq, basis);
            } else {
                days = dayCountByBasis(settle, settleDate, (byte) 1, basis);
                if (basis != 2) {
                    // Basis 3 divides 365 by freq, bases 1 and 4 take the period length less two
                    // days, and basis 2 keeps the plain period length.
                    length = basis == 3 ? 365.0d / freq : periodDays(firstCoupon, end, freq, basis) - 2.0d;
                } else {
                    length = periodDays(firstCoupon, end, freq, basis);
                }
            }
            ratio += days / length;
        }
        double pv = (yld * cpn) / freq;
        return new NumberValue2(pv * ratio);
    }

    /**
     * Splits values[s, e) into negative and non-negative cash flows and discounts the non-negative
     * ones at guess and the negative ones at financeRate. The two levels are then combined into a
     * rate per period.
     */
    static Operand oddFirstAmount(double[] values, int s, int e, double financeRate, double guess) {
        int hasNeg = 0;
        for (int i = s; i < e; i++) {
            if (values[i] < 0.0d) {
                hasNeg++;
            }
        }
        // DIV_ZERO results from an empty range, a range with no negative value, or one with only
        // negative values. Zero counts with the non-negative group.
        if (hasNeg == 0 || hasNeg == e - s) {
            return ErrorValue.DIV_ZERO;
        }
        int pos = (e - s) - hasNeg;
        double[] pv = new double[pos];
        double[] nv = new double[hasNeg];
        int pIdx = 0;
        int nIdx = 0;
        for (int i = s; i < e; i++) {
            if (values[i] < 0.0d) {
                nv[nIdx] = values[i];
                nIdx++;
            } else {
                pv[pIdx] = values[i];
                pIdx++;
            }
        }
        // Each group is discounted by position within its own group, not by index in values, so
        // the first element of each group is divided by one plus its rate.
        double pLevel = -discountedSum(guess, pv);
        double nLevel = (financeRate + 1.0d) * discountedSum(financeRate, nv);
        // The non-negative level is compounded forward by pos periods. The negative level has
        // already been brought forward one period by its (1 + financeRate) factor.
        double lev = pLevel * Math.pow(guess + 1.0d, pos);
        // Takes the (n-1)th root with n = e - s. For values {-100, 110}, lev is -110 and nLevel is
        // -100, so the result is 1.1 - 1 = 0.1 whatever both rates are.
        return new NumberValue2(Math.pow(lev / nLevel, 1.0d / ((e - s) - 1)) - 1.0d);
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: 1900 is not a leap year and 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    private static boolean isEndOfMonth(CalendarDate date) {
        int month = date.getMonth();
        // True when the next day falls in another month, so 28 February qualifies only in a
        // non-leap year.
        return date.plusDays(1.0d).getMonth() != month;
    }

    // rounds half away from zero
    private static double roundHalfUp(double val) {
        // 2.5 gives 3 and -2.5 gives -3.
        if (val > 0.0d) {
            return Math.floor(0.5d + val);
        }
        return Math.ceil(val - 0.5d);
    }

    /**
     * Steps through periods, each taking (pv - accumulated)·rate/life, and returns the amount of
     * the last period reached; periods of zero or less return 0. With pv 1000, fv 100, life 5 and
     * rate 2, period one gives 400 and period two gives 600·2/5 = 240.
     */
    static double modifiedRate(double pv, double fv, double life, double periods, double rate) {
        int i = 0;
        double delta = 0.0d;
        double accumulated = 0.0d;
        while (true) {
            double step = i;
            if (!(step < periods)) {
                return delta;
            }
            delta = ((pv - accumulated) * rate) / life;
            double lim = (pv - fv) - accumulated;
            // When an amount would pass the pv - fv floor, only the final period (step = periods -
            // 1) returns the remaining gap, and an earlier period returns 0.
            if (delta > lim) {
                if (step != periods - 1.0d) {
                    return 0.0d;
                }
                return lim;
            }
            accumulated += delta;
            i++;
        }
    }

    /**
     * The payment is computed over periodCount periods. With type true, a period of 1 or less gives
     * zero; otherwise the first payment is added to the balance and the period index drops by one
     * before the closed form.
     */
    static double cumulativeInterestFromPv(double rate, double period, double periodCount, double pvAmt, double fvAmt, boolean type) {
        // At period 1 with type false the power is 1, so the closed form reduces to -pvAmt·rate.
        double pay = annuityPayment(rate, periodCount, pvAmt, fvAmt, type);
        double prev = pvAmt;
        if (type) {
            if (period <= 1.0d) {
                return 0.0d;
            }
            prev += pay;
            period -= 1.0d;
        }
        return pay - (((prev * rate) + pay) * Math.pow(1.0d + rate, period - 1.0d));
    }

    /**
     * Follows the shape of annuityPayment with the parameters in the roles written here: nper + 1
     * is raised to the power pmt. An nper whose magnitude is below Double.MIN_NORMAL returns -fv -
     * pv·pmt at once.
     */
    static double periodicPayment(double nper, double pmt, double pv, double fv, boolean type) {
        double payment;
        if (nper < 2.2250738585072014E-308d && nper > -2.2250738585072014E-308d) {
            return (-fv) - (pv * pmt);
        }
        double growth = Math.pow(nper + 1.0d, pmt);
        // An overflowing power falls back to -pv / nper, scaled by nper + 1 when type is true.
        if (Double.isInfinite(growth)) {
            double num = -pv;
            if (type) {
                num *= nper + 1.0d;
            }
            return num / nper;
        }
        double annuity = (growth - 1.0d) / nper;
        if (type) {
            // type true scales the pv term by nper + 1, and both branches are then divided by the
            // growth factor.
            payment = (-fv) - ((pv * (nper + 1.0d)) * annuity);
        } else {
            payment = (-fv) - (pv * annuity);
        }
        return payment / growth;
    }

    /**
     * Multiplies the payment with future value 0 by the count of periods from start to end
     * inclusive, then subtracts what cumulativeInterestPaid returns; start 2 and end 4 count three
     * payments.
     */
    static double totalInterestBetween(double rate, double nPer, double pv, int start, int end, boolean type) {
        double interest = cumulativeInterestPaid(rate, nPer, pv, start, end, type);
        return ((end - start) + 1) * annuityPayment(rate, nPer, pv, 0.0d, type) - interest;
    }

    private static double yearLength(CalendarDate date, int basis) {
        // Basis 1 takes 365 or 366 from the date's own year. Every other basis goes to
        // daysInYearBasis, which gives 365 for basis 3 and 360 for the rest.
        if (basis == 1) {
            if (isLeapYear(date.getYear())) {
                return 366.0d;
            }
            return 365.0d;
        }
        return daysInYearBasis(date, date, basis);
    }

    private static double daysBetween360(CalendarDate start, CalendarDate end) {
        // Day 31 at either end becomes 30 before the 30-day-month difference, so 31 January to 31
        // March counts as 60 days.
        boolean endIs31 = true;
        boolean startIs31 = start.getDay() == 31;
        if (end.getDay() != 31) {
            endIs31 = false;
        }
        if (endIs31) {
            end = new CalendarDate(end.getYear(), end.getMonth(), 30);
        }
        if (startIs31) {
            start = new CalendarDate(start.getYear(), start.getMonth(), 30);
        }
        return dayDifference360(start, end);
    }

    static double discountPercent(CalendarDate start, CalendarDate end, double discount) {
        // Counts actual days over a 360-day year: discount 0.05 over 90 days gives (1 -
        // 0.0125)·100 = 98.75.
        double dc = dayCountRaw(start, end);
        double d = (1.0d - ((discount * dc) / 360.0d)) * 100.0d;
        return d;
    }

    static double bondYieldDiscount(CalendarDate settle, CalendarDate mature, double price, double redemption, int mode) {
        // mode serves as the basis. The discount 1 - price/redemption is annualised by year length
        // over day count.
        double ret = (1.0d - (price / redemption)) * daysInYearBasis(settle, mature, mode) / dayCountByBasis(settle, mature, (byte) 1, mode);
        return ret;
    }

    static double periodDays(CalendarDate settle, CalendarDate mature, int frequency, int basis) {
        // Bases 0, 2 and 4 give 360 / frequency, basis 3 gives 365 / frequency, basis 1 counts
        // actual days through daysInPeriod, and other bases give 0. For example, frequency 2 under
        // basis 0 gives 180.
        if (basis != 0) {
            if (basis == 1) {
                return daysInPeriod(settle, mature, frequency);
            }
            if (basis != 2) {
                if (basis == 3) {
                    return 365.0d / frequency;
                }
                if (basis != 4) {
                    return 0.0d;
                }
            }
        }
        return 360.0d / frequency;
    }

    static double breakEvenRate(CalendarDate settle, CalendarDate mature, CalendarDate issue, double rate, double price, int basis) {
        // Year length and day counts are taken from issue, and rDisc is the rate accrued up to
        // settle. The result is (rate over issue to mature + 1 - price/100 - rDisc) over
        // (price/100 + rDisc), annualised by yearDays over the settle-to-mature days.
        double yearDays = daysInYearBasis(issue, settle, basis);
        double matureDays = dayCountByBasis(issue, mature, (byte) 1, basis);
        double settDays = dayCountByBasis(issue, settle, (byte) 1, basis);
        double p = price / 100.0d;
        double rDisc = (settDays / yearDays) * rate;
        return ((((matureDays / yearDays) * rate) + 1.0d - p - rDisc) / (p + rDisc)) * (yearDays / (matureDays - settDays));
    }

    static CalendarDate prevCouponDate(CalendarDate now, CalendarDate coupon, int freq) {
        // Moves a reference coupon into now's year when it lies later, shifts it by whole periods
        // of freq months toward now's month, and then fixes the day to the coupon's day or
        // month-end pattern.
        CalendarDate base;
        int yr = now.getYear() - coupon.getYear();
        if (yr < 0) {
            // Only a coupon in a later year is pulled back, by whole years, into now's year.
            base = coupon.plusYears(yr);
        } else {
            base = coupon;
        }
        int delta = now.getMonth() - base.getMonth();
        // A gap of freq months or more drops to a multiple of freq, so 7 with freq 6 gives 6. A
        // negative gap first subtracts freq - 1, so Java's remainder, which keeps the dividend's
        // sign, rounds it down: -1 becomes -6 and -7 becomes -12.
        if (delta < freq) {
            if (delta < 0) {
                delta -= freq - 1;
                base = base.plusMonths(delta - delta % freq);
            }
        } else {
            base = base.plusMonths(delta - delta % freq);
        }
        // In now's month the day decides. An end-of-month coupon returns now when now is a month
        // end, and otherwise the month end one period back. An equal day returns now, an earlier
        // coupon day gives that day this month, and a later one steps back one period.
        if (base.getYear() == now.getYear() && base.getMonth() == now.getMonth()) {
            if (isEndOfMonth(coupon)) {
                if (isEndOfMonth(now)) {
                    return now;
                }
                CalendarDate p = base.plusMonths(-freq);
                return new CalendarDate(p.getYear(), p.getMonth(), lastDayOfMonth(p.getYear(), p.getMonth()));
            }
            if (coupon.getDay() == now.getDay()) {
                return now;
            }
            if (coupon.getDay() < now.getDay()) {
                return new CalendarDate(base.getYear(), base.getMonth(), coupon.getDay());
            }
            base = base.plusMonths(-freq);
        }
        // End-of-month coupons land on the last day of base's month. Other coupons get their day
        // back when base's day is lower, capped at the month's length.
        if (isEndOfMonth(coupon)) {
            return new CalendarDate(base.getYear(), base.getMonth(), lastDayOfMonth(base.getYear(), base.getMonth()));
        }
        if (base.getDay() < coupon.getDay()) {
            return new CalendarDate(base.getYear(), base.getMonth(), Math.min(lastDayOfMonth(base.getYear(), base.getMonth()), coupon.getDay()));
        }
        return base;
    }

    static Operand discountedPrice(double price, CalendarDate settle, CalendarDate mature, double cpn, double freq, double face, int basis) {
        double amount;
        // NUM results from a negative price, cpn, freq or face, a cpn not below price, settle not
        // before mature, or basis 2.
        if (price < 0.0d || cpn < 0.0d || cpn >= price || freq < 0.0d || DateTimeUtils.isAfterOrEqual(settle, mature) || face < 0.0d || basis == 2) {
            return ErrorValue.NUM;
        }
        // Follows discountAmount with face as the rate and ceil(1/face) as the period count. The
        // result is zero, the first amount when freq is 0, or the amount solveSeries reaches at
        // period freq.
        double nExp = Math.ceil(1.0d / face);
        double yr = yearLength(settle, basis);
        CalendarDate settleAdj = adjustForBasis(settle, basis);
        CalendarDate matureAdj = adjustForBasis(mature, basis);
        double accruedInt = (dayCountByBasis(settleAdj, matureAdj, (byte) 1, basis) / yr) * face * price;
        // the extra period depends on the computed amount, before the fallback below
        if (accruedInt != 0.0d) {
            nExp += 1.0d;
        }
        if (accruedInt == 0.0d) {
            accruedInt = face * price;
        }
        double premium = price - cpn;
        if (accruedInt > premium) {
            accruedInt = premium;
        }
        if (price == cpn || freq > nExp) {
            amount = 0.0d;
        } else if (freq == 0.0d) {
            amount = accruedInt;
        } else {
            // solveSeries starts at period 1 with face·price per period and the value left after
            // the first amount.
            amount = solveSeries(1.0d, face * price, premium - accruedInt, freq);
        }
        return new NumberValue2(amount);
    }

    static Operand oddLastYield(CalendarDate settle, CalendarDate mature, double cpn, double yld, double price, int freq, int basis) {
        // Finds the coupon date before settle, counting from mature.
        CalendarDate lastCoupon = prevCouponDate(settle, mature, 12 / freq);
        // The generic BondFunctions.yield is used, with LocalDate copies and price cast to int,
        // when mature is in a later year that is either two or more years on, or one year on in a
        // later month. Otherwise a one-period closed form applies.
        if (mature.getYear() != lastCoupon.getYear() && (mature.getYear() - lastCoupon.getYear() != 1 || mature.getMonth() > lastCoupon.getMonth())) {
            return ArgumentHelper.numberValue(BondFunctions.yield(java.time.LocalDate.of(settle.getYear(), settle.getMonth(), settle.getDay()), java.time.LocalDate.of(mature.getYear(), mature.getMonth(), mature.getDay()), cpn, yld, (int) price, freq, basis));
        }
        double p = dayCountByBasis(lastCoupon, settle, (byte) 1, basis);
        double coupYrs = periodDays(settle, mature, freq, basis);
        double periods = freq;
        // p is the days from the previous coupon to settle, and numNeg is the rest of the period,
        // one day longer under basis 0.
        double numNeg = coupYrs - p;
        if (basis == 0) {
            numNeg += 1.0d;
        }
        // Computes (price/100 + cpn/freq) over (yld/100 + p/period·cpn/freq), minus 1, scaled by
        // freq and the period length; the return then divides it by the remaining days.
        double ret = ((price / 100.0d + cpn / periods) / (yld / 100.0d + p / coupYrs * cpn / periods) - 1.0d) * periods * coupYrs;
        return new NumberValue2(ret / numNeg);
    }

    private static boolean nearlyEqual(double first, double second) {
        // Uses an absolute tolerance of 0.0001, whatever the size of the inputs.
        if (Math.abs(first - second) < 1.0E-4d) {
            return true;
        }
        return false;
    }

    static double annuityInterest(double rate, double nPer, double pmtAmt, double pvAmt, boolean type) {
        // A rate whose magnitude is below Double.MIN_NORMAL gives -pv - pmt·nPer. Otherwise type
        // true scales each payment by 1 + rate. For example, rate 0.1, nPer 2, pmt -100 and pv 0
        // give 100·0.21/0.1 = 210.
        if (rate < 2.2250738585072014E-308d && rate > -2.2250738585072014E-308d) {
            return (-pvAmt) - (pmtAmt * nPer);
        }
        double growth = raisePower(rate + 1.0d, nPer);
        if (type) {
            pmtAmt *= rate + 1.0d;
        }
        return (-pvAmt) * growth - pmtAmt * (growth - 1.0d) / rate;
    }

    private static double dayDifference360(CalendarDate start, CalendarDate end) {
        // Every month counts 30 days and every year 360, so 15 January to 10 March of one year
        // gives 2·30 - 5 = 55.
        return ((end.getYear() - start.getYear()) * 360.0d) + ((end.getMonth() - start.getMonth()) * 30.0d) + (end.getDay() - start.getDay());
    }

    static double treasuryEquivalent(CalendarDate start, CalendarDate end, double discRate) {
        // Annualises (100 - discRate)/discRate over a 360-day year by actual days.
        double dc = dayCountRaw(start, end);
        double nume = 100.0d - discRate;
        double ret = nume / discRate * 360.0d / dc;
        return ret;
    }

    static double moneyMarketYield(CalendarDate settle, CalendarDate mature, double price, double redemption, int basis) {
        // Annualises the gain over price by basis year length over day count.
        double ret = ((redemption - price) / price) * daysInYearBasis(settle, mature, basis) / dayCountByBasis(settle, mature, (byte) 1, basis);
        return ret;
    }

    static double accruedDays(CalendarDate settle, CalendarDate mature, int freq, int basis) {
        // Basis 0 takes the 30/360 length of the coupon period around settle and subtracts the
        // days already elapsed. Bases 1, 2 and 3 count actual days from settle to the next coupon,
        // basis 4 uses daysBetween360 to it, and other bases give 0.
        if (basis != 0) {
            if (basis != 1) {
                if (basis != 2) {
                    if (basis != 3) {
                        if (basis != 4) {
                            return 0.0d;
                        }
                        CalendarDate nextCoupon = nextCouponDate(settle, mature, 12 / freq);
                        return daysBetween360(settle, nextCoupon);
                    }
                }
                CalendarDate nextCoupon = nextCouponDate(settle, mature, 12 / freq);
                return dayCountRaw(settle, nextCoupon);
            }
            CalendarDate nextCoupon = nextCouponDate(settle, mature, 12 / freq);
            return dayCountRaw(settle, nextCoupon);
        }
        int months = 12 / freq;
        CalendarDate lastCP = prevCouponDate(settle, mature, months);
        CalendarDate nextCJ = nextCouponDate(settle, mature, months);
        // The full-period span always moves an end day 31 to 30, while the elapsed span does so
        // only when the start day is 30 or 31.
        return daysBetweenAdjusted(lastCP, nextCJ, true) - daysBetweenAdjusted(lastCP, settle, false);
    }

    private static double couponMultiplier(double coupons) {
        // A value from 3 to 4 gives 1.5, from 5 to 6 gives 2.0, above 6 gives 2.5, and anything
        // else, including values between 4 and 5, gives 1.0.
        if (coupons >= 3.0d && coupons <= 4.0d) {
            return 1.5d;
        }
        if (coupons < 5.0d || coupons > 6.0d) {
            return coupons > 6.0d ? 2.5d : 1.0d;
        }
        return 2.0d;
    }

    private static int daysInPeriod(CalendarDate settle, CalendarDate mature, int freq) {
        // Tabulates the actual length of the coupon period by the month of the previous coupon
        // date. Frequencies 1 and 2 have their own tables and any other positive frequency uses a
        // three-month table. A negative frequency counts actual days between prevCouponDate and
        // nextCouponDate.
        if (freq < 0) {
            int months = 12 / freq;
            CalendarDate prev = prevCouponDate(settle, mature, months);
            CalendarDate next = nextCouponDate(settle, mature, months);
            return (int) dayCountRaw(prev, next);
        }
        if (freq != 1) {
            if (freq == 2) {
                CalendarDate half = prevCouponDate(settle, mature, 6);
                int month = half.getMonth();
                switch (month) {
                    // Semi-annual lengths depend on which February the period crosses: a January
                    // start in a non-leap year gives 181 days.
                    case 1:
                        if (isLeapYear(half.getYear())) {
                            return 182;
                        }
                        return 181;
                    case 2:
                        // A February start gives 182 when maturity is in the next year on day 29
                        // or later. Otherwise the start year's leap status decides.
                        if (mature.getDay() <= 28 || half.getYear() + 1 != mature.getYear()) {
                            if (isLeapYear(half.getYear())) {
                                return 182;
                            }
                            return 181;
                        }
                        return 182;
                    case 3:
                    case 5:
                    case 7:
                        if (isEndOfMonth(mature)) {
                            return 183;
                        }
                        return 184;
                    case 4:
                    case 6:
                        return 183;
                    case 8:
                        if (half.getYear() + 1 < mature.getYear()) {
                            return 184;
                        }
                        if (isLeapYear(half.getYear() + 1)) {
                            return mature.getDay() >= 29 ? 182 : 184;
                        }
                        return mature.getDay() >= 28 ? 181 : 184;
                    case 9:
                    case 11:
                        if (isLeapYear(half.getYear() + 1)) {
                            return 182;
                        }
                        return 181;
                    case 10:
                    case 12:
                        if (isLeapYear(half.getYear() + 1)) {
                            return mature.getDay() < 30 ? 183 : 182;
                        }
                        return mature.getDay() >= 30 ? 181 : 182;
                    default:
                        return 0;
                }
            }
            CalendarDate quarter = prevCouponDate(settle, mature, 3);
            int month = quarter.getMonth();
            switch (month) {
                case 1:
                    if (isLeapYear(quarter.getYear())) {
                        return 91;
                    }
                    return 90;
                case 2:
                    if (isLeapYear(quarter.getYear())) {
                        if (quarter.getDay() >= 29 && isEndOfMonth(mature)) {
                            return 91;
                        }
                        return 90;
                    }
                    if (quarter.getDay() >= 28 && isEndOfMonth(mature)) {
                        return 90;
                    }
                    return 89;
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                    return 92;
                case 4:
                case 9:
                    return 91;
                case 11:
                    if (quarter.getDay() < 29) {
                        return 92;
                    }
                    // A late-November start shortens by its days past the 28th, or past the 29th
                    // when the next year is leap. For example, 30 November before a non-leap year
                    // gives 92 - 2 = 90.
                    return 92 - (isLeapYear(quarter.getYear() + 1) ? quarter.getDay() - 29 : quarter.getDay() - 28);
                case 12:
                    if (isLeapYear(quarter.getYear() + 1)) {
                        return 91;
                    }
                    return 90;
                default:
                    return 0;
            }
        }
        CalendarDate annual = prevCouponDate(settle, mature, 1);
        int month = annual.getMonth();
        // An annual period starting in January, or on a day before the 28th, takes its start
        // year's length. Starts after February on the 28th or later take the next year's length. A
        // 29 February start gives 365, and a 28 February start gives 366 only when the next year
        // is leap and maturity is a month end.
        if (month < 2 || annual.getDay() < 28) {
            if (isLeapYear(annual.getYear())) {
                return 366;
            }
            return 365;
        }
        if (annual.getMonth() > 2) {
            if (isLeapYear(annual.getYear() + 1)) {
                return 366;
            }
            return 365;
        }
        if (annual.getDay() == 29) {
            return 365;
        }
        if (isLeapYear(annual.getYear() + 1) && isEndOfMonth(mature)) {
            return 366;
        }
        return 365;
    }

    private static double raisePower(double x, double n) {
        // Negative exponents recurse on the reciprocal, fractional ones use Math.pow, and whole
        // ones use integerPower. An exponent outside int range never equals its cast, so it also
        // goes to Math.pow.
        if (n < 0.0d) {
            return 1.0d / raisePower(x, -n);
        }
        int intN = (int) n;
        if (n != intN) {
            return Math.pow(x, n);
        }
        return integerPower(x, intN);
    }

    private static CalendarDate adjustForBasis(CalendarDate date, int basis) {
        // Only bases 1 and 3 change anything: 28 or 29 February of a leap year becomes 28
        // February.
        if ((basis != 1 && basis != 3) || !isLeapYear(date.getYear()) || date.getMonth() != 2 || date.getDay() < 28) {
            return date;
        }
        return new CalendarDate(date.getYear(), date.getMonth(), 28);
    }

    static double solveSeries(double discStart, double minVal, double startVal, double endVal) {
        // Walks periods from discStart to endVal; each takes minVal capped at what is left, with
        // the rest floored at zero, and the method returns period endVal's amount. For example,
        // (1, 300, 700, 3) takes 300, 300, then 100. Recursion depth grows by one per period.
        if (discStart > endVal) {
            return minVal;
        }
        if (minVal > startVal) {
            minVal = startVal;
        }
        double nextVal = startVal - minVal;
        if (nextVal < 0.0d) {
            nextVal = 0.0d;
        }
        return solveSeries(1.0d + discStart, minVal, nextVal, endVal);
    }

    // 365-day years with 29 February treated as the 28th
    private static double dayCount(CalendarDate start, CalendarDate end) {
        // Days past the 28th in February become the 28th before counting.
        if (start.getDay() > 28 && start.getMonth() == 2) {
            start = new CalendarDate(start.getYear(), start.getMonth(), 28);
        }
        if (end.getDay() > 28 && end.getMonth() == 2) {
            end = new CalendarDate(end.getYear(), end.getMonth(), 28);
        }
        // Moves start into end's year and adds 365 per year of difference, so 1 June 2019 to 1 May
        // 2021 gives 730 - 31 = 699.
        CalendarDate sameYear = new CalendarDate(end.getYear(), start.getMonth(), start.getDay());
        return (end.getYear() - start.getYear()) * 365 + dayCountRaw(sameYear, end);
    }

    static double discountLoan(double cost, double salvage, double life, double period, double month) {
        // The rate is 1 - (salvage/cost)^(1/life), rounded to three decimals, and month prorates
        // the first and post-life periods. With cost 1000, salvage 100, life 2 and month 12, the
        // rate is 0.684, period 1 gives 684 and period 2 gives (1000 - 684)·0.684 = 216.144.
        double y = Math.floor((1.0d - Math.pow(salvage / cost, 1.0d / life)) * 1000.0d + 0.5d) / 1000.0d;
        double outstanding = ((cost * y) * month) / 12.0d;
        if (period <= 1.0d) {
            return outstanding * period;
        }
        if (period > 2.0d) {
            // Periods 2 through period - 1 are accumulated, so the value returned is the amount
            // for period itself.
            for (int i = 2; i < period; i++) {
                outstanding += (cost - outstanding) * y;
            }
        }
        if (period > life) {
            // Past life the amount is scaled by (12 - month)/12.
            return (((cost - outstanding) * y) * (12.0d - month)) / 12.0d;
        }
        return (cost - outstanding) * y;
    }

    static double discountedPriceRaw(CalendarDate start, CalendarDate end, double disc, double par, int basis) {
        double yearDays = daysInYearBasis(start, end, basis);
        double dMetric = dayCountByBasis(start, end, (byte) 1, basis);
        // Reduces par by disc·par times the basis day count over the basis year.
        double ret = par - (((disc * par) * dMetric) / yearDays);
        return ret;
    }

    private static double solveDiscount(double period, double depreciation, double rate, double bookValue, double lifePeriods, double lastPeriod, double salvage) {
        double amount;
        double nextRate;
        // Recurses one period at a time up to lastPeriod, carrying the book value. The result is
        // the rounded amount computed in the call whose period equals lastPeriod, and a first call
        // already past lastPeriod returns its rounded depreciation.
        if (period > lastPeriod) {
            return roundHalfUp(depreciation);
        }
        double nextPeriod = period + 1.0d;
        double left = lifePeriods - nextPeriod;
        // When lifePeriods - (period + 1) is within 0.0001 of 2, half the book value is taken and
        // later calls use rate 1. As a result the following period takes all that remains unless
        // it is below salvage.
        double planned = nearlyEqual(left, 2.0d) ? bookValue * 0.5d : bookValue * rate;
        if (nearlyEqual(left, 2.0d)) {
            nextRate = 1.0d;
        } else {
            nextRate = rate;
        }
        // A book value already below salvage gives 0, because the negative difference is floored.
        if (bookValue < salvage) {
            amount = bookValue - salvage;
            if (amount < 0.0d) {
                amount = 0.0d;
            }
        } else {
            amount = planned;
        }
        return solveDiscount(nextPeriod, amount, nextRate, bookValue - amount, lifePeriods, lastPeriod, salvage);
    }

    private static double dayCountRaw(CalendarDate self, CalendarDate other) {
        return other.minus(self).toDays();
    }

    static double spreadYield(CalendarDate settle, CalendarDate mature, double par, double price, int basis) {
        double ret = ((price - par) / par) * daysInYearBasis(settle, mature, basis) / dayCountByBasis(settle, mature, (byte) 1, basis);
        return ret;
    }

    private static double daysInYearBasis(CalendarDate start, CalendarDate end, int basis) {
        // Non-1 bases give 365 for basis 3 and 360 otherwise. Basis 1 within a year uses 365 or
        // 366 by isLeapPeriod, and longer spans average the days from 1 January of the start year
        // to 1 January after the end year, so 2019 to 2021 gives 1096 / 3.
        if (basis != 1) {
            if (basis == 3) {
                return 365.0d;
            }
            return 360.0d;
        }
        if (isSameOrNextYearPair(start, end)) {
            if (isLeapPeriod(start, end)) {
                return 366.0d;
            }
            return 365.0d;
        }
        double days = (end.getYear() - start.getYear()) + 1;
        CalendarDate yearsStart = new CalendarDate(start.getYear(), 1, 1);
        CalendarDate yearsEnd = new CalendarDate(end.getYear() + 1, 1, 1);
        double ret = dayCountRaw(yearsStart, yearsEnd) / days;
        return ret;
    }

    static double futureValueSeries(double initPv, double factor, double currentVal, double discVal, double remaining, double denominator, boolean flag) {
        double totalVal = 0.0d;
        // Runs total periods, with total being remaining rounded half up, and returns 0 when
        // remaining exceeds currentVal + 1. Each period takes the smaller of the balance times
        // denominator/currentVal and the balance less factor, and the amount counts only after
        // period discVal.
        if (remaining > currentVal + 1.0d) {
            return 0.0d;
        }
        double ratio = denominator / currentVal;
        int total = (int) (0.5d + remaining);
        double scaled = 0.0d;
        double carry = 0.0d;
        for (int i = 1; i <= total; i++) {
            double curFactor = initPv - carry;
            // For example, initPv 1000, factor 100, currentVal 5 and denominator 2 make period one
            // take min(400, 900) = 400, leaving a balance of 600.
            scaled = Math.min(curFactor * ratio, curFactor - factor);
            if (discVal < i) {
                totalVal += scaled;
            }
            carry += scaled;
        }
        // The part of the last amount beyond remaining is removed, so remaining 2.5 gives total 3
        // and half of the third amount is subtracted.
        return totalVal - (scaled * (total - remaining));
    }

    static double periodDaysSpan(CalendarDate settle, CalendarDate mature, int freq, int basis) {
        // Counts whole months from the previous coupon to mature and converts them to periods. For
        // example, 15 July 2020 to 15 January 2022 with freq 2 gives 18·2/12 = 3.
        int months = 12 / freq;
        CalendarDate p = prevCouponDate(settle, mature, months);
        return (double) (((mature.getYear() - p.getYear()) * 12) + (mature.getMonth() - p.getMonth())) * freq / 12.0d;
    }

    static double annuityFutureValue(double rate, double nPer, double pmtAmt, double pvAmt, double fvAmt, boolean type) {
        double growth = annuityPayment(rate, pmtAmt, pvAmt, fvAmt, type);
        double total = pvAmt;
        // With type true and nPer at most 1 the first value is returned as it is. Otherwise it is
        // added to the balance and one period is dropped before compounding by (1 + rate)^(nPer -
        // 1).
        if (type) {
            if (nPer <= 1.0d) {
                return growth;
            }
            total += growth;
            nPer -= 1.0d;
        }
        return ((rate * total) + growth) * Math.pow(1.0d + rate, nPer - 1.0d);
    }

    static Operand solveInterestRate(double rate, double pmt, double pv, double fv, boolean type) {
        double adjusted;
        // A zero rate divides -(pv + fv) by pmt, giving DIV_ZERO for a zero pmt and ZERO when pv +
        // fv is zero.
        if (app.core.MathUtil.isZero(rate)) {
            if (app.core.MathUtil.isZero(pmt)) {
                return ErrorValue.DIV_ZERO;
            }
            if (app.core.MathUtil.isZero(pv + fv)) {
                return NumberValue2.ZERO;
            }
            return new NumberValue2(((-pv) - fv) / pmt);
        }
        if (type) {
            adjusted = pmt * (rate + 1.0d);
        } else {
            adjusted = pmt;
        }
        double perRate = adjusted / rate;
        double denominator = pv + perRate;
        if (!app.core.MathUtil.isZero(denominator) && !app.core.MathUtil.isZero(fv - perRate)) {
            // Otherwise the count is log base 1 + rate of (perRate - fv)/(pv + perRate). For
            // example, rate 0.1, pmt -100, pv 0 and fv 210 give perRate -1000, a ratio of 1.21 and
            // 2 periods; a zero in either factor gives NUM.
            return new NumberValue2(PowerMath.logBase((perRate - fv) / denominator, rate + 1.0d));
        }
        return ErrorValue.NUM;
    }

    static double annuityPayment(double val, double periods, double pv, double fv, boolean factor) {
        // A rate whose magnitude is below Double.MIN_NORMAL spreads -(pv + fv) evenly over the
        // periods.
        if (val < 2.2250738585072014E-308d && val > -2.2250738585072014E-308d) {
            return (-(pv + fv)) / periods;
        }
        double base = 1.0d + val;
        double growth = Math.pow(base, periods);
        // When the power overflows, the payment becomes -pv·val, divided by 1 + val when factor is
        // true.
        if (Double.isInfinite(growth)) {
            double payment = (-pv) * val;
            if (factor) {
                return payment / base;
            }
            return payment;
        }
        // Computes (-fv - pv·g) over (g - 1)/val, with the divisor scaled by 1 + val when factor
        // is true. For example, val 0.1, periods 2, pv 1000 and fv 0 give -1210/2.1 ≈ -576.19.
        double discount = (-fv) - (pv * growth);
        double annuity = (growth - 1.0d) / val;
        double weight;
        if (factor) {
            weight = base * annuity;
        } else {
            weight = annuity;
        }
        return discount / weight;
    }

    static double breakEvenPrice(CalendarDate settle, CalendarDate mature, double basePrice, double productPrice, int basis) {
        double baseDays = daysInYearBasis(settle, mature, basis);
        double discounts = dayCountByBasis(settle, mature, (byte) 1, basis);
        // Divides basePrice by one minus productPrice times the basis year fraction.
        double ret = basePrice / (1.0d - ((productPrice * discounts) / baseDays));
        return ret;
    }

    static double cumulativeInterestPaid(double rate, double periods, double pv, int start, int end, boolean type) {
        // Replays the balance period by period: interest is rate·balance and the balance grows by
        // interest plus payment. Interest from period start through end is summed and negated.
        // With type true the first payment comes before any interest, so period 1 adds nothing,
        // and an end below 1 gives 0.
        double pay = annuityPayment(rate, periods, pv, 0.0d, type);
        double balance = pv;
        double sum = 0.0d;
        int i = 1;
        if (type) {
            balance += pay;
            i = 2;
        }
        while (i <= end) {
            double interest = rate * balance;
            balance += interest + pay;
            if (start <= i) {
                sum += interest;
            }
            i++;
        }
        return -sum;
    }

    private static double maxZeroDays(CalendarDate start, CalendarDate end, int basis) {
        // A negative span, where end precedes start, counts as zero days.
        return Math.max(dayCountByBasis(start, end, (byte) 1, basis), 0.0d);
    }

    private static double integerPower(double base, int exp) {
        // Uses square-and-multiply over the exponent's bits, so 3^5 multiplies 3 by 81 to give
        // 243. A zero base returns 0 even for exponent 0; raisePower only passes non-negative
        // exponents.
        if (base == 0.0d) {
            return 0.0d;
        }
        if (exp == 0) {
            return 1.0d;
        }
        double acc = 1.0d;
        while (exp != 0) {
            int bit = exp % 2;
            exp /= 2;
            if (bit != 0) {
                acc *= base;
            }
            base *= base;
        }
        return acc;
    }

    private static boolean isSameOrNextYearPair(CalendarDate start, CalendarDate end) {
        // True within one calendar year, or into the next year up to the same month and day. For
        // example, 1 June 2020 to 1 June 2021 is true and to 2 June 2021 is false.
        return start.getYear() == end.getYear() || (end.getYear() == start.getYear() + 1 && (start.getMonth() > end.getMonth() || (start.getMonth() == end.getMonth() && start.getDay() >= end.getDay())));
    }

    private static double discountedSum(double rate, double[] values) {
        double ret = 0.0d;
        // Element i is divided by (1 + rate)^(i + 1), so the first value is already discounted one
        // period.
        double growth = rate + 1.0d;
        double discount = growth;
        for (int i = 0; i < values.length; i++) {
            ret += values[i] / discount;
            discount *= growth;
        }
        return ret;
    }

    private static double periodAmount(CalendarDate start, CalendarDate end, int basis) {
        // Basis 0 uses the 30/360 difference with an end day 31 always moved to 30, and both
        // branches are floored at zero.
        if (basis == 0) {
            return dayDifferenceBasis(start, end);
        }
        return maxZeroDays(start, end, basis);
    }

    private static double dayCountByBasis(CalendarDate start, CalendarDate end, byte mode, int basis) {
        // mode 1 makes bases 2 and 3 count actual days, while other modes count basis 2 by 30/360
        // adjusting and basis 3 with dayCount. Basis 0 adjusts 30/360, basis 1 counts actual days,
        // basis 4 uses daysBetween360, and unknown bases give 0.
        if (basis == 0) {
            return daysBetweenAdjusted(start, end, false);
        }
        if (basis == 1) {
            return dayCountRaw(start, end);
        }
        if (basis == 2) {
            if (mode == 1) {
                return dayCountRaw(start, end);
            }
            return daysBetweenAdjusted(start, end, false);
        }
        if (basis == 3) {
            if (mode == 1) {
                return dayCountRaw(start, end);
            }
            return dayCount(start, end);
        }
        if (basis == 4) {
            return daysBetween360(start, end);
        }
        return 0.0d;
    }

    private static boolean isLeapPeriod(CalendarDate s, CalendarDate e) {
        // A leap period is one where both dates sit in one leap year, the end is 29 February, or
        // spansLeapDay finds that day between them.
        if ((s.getYear() == e.getYear() && isLeapYear(s.getYear())) || (e.getMonth() == 2 && e.getDay() == 29)) {
            return true;
        }
        return spansLeapDay(s, e);
    }

    static double equivalentYieldFromBill(CalendarDate settle, CalendarDate mature, double discount) {
        double b2b;
        // Up to 182 days the formula is 365·d/(360 - d·days), so 0.05 over 90 days gives
        // 18.25/355.5 ≈ 0.0513. Longer spans solve a quadratic using the unit price 1 -
        // d·days/360, and use a 366-day year only at exactly 366 days.
        double days = dayCountRaw(settle, mature);
        double daysYr = 365.0d;
        if (days > 182.0d) {
            double rescale = (100.0d - discount * 100.0d * days / 360.0d) / 100.0d;
            if (days == 366.0d) {
                daysYr = 366.0d;
            }
            double period = days / daysYr;
            double square = Math.pow(period, 2.0d);
            double norm = days * 2.0d / daysYr - 1.0d;
            b2b = (Math.sqrt(square - ((1.0d - (1.0d / rescale)) * norm)) - period) * 2.0d / norm;
        } else {
            b2b = (365.0d * discount) / (360.0d - (discount * days));
        }
        return b2b;
    }

    private static boolean spansLeapDay(CalendarDate s, CalendarDate e) {
        // Within one leap year, true when it starts by February and ends after it. Over
        // consecutive years, true when a leap start year starts by February or a leap end year
        // ends after February. Dates further apart give false.
        if (s.getYear() == e.getYear() && isLeapYear(s.getYear())) {
            if (s.getMonth() > 2 || e.getMonth() <= 2) {
                return false;
            }
            return true;
        }
        if (s.getYear() == e.getYear()) {
            return false;
        }
        if (e.getYear() == s.getYear() + 1) {
            if (isLeapYear(s.getYear())) {
                if (s.getMonth() > 2) {
                    return false;
                }
                return true;
            }
            if (isLeapYear(e.getYear())) {
                if (e.getMonth() <= 2) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    static double cashflowFutureValue(CalendarDate settle, CalendarDate mature, double cpnRate, double ytm, double redemption, int freq, int basis) {
        // Prices per 100 from yield, with coupon 100·cpnRate/freq and the accrued coupon prorated
        // by days elapsed. With one period left, redemption plus coupon is discounted linearly.
        // For example, redemption 100, cpnRate 0.1, freq 2, halfway through, and ytm 0.08 give
        // 105/1.02 - 2.5 ≈ 100.44.
        double span = periodDaysSpan(settle, mature, freq, basis);
        CalendarDate prevCoupon = prevCouponDate(settle, mature, 12 / freq);
        double accrued = dayCountByBasis(prevCoupon, settle, (byte) 1, basis);
        double periodLength = periodDays(settle, mature, freq, basis);
        double remaining = periodLength - accrued;
        double periods = freq;
        double coupon = 100.0d * cpnRate / periods;
        double accruedCoupon = accrued * coupon / periodLength;
        if (span == 1.0d) {
            return (redemption + coupon) / (remaining / periodLength * ytm / periods + 1.0d) - accruedCoupon;
        }
        // With more periods, coupon i is discounted by y^(i - 1 + fraction) and redemption by
        // y^(span - 1 + fraction), where fraction is the share of the current period still to run.
        double y = ytm / periods + 1.0d;
        double fraction = remaining / periodLength;
        double pRate = redemption / Math.pow(y, span - 1.0d + fraction);
        double pPrice = 0.0d;
        for (int i = 1; i <= span; i++) {
            pPrice += coupon / Math.pow(y, i - 1 + fraction);
        }
        return pRate + pPrice - accruedCoupon;
    }

    private static double dayDifferenceBasis(CalendarDate start, CalendarDate end) {
        return Math.max(daysBetweenAdjusted(start, end, true), 0.0d);
    }

    static double accruedInterest(CalendarDate start, CalendarDate end, double rate, double price, int basis) {
        // Multiplies price by rate and by the basis year fraction.
        double days = daysInYearBasis(start, end, basis);
        double counts = dayCountByBasis(start, end, (byte) 1, basis);
        double ret = ((price * rate) * counts) / days;
        return ret;
    }

    static double couponDurationYield(CalendarDate settle, CalendarDate mature, double cpnRate, double yield, int freq, int basis, boolean internal) {
        // Weights each discounted cash flow per 100 by its time in periods, including a redemption
        // of 100 at fraction + span - 1. The weighted sum is divided by total present value and by
        // freq, and internal true also divides by 1 + yield/freq.
        double prevCouponDays = prevDays(settle, mature, freq, basis);
        double periodLength = periodDays(settle, mature, freq, basis);
        double span = periodDaysSpan(settle, mature, freq, basis);
        double fraction = (periodLength - prevCouponDays) / periodLength;
        double pValue = fraction + span - 1.0d;
        double periods = freq;
        double yieldFactor = yield / periods + 1.0d;
        double denom = Math.pow(yieldFactor, pValue);
        double pRate = (pValue * 100.0d) / denom;
        double pPrice = 100.0d / denom;
        double sSumRate = 0.0d;
        double sSumPrice = 0.0d;
        for (int i = 1; i <= span; i++) {
            double time = i - 1 + fraction;
            double cpnPay = cpnRate * 100.0d / periods / Math.pow(yieldFactor, time);
            sSumRate += time * cpnPay;
            sSumPrice += cpnPay;
        }
        double sSum = (pRate + sSumRate) / (pPrice + sSumPrice) / periods;
        if (internal) {
            return sSum / yieldFactor;
        }
        return sSum;
    }

    static double prevDays(CalendarDate settle, CalendarDate mature, int freq, int basis) {
        // Counts days from the previous coupon to settle: 30/360 adjusting for basis 0, actual
        // days for bases 1 to 3, daysBetween360 for basis 4, and 0 otherwise.
        if (basis != 0) {
            if (basis != 1 && basis != 2 && basis != 3) {
                if (basis != 4) {
                    return 0.0d;
                }
                CalendarDate lastCoupon = prevCouponDate(settle, mature, 12 / freq);
                return daysBetween360(lastCoupon, settle);
            }
            CalendarDate lastCoupon = prevCouponDate(settle, mature, 12 / freq);
            return dayCountRaw(lastCoupon, settle);
        }
        CalendarDate lastCP = prevCouponDate(settle, mature, 12 / freq);
        return daysBetweenAdjusted(lastCP, settle, false);
    }

    static double bondFutureValue(CalendarDate settle, CalendarDate mature, CalendarDate issue, double rate, double yieldOrPrice, double redemption, int freq, int basis, boolean returnPrice) {
        double periods = freq;
        // Walks periods of 12/freq months forward from issue. For each period it sums the share of
        // a full period that exists, that accrued before settle, and that remains after it.
        // yieldOrPrice is then treated as a yield to give a price, or as a price to solve for a
        // yield.
        int months = 12 / freq;
        CalendarDate periodStart = issue;
        double span = periodDaysSpan(issue, mature, freq, basis);
        issue.getDay();
        double index = 1.0d;
        double couponFraction = 0.0d;
        double accruedFraction = 0.0d;
        double discountFraction = 0.0d;
        while (index <= span) {
            CalendarDate periodEnd = addPeriods(periodStart, months);
            double fullLength = periodAmount(periodStart, periodEnd, basis);
            double length;
            if (index < span) {
                length = fullLength;
            } else {
                // The last period is cut at mature, so it can be shorter than a full period.
                length = periodAmount(periodStart, mature, basis);
            }
            // accrued is the whole period when it ended before settle, the part up to settle when
            // settle falls inside it, and 0 afterwards. It is taken before periodStart can move.
            double accrued = DateTimeUtils.isBefore(periodEnd, settle) ? length : DateTimeUtils.isBefore(periodStart, settle) ? maxZeroDays(periodStart, settle, basis) : 0.0d;
            if (DateTimeUtils.isAfter(settle, periodStart)) {
                // Remaining days are counted from settle inside the period where settle falls;
                // periodStart is reset to periodEnd at the end of the loop.
                periodStart = settle;
            }
            double remaining = maxZeroDays(periodStart, DateTimeUtils.isBefore(mature, periodEnd) ? mature : periodEnd, basis);
            couponFraction += length / fullLength;
            accruedFraction += accrued / fullLength;
            discountFraction += remaining / fullLength;
            index += 1.0d;
            periodStart = periodEnd;
        }
        double coupon = 100.0d * rate / periods;
        double total = couponFraction * coupon + redemption;
        if (returnPrice) {
            // Discounts all coupon shares plus redemption linearly over the remaining fraction,
            // then subtracts the accrued coupon.
            return total / (discountFraction * yieldOrPrice / periods + 1.0d) - accruedFraction * coupon;
        }
        double paid = accruedFraction * coupon + yieldOrPrice;
        // Takes the gain over the dirty price and annualises it by freq over the remaining
        // fraction.
        return (total - paid) / paid * (periods / discountFraction);
    }

    static double reinvestedYield(CalendarDate settle, CalendarDate mature, CalendarDate issue, double cpnRate, double redemption, int basis) {
        // Prices per 100 with redemption as a linear discount rate: 100 plus the coupon from issue
        // to mature is discounted over settle to mature, less the coupon accrued from issue to
        // settle.
        double yearDays = daysInYearBasis(issue, settle, basis);
        double issueToMature = dayCountByBasis(issue, mature, (byte) 1, basis);
        double issueToSettle = dayCountByBasis(issue, settle, (byte) 1, basis);
        double basePrice = issueToMature / yearDays * cpnRate * 100.0d;
        double ret = (basePrice + 100.0d) / ((issueToMature - issueToSettle) / yearDays * redemption + 1.0d);
        return ret - issueToSettle / yearDays * cpnRate * 100.0d;
    }

    static double bondPriceFromYield(CalendarDate settle, CalendarDate mature, CalendarDate issue, CalendarDate firstCoupon, double rate, double yld, double redemption, int freq, int basis) {
        // Prices a bond whose first coupon period is odd. A first period shorter than a regular
        // one is discounted directly. A longer one is split into quasi-coupon periods walked back
        // from firstCoupon before regular coupons and redemption are discounted.
        CalendarDate periodStart = issue;
        CalendarDate periodEnd = firstCoupon;
        int months = 12 / freq;
        int backMonths = -months;
        double periodLength = periodDays(settle, mature, freq, basis);
        double span = periodDaysSpan(settle, mature, freq, basis);
        double periods = freq;
        double firstLength = maxZeroDays(issue, firstCoupon, basis);
        double couponSum = 0.0d;
        // Short first period: its coupon is prorated by its length and discounted by fraction,
        // later coupons by i - 1 + fraction, and interest accrued from issue is subtracted.
        if (firstLength < periodLength) {
            double toFirst = maxZeroDays(settle, firstCoupon, basis);
            double accrued = maxZeroDays(issue, settle, basis);
            double yieldFactor = yld / periods + 1.0d;
            double fraction = toFirst / periodLength;
            double redemptionValue = redemption / Math.pow(yieldFactor, span - 1.0d + fraction);
            double coupon = rate * 100.0d / periods;
            double firstCouponValue = firstLength * coupon / periodLength / Math.pow(yieldFactor, fraction);
            for (int i = 2; i <= span; i++) {
                couponSum += coupon / Math.pow(yieldFactor, i - 1 + fraction);
            }
            return redemptionValue + firstCouponValue + couponSum - accrued / periodLength * (rate / periods) * 100.0d;
        }
        double remainingPeriods = periodDaysSpan(issue, firstCoupon, freq, basis);
        double lengthFraction = 0.0d;
        double accruedFraction = 0.0d;
        // walks back from the first coupon over the quasi-coupon periods of the odd first period
        while (remainingPeriods >= 1.0d) {
            // Basis 1 uses each quasi period's actual length, and other bases use the regular
            // period length.
            CalendarDate earlier = addPeriods(periodEnd, backMonths);
            double quasiLength;
            if (basis == 1) {
                quasiLength = maxZeroDays(earlier, periodEnd, basis);
            } else {
                quasiLength = periodLength;
            }
            // The last, earliest pass spans only from issue to its period end.
            double length = remainingPeriods > 1.0d ? quasiLength : maxZeroDays(issue, periodEnd, basis);
            // A quasi period that begins before issue keeps issue as its start.
            if (!DateTimeUtils.isAfter(issue, earlier)) {
                periodStart = earlier;
            }
            // Accrual stops at settle, so a quasi period starting after settle adds zero.
            if (DateTimeUtils.isBefore(settle, periodEnd)) {
                periodEnd = settle;
            }
            double accrued = maxZeroDays(periodStart, periodEnd, basis);
            lengthFraction += length / quasiLength;
            accruedFraction += accrued / quasiLength;
            remainingPeriods -= 1.0d;
            periodStart = issue;
            periodEnd = earlier;
        }
        // For bases other than 2 and 3, the days to the next coupon are the period length less the
        // days since the previous quasi coupon. Bases 2 and 3 count actual days to nextCouponDate.
        double toNext = basis != 2 && basis != 3 ? periodLength - dayCountByBasis(prevCouponDate(settle, firstCoupon, months), settle, (byte) 1, basis) : maxZeroDays(settle, nextCouponDate(settle, firstCoupon, months), basis);
        // Counts the whole periods between settle and firstCoupon.
        double skipped = periodsBetween(firstCoupon, settle, months, basis, true);
        double regularSpan = periodDaysSpan(firstCoupon, mature, freq, basis);
        double yieldFactor = yld / periods + 1.0d;
        double fraction = toNext / periodLength;
        double exponent = fraction + skipped;
        double redemptionValue = redemption / Math.pow(yieldFactor, exponent + regularSpan);
        double coupon = 100.0d * rate / periods;
        double firstCouponValue = lengthFraction * coupon / Math.pow(yieldFactor, exponent);
        int i = 1;
        while (true) {
            double step = i;
            if (!(step <= regularSpan)) {
                return redemptionValue + firstCouponValue + couponSum - coupon * accruedFraction;
            }
            // Regular coupon step is discounted by step + skipped + fraction periods, one period
            // more each step.
            couponSum += coupon / Math.pow(yieldFactor, step + skipped + fraction);
            i++;
        }
    }

    private static double daysBetweenAdjusted(CalendarDate start, CalendarDate end, boolean forceEndAdjust) {
        // A start day 31 becomes 30. An end day 31 becomes 30 when forced or when the start day is
        // 30 or 31. So 30 January to 31 March gives 60, and 15 January to 31 March unforced gives
        // 76.
        CalendarDate adjustedEnd = end.getDay() == 31 && (forceEndAdjust || start.getDay() >= 30) ? new CalendarDate(end.getYear(), end.getMonth(), 30) : end;
        return dayDifference360(start.getDay() == 31 ? new CalendarDate(start.getYear(), start.getMonth(), 30) : start, adjustedEnd);
    }

    private static int lastDayOfMonth(int year, int month) {
        // February's length is the day before 1 March; other months come from a fixed table.
        if (month != 2) {
            if (month != 4 && month != 6 && month != 9 && month != 11) {
                return 31;
            }
            return 30;
        }
        return new CalendarDate(year, month + 1, 1).plusDays(-1.0d).getDay();
    }

    private static int periodsBetween(CalendarDate from, CalendarDate to, int months, int basis, boolean flag) {
        // Steps to forward by months until it is no longer before from and returns the steps less
        // one. A from before to gives 0 and equal dates give -1. A settle exactly one period
        // before firstCoupon gives 0, and one and a half periods before gives 1.
        if (!(months > 0 ? DateTimeUtils.isAfterOrEqual(from, to) : DateTimeUtils.isAfterOrEqual(to, from))) {
            return 0;
        }
        int count = -1;
        while (DateTimeUtils.isBefore(to, from)) {
            to = addPeriods(to, months);
            count++;
        }
        return count;
    }

    private static CalendarDate addPeriods(CalendarDate date, int months) {
        // Month-end dates stay on month ends: the target day becomes 31, and a result below it is
        // raised to the new month's last day. For example, 30 April landing on 30 May becomes 31
        // May.
        int day = date.getDay();
        if (day < 31 && isEndOfMonth(date)) {
            day = 31;
        }
        CalendarDate moved = date.plusMonths(months);
        if (moved.getDay() < day) {
            int last = lastDayOfMonth(moved.getYear(), moved.getMonth());
            if (last > moved.getDay()) {
                return new CalendarDate(moved.getYear(), moved.getMonth(), Math.min(last, day));
            }
        }
        return moved;
    }

    static CalendarDate nextCouponDate(CalendarDate now, CalendarDate coupon, int months) {
        // Follows prevCouponDate but moves forward, landing after now's day when it falls in now's
        // month.
        CalendarDate base;
        int yr = now.getYear() - coupon.getYear();
        if (yr < 0) {
            base = coupon.plusYears(yr);
        } else {
            base = coupon;
        }
        int delta = now.getMonth() - base.getMonth();
        // A positive month gap rounds up to a multiple of months, so with months 6 a gap of 1 or 6
        // gives 6 and 7 gives 12. A gap below -months is truncated toward zero by Java's
        // remainder, so -8 gives -6.
        if (delta > 0) {
            delta += months - 1;
            base = base.plusMonths(delta - delta % months);
        } else if (delta < -months) {
            base = base.plusMonths(delta - delta % months);
        }
        // In now's month, an end-of-month coupon gives this month's last day when now is earlier,
        // and otherwise the last day one period on. A coupon day later than now's gives that day
        // capped at the month length, and any other case steps one period forward.
        if (base.getYear() == now.getYear() && base.getMonth() == now.getMonth()) {
            if (isEndOfMonth(coupon)) {
                int last = lastDayOfMonth(now.getYear(), now.getMonth());
                if (now.getDay() < last) {
                    return new CalendarDate(base.getYear(), base.getMonth(), last);
                }
                CalendarDate next = base.plusMonths(months);
                return new CalendarDate(next.getYear(), next.getMonth(), lastDayOfMonth(next.getYear(), next.getMonth()));
            }
            if (coupon.getDay() > now.getDay()) {
                int last = lastDayOfMonth(now.getYear(), now.getMonth());
                if (now.getDay() < last) {
                    return new CalendarDate(base.getYear(), base.getMonth(), Math.min(last, coupon.getDay()));
                }
            }
            base = base.plusMonths(months);
        }
        if (isEndOfMonth(coupon)) {
            return new CalendarDate(base.getYear(), base.getMonth(), lastDayOfMonth(base.getYear(), base.getMonth()));
        }
        if (base.getDay() < coupon.getDay()) {
            return new CalendarDate(base.getYear(), base.getMonth(), Math.min(lastDayOfMonth(base.getYear(), base.getMonth()), coupon.getDay()));
        }
        return base;
    }
}
