/*
 * Checks Gauss and Gauss-Jordan elimination, null space and inverse on small exact matrices. The
 * elimination variant and pivot rule come from static Parameters fields, which keep their values
 * between clicks. Each test sets them before use, and later steps in the same test inherit them.
 */
package calculator.matrix.matcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EliminationTest extends MainScreenTest {

    @Test
    public void gaussAndGaussJordanFollowTheirOptions() {
        launch();
        Parameters.gaussMethod = 0;
        Parameters.pivotMethod = 0;
        // After R2 − 2R1 and R3 − 3R1 the rows are 0 0 1 and 0 1 1. The zero in the second pivot
        // place forces R2 ↔ R3.
        type("1 2 1", "2 4 3", "3 7 4");
        click(R.id.gaussButton);
        assertTrue(details().contains("Performing Gauss Elimination"));
        assertTrue(details().contains("R_{2} \\leftrightarrow R_{3}"));
        click(R.id.upButton);
        assertEquals("1 2 1;0 1 1;0 0 1", grid());

        type("1 2", "3 4");
        // With pivot rule 1 the rows swap although the pivot 1 is non-zero, which puts 3 on top.
        // Then R2 − (1/3)R1 = 0 2/3, and pivots are not scaled to 1.
        Parameters.pivotMethod = 1;
        click(R.id.gaussButton);
        assertTrue(details().contains("R_{1} \\leftrightarrow R_{2}"));
        click(R.id.upButton);
        assertEquals("3 4;0 2/3", grid());

        // pivotMethod is still 1 here; Gauss-Jordan reduces [1 2 3;4 5 6] to 1 0 −1;0 1 2.
        Parameters.gaussMethod = 1;
        type("1 2 3", "4 5 6");
        click(R.id.gaussButton);
        assertTrue(details().contains("Performing Gauss-Jordan Elimination"));
        click(R.id.upButton);
        assertEquals("1 0 -1;0 1 2", grid());
    }

    @Test
    public void nullSpaceIsABasisOrZero() {
        launch();
        // x1 + 2x2 = 0 leaves x2 free; setting x2 = 1 gives the basis vector (−2, 1).
        type("1 2", "2 4");
        click(R.id.nullSpaceButton);
        assertTrue(details().contains("The free variables are $$x_{2}$$"));
        click(R.id.upButton);
        assertEquals("-2;1", grid());

        // An invertible matrix has no free variable, so only the zero vector remains.
        type("1 2", "3 4");
        click(R.id.nullSpaceButton);
        assertTrue(details().contains("The null space is</font>"));
        assertTrue(details().contains("no free variable"));
    }

    @Test
    public void inverseFromGaussJordanOnTheAugmentedMatrix() {
        launch();
        // det = 2·1 − 1·1 = 1, so the inverse [1 −1;−1 2] has whole entries; the details first
        // show the augmented [A | I].
        type("2 1", "1 1");
        click(R.id.invertButton);
        assertTrue(details().contains("\\left[\\begin{array}{cc|cc}2 & 1 & 1 & 0"));
        click(R.id.upButton);
        assertEquals("1 -1;-1 2", grid());

        // A singular matrix (det 0) and a non-square one each get their own message.
        type("1 2", "2 4");
        click(R.id.invertButton);
        assertTrue(details().contains("The Matrix cannot be inverted."));

        type("1 2 3", "4 5 6");
        click(R.id.invertButton);
        assertTrue(details().contains("Matrix is not square!"));
    }
}
