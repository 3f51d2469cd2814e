/*
 * Checks the main screen as it starts and as the grid is sized. It covers the toolbar menu, the
 * default 2x2 grid with empty memory, a grid size saved in preferences, and seek bars that show
 * and hide cells of the 6x6 grid without clearing them. It also covers the custom keypad typing
 * into the focused cell. Each seek bar's progress is its count minus one.
 */
package calculator.matrix.matcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VerticalSeekBar;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends MainScreenTest {

    /**
     * Scans all 36 cells and counts those shown.
     */
    private int visibleCells() {
        int visible = 0;
        for (int r = 0; r < 6; r++)
            for (int c = 0; c < 6; c++)
                if (cell(r, c).getVisibility() == View.VISIBLE) visible++;
        return visible;
    }

    @Test
    public void launchesFromLauncherIntent() {
        launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.mytoolbar)).getMenu();
        // The toolbar holds three items, one of them the full-view toggle.
        assertEquals(3, menu.size());
        assertNotNull(menu.findItem(R.id.action_bar_full));
        // With no saved size the grid starts 2x2, so 4 cells show.
        assertEquals(2, MainActivity.numberOfRows);
        assertEquals(2, MainActivity.numberOfColumns);
        assertEquals(4, visibleCells());
        assertEquals(View.VISIBLE, cell(1, 1).getVisibility());
        assertTrue(details().contains("Memory is Empty"));
    }

    @Test
    public void startsWithTheSavedGridSize() {
        // Saved before launch, 3 rows by 4 columns show 12 cells, and row index 3 is the first
        // hidden row.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("Rows", 3).putInt("Columns", 4).commit();
        launch();
        assertEquals(12, visibleCells());
        assertEquals(View.VISIBLE, cell(2, 3).getVisibility());
        assertEquals(View.INVISIBLE, cell(3, 0).getVisibility());
    }

    @Test
    public void seekBarsShowAndHideCellsWhichKeepTheirText() {
        launch();
        // Progress 4 and 2 give 5 columns and 3 rows, so 15 cells.
        cell(1, 1).setText("7");
        ((SeekBar) activity.findViewById(R.id.horizontalSeekBar)).setProgress(4);
        ((VerticalSeekBar) activity.findViewById(R.id.verticalSeekBar)).setProgress(2);
        assertEquals(15, visibleCells());
        assertEquals(View.VISIBLE, cell(2, 4).getVisibility());
        ((SeekBar) activity.findViewById(R.id.horizontalSeekBar)).setProgress(0);
        ((VerticalSeekBar) activity.findViewById(R.id.verticalSeekBar)).setProgress(0);
        // Shrinking to 1x1 hides cell (1, 1) but keeps its text, which shows again at 2x2.
        assertEquals(1, visibleCells());
        assertEquals(View.INVISIBLE, cell(1, 1).getVisibility());
        ((SeekBar) activity.findViewById(R.id.horizontalSeekBar)).setProgress(1);
        ((VerticalSeekBar) activity.findViewById(R.id.verticalSeekBar)).setProgress(1);
        assertEquals("7", cell(1, 1).getText().toString());
        assertEquals(View.VISIBLE, cell(1, 1).getVisibility());
    }

    @Test
    public void keypadTypesIntoTheFocusedCell() {
        launch();
        cell(0, 0).requestFocus();
        MyKeyboard keyboard = activity.findViewById(R.id.keyboard);
        assertTrue(keyboard.isCustomKeyboardVisible());
        // Keys that would make a malformed number are ignored: the leading /, a minus not at the
        // start and a second dot. Delete removes the 9, leaving -12.5.
        int[] keys = {R.id.button_div, R.id.button_minus, R.id.button_1, R.id.button_minus, R.id.button_2,
                R.id.button_dot, R.id.button_5, R.id.button_dot, R.id.button_9, R.id.button_delete};
        for (int key : keys)
            click(key);
        assertEquals("-12.5", cell(0, 0).getText().toString());
        // A second / after -12.5/4 is ignored as well.
        click(R.id.button_div);
        click(R.id.button_4);
        click(R.id.button_div);
        assertEquals("-12.5/4", cell(0, 0).getText().toString());
        // Enter moves focus to the next cell in the row.
        click(R.id.button_enter);
        assertTrue(cell(0, 1).hasFocus());
        // The keyboard key hides the keypad.
        click(R.id.button_keyboard);
        assertFalse(keyboard.isCustomKeyboardVisible());
    }
}
