/*
 * Checks the eigenvalue and eigenvector keys on matrices whose characteristic polynomial has known
 * roots. Eigenvalues are listed smallest first with repeats, and only rational roots appear. A 5x5
 * grid and a non-square grid each get a message instead.
 */
package calculator.matrix.matcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EigenTest extends MainScreenTest {

    @Test
    public void eigenvaluesAreTheRationalRootsOfThePolynomial() {
        launch();
        // diag(2, 3) has p(λ) = (λ − 2)(λ − 3) = λ² − 5λ + 6.
        type("2 0", "0 3");
        click(R.id.eigenValuesButton);
        assertTrue(details().contains("p(\\lambda) &= \\lambda^{2} - 5 \\lambda + 6"));
        assertTrue(details().contains("\\lambda_{1} &= 2\\\\\\lambda_{2} &= 3\\\\"));

        // The eigenvalues are 1, 3 and 3, so the repeated root 3 is listed twice, as λ2 and λ3.
        type("2 1 0", "1 2 0", "0 0 3");
        click(R.id.eigenValuesButton);
        assertTrue(details().contains("\\lambda_{2} &= 3\\\\\\lambda_{3} &= 3\\\\"));

        // The upper block gives 1 and 1/2. The lower block adds λ² + 1, which has no real root, so
        // the list ends after two values, smallest first.
        type("1 2 0 0", "0 1/2 0 0", "0 0 0 -1", "0 0 1 0");
        click(R.id.eigenValuesButton);
        assertTrue(details().contains("\\lambda_{1} &= 1/2\\\\\\lambda_{2} &= 1\\\\\\end{align*}"));

        // This rotation's polynomial λ² + 1 has no real root at all.
        type("0 -1", "1 0");
        click(R.id.eigenValuesButton);
        assertTrue(details().contains("No real Eigenvalues can be algebraically computed"));

        type("1 0 0 0 0", "0 1 0 0 0", "0 0 1 0 0", "0 0 0 1 0", "0 0 0 0 1");
        click(R.id.eigenValuesButton);
        assertTrue(details().contains("possible for 2x2, 3x3 and 4x4 matrices"));

        type("1 2 3", "4 5 6");
        click(R.id.eigenValuesButton);
        assertTrue(details().contains("Error - Matrix is not Square."));
    }

    @Test
    public void eigenvectorsSpanEachEigenspace() {
        launch();
        // For eigenvalue 1, x + y = 0 gives span (−1, 1); for 3, x − y = 0 gives span (1, 1).
        type("2 1", "1 2");
        click(R.id.eigenVectorsButton);
        assertTrue(details().contains("V(1)= \\textrm{span}\\begin{bmatrix}-1 \\\\ 1\\end{bmatrix}"));
        assertTrue(details().contains("V(3)= \\textrm{span}\\begin{bmatrix}1 \\\\ 1\\end{bmatrix}"));

        type("1 0", "0 1");
        click(R.id.eigenVectorsButton);
        assertTrue(details().contains("V(1)= \\textrm{span}\\begin{bmatrix}1 & 0 \\\\ 0 & 1\\end{bmatrix}"));
        // The identity has the single eigenvalue 1 twice, so exactly one V( block appears, spanned
        // by both unit vectors, and the up key brings that 2x2 basis back.
        assertEquals(1, details().split("V\\(").length - 1);
        click(R.id.upButton);
        assertEquals("1 0;0 1", grid());
    }
}
