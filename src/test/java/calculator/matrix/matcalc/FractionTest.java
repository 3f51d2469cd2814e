/*
 * Checks the Fraction parser against keypad-style text. Integers, decimals and a/b forms are
 * reduced to lowest terms with the sign on the numerator, while malformed text or a zero
 * denominator throws NumberFormatException.
 */
package calculator.matrix.matcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FractionTest {

    @Test
    public void readsWhatTheKeypadTypesAndRefusesTheRest() {
        // Each pair is input and expected toString. For example, "-1.5/2" is −3/2 over 2, which is
        // −3/4, and "6/8" reduces to 3/4.
        String[][] accepted = {{"3", "3"}, {"-3", "-3"}, {"2.5", "5/2"}, {"-0.25", "-1/4"}, {".5", "1/2"},
                {"3/4", "3/4"}, {"6/8", "3/4"}, {"-1.5/2", "-3/4"}, {"3/-4", "-3/4"}, {"0", "0"}};
        for (String[] pair : accepted)
            assertEquals(pair[0], pair[1], new Fraction(pair[0]).toString());
        // fail runs only if the constructor returns, so each entry here must throw.
        for (String text : new String[]{"", "-", "3/", "/4", "3/0", "1/2/3", "1.2.3", "abc", "--1"}) {
            try {
                new Fraction(text);
                fail("accepted '" + text + "'");
            } catch (NumberFormatException expected) {
                // refused
            }
        }
    }
}
