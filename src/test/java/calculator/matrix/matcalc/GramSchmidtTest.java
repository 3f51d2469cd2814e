/*
 * Checks Gram-Schmidt on the grid's columns under the static Parameters.gramMethod: 0 keeps exact
 * orthogonal columns, 1 normalises them to decimals, and both refuse dependent columns.
 */
package calculator.matrix.matcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GramSchmidtTest extends MainScreenTest {

    @Test
    public void orthogonalColumnsAreExact() {
        launch();
        Parameters.gramMethod = 0;
        // Columns a1 = (1, 1, 0) and a2 = (1, 0, 1) give a2·u1 = 1 and u1·u1 = 2, so u2 = a2 −
        // 1/2·u1 = (1/2, −1/2, 1).
        type("1 1", "1 0", "0 1");
        click(R.id.gramButton);
        assertTrue(details().contains("u_{2} = a_{2} - \\frac{a_{2} \\cdot u_{1}}{u_{1} \\cdot u_{1}} u_{1}"));
        click(R.id.upButton);
        assertEquals("1 1/2;1 -1/2;0 1", grid());
    }

    @Test
    public void orthonormalColumnsAreDecimals() {
        launch();
        Parameters.gramMethod = 1;
        // The single column (3, 4) has norm √25 = 5, giving (0.6, 0.8). The details use two
        // places, while the grid drops the trailing zero.
        type("3", "4");
        click(R.id.gramButton);
        assertTrue(details().contains("\\begin{bmatrix}0.60 \\\\ 0.80\\end{bmatrix}"));
        assertTrue(details().contains("\\|u_{1}\\| = \\sqrt{25}"));
        click(R.id.upButton);
        assertEquals("0.6;0.8", grid());
    }

    @Test
    public void dependentColumnsGiveTheError() {
        launch();
        for (int method = 0; method < 2; method++) {
            Parameters.gramMethod = method;
            // The second column is twice the first, and both methods refuse it.
            type("1 2", "2 4");
            click(R.id.gramButton);
            assertTrue(details().contains("Error - The columns of the matrix are not linearly indepedent."));
        }
    }
}
