/*
 * Value source that splits one BigInteger into an array of BigIntegers.
 */
package app.core;

import java.math.BigInteger;

public interface BigIntegerDecomposer extends ValueSource {
	BigInteger[] decompose(BigInteger input);
}
