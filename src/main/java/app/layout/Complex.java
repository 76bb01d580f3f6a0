/*
 * Represents a complex number as real and imaginary doubles plus a unit suffix ("i", "j" or empty)
 * that only matters for display. The string constructor finds the unit, then the sign between the
 * two parts, then parses the pieces, and format renders the value back with that unit. Binary
 * operations return new objects whose unit is "j" if either operand uses "j" and "i" otherwise,
 * while power, sqrt, sin, cos and exp first overwrite this object's own empty unit with "i".
 */
package app.layout;

import app.core.MathUtil;

class Complex
{

    public Complex(double realPart, double imagPart)
    {
        unit = "i";
        real = realPart;
        imag = imagPart;
        unit = "i";
    }

    public Complex(double realPart, double imagPart, String s)
    {
        unit = "i";
        real = realPart;
        imag = imagPart;
        unit = s;
    }

    /**
     * Accepts text such as "3+4i", "-2-i", "2.5j" or "5"; a part missing from the text keeps the
     * field default of 0.
     */
    public Complex(String s)
    {
        unit = "i";
        unit = findUnit(s);
        String sign = findSign(s);
        parseParts(s, sign, unit);
    }

    /**
     * A "+" anywhere wins, and a "-" counts only past index 0, so a leading minus stays with the
     * first part: "-2i" gives an empty sign.
     */
    private String findSign(String s)
    {
        int i = minusAt(s);
        int j = s.indexOf("+");
        if(j != -1)
            return "+";
        if(i != -1 && i != 0)
            return "-";
        else
            return "";
    }

    /**
     * The first "-" past index 0 that is not an exponent's sign ("1e-5"); -1 when there is none.
     */
    private static int minusAt(String s)
    {
        int i = s.indexOf("-", 1);
        while(i != -1 && Character.toLowerCase(s.charAt(i - 1)) == 'e')
            i = s.indexOf("-", i + 1);
        return i;
    }

    /**
     * Traced for "3+4i": k is 1, the real text is "3", and the imaginary text runs from index 2 up
     * to but not including the final unit character, giving "4". For "-2-i" the imaginary text is
     * empty, becomes "1" and is negated to -1.
     */
    private void parseParts(String s, String sign, String unitSuffix)
    {
        int length = s.length();
        String coefficient;
        double d;
        if(sign.length() == 0)
        {
            if(unitSuffix.length() == 0)
            {
                real = Double.parseDouble(s);
                return;
            }
            // Without a sign the text is a lone imaginary term whose coefficient is everything
            // before the final unit character, so "-i" gives -1, "i" gives 1 and "2.5j" gives 2.5.
            int j = length - 1;
            coefficient = s.substring(0, j + 0);
            if(coefficient.equals("-"))
                d = -1D;
            else
            if(coefficient.length() == 0)
                d = 1.0D;
            else
                d = Double.parseDouble(coefficient);
        } else
        {
            // minusAt is used for "-" so that an exponent's sign is skipped: in "1e-5-2i" the
            // split falls at index 4, not 2.
            int k = sign.equals("-") ? minusAt(s) : s.indexOf(sign);
            int l = s.length();
            String realText = s.substring(0, k + 0);
            int imagStart = k + 1;
            String imagText = s.substring(imagStart, imagStart + (l - k - 1 - 1));
            if(imagText.length() == 0)
                imagText = "1";
            String realTrimmed = realText.trim();
            coefficient = imagText.trim();
            if(realTrimmed.length() != 0)
                real = Double.parseDouble(realTrimmed);
            if(sign.equals("-"))
                d = -Double.parseDouble(coefficient);
            else
                d = Double.parseDouble(coefficient);
        }
        imag = d;
    }

    /**
     * An "i" anywhere takes precedence over "j"; a string with neither is treated as a plain real
     * number.
     */
    private String findUnit(String s)
    {
        int i = s.indexOf("i");
        if(i != -1)
            return "i";
        i = s.indexOf("j");
        if(i != -1)
            return "j";
        else
            return "";
    }

    public double getReal()
    {
        return real;
    }

    public Complex add(Complex complex)
    {
        double realPart = real + complex.real;
        double imagPart = imag + complex.imag;
        String s = "i";
        // Both units being empty still yields "i" here.
        if(complex.unit.equals("j") || unit.equals("j"))
            s = "j";
        return new Complex(realPart, imagPart, s);
    }

    /**
     * Near-zero parts are left out and an imaginary part close to 1 or -1 prints as the bare unit,
     * so 0+1i gives "i" and 3-1i gives "3-i". For other negative imaginary parts no "+" is
     * inserted and the formatted number supplies its own minus. c is passed to every
     * FormulaPrinter.formatDouble call.
     */
    public String format(char c)
    {
        boolean realZero = NumberText.isNearZero(real);
        boolean imagZero;
        if(NumberText.isNearZero(imag))
            imagZero = true;
        else
            imagZero = false;
        if(realZero)
        {
            if(imagZero)
                return "0";
            if(app.core.MathUtil.areClose(imag, 1.0D))
                return unit;
            if(app.core.MathUtil.areClose(imag, -1D))
                return "-" + unit;
            else
                return FormulaPrinter.formatDouble(imag, c) + unit;
        }
        if(imagZero)
            return FormulaPrinter.formatDouble(real, c);
        if(app.core.MathUtil.areClose(imag, 1.0D))
            return FormulaPrinter.formatDouble(real, c) + "+" + unit;
        if(app.core.MathUtil.areClose(imag, -1D))
            return FormulaPrinter.formatDouble(real, c) + "-" + unit;
        if(imag > 0.0D)
            return FormulaPrinter.formatDouble(real, c) + "+" + FormulaPrinter.formatDouble(imag, c) + unit;
        else
            return FormulaPrinter.formatDouble(real, c) + FormulaPrinter.formatDouble(imag, c) + unit;
    }

    public void setReal(double value)
    {
        real = value;
    }

    public double getImag()
    {
        return imag;
    }

    public Complex subtract(Complex complex)
    {
        double realPart = real - complex.real;
        double imagPart = imag - complex.imag;
        String s = "i";
        if(complex.unit.equals("j") || unit.equals("j"))
            s = "j";
        return new Complex(realPart, imagPart, s);
    }

    public void setImag(double value)
    {
        imag = value;
    }

    /**
     * Uses the polar form, raising the modulus to d and multiplying the angle by d: (0+1i)^2 has
     * modulus 1 and angle π/2, so the result is cos π = -1 with a sine of almost zero.
     */
    public Complex power(double d)
    {
        if(unit.length() == 0)
            unit = "i";
        double modulus = Math.sqrt(real * real + imag * imag);
        double angle = Math.atan2(imag, real);
        double realPart = Math.pow(modulus, d) * Math.cos(angle * d);
        double imagPart = Math.pow(modulus, d) * Math.sin(angle * d);
        return new Complex(realPart, imagPart, unit);
    }

    public Complex multiply(Complex complex)
    {
        double realPart = real * complex.real - imag * complex.imag;
        double imagPart = real * complex.imag + imag * complex.real;
        String s = "i";
        if(complex.unit.equals("j") || unit.equals("j"))
            s = "j";
        return new Complex(realPart, imagPart, s);
    }

    public String getUnit()
    {
        return unit;
    }

    public double abs()
    {
        return Math.sqrt(real * real + imag * imag);
    }

    public Complex divide(Complex complex)
    {
        // Multiplies by the divisor's conjugate and divides by its squared modulus; a zero divisor
        // gives NaN or infinite parts under double arithmetic rather than an exception.
        double realPart = (real * complex.real + imag * complex.imag) / (complex.real * complex.real + complex.imag * complex.imag);
        double imagPart = (imag * complex.real - real * complex.imag) / (complex.real * complex.real + complex.imag * complex.imag);
        String s = "i";
        if(complex.unit.equals("j") || unit.equals("j"))
            s = "j";
        return new Complex(realPart, imagPart, s);
    }

    public Complex log()
    {
        // Principal logarithm, with the angle from atan2 in (-π, π]; a zero value gives a real
        // part of negative infinity.
        double realPart = Math.log(Math.sqrt(real * real + imag * imag));
        double imagPart = Math.atan2(imag, real);
        return new Complex(realPart, imagPart, unit);
    }

    /**
     * Halving an atan2 angle keeps the real part non-negative, so this is the principal root: -4
     * has modulus 4 and angle π and gives about 0+2i.
     */
    public Complex sqrt()
    {
        double modulus = Math.sqrt(real * real + imag * imag);
        double angle = Math.atan2(imag, real);
        if(unit.length() == 0)
            unit = "i";
        double realPart = Math.sqrt(modulus) * Math.cos(angle / 2D);
        double imagPart = Math.sqrt(modulus) * Math.sin(angle / 2D);
        return new Complex(realPart, imagPart, unit);
    }

    public Complex sin()
    {
        if(unit.length() == 0)
            unit = "i";
        double realPart = Math.sin(real) * Math.cosh(imag);
        double imagPart = Math.cos(real) * Math.sinh(imag);
        return new Complex(realPart, imagPart, unit);
    }

    public Complex cos()
    {
        if(unit.length() == 0)
            unit = "i";
        double realPart = Math.cos(real) * Math.cosh(imag);
        double imagPart = -(Math.sin(real) * Math.sinh(imag));
        return new Complex(realPart, imagPart, unit);
    }

    public Complex exp()
    {
        if(unit.length() == 0)
            unit = "i";
        double realPart = Math.pow(2.7182818284590451D, real) * Math.cos(imag);
        double imagPart = Math.pow(2.7182818284590451D, real) * Math.sin(imag);
        return new Complex(realPart, imagPart, unit);
    }

    /**
     * Apart from choosing the unit of a result, no arithmetic reads unit; it only changes what
     * format prints.
     */
    private double real;
    private double imag;
    private String unit;

    @Override
    public String toString()
    {
        return format('.');
    }

    public double arg()
    {
        return Math.atan2(imag, real);
    }

    public Complex conjugate()
    {
        return new Complex(real, -imag, unit);
    }
}
