/*
 * Holds a matrix as exact Fractions and offers most operations twice: a method that returns the
 * result and a TeX method that shows the working, built on the same computation or private helper
 * so the two agree. Elimination, determinant and null space all run through eliminate, which
 * reduces a copy with fresh row arrays and, when given a StringBuilder, appends each row operation
 * to it; Gram-Schmidt and root finding use the same nullable-builder pattern. The numbers array is
 * a decimal shadow that updateNumberApproximation must refresh before the decimal TeX methods read
 * it, except in decimal-only matrices from columnNormalize or from text containing a '.'.
 */
package calculator.matrix.matcalc;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * A rows x columns matrix of exact Fractions, with the working of each operation as TeX for the
 * details pane. Only columnNormalize gives a matrix of decimals (hasFractions is then false).
 */
public class SimpleMatrix {

    /**
     * ZEROS fills every entry with 0; EYE puts 1 where r == c, even when the matrix is not square.
     */
    public enum MatrixType { ZEROS, EYE }

    private final int rows;
    private final int columns;
    private final Fraction[][] fractions;
    // Decimal values: refreshed from the fractions by updateNumberApproximation, or the values
    // themselves when the matrix holds no fractions.
    private final double[][] numbers;
    /**
     * True while fractions hold the values; when false the entries live only in numbers and
     * fractions stay at zero.
     */
    private boolean fractionsUsed = true;
    // Row swaps made by the elimination that produced this matrix.
    private int swaps;

    public SimpleMatrix(int rows, int columns) {
        this(rows, columns, MatrixType.ZEROS);
    }

    public SimpleMatrix(int rows, int columns, MatrixType type) {
        this.rows = rows;
        this.columns = columns;
        fractions = new Fraction[rows][columns];
        numbers = new double[rows][columns];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++)
                fractions[r][c] = new Fraction(type == MatrixType.EYE && r == c ? 1 : 0);
    }

    public SimpleMatrix(SimpleMatrix other) {
        // Shares the Fraction objects but gets fresh row arrays, so eliminate can swap rows in the
        // copy without touching this matrix; swaps is not copied and starts at 0.
        this(other.rows, other.columns, other.fractions);
        fractionsUsed = other.fractionsUsed;
        for (int r = 0; r < rows; r++)
            numbers[r] = other.numbers[r].clone();
    }

    /** Takes the leading rows x columns block of data. */
    public SimpleMatrix(int rows, int columns, Fraction[][] data) {
        this(rows, columns);
        for (int r = 0; r < rows; r++)
            System.arraycopy(data[r], 0, fractions[r], 0, columns);
    }

    /** Reads back what toString writes: a line a row, the entries parted by spaces. */
    public SimpleMatrix(String text) {
        // The row count comes from the lines and the column count from the entries of the first
        // line, so every later line needs at least that many entries.
        this(text.trim().split("\n").length, text.trim().split("\n")[0].trim().split("\\s+").length);
        String[] lines = text.trim().split("\n");
        // Fraction.toString never writes a '.', so a '.' marks a matrix of decimals.
        fractionsUsed = !text.contains(".");
        for (int r = 0; r < rows; r++) {
            String[] entries = lines[r].trim().split("\\s+");
            for (int c = 0; c < columns; c++) {
                if (fractionsUsed)
                    fractions[r][c] = new Fraction(entries[c]);
                else
                    numbers[r][c] = Double.parseDouble(entries[c]);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++)
                text.append(fractionsUsed ? fractions[r][c].toString() : Double.toString(numbers[r][c])).append(' ');
            text.append('\n');
        }
        return text.toString();
    }

    public int getNumberOfRows() {
        return rows;
    }

    public int getNumberOfColumns() {
        return columns;
    }

    public Fraction getFraction(int r, int c) {
        return fractions[r][c];
    }

    public void setFraction(int r, int c, Fraction value) {
        fractions[r][c] = value;
    }

    public double getElement(int r, int c) {
        // A fraction matrix converts the entry on every call instead of reading numbers, so the
        // result does not depend on updateNumberApproximation having run.
        return fractionsUsed ? fractions[r][c].toDouble() : numbers[r][c];
    }

    public boolean hasFractions() {
        return fractionsUsed;
    }

    public boolean isSquare() {
        return rows == columns;
    }

    public boolean isScalar() {
        return rows == 1 && columns == 1;
    }

    public void updateNumberApproximation() {
        // A decimal matrix is left alone, because its numbers are already its only values.
        if (fractionsUsed)
            for (int r = 0; r < rows; r++)
                for (int c = 0; c < columns; c++)
                    numbers[r][c] = fractions[r][c].toDouble();
    }

    /////////////////////////////// TeX ///////////////////////////////

    public String toTexCodeString() {
        return toTexCodeString(-1);
    }

    /** A bmatrix; with split between 1 and columns - 1, a bar stands after column split. */
    public String toTexCodeString(int split) {
        // A decimal matrix can only print its numbers, since its fractions are zeros.
        return texCode(split, !fractionsUsed);
    }

    /** The matrix in decimals with Parameters.decimals places, as updateNumberApproximation left them. */
    public String toTexCodeStringWithNumbers() {
        return texCode(-1, true);
    }

    public String toTexString(String name) {
        return "$$" + name + " = " + toTexCodeString() + "$$";
    }

    public String toTexStringWithNumbers(String name) {
        return "$$" + name + " = " + toTexCodeStringWithNumbers() + "$$";
    }

    private String texCode(int split, boolean withNumbers) {
        String[][] entries = new String[rows][columns];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++)
                entries[r][c] = withNumbers ? decimal(numbers[r][c]) : fractions[r][c].toTexString();
        return texCode(entries, split);
    }

    private static String texCode(String[][] entries, int split) {
        int columns = entries.length == 0 ? 0 : entries[0].length;
        // The bar needs at least one column on each side: with 4 columns and split 3 the spec is
        // ccc|c, while split 0, 4 or -1 gives a plain bmatrix.
        boolean bar = split > 0 && split < columns;
        StringBuilder tex = new StringBuilder(bar ? "\\left[\\begin{array}{" + "c".repeat(split) + "|"
                + "c".repeat(columns - split) + "}" : "\\begin{bmatrix}");
        for (int r = 0; r < entries.length; r++) {
            tex.append(String.join(" & ", entries[r]));
            if (r < entries.length - 1)
                tex.append(" \\\\ ");
        }
        return tex.append(bar ? "\\end{array}\\right]" : "\\end{bmatrix}").toString();
    }

    private static String decimal(double value) {
        // The number of places is read from Parameters.decimals at call time; Locale.US keeps '.'
        // as the separator whatever the device locale.
        return String.format(Locale.US, "%." + Parameters.decimals + "f", value);
    }

    // A negative value in parentheses, so that it can follow an operator.
    private static String term(Fraction value) {
        // Zero and positive values stay bare, while -1/2 becomes \left(-\frac{1}{2}\right), so
        // that a product such as "3 \cdot" in front of it reads correctly.
        return value.isPositive() || value.isZero() ? value.toTexString() : "\\left(" + value.toTexString() + "\\right)";
    }

    // "+ 3 R_{1}" or "- \frac{1}{2} R_{1}".
    private static String signed(Fraction value, String what) {
        Fraction size = value.abs();
        // The sign goes in front and a size of exactly 1 is dropped: -1 with R_{2} gives " -
        // R_{2}", and 3/2 gives " + \frac{3}{2} R_{2}".
        return (value.isPositive() ? " + " : " - ") + (size.isEqualTo(new Fraction(1)) ? "" : size.toTexString() + " ") + what;
    }

    private static String row(int r) {
        return "R_{" + (r + 1) + "}";
    }

    // The working entry by entry, then its result.
    private static String working(String[][] entries, SimpleMatrix result) {
        // The left side shows each entry's unevaluated expression in a bmatrix, the right side the
        // computed matrix.
        return "$$" + texCode(entries, -1) + " = " + result.toTexCodeString() + "$$";
    }

    /////////////////////////////// Arithmetic ///////////////////////////////

    public SimpleMatrix add(SimpleMatrix other) {
        // Mismatched shapes give null rather than an exception; the TeX wrappers turn that null
        // into an empty string.
        if (rows != other.rows || columns != other.columns)
            return null;
        SimpleMatrix result = new SimpleMatrix(rows, columns);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++)
                result.fractions[r][c] = fractions[r][c].add(other.fractions[r][c]);
        return result;
    }

    public SimpleMatrix subtract(SimpleMatrix other) {
        // Negates other entry by entry and then adds, so a shape mismatch also ends in null from
        // add.
        return add(other.multiply(new Fraction(-1)));
    }

    public SimpleMatrix multiply(SimpleMatrix other) {
        if (columns != other.rows)
            return null;
        // The result starts at zeros, so each entry sums the products of row r and column c over
        // k.
        SimpleMatrix result = new SimpleMatrix(rows, other.columns);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < other.columns; c++)
                for (int k = 0; k < columns; k++)
                    result.fractions[r][c] = result.fractions[r][c].add(fractions[r][k].multiply(other.fractions[k][c]));
        return result;
    }

    public SimpleMatrix multiply(Fraction value) {
        SimpleMatrix result = new SimpleMatrix(rows, columns);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++)
                result.fractions[r][c] = fractions[r][c].multiply(value);
        return result;
    }

    public String addTexString(SimpleMatrix other) {
        return entryWiseTexString(other, " + ", add(other));
    }

    public String subtractTexString(SimpleMatrix other) {
        return entryWiseTexString(other, " - ", subtract(other));
    }

    private String entryWiseTexString(SimpleMatrix other, String operator, SimpleMatrix result) {
        // The caller computes the result before this check, so null here means the shapes
        // differed.
        if (result == null)
            return "";
        String[][] entries = new String[rows][columns];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++)
                entries[r][c] = fractions[r][c].toTexString() + operator + term(other.fractions[r][c]);
        return working(entries, result);
    }

    public String multiplyTexString(SimpleMatrix other) {
        SimpleMatrix result = multiply(other);
        if (result == null)
            return "";
        String[][] entries = new String[rows][other.columns];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < other.columns; c++) {
                List<String> products = new ArrayList<>();
                // Every product of row r and column c is written out, zeros included, so the entry
                // shows the full dot product.
                for (int k = 0; k < columns; k++)
                    products.add(term(fractions[r][k]) + " \\cdot " + term(other.fractions[k][c]));
                entries[r][c] = String.join(" + ", products);
            }
        return working(entries, result);
    }

    public String multiplyTexString(Fraction value) {
        String[][] entries = new String[rows][columns];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++)
                entries[r][c] = term(value) + " \\cdot " + term(fractions[r][c]);
        return working(entries, multiply(value));
    }

    public SimpleMatrix transpose() {
        SimpleMatrix result = new SimpleMatrix(columns, rows);
        // The result shares the Fraction objects, which nothing in Fraction ever alters, so the
        // two matrices stay independent.
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++)
                result.fractions[c][r] = fractions[r][c];
        return result;
    }

    /////////////////////////////// Trace and determinant ///////////////////////////////

    public Fraction computeTrace() {
        Fraction trace = new Fraction(0);
        // Expects a square matrix, since the loop walks the diagonal over rows.
        for (int k = 0; k < rows; k++)
            trace = trace.add(fractions[k][k]);
        return trace;
    }

    public String computeTraceTexString() {
        List<String> diagonal = new ArrayList<>();
        for (int k = 0; k < rows; k++)
            diagonal.add(term(fractions[k][k]));
        return "$$\\textrm{tr}(A) = " + String.join(" + ", diagonal) + " = " + computeTrace().toTexString() + "$$";
    }

    public Fraction computeDeterminant() {
        // Gauss elimination with first-non-zero pivots leaves an upper triangular echelon form,
        // and each row swap flips the sign, hence (-1)^swaps. For [[0,2],[3,4]] one swap gives
        // [[3,4],[0,2]] and det = -1·3·2 = -6. A column without a pivot leaves the last row zero,
        // so the product is then 0.
        SimpleMatrix upper = eliminate(0, false, null);
        Fraction det = new Fraction(upper.swaps % 2 == 0 ? 1 : -1);
        for (int k = 0; k < rows; k++)
            det = det.multiply(upper.fractions[k][k]);
        return det;
    }

    /** Lines for an align*: the reduction to upper triangular form, then the product of its diagonal. */
    public String computeDeterminantTexString() {
        StringBuilder steps = new StringBuilder();
        SimpleMatrix upper = eliminate(0, false, steps);
        List<String> diagonal = new ArrayList<>();
        for (int k = 0; k < rows; k++)
            diagonal.add(term(upper.fractions[k][k]));
        // The align* lines start from A, continue with each step from eliminate, and end with the
        // signed diagonal product; computeDeterminant runs the elimination again to get the final
        // value.
        return "A &= " + toTexCodeString() + " \\\\ " + steps
                + "\\det A &= (-1)^{" + upper.swaps + "} \\cdot " + String.join(" \\cdot ", diagonal)
                + " = " + computeDeterminant().toTexString() + " \\\\ ";
    }

    /////////////////////////////// Elimination ///////////////////////////////

    /**
     * Gauss (jordan false) or Gauss-Jordan elimination of a copy. pivotMethod 0 takes the first
     * non-zero entry of the column as the pivot, 1 the entry of largest absolute value. Each row
     * operation and the matrix after it go to steps, when given, as lines for an align*.
     */
    private SimpleMatrix eliminate(int pivotMethod, boolean jordan, StringBuilder steps, int split) {
        // Working on a copy leaves this matrix unchanged, and m.swaps counts only the swaps of
        // this run.
        SimpleMatrix m = new SimpleMatrix(this);
        Fraction[][] a = m.fractions;
        int pivotRow = 0;
        // pivotRow advances only when a column yields a pivot, so a column that is zero at and
        // below pivotRow is skipped and the result is in echelon form.
        for (int c = 0; c < columns && pivotRow < rows; c++) {
            int p = -1;
            // Under pivotMethod 1 a later row replaces p only when its entry is strictly larger in
            // absolute value, so ties keep the first; any other value keeps the first non-zero
            // entry. Column (0, -2, 3, -3) picks row 2 under method 1 and row 1 under method 0.
            for (int r = pivotRow; r < rows; r++)
                if (!a[r][c].isZero() && (p < 0 || (pivotMethod == 1 && a[r][c].abs().compareTo(a[p][c].abs()) > 0)))
                    p = r;
            if (p < 0)
                continue;
            if (p != pivotRow) {
                // Swapping the row array references is enough, because each row of the copy is its
                // own array.
                Fraction[] tmp = a[p];
                a[p] = a[pivotRow];
                a[pivotRow] = tmp;
                m.swaps++;
                step(steps, row(pivotRow) + " \\leftrightarrow " + row(p), m, split);
            }
            // Gauss-Jordan scales the pivot row so the pivot becomes 1, which the null-space code
            // relies on when it reads the reduced rows as equations.
            if (jordan && !a[pivotRow][c].isEqualTo(new Fraction(1))) {
                Fraction scale = new Fraction(1).divide(a[pivotRow][c]);
                for (int k = 0; k < columns; k++)
                    a[pivotRow][k] = a[pivotRow][k].multiply(scale);
                step(steps, row(pivotRow) + " \\to " + term(scale) + " " + row(pivotRow), m, split);
            }
            // Gauss-Jordan clears the pivot column both above and below the pivot, Gauss only
            // below; rows that already hold a zero there need no step and are skipped.
            for (int r = jordan ? 0 : pivotRow + 1; r < rows; r++) {
                if (r == pivotRow || a[r][c].isZero())
                    continue;
                // factor is the multiple of the pivot row to subtract: pivot 2 and entry 6 give
                // factor 3, shown as R_{2} \to R_{2} - 3 R_{1}.
                Fraction factor = a[r][c].divide(a[pivotRow][c]);
                for (int k = 0; k < columns; k++)
                    a[r][k] = a[r][k].subtract(factor.multiply(a[pivotRow][k]));
                step(steps, row(r) + " \\to " + row(r) + signed(factor.negate(), row(pivotRow)), m, split);
            }
            pivotRow++;
        }
        return m;
    }

    private SimpleMatrix eliminate(int pivotMethod, boolean jordan, StringBuilder steps) {
        return eliminate(pivotMethod, jordan, steps, -1);
    }

    private static void step(StringBuilder steps, String operation, SimpleMatrix m, int split) {
        if (steps != null)
            steps.append("&\\xrightarrow{").append(operation).append("} ").append(m.toTexCodeString(split)).append(" \\\\ ");
    }

    private String eliminationTexString(int pivotMethod, boolean jordan, int split) {
        StringBuilder steps = new StringBuilder();
        eliminate(pivotMethod, jordan, steps, split);
        // An empty builder means no swap, scaling or subtraction took place, so the matrix is
        // shown as already reduced.
        if (steps.length() == 0)
            return "No row operation is needed.$$" + toTexCodeString(split) + "$$";
        return "\\begin{align*}&" + toTexCodeString(split) + " \\\\ " + steps + "\\end{align*}";
    }

    public SimpleMatrix performGaussElimination(int pivotMethod) {
        return eliminate(pivotMethod, false, null);
    }

    public SimpleMatrix performGaussJordanElimination(int pivotMethod) {
        return eliminate(pivotMethod, true, null);
    }

    public String performGaussEliminationTexString(int pivotMethod) {
        return eliminationTexString(pivotMethod, false, -1);
    }

    public String performGaussJordanEliminationTexString(int pivotMethod, int split) {
        return eliminationTexString(pivotMethod, true, split);
    }

    /////////////////////////////// Null space ///////////////////////////////

    // For each row of a reduced matrix, the column of its leading 1; -1 for a zero row.
    private int[] pivotColumns() {
        int[] pivots = new int[rows];
        for (int r = 0; r < rows; r++) {
            pivots[r] = -1;
            // The loop stops at the first non-zero entry; in a Gauss-Jordan result that entry is
            // the leading 1.
            for (int c = 0; c < columns && pivots[r] < 0; c++)
                if (!fractions[r][c].isZero())
                    pivots[r] = c;
        }
        return pivots;
    }

    private List<Integer> freeColumns(int[] pivots) {
        List<Integer> free = new ArrayList<>();
        for (int c = 0; c < columns; c++)
            free.add(c);
        // remove with a boxed Integer deletes by value, not by index; the -1 of a zero row matches
        // nothing.
        for (int pivot : pivots)
            free.remove(Integer.valueOf(pivot));
        return free;
    }

    /** A matrix whose columns are a basis of the null space, or null when it is {0}. */
    public SimpleMatrix computeNullSpace(int pivotMethod) {
        SimpleMatrix reduced = eliminate(pivotMethod, true, null);
        int[] pivots = reduced.pivotColumns();
        List<Integer> free = reduced.freeColumns(pivots);
        // With no free column every variable is a pivot variable, so only the zero vector solves
        // Ax = 0.
        if (free.isEmpty())
            return null;
        SimpleMatrix basis = new SimpleMatrix(columns, free.size());
        // Each free column k gives one basis vector: its own variable is set to 1, the other free
        // variables stay 0, and each pivot variable is minus that column's entry in the pivot's
        // row. For reduced [1 2; 0 0], column 1 is free and the vector is (-2, 1).
        for (int k = 0; k < free.size(); k++) {
            basis.fractions[free.get(k)][k] = new Fraction(1);
            for (int r = 0; r < rows; r++)
                if (pivots[r] >= 0)
                    basis.fractions[pivots[r]][k] = reduced.fractions[r][free.get(k)].negate();
        }
        return basis;
    }

    public String computeNullSpaceTexString(int pivotMethod) {
        SimpleMatrix reduced = eliminate(pivotMethod, true, null);
        List<Integer> free = reduced.freeColumns(reduced.pivotColumns());
        String tex = "The null space holds the solutions of Ax = 0. Gauss-Jordan elimination gives "
                + performGaussJordanEliminationTexString(pivotMethod, -1);
        if (free.isEmpty())
            return tex + "Every column has a pivot, so there is no free variable and the null space is {0}.";
        List<String> names = new ArrayList<>();
        for (int c : free)
            names.add("x_{" + (c + 1) + "}");
        SimpleMatrix basis = computeNullSpace(pivotMethod);
        List<String> vectors = new ArrayList<>();
        // Column k of the basis is cut out as a one-column matrix so that it prints as a column
        // vector.
        for (int k = 0; k < free.size(); k++)
            vectors.add(basis.getSubMatrix(0, columns - 1, k, k).toTexCodeString());
        return tex + "The free variables are $$" + String.join(", ", names) + "$$Setting each free variable to 1"
                + " and the others to 0, the pivot rows give the basis $$" + String.join(", ", vectors) + "$$";
    }

    /////////////////////////////// Gram-Schmidt ///////////////////////////////

    private Fraction[] column(int c) {
        Fraction[] column = new Fraction[rows];
        for (int r = 0; r < rows; r++)
            column[r] = fractions[r][c];
        return column;
    }

    private static Fraction dot(Fraction[] a, Fraction[] b) {
        Fraction sum = new Fraction(0);
        for (int k = 0; k < a.length; k++)
            sum = sum.add(a[k].multiply(b[k]));
        return sum;
    }

    private static String columnTex(Fraction[] column) {
        String[][] entries = new String[column.length][1];
        for (int r = 0; r < column.length; r++)
            entries[r][0] = column[r].toTexString();
        return texCode(entries, -1);
    }

    /** The columns made orthogonal, exact and not normalised; null when they are dependent. */
    public SimpleMatrix performGramSchmidtOrthogonal() {
        return gramSchmidt(null);
    }

    public String performGramSchmidtOrthogonalTexString() {
        StringBuilder steps = new StringBuilder();
        gramSchmidt(steps);
        return steps.toString();
    }

    private SimpleMatrix gramSchmidt(StringBuilder steps) {
        SimpleMatrix result = new SimpleMatrix(rows, columns);
        for (int k = 0; k < columns; k++) {
            Fraction[] a = column(k);
            Fraction[] u = column(k);
            String formula = "u_{" + (k + 1) + "} = a_{" + (k + 1) + "}";
            String values = columnTex(a);
            for (int j = 0; j < k; j++) {
                Fraction[] previous = result.column(j);
                // Projects the original column a rather than the partly reduced u; with exact
                // arithmetic both give the same coefficient, because the earlier u are mutually
                // orthogonal. dot(previous, previous) is never zero, since a zero u would already
                // have returned null. Columns (1,0) and (1,1) give coefficient 1 and u_2 = (0,1).
                Fraction coefficient = dot(a, previous).divide(dot(previous, previous));
                for (int r = 0; r < rows; r++)
                    u[r] = u[r].subtract(coefficient.multiply(previous[r]));
                formula += " - \\frac{a_{" + (k + 1) + "} \\cdot u_{" + (j + 1) + "}}{u_{" + (j + 1) + "} \\cdot u_{"
                        + (j + 1) + "}} u_{" + (j + 1) + "}";
                values += signed(coefficient.negate(), columnTex(previous));
            }
            if (steps != null)
                steps.append("$$").append(formula).append(" = ").append(values).append(" = ").append(columnTex(u)).append("$$");
            // A zero u means column k lies in the span of the earlier columns; the whole result is
            // then dropped, and the step text ends with that sentence.
            if (dot(u, u).isZero()) {
                if (steps != null)
                    steps.append("The columns are linearly dependent.");
                return null;
            }
            for (int r = 0; r < rows; r++)
                result.fractions[r][k] = u[r];
        }
        return result;
    }

    /** Each column divided by its length: a matrix of decimals. */
    public SimpleMatrix columnNormalize() {
        SimpleMatrix result = new SimpleMatrix(rows, columns);
        result.fractionsUsed = false;
        for (int c = 0; c < columns; c++) {
            // The squared length stays exact until the square root, which is taken in doubles, so
            // the result can only hold decimals.
            double length = Math.sqrt(dot(column(c), column(c)).toDouble());
            for (int r = 0; r < rows; r++)
                result.numbers[r][c] = fractions[r][c].toDouble() / length;
        }
        return result;
    }

    public String columnNormalizeToTexString() {
        SimpleMatrix normalized = columnNormalize();
        StringBuilder tex = new StringBuilder();
        for (int c = 0; c < columns; c++) {
            Fraction square = dot(column(c), column(c));
            // Prints the exact squared length under the root, then its decimal approximation, then
            // the normalized column taken from columnNormalize.
            tex.append("$$\\|u_{").append(c + 1).append("}\\| = \\sqrt{").append(square.toTexString()).append("} \\approx ")
                    .append(decimal(Math.sqrt(square.toDouble()))).append(", \\quad e_{").append(c + 1)
                    .append("} = \\frac{u_{").append(c + 1).append("}}{\\|u_{").append(c + 1).append("}\\|} = ")
                    .append(normalized.getSubMatrix(0, rows - 1, c, c).toTexCodeString()).append("$$");
        }
        return tex.toString();
    }

    /////////////////////////////// Eigenvalues ///////////////////////////////

    /**
     * The coefficients of det(lambda I - A) of a 2x2, 3x3 or 4x4 matrix, from lambda^n down to the
     * constant, by the Faddeev-LeVerrier recursion; null for any other matrix.
     */
    public SimpleMatrix computeCharacteristicPoly() {
        if (!isSquare() || rows < 2 || rows > 4)
            return null;
        int n = rows;
        SimpleMatrix poly = new SimpleMatrix(n + 1, 1);
        poly.fractions[0][0] = new Fraction(1);
        SimpleMatrix m = new SimpleMatrix(n, n);
        for (int k = 1; k <= n; k++) {
            m = multiply(m).add(new SimpleMatrix(n, n, MatrixType.EYE).multiply(poly.fractions[k - 1][0]));
            poly.fractions[k][0] = multiply(m).computeTrace().divide(new Fraction(-k));
        }
        return poly;
    }

    public String printCharacteristicPolyTexString(String var) {
        // Reads column 0 of this matrix as the coefficients, so it is meant for the column that
        // computeCharacteristicPoly returns; the &= makes the result an align* line.
        return "p(" + var + ") &= " + polynomialTex(column(0), var);
    }

    private static String polynomialTex(Fraction[] coefficients, String var) {
        StringBuilder tex = new StringBuilder();
        int degree = coefficients.length - 1;
        for (int k = 0; k <= degree; k++) {
            Fraction coefficient = coefficients[k];
            if (coefficient.isZero())
                continue;
            int power = degree - k;
            String what = power == 0 ? "" : power == 1 ? var : var + "^{" + power + "}";
            // The constant is written out even when it is 1, which signed would drop; zero
            // coefficients were already skipped.
            if (power == 0)
                tex.append(coefficient.isPositive() ? " + " : " - ").append(coefficient.abs().toTexString());
            else
                tex.append(signed(coefficient, what));
        }
        String text = tex.toString().trim();
        // Strips the leading "+" of a positive first term: [1, -5, -2] in \lambda gives
        // "\lambda^{2} - 5 \lambda - 2", and all-zero coefficients give "0".
        return text.isEmpty() ? "0" : text.startsWith("+") ? text.substring(1).trim() : text;
    }

    /**
     * The rational roots of this polynomial (a column of coefficients, highest power first), each
     * as often as its multiplicity, as pairs of rows: the real part, then the imaginary part 0.
     */
    public SimpleMatrix computeIntegerRoots() {
        List<Fraction> roots = findRoots(null);
        // Rows 2k and 2k+1 hold root k and an imaginary part left at the 0 the constructor put
        // there.
        SimpleMatrix result = new SimpleMatrix(2 * roots.size(), 1);
        for (int k = 0; k < roots.size(); k++)
            result.fractions[2 * k][0] = roots.get(k);
        return result;
    }

    public String computeIntegerRootsToTexString() {
        StringBuilder tex = new StringBuilder();
        findRoots(tex);
        return tex.toString();
    }

    private List<Fraction> findRoots(StringBuilder tex) {
        List<Fraction> roots = new ArrayList<>();
        Fraction[] poly = column(0);
        String var = "\\lambda";
        // Each pass finds one root and divides it out, lowering the degree by one, until only a
        // constant remains or no candidate works.
        while (poly.length > 1) {
            Fraction root = null;
            // A zero constant means lambda divides the polynomial; it is handled here because
            // divisors of 0 would give no candidates at all.
            if (poly[poly.length - 1].isZero()) {
                root = new Fraction(0);
                say(tex, "The constant term is 0, so 0 is a root.");
            } else {
                TreeSet<Fraction> candidates = rootCandidates(poly);
                List<String> names = new ArrayList<>();
                for (Fraction candidate : candidates)
                    names.add(candidate.toTexString());
                say(tex, "By the rational root theorem, a rational root of $$" + polynomialTex(poly, var)
                        + "$$ is one of $$" + String.join(", \\ ", names) + "$$");
                // The TreeSet iterates in ascending order, so the smallest candidate with zero
                // remainder is taken. For lambda^2 - 5 lambda + 6 the candidates run from -6 to 6,
                // and 2 is the first root, leaving lambda - 3.
                for (Fraction candidate : candidates)
                    if (root == null && divide(poly, candidate)[poly.length - 1].isZero())
                        root = candidate;
                if (root == null) {
                    say(tex, "None of them is a root, so no other root is rational.");
                    break;
                }
            }
            Fraction[] quotient = divide(poly, root);
            // Drops the last entry of the synthetic division, the remainder, which is zero for a
            // root.
            poly = java.util.Arrays.copyOf(quotient, poly.length - 1);
            say(tex, "Dividing by $$" + polynomialTex(new Fraction[]{new Fraction(1), root.negate()}, var)
                    + "$$ leaves $$" + polynomialTex(poly, var) + "$$");
            roots.add(root);
        }
        return roots;
    }

    private static void say(StringBuilder tex, String text) {
        if (tex != null)
            tex.append(text).append(' ');
    }

    // Synthetic division by (x - root): the quotient's coefficients, then the remainder.
    private static Fraction[] divide(Fraction[] poly, Fraction root) {
        Fraction[] result = new Fraction[poly.length];
        result[0] = poly[0];
        // Each coefficient adds root times the previous result: [1, -5, 6] divided by root 2 gives
        // [1, -3, 0], that is, quotient lambda - 3 and remainder 0.
        for (int k = 1; k < poly.length; k++)
            result[k] = poly[k].add(root.multiply(result[k - 1]));
        return result;
    }

    // +-p/q for p dividing the constant and q the leading coefficient, once scaled to integers.
    private static TreeSet<Fraction> rootCandidates(Fraction[] poly) {
        BigInteger scale = BigInteger.ONE;
        // Builds the lcm of all denominators as a / gcd(a, b) · b; scaling by it turns every
        // coefficient into an integer. For [1/2, 0, -2] the scale is 2, so p divides 4 and q
        // divides 1.
        for (Fraction coefficient : poly)
            scale = scale.divide(scale.gcd(coefficient.denominator)).multiply(coefficient.denominator);
        // Ordering by value also merges candidates that are equal, such as 2/2 and 1/1, and the
        // repeated divisors of a square.
        TreeSet<Fraction> candidates = new TreeSet<>(Fraction::compareTo);
        for (BigInteger p : divisors(poly[poly.length - 1].numerator.multiply(scale).divide(poly[poly.length - 1].denominator)))
            for (BigInteger q : divisors(poly[0].numerator.multiply(scale).divide(poly[0].denominator))) {
                candidates.add(new Fraction(p, q));
                candidates.add(new Fraction(p.negate(), q));
            }
        return candidates;
    }

    private static List<BigInteger> divisors(BigInteger value) {
        BigInteger n = value.abs();
        List<BigInteger> divisors = new ArrayList<>();
        // Trial division up to the square root adds each divisor with its cofactor; a square such
        // as 9 adds 3 twice, and 0 gives an empty list.
        for (BigInteger d = BigInteger.ONE; d.multiply(d).compareTo(n) <= 0; d = d.add(BigInteger.ONE))
            if (n.mod(d).signum() == 0) {
                divisors.add(d);
                divisors.add(n.divide(d));
            }
        return divisors;
    }

    /** Rows r0 to r1 and columns c0 to c1, bounds included. */
    public SimpleMatrix getSubMatrix(int r0, int r1, int c0, int c1) {
        SimpleMatrix result = new SimpleMatrix(r1 - r0 + 1, c1 - c0 + 1);
        // Copies the flag and both arrays so that a decimal matrix keeps its numbers; the numbers
        // of a fraction matrix come across as they were last refreshed.
        result.fractionsUsed = fractionsUsed;
        for (int r = r0; r <= r1; r++)
            for (int c = c0; c <= c1; c++) {
                result.fractions[r - r0][c - c0] = fractions[r][c];
                result.numbers[r - r0][c - c0] = numbers[r][c];
            }
        return result;
    }

    /** On a column: a row for each distinct value, the value in column 0 and its count in column 1. */
    public SimpleMatrix computeHistogram() {
        List<Fraction> values = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (Fraction value : column(0)) {
            int k = 0;
            // A linear search by value keeps the values in the order first seen: column (1, 2, 1)
            // gives rows [1, 2] and [2, 1].
            while (k < values.size() && !values.get(k).isEqualTo(value))
                k++;
            if (k == values.size()) {
                values.add(value);
                counts.add(0);
            }
            counts.set(k, counts.get(k) + 1);
        }
        SimpleMatrix histogram = new SimpleMatrix(values.size(), 2);
        for (int k = 0; k < values.size(); k++) {
            histogram.fractions[k][0] = values.get(k);
            histogram.fractions[k][1] = new Fraction(counts.get(k));
        }
        return histogram;
    }
}
