/*
 * Base for the screen tests: runs MainActivity under Robolectric, with helpers that act as a user
 * would. They launch from the launcher intent, size the grid by its seek bars, type into cells and
 * click keys, then read back the grid and the details view. launch must run before any other
 * helper, since they all read the activity it stores. click drains the main looper after each
 * click, so posted work has run before a test reads the screen.
 */
package calculator.matrix.matcalc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;


import io.github.kexanie.library.MathView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives MainActivity as a user does: started from the launcher, typing into cells, clicking. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenTest {

    /**
     * Kept so subclasses can pause, resume or recreate the same activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * These fields are static, so a value left by an earlier test would survive a new launch. Each
     * test starts with the details view not full and the click count at zero.
     */
    @Before
    public void resetStaticState() {
        MainActivity.detailsFull = false;
        MainActivity.numberOfClicks = 0;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready before
     * any helper uses them.
     */
    MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("calculator.matrix.matcalc");
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        return activity;
    }

    /** Resizes the grid with the seek bars and types the rows, entries parted by spaces. */
    void type(String... rows) {
        // The -1 limit keeps trailing empty strings, so "1 " yields "1" and "" and leaves a blank
        // cell.
        String[][] cells = new String[rows.length][];
        for (int r = 0; r < rows.length; r++)
            cells[r] = rows[r].split(" ", -1);
        ((SeekBar) activity.findViewById(R.id.horizontalSeekBar)).setProgress(cells[0].length - 1);
        ((SeekBar) activity.findViewById(R.id.verticalSeekBar)).setProgress(rows.length - 1);
        // Seek-bar progress is a count minus one, and the column count comes from the first row.
        // Cells are written after resizing, and cells past a row's entries keep their text.
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < cells[r].length; c++)
                cell(r, c).setText(cells[r][c]);
    }

    /**
     * The idle after the click lets work posted by the click finish before the test reads
     * anything.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * editTextID maps a grid position to that cell's view id.
     */
    EditText cell(int r, int c) {
        return (EditText) activity.findViewById(activity.editTextID[r][c]);
    }

    /** The grid as the user sees it, rows parted by ';'. */
    String grid() {
        // Reads only the area given by the static row and column counts. Empty cells stay empty,
        // so a blank 2x2 reads " ; ".
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < MainActivity.numberOfRows; r++) {
            if (r > 0) text.append(';');
            for (int c = 0; c < MainActivity.numberOfColumns; c++)
                text.append(c > 0 ? " " : "").append(cell(r, c).getText());
        }
        return text.toString();
    }

    /**
     * Returns the text last set on the MathView, the HTML with LaTeX that the tests search.
     */
    String details() {
        return ((MathView) activity.findViewById(R.id.math_text)).getText();
    }
}
