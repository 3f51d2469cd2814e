/*
 * Covers the screens around the main one: the options screen's saved preferences and their effect
 * on the next result, the store links, the back key with its keypad and rating prompt, the full
 * details view, and rotation. Menu items are clicked through shadows, and each started intent is
 * checked and then used to build the next activity. Preferences are read back through the default
 * SharedPreferences that all screens share.
 */
package calculator.matrix.matcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends MainScreenTest {

    /**
     * The default preferences of the application, where both the options screen and the tests
     * write.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the screen that a menu item of the given activity starts. */
    private static <T extends Activity> T open(Activity from, int menuItem, Class<T> screen) {
        // Clicks the menu item and takes the intent it started, checks its target class, then
        // builds that screen with the same intent. getNextStartedActivity consumes the intent, so
        // each click is read once.
        shadowOf(from).clickMenuItem(menuItem);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Clicks the first view whose text contains the given text. findViewsWithText matches
     * regardless of case, and an empty result makes get(0) throw IndexOutOfBoundsException.
     */
    private static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /**
     * Returns the data URI of the intent the button starts, failing unless that intent is
     * ACTION_VIEW.
     */
    private static String storeLink(Activity activity, String button) {
        clickText(activity, button);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void optionsLoadAndSaveTheSettingsThatTheNextResultFollows() {
        launch();
        // Pausing first mirrors leaving the main screen for options, so the resume below picks up
        // the new settings.
        controller.pause();
        DisplayOptionsActivity options = open(activity, R.id.action_bar_options, DisplayOptionsActivity.class);
        // Defaults: Gauss-Jordan on and two decimal places.
        assertTrue(((CheckBox) options.findViewById(R.id.jordanCheckBox)).isChecked());
        assertEquals("2", ((TextView) options.findViewById(R.id.optionsDecimalValueEditText)).getText().toString());
        ((CheckBox) options.findViewById(R.id.decimalsCheckBox)).setChecked(true);
        ((CheckBox) options.findViewById(R.id.jordanCheckBox)).setChecked(false);
        ((SeekBar) options.findViewById(R.id.decimalSeekBar)).setProgress(3);
        ((SeekBar) options.findViewById(R.id.textsizeSeekBar)).setProgress(4);
        ((SeekBar) options.findViewById(R.id.initialRowsSeekBar)).setProgress(1);
        // Home saves the settings, and each stored value follows from its widget. The decimals box
        // gives UseDecimals 1 and the Jordan box off gives GaussMethod 0. Decimal seek 3 gives
        // Decimals 3, text-size seek 4 gives TextSize 5, and initial-rows seek 1 gives Rows 3.
        shadowOf(options).clickMenuItem(android.R.id.home);
        assertEquals(1, prefs().getInt("UseDecimals", 0));
        assertEquals(0, prefs().getInt("GaussMethod", 1));
        assertEquals(3, prefs().getInt("Decimals", 0));
        assertEquals(5, prefs().getInt("TextSize", 0));
        assertEquals(3, prefs().getInt("Rows", 0));

        controller.resume();
        // After resume, text size 5 shows as scale 150 in the MathView config and as the font size
        // of the headings.
        assertTrue(((MathView) activity.findViewById(R.id.math_text)).getConfig().contains("scale: 150"));
        type("1/3 0", "0 1");
        click(R.id.detButton);
        assertTrue(details().contains("<font size=\"5\">Operation"));
        // Each entry shows three places, while the determinant keeps the full double value of 1/3.
        assertTrue(details().contains("\\begin{bmatrix}0.333 & 0.000 \\\\ 0.000 & 1.000\\end{bmatrix}"));
        assertTrue(details().contains("=0.3333333333333333$$"));
        // GaussMethod 0 now gives plain Gauss elimination.
        click(R.id.gaussButton);
        assertTrue(details().contains("Performing Gauss Elimination"));

        // A new launch starts with the saved three rows.
        launch();
        assertEquals(3, MainActivity.numberOfRows);
    }

    @Test
    public void storeButtonsStartMarketLinksOrToast() {
        launch();
        // The Pro buttons on the main screen and on About link to the pro package, while each Rate
        // button links to this app.
        assertEquals("market://details?id=calculator.matrix.matcalcpro", storeLink(activity, "Pro"));
        DisplayAboutActivity about = open(activity, R.id.action_bar_about, DisplayAboutActivity.class);
        assertEquals("market://details?id=calculator.matrix.matcalcpro", storeLink(about, "Get the Pro version"));
        assertEquals("market://details?id=calculator.matrix.matcalc", storeLink(about, "Rate the app"));
        DisplayOptionsActivity options = open(activity, R.id.action_bar_options, DisplayOptionsActivity.class);
        assertEquals("market://details?id=calculator.matrix.matcalc", storeLink(options, "Rate the app"));

        // With checkActivities on, starting an intent that no installed activity handles throws,
        // as happens with no store app; the click then ends in a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickText(activity, "Pro");
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backHidesTheKeypadThenAsksToRateEveryFifthRun() {
        // Four earlier runs are stored, so this run is the fifth.
        prefs().edit().putInt("numberOfRuns", 4).commit();
        launch();
        MyKeyboard keyboard = activity.findViewById(R.id.keyboard);
        assertTrue(keyboard.isCustomKeyboardVisible());
        // The first back only hides the visible keypad.
        activity.onBackPressed();
        assertFalse(keyboard.isCustomKeyboardVisible());
        assertFalse(activity.isFinishing());

        // With the keypad hidden, back raises the count to 5 and shows the rating dialog instead
        // of finishing.
        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(5, prefs().getInt("numberOfRuns", 0));
        assertFalse(activity.isFinishing());
        // The negative button closes the prompt and lets the activity finish.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // On the sixth run, with the keypad already hidden, a single back finishes at once with no
        // dialog.
        launch();
        keyboard = activity.findViewById(R.id.keyboard);
        keyboard.hideCustomKeyboard();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(6, prefs().getInt("numberOfRuns", 0));
    }

    @Test
    public void detailsViewGrowsOverTheGridAndBack() {
        launch();
        // Full mode pins the divider below the toolbar, over the grid and keys. Leaving it pins
        // the divider below the button strip again, and the menu icon swaps to match.
        View divider = activity.findViewById(R.id.hDivider2);
        MenuItem full = ((Toolbar) activity.findViewById(R.id.mytoolbar)).getMenu().findItem(R.id.action_bar_full);
        assertEquals(R.drawable.ic_action_bar_full, shadowOf(full.getIcon()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.action_bar_full);
        assertEquals(R.id.mytoolbar, ((ConstraintLayout.LayoutParams) divider.getLayoutParams()).topToBottom);
        assertEquals(R.drawable.ic_action_bar_full_exit, shadowOf(full.getIcon()).getCreatedFromResId());

        shadowOf(activity).clickMenuItem(R.id.action_bar_full);
        assertEquals(R.id.scrollBoxButtons, ((ConstraintLayout.LayoutParams) divider.getLayoutParams()).topToBottom);
        assertEquals(R.drawable.ic_action_bar_full, shadowOf(full.getIcon()).getCreatedFromResId());
    }

    @Test
    public void rotationKeepsThePendingOperationAndSurvivesAnError() {
        launch();
        // A 2x3 first operand, a pending plus and full mode must all survive the rotation below.
        type("1 2 3", "4 5 6");
        click(R.id.plusButton);
        shadowOf(activity).clickMenuItem(R.id.action_bar_full);
        String shown = details();

        // setQualifiers changes orientation and recreate builds a new activity, so the field must
        // be reassigned.
        RuntimeEnvironment.setQualifiers("+land");
        activity = controller.recreate().get();
        assertEquals(shown, details());
        assertEquals("+", ((TextView) activity.findViewById(R.id.operator_text_view)).getText().toString());
        assertEquals(3, MainActivity.numberOfColumns);
        assertEquals(R.id.mytoolbar,
                ((ConstraintLayout.LayoutParams) activity.findViewById(R.id.hDivider2).getLayoutParams()).topToBottom);
        // The kept operand completes normally, with 1 added to each entry.
        type("1 1 1", "1 1 1");
        click(R.id.equalsButton);
        click(R.id.upButton);
        assertEquals("2 3 4;5 6 7", grid());

        // A trace on the 2x3 grid fails. After rotating back its message still shows, and up
        // leaves the grid as it was, since there is no result.
        click(R.id.traceButton);
        RuntimeEnvironment.setQualifiers("+port");
        activity = controller.recreate().get();
        assertTrue(details().contains("Cannot compute the trace of a non square matrix"));
        click(R.id.upButton);
        assertEquals("2 3 4;5 6 7", grid());
    }
}
