package app.layout;

import app.core.MathUtil;

class Complex
{

    public Complex(double d, double d1)
    {
        unit = "i";
        real = d;
        imag = d1;
        unit = "i";
    }

    public Complex(double d, double d1, String s)
    {
        unit = "i";
        real = d;
        imag = d1;
        unit = s;
    }

    public Complex(String s)
    {
        unit = "i";
        unit = findUnit(s);
        String s1 = findSign(s);
        parseParts(s, s1, unit);
    }

    /**
     * A "+" anywhere wins. A "-" counts only past index 0, because a leading minus belongs to the
     * number.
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
     * With no sign and no unit the whole text is real. The unit is always the last character. An
     * empty or "-" coefficient means 1 or -1. Example: "3+4i" gives real 3 and imaginary 4, and
     * "3-i" gives 3 and -1.
     */
    private void parseParts(String s, String s1, String s2)
    {
        int i = s.length();
        String s3;
        double d;
        if(s1.length() == 0)
        {
            if(s2.length() == 0)
            {
                real = Double.parseDouble(s);
                return;
            }
            int j = i - 1;
            s3 = s.substring(0, j + 0);
            if(s3.equals("-"))
                d = -1D;
            else
            if(s3.length() == 0)
                d = 1.0D;
            else
                d = Double.parseDouble(s3);
        } else
        {
            int k = s1.equals("-") ? minusAt(s) : s.indexOf(s1);
            int l = s.length();
            String s4 = s.substring(0, k + 0);
            int i1 = k + 1;
            // The text between the sign and the trailing unit; when empty, the coefficient is 1.
            String s8 = s.substring(i1, i1 + (l - k - 1 - 1));
            if(s8.length() == 0)
                s8 = "1";
            String s5 = s4.trim();
            s3 = s8.trim();
            if(s5.length() != 0)
                real = Double.parseDouble(s5);
            if(s1.equals("-"))
                d = -Double.parseDouble(s3);
            else
                d = Double.parseDouble(s3);
        }
        imag = d;
    }

    /**
     * "i" is preferred over "j". An empty result marks a purely real value.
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
        double d = real + complex.real;
        double d1 = imag + complex.imag;
        String s = "i";
        // The result uses "j" if either operand does, and otherwise "i", even for purely real
        // operands.
        if(complex.unit.equals("j") || unit.equals("j"))
            s = "j";
        return new Complex(d, d1, s);
    }

    /**
     * c is the decimal separator. Near-zero parts are dropped, and an imaginary part of ±1 prints
     * as the bare unit, e.g. (0, 1) gives "i" and (3, -1) gives "3-i". For other negative
     * imaginary parts no "+" is added, so the sign comes from the formatted number.
     */
    public String format(char c)
    {
        boolean flag1 = NumberText.isNearZero(real);
        boolean flag2;
        if(NumberText.isNearZero(imag))
            flag2 = true;
        else
            flag2 = false;
        if(flag1)
        {
            if(flag2)
                return "0";
            if(app.core.MathUtil.areClose(imag, 1.0D))
                return unit;
            if(app.core.MathUtil.areClose(imag, -1D))
                return "-" + unit;
            else
                return FormulaPrinter.formatDouble(imag, c) + unit;
        }
        if(flag2)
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

    public void setReal(double d)
    {
        real = d;
    }

    public double getImag()
    {
        return imag;
    }

    public Complex subtract(Complex complex)
    {
        double d = real - complex.real;
        double d1 = imag - complex.imag;
        String s = "i";
        if(complex.unit.equals("j") || unit.equals("j"))
            s = "j";
        return new Complex(d, d1, s);
    }

    public void setImag(double d)
    {
        imag = d;
    }

    public Complex power(double d)
    {
        // As a side effect, an empty unit on this object becomes "i".
        if(unit.length() == 0)
            unit = "i";
        // Polar form r^d (cos dθ + i sin dθ). Example: i squared gives r = 1 and θ = π/2, so about
        // (-1, 0).
        double d1 = Math.sqrt(real * real + imag * imag);
        double d2 = Math.atan2(imag, real);
        double d3 = Math.pow(d1, d) * Math.cos(d2 * d);
        double d4 = Math.pow(d1, d) * Math.sin(d2 * d);
        return new Complex(d3, d4, unit);
    }

    public Complex multiply(Complex complex)
    {
        double d = real * complex.real - imag * complex.imag;
        double d1 = real * complex.imag + imag * complex.real;
        String s = "i";
        if(complex.unit.equals("j") || unit.equals("j"))
            s = "j";
        return new Complex(d, d1, s);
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
        // A zero divisor gives NaN or infinite parts through double arithmetic, with no exception.
        double d = (real * complex.real + imag * complex.imag) / (complex.real * complex.real + complex.imag * complex.imag);
        double d1 = (imag * complex.real - real * complex.imag) / (complex.real * complex.real + complex.imag * complex.imag);
        String s = "i";
        if(complex.unit.equals("j") || unit.equals("j"))
            s = "j";
        return new Complex(d, d1, s);
    }

    public Complex log()
    {
        // Principal value, with the angle from atan2 in (-π, π]. The unit is kept as is, even when
        // empty.
        double d = Math.log(Math.sqrt(real * real + imag * imag));
        double d1 = Math.atan2(imag, real);
        return new Complex(d, d1, unit);
    }

    public Complex sqrt()
    {
        double d = Math.sqrt(real * real + imag * imag);
        double d1 = Math.atan2(imag, real);
        if(unit.length() == 0)
            unit = "i";
        // Half the angle gives the root whose angle lies in (-π/2, π/2].
        double d2 = Math.sqrt(d) * Math.cos(d1 / 2D);
        double d3 = Math.sqrt(d) * Math.sin(d1 / 2D);
        return new Complex(d2, d3, unit);
    }

    public Complex sin()
    {
        if(unit.length() == 0)
            unit = "i";
        double d = Math.sin(real) * Math.cosh(imag);
        double d1 = Math.cos(real) * Math.sinh(imag);
        return new Complex(d, d1, unit);
    }

    public Complex cos()
    {
        if(unit.length() == 0)
            unit = "i";
        double d = Math.cos(real) * Math.cosh(imag);
        double d1 = -(Math.sin(real) * Math.sinh(imag));
        return new Complex(d, d1, unit);
    }

    public Complex exp()
    {
        if(unit.length() == 0)
            unit = "i";
        double d = Math.pow(2.7182818284590451D, real) * Math.cos(imag);
        double d1 = Math.pow(2.7182818284590451D, real) * Math.sin(imag);
        return new Complex(d, d1, unit);
    }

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
