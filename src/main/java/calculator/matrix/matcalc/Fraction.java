/*
 * Exact rational arithmetic on BigInteger pairs. Every result is built through the two-argument
 * constructor, which divides out the gcd and moves any sign to the numerator, so equal values
 * always end up in one form and the fields never change after construction. The text constructor
 * reads each side of an optional '/' as a decimal and divides the two, so parsed values get the
 * same normal form.
 */
package calculator.matrix.matcalc;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * An exact rational number, kept in lowest terms with a positive denominator. Numerator and
 * denominator are BigIntegers, so powers and determinants of large matrices do not overflow.
 */
public class Fraction {

    final BigInteger numerator;
    final BigInteger denominator;

    /**
     * Reads an integer, a decimal ("2.5", "-.25") or a fraction of those ("3/4", "-1.5/2"), as the
     * keypad types them and toString writes them. Anything else, an empty text and a zero
     * denominator throw NumberFormatException.
     */
    public Fraction(String text) {
        // The limit -1 keeps trailing empty parts, so "3/" gives an empty second part that
        // fromDecimal rejects instead of being read as "3".
        String[] parts = text.trim().split("/", -1);
        if (parts.length > 2)
            throw new NumberFormatException("Not a fraction: " + text);
        Fraction value = fromDecimal(parts[0]);
        if (parts.length == 2)
            value = value.divide(fromDecimal(parts[1]));
        numerator = value.numerator;
        denominator = value.denominator;
    }

    Fraction(BigInteger numerator, BigInteger denominator) {
        if (denominator.signum() == 0)
            throw new NumberFormatException("Zero denominator");
        BigInteger gcd = numerator.gcd(denominator);
        // Negating the gcd when the denominator is negative flips both signs in the division: (2,
        // -4) has gcd 2, taken as -2, giving -1/2. A zero numerator has gcd |denominator|, so 0/-5
        // becomes 0/1.
        if (denominator.signum() < 0)
            gcd = gcd.negate();
        this.numerator = numerator.divide(gcd);
        this.denominator = denominator.divide(gcd);
    }

    Fraction(long value) {
        this(BigInteger.valueOf(value), BigInteger.ONE);
    }

    private static Fraction fromDecimal(String text) {
        if (!text.matches("-?(\\d+\\.?\\d*|\\.\\d+)"))
            throw new NumberFormatException("Not a number: " + text);
        BigDecimal decimal = new BigDecimal(text);
        // The unscaled digits go over ten to the scale: "-2.5" is -25 over 10, reduced to -5/2.
        // The pattern allows no exponent, so the scale is never negative.
        return new Fraction(decimal.unscaledValue(), BigInteger.TEN.pow(decimal.scale()));
    }

    Fraction add(Fraction other) {
        return new Fraction(numerator.multiply(other.denominator).add(other.numerator.multiply(denominator)),
                denominator.multiply(other.denominator));
    }

    public Fraction subtract(Fraction other) {
        return add(other.negate());
    }

    Fraction multiply(Fraction other) {
        return new Fraction(numerator.multiply(other.numerator), denominator.multiply(other.denominator));
    }

    Fraction divide(Fraction other) {
        return new Fraction(numerator.multiply(other.denominator), denominator.multiply(other.numerator));
    }

    Fraction negate() {
        return new Fraction(numerator.negate(), denominator);
    }

    Fraction abs() {
        return numerator.signum() < 0 ? negate() : this;
    }

    public double toDouble() {
        // Dividing as BigDecimals rounds the quotient to 16 significant digits before converting
        // it, rather than converting numerator and denominator separately, where very large
        // BigIntegers would become infinite doubles.
        return new BigDecimal(numerator).divide(new BigDecimal(denominator), java.math.MathContext.DECIMAL64)
                .doubleValue();
    }

    public boolean isInteger() {
        return denominator.equals(BigInteger.ONE);
    }

    public boolean isZero() {
        return numerator.signum() == 0;
    }

    public boolean isPositive() {
        return numerator.signum() > 0;
    }

    public boolean isEqualTo(Fraction other) {
        return compareTo(other) == 0;
    }

    public boolean isGreaterThanOrEqualTo(Fraction other) {
        return compareTo(other) >= 0;
    }

    int compareTo(Fraction other) {
        // Cross-multiplying keeps the order because both denominators are positive: 1/3 against
        // 1/2 compares 2 with 3.
        return numerator.multiply(other.denominator).compareTo(other.numerator.multiply(denominator));
    }

    /** "3", or "-3/4". */
    @Override
    public String toString() {
        return isInteger() ? numerator.toString() : numerator + "/" + denominator;
    }

    /** The TeX of this value: "3", or "-\frac{3}{4}". */
    String toTexString() {
        if (isInteger())
            return numerator.toString();
        return (numerator.signum() < 0 ? "-" : "") + "\\frac{" + numerator.abs() + "}{" + denominator + "}";
    }
}
