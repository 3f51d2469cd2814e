/*
 * Holds the app's settings in static fields shared across screens; the options screen loads, edits
 * and saves them.
 */
package calculator.matrix.matcalc;

public class Parameters  {

    public static int textSize;

    public static int pivotMethod= 0;
    public static int decimals;

    public static int gaussMethod;
    public static int gramMethod;
    public static int useDecimals= 0;

    public static int initialRows;
    public static int initialColumns;

    public static int numberOfRuns= 0;

}
