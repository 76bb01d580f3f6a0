/*
 * Holds a comparison operator with codes 9 to 14 (<, <=, =, >=, >, <>), packed into the low three
 * bits of options as the code minus 8. The other bits come from the op argument or from another
 * condition. Subclasses supply the operand and the comparisons. The shared methods decode the
 * operator with getOperator and derive from it zero tests, a symbol, or a copy with the swapped
 * operator.
 */
package app.layout;

abstract class CriteriaCondition implements Formula
{
    /**
     * The low three bits hold the operator code minus 8; the higher bits come from op or from
     * another condition.
     */
    protected final int options;

    protected CriteriaCondition(byte criteria, int op)
    {
        int crt = (int)criteria & 0xFF;
        // Codes 9 to 14 become 1 to 6, and anything else is stored as 1, which getOperator reads
        // back as 9. Example: criteria 12 gives 4, and getOperator returns 4 + 8 = 12.
        if (crt >= 9 && crt <= 14)
        {
            crt -= 8;
        }
        else
        {
            crt = 1;
        }
        // op is ORed in unchanged, so any of its low three bits would change the decoded operator.
        this.options = (crt | op);
    }

    protected CriteriaCondition(byte criteria, CriteriaCondition criteria2)
    {
        int crt = (int)criteria & 0xFF;
        if (crt >= 9 && crt <= 14)
        {
            crt -= 8;
        }
        else
        {
            crt = 1;
        }
        // The mask keeps bits 3 to 30 of criteria2's options, dropping its operator bits and the
        // sign bit, and this condition's operator goes into the low bits.
        this.options = (crt | criteria2.options & 0x7FFFFFF8);
    }

    public abstract int getKind();

    public abstract int compareValues(Operand a, Operand b);

    abstract CriteriaCondition withOperator(byte criteria);

    /**
     * criteria is read as a comparison result and tested against zero with the decoded operator.
     * Example: operator 10 with criteria -3 gives true.
     */
    public boolean matchesInt(int criteria)
    {
        byte crt = this.getOperator();
        boolean flag = true;
        switch ((int)crt)
        {
            case 9:
                return criteria < 0;
            case 10:
                return criteria <= 0;
            case 11:
                return criteria == 0;
            case 12:
                return criteria >= 0;
            case 13:
                return criteria > 0;
            case 14:
                return ! (criteria == 0);
        }
        // Codes outside 9 to 14 (8 or 15, from the options bits) fall through to an equals-zero
        // test.
        if (criteria != 0)
        {
            flag = false;
        }
        return flag;
    }

    public abstract boolean matchesValue(int a, Object b);

    public abstract boolean matchesBlank(Operand a);

    public abstract Operand getOperandValue();

    public abstract boolean matchesOperand(Operand a);

    public abstract int rankOf(Operand a);

    public Operand getValueOrBlank()
    {
        // Only the <> operator yields the operand; every other operator gives the NA error value.
        if (this.isNotEqualOp())
        {
            return this.getOperandValue();
        }
        else
        {
            return ErrorValue.NA;
        }
    }

    public boolean isNotEqualCase()
    {
        return this.isNotEqualOp();
    }

    public boolean isNotNotEqualCase()
    {
        return ! this.isNotEqualOp();
    }

    public String[] getStringArgs()
    {
        return null;
    }

    public String[] getAltStrings()
    {
        return null;
    }

    public boolean isNotEqualOrAll()
    {
        return this.isNotEqualOp();
    }

    public boolean isNotAllOrEqual()
    {
        return ! this.isNotEqualOp();
    }

    public double[] getNumbers()
    {
        return null;
    }

    public double[] getAltNumbers()
    {
        return null;
    }

    public byte getOperator()
    {
        // Example: options 0x13 has low bits 3, which decodes to 11 (=).
        return (byte)((this.options & 7) + 8);
    }

    public String getOperatorSymbol()
    {
        switch ((int)this.getOperator())
        {
            case 9:
                return "<";
            case 10:
                return "<=";
            case 11:
                return "=";
            case 12:
                return ">=";
            case 13:
                return ">";
            case 14:
                return "<>";
            default:
                return "";
        }
    }

    public boolean isEqualOp()
    {
        return this.getOperator() == 11;
    }

    public boolean isNotEqualOp()
    {
        return this.getOperator() == 14;
    }

    public boolean isEqualityOp()
    {
        byte op = this.getOperator();
        return op == 11 || op == 14;
    }

    /**
     * Swaps < with > and <= with >=. The = and <> operators map to themselves, and any other code
     * becomes =.
     */
    public Formula negate()
    {
        byte op = this.getOperator();
        switch ((int)op)
        {
            case 9:
                return this.withOperator((byte)13);
            case 10:
                return this.withOperator((byte)12);
            case 11:
                return this.withOperator((byte)11);
            case 12:
                return this.withOperator((byte)10);
            case 13:
                return this.withOperator((byte)9);
            case 14:
                return this.withOperator((byte)14);
            default:
                return this.withOperator((byte)11);
        }
    }
}
