/*
 * Drives the main screen's binary operators and single-matrix keys through MainScreenTest's
 * helpers, then checks the grid after the up key and the text of the details view. Operators
 * chain: choosing a second operator applies the pending one first and keeps its result as the left
 * operand. A 1x1 operand scales the other matrix. Errors leave the pending operation in place, so
 * a corrected operand can follow. Memory keys, power, trace, determinant, transpose and the
 * decimals preference are each checked on small exact cases.
 */
package calculator.matrix.matcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArithmeticTest extends MainScreenTest {

    /**
     * Reads the label that shows the pending operator: "+" after plus is clicked, and anything but
     * "^" when power is refused.
     */
    private String operatorLabel() {
        return ((TextView) activity.findViewById(R.id.operator_text_view)).getText().toString();
    }

    @Test
    public void operatorsChainLeftToRightAndScaleByOneByOne() {
        launch();
        type("1 2", "3 4");
        click(R.id.plusButton);
        assertEquals("+", operatorLabel());
        type("1/2 0", "0 1");
        click(R.id.multiButton);
        // Clicking multiply completes the pending sum first: [1 2;3 4] + [1/2 0;0 1] = [3/2 2;3
        // 5], shown with exact fractions.
        assertTrue(details().contains("\\begin{bmatrix}\\frac{3}{2} & 2 \\\\ 3 & 5\\end{bmatrix}"));
        // The 1x1 operand 2 acts as a scalar, so 2 · [3/2 2;3 5] gives 3 4;6 10 once the up key
        // copies the result into the grid.
        type("2");
        click(R.id.equalsButton);
        assertTrue(details().contains("2 \\cdot \\frac{3}{2}"));
        click(R.id.upButton);
        assertEquals("3 4;6 10", grid());

        // A new operation after the up key starts from the typed grid: [5 6;7 8] − [1 2;3 4] = 4
        // 4;4 4.
        type("5 6", "7 8");
        click(R.id.minusButton);
        type("1 2", "3 4");
        click(R.id.equalsButton);
        click(R.id.upButton);
        assertEquals("4 4;4 4", grid());
    }

    @Test
    public void sizesThatDifferAndEmptyCellsKeepMemory() {
        launch();
        type("1 2", "3 4");
        click(R.id.plusButton);
        // A 1x3 right operand cannot be added to the 2x2 left one.
        type("1 2 3");
        click(R.id.equalsButton);
        assertTrue(details().contains("Error - Matrices' dimensions do not agree"));
        // "1 " splits into "1" and an empty string, so one cell is blank and the sum is refused as
        // non-numeric.
        type("1 ", "1 1");
        click(R.id.equalsButton);
        assertTrue(details().contains("Error - Non Numeric Value"));
        // After both errors the plus is still pending, so adding a 2x2 of ones gives 1 2;3 4 + 1 =
        // 2 3;4 5.
        assertEquals("+", operatorLabel());
        type("1 1", "1 1");
        click(R.id.equalsButton);
        click(R.id.upButton);
        assertEquals("2 3;4 5", grid());

        type("1 2", "3 4");
        click(R.id.multiButton);
        // A 2x2 times a 3x2 fails, since 2 columns do not meet 3 rows.
        type("1 2", "3 4", "5 6");
        click(R.id.equalsButton);
        assertTrue(details().contains("Error - Matrices' dimensions do not agree"));
    }

    @Test
    public void powerOfASquareMatrixByANonNegativeInteger() {
        launch();
        type("1 1", "0 1");
        // Choosing power shrinks the grid to 1x1 for the exponent, as the static row and column
        // counts show.
        click(R.id.powerButton);
        assertEquals(1, MainActivity.numberOfRows);
        assertEquals(1, MainActivity.numberOfColumns);
        // Each factor of [1 1;0 1] adds 1 to the upper right entry, so its cube is 1 3;0 1.
        type("3");
        click(R.id.equalsButton);
        click(R.id.upButton);
        assertEquals("1 3;0 1", grid());

        // A 1x3 matrix is refused at once: the operator is not set and the grid keeps its three
        // columns.
        type("1 2 3");
        click(R.id.powerButton);
        assertTrue(details().contains("valid for square matrices only"));
        assertNotEquals("^", operatorLabel());
        assertEquals(3, MainActivity.numberOfColumns);

        // Negative and fractional exponents are both refused at the equals key; MC between rounds
        // empties memory before the next one.
        for (String exponent : new String[]{"-1", "1/2"}) {
            type("1 1", "0 1");
            click(R.id.powerButton);
            type(exponent);
            click(R.id.equalsButton);
            assertTrue(details().contains("Power must be a positive integer"));
            click(R.id.mcButton);
        }
    }

    @Test
    public void memoryKeys() {
        launch();
        // M stores the grid and Clear then blanks only the grid. A blank 2x2 reads " ; ": per row,
        // an empty cell, a space and an empty cell.
        type("1 2", "3 4");
        click(R.id.mButton);
        assertTrue(details().contains("Sending Matrix to Memory M"));
        click(R.id.clearButton);
        assertEquals(" ; ", grid());
        click(R.id.mrButton);
        assertEquals("1 2;3 4", grid());
        // After MC, MR recalls a 1x1 zero instead of the stored matrix.
        click(R.id.mcButton);
        click(R.id.mrButton);
        assertEquals("0", grid());
        type("5 6", "7 8");
        click(R.id.mButton);
        // AC blanks the grid and memory together.
        click(R.id.acButton);
        assertEquals(" ; ", grid());
        assertTrue(details().contains("Memory is empty."));
        click(R.id.mrButton);
        assertEquals("0", grid());
        // Typing after transpose does not change its result: the up key still brings back the 1x3
        // as a 3x1 column.
        type("1 2 3");
        click(R.id.transposeButton);
        type("0");
        click(R.id.upButton);
        assertEquals("1;2;3", grid());
        // Every one of the 36 cells, shown or not, must hold an integer after Random; parseInt
        // throws on anything else and fails the test.
        click(R.id.randomButton);
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 6; c++)
                Integer.parseInt(cell(r, c).getText().toString());
    }

    @Test
    public void traceDeterminantAndTranspose() {
        launch();
        type("1 2", "3 4");
        // tr of [1 2;3 4] is 1 + 4 = 5, and the up key puts it in a 1x1 grid.
        click(R.id.traceButton);
        assertTrue(details().contains("\\textrm{tr}(A) = 1 + 4 = 5"));
        click(R.id.upButton);
        assertEquals("5", grid());

        // Expanding along the first row gives 1/2·(0·3 − 1·1) − 1·(2·3 − 1·1) + 0 = −1/2 − 5 =
        // −11/2, kept as an exact fraction.
        type("1/2 1 0", "2 0 1", "1 1 3");
        click(R.id.detButton);
        assertTrue(details().contains("\\begin{align*}A &= "));
        click(R.id.upButton);
        assertEquals("-11/2", grid());

        // The second row is twice the first, so the determinant is 0.
        type("1 2 3", "2 4 6", "1 0 1");
        click(R.id.detButton);
        click(R.id.upButton);
        assertEquals("0", grid());

        type("1 2 3", "4 5 6");
        click(R.id.transposeButton);
        click(R.id.upButton);
        assertEquals("1 4;2 5;3 6", grid());

        // After the up key the grid holds the 3x2 transpose, which both determinant and trace
        // refuse.
        click(R.id.detButton);
        assertTrue(details().contains("Cannot compute the determinant of a non square matrix"));
        click(R.id.traceButton);
        assertTrue(details().contains("Cannot compute the trace of a non square matrix"));
    }

    @Test
    public void decimalsOptionShowsDecimalsWithItsPlaces() {
        // The preferences are written before launch, so the activity reads them as it starts. Two
        // places turn 1/3 into 0.33 and 2/3 into 0.67, and no fraction is rendered.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("UseDecimals", 1).putInt("Decimals", 2).commit();
        launch();
        type("1/3 2/3");
        click(R.id.transposeButton);
        assertTrue(details().contains("\\begin{bmatrix}0.33 \\\\ 0.67\\end{bmatrix}"));
        assertTrue(!details().contains("\\frac"));
    }
}
