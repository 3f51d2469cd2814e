/*
 * Loads the saved settings from the default SharedPreferences into the static fields of
 * Parameters, shows them on four check boxes and four seek bars, and lets each seek bar write its
 * value back into Parameters as it moves. The check boxes are only read on the way out:
 * writePreferences turns their states into 0 or 1 in Parameters and then stores every setting
 * under the same keys used for loading. It runs both from the action bar item handler and from
 * onDestroy, so the settings are saved on either exit path.
 */
package calculator.matrix.matcalc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DisplayOptionsActivity extends AppCompatActivity {

    /**
     * Only used to reach Parameters.decimals; a static field named through an instance reference
     * is resolved by its declared type, so the value held in params does not matter.
     */
    public Parameters params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_options);
        Log.d("MatCalc: ", "Create Options Activity");


        // set the actionBar
        Toolbar mytoolbar = findViewById(R.id.myoptionstoolbar);
        setSupportActionBar(mytoolbar);

        // show the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read the preferences.

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Both branches leave Parameters with the same values when nothing is stored, because the
        // else branch repeats the getInt fallbacks.
        if( prefs != null ) {

            // Fallbacks for missing keys are text size 3, pivot off, fractions, 2 decimals, 2 by 2
            // start size, and the Gauss and Gram flags on.
            Parameters.textSize = prefs.getInt("TextSize", 3);
            Parameters.pivotMethod = prefs.getInt("PivotMethod", 0);
            Parameters.useDecimals = prefs.getInt("UseDecimals",0);
            Parameters.decimals = prefs.getInt("Decimals", 2);

            Parameters.initialRows = prefs.getInt("Rows", 2);
            Parameters.initialColumns = prefs.getInt("Columns", 2);

            Parameters.gaussMethod = prefs.getInt("GaussMethod",1);
            Parameters.gramMethod = prefs.getInt("GramMethod",1);

            // numberOfRuns is not changed on this screen; it is read here only so writePreferences
            // can store it back unchanged.
            Parameters.numberOfRuns = prefs.getInt("numberOfRuns", 0);

            Log.d("MatCalc: ","Reading: "  + Parameters.useDecimals + " " + Parameters.textSize + " " + Parameters.pivotMethod
                    + " " + Parameters.gaussMethod + " " + Parameters.gramMethod  + " " + Parameters.decimals + " " + Parameters.initialRows  + " " + Parameters.initialColumns);

        }
        else {
            // Sets the same values as the getInt fallbacks above.
            Log.d("MatCalc: ", "Null Prefs");
            // should never be here.

            Parameters.textSize = 3;

            Parameters.pivotMethod = 0;
            Parameters.decimals = 2;

            Parameters.useDecimals = 0;

            Parameters.initialRows = 2;
            Parameters.initialColumns = 2;

            Parameters.gaussMethod = 1;
            Parameters.gramMethod = 1;

            Parameters.numberOfRuns = 0;
        }


        // set the actual values.

        // options Activity
        // decimals / fractions
        CheckBox decimalsCB = findViewById(R.id.decimalsCheckBox);
        // Flags are stored as 0 or 1; a box is ticked only when the value is exactly 1, so any
        // other stored number shows unticked and is saved back as 0.
        decimalsCB.setChecked(Parameters.useDecimals == 1);

        // pivot Method
        CheckBox pivotCB = findViewById(R.id.pivotCheckBox);
        pivotCB.setChecked(Parameters.pivotMethod == 1);


        // Gauss method
        CheckBox jordanCB = findViewById(R.id.jordanCheckBox);
        jordanCB.setChecked(Parameters.gaussMethod == 1);

        // Gram-Schmidt method
        CheckBox gramCB = findViewById(R.id.gramCheckBox);
        gramCB.setChecked(Parameters.gramMethod == 1);

        // Seekbars




        // decimal seekbar

        final SeekBar decimalsSB = findViewById(R.id.decimalSeekBar);

        // Decimals map one to one onto the seek bar, so 2 decimals gives progress 2.
        decimalsSB.setProgress( Parameters.decimals);

        final TextView decimalsTV = findViewById(R.id.optionsDecimalValueEditText);
        // Fills the label before the listener is attached, so the initial setProgress does not go
        // through the listener.
        decimalsTV.setText( Integer.toString ( params.decimals) );

        // The listener is attached after the initial setProgress, so only later moves update
        // Parameters and the label.
        decimalsSB.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // update variable

                        params.decimals = progress;

                        // Parameters.decimals is already updated at this point and is saved later
                        // by writePreferences.
                        decimalsTV.setText( Integer.toString ( progress) );

                    }
                    // Empty because the interface requires it; all the work happens in
                    // onProgressChanged.
                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }
                }
        );


        // text size Seekbar

        final SeekBar textsizeSB = findViewById(R.id.textsizeSeekBar);

        // The text size seek bar is offset by one, so progress 0 means size 1; a size of 3 sets
        // progress 2, and the listener adds the 1 back.
        textsizeSB.setProgress( Parameters.textSize - 1);

        final TextView textSizeTV = findViewById(R.id.optionsTextSizelValueEditText);
        // Shows the stored size, not the raw progress.
        textSizeTV.setText( Integer.toString ( Parameters.textSize) );

        textsizeSB.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // update variable

                        Parameters.textSize = progress+1;

                        // Worked example: moving the bar to progress 4 stores text size 5 and
                        // shows "5".
                        textSizeTV.setText( Integer.toString ( progress+1) );

                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }
                }
        );
        // text size Seekbar -- done

        // Initial Rows Seekbar

        final SeekBar initialRowsSB = findViewById(R.id.initialRowsSeekBar);

        // Rows are offset by two, so progress 0 means 2 rows; 4 rows sets progress 2.
        initialRowsSB.setProgress( Parameters.initialRows -2);

        final TextView initialRowsTV = findViewById(R.id.optionsInitialRowsValueEditText);
        initialRowsTV.setText( Integer.toString ( Parameters.initialRows) );

        initialRowsSB.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // update variable

                        Parameters.initialRows = progress+2;

                        // Worked example: progress 3 stores 5 rows and shows "5".
                        initialRowsTV.setText( Integer.toString ( progress+2) );

                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }
                }
        );
        // Initial Rows Seekbar -- done

        // Initial Columns Seekbar

        final SeekBar initialColumnsSB = findViewById(R.id.initialColumnsSeekBar);

        // Columns use the same offset of two as rows.
        initialColumnsSB.setProgress( Parameters.initialColumns -2);

        final TextView initialColumnsTV = findViewById(R.id.optionsInitialColumnsValueEditText);
        initialColumnsTV.setText( Integer.toString ( Parameters.initialColumns) );

        initialColumnsSB.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // update variable

                        Parameters.initialColumns = progress+2;

                        // The label shows the column count, not the raw progress.
                        initialColumnsTV.setText( Integer.toString (  progress+2) );

                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }
                }
        );
        // Initial Columns Seekbar -- done






        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        Log.d("MatCalc: ", "Back Button Taped.");

        // Saves before the call to super, which may leave the screen.
        writePreferences();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, so the check boxes read in writePreferences are still
        // found through findViewById.
        writePreferences();

        super.onDestroy();
    }



    /////////////////////////////////
    ///
    /// Write prefs
    ///
    /////////////////////////////////
    ///
    ///
    public void writePreferences(){



        // called from both back button and on destroy

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();


        // set the parameters from options menu

        // option activity

        CheckBox decimalsCB = findViewById(R.id.decimalsCheckBox);
        // Check box states reach Parameters only here, unlike the seek bar values, which were
        // copied when they moved.
        if(decimalsCB.isChecked()) Parameters.useDecimals = 1;
        else  Parameters.useDecimals=0;

        edit.putInt("UseDecimals", Parameters.useDecimals);

        CheckBox pivotCB = findViewById(R.id.pivotCheckBox);
        if(pivotCB.isChecked()) Parameters.pivotMethod = 1;
        else Parameters.pivotMethod = 0;

        edit.putInt("PivotMethod", Parameters.pivotMethod);

        CheckBox jordanCB = findViewById(R.id.jordanCheckBox);
        if(jordanCB.isChecked()) Parameters.gaussMethod = 1;
        else Parameters.gaussMethod = 0;

        edit.putInt("GaussMethod", Parameters.gaussMethod);


        CheckBox gramCB = findViewById(R.id.gramCheckBox);
        if(gramCB.isChecked()) Parameters.gramMethod = 1;
        else Parameters.gramMethod = 0;

        edit.putInt("GramMethod", Parameters.gramMethod);

        // The seek bar values are written as they already stand in Parameters.
        edit.putInt("Decimals", Parameters.decimals);
        edit.putInt("TextSize", Parameters.textSize);
        edit.putInt("Rows", Parameters.initialRows);
        edit.putInt("Columns", Parameters.initialColumns);

        edit.putInt("numberOfRuns", Parameters.numberOfRuns);


        Log.d("MatCalc: ","Writing: "  + Parameters.useDecimals + " " + Parameters.textSize + " " + Parameters.pivotMethod
                + " " + Parameters.gaussMethod + " " + Parameters.gramMethod  + " " + Parameters.decimals + " " + Parameters.initialRows  + " " + Parameters.initialColumns);


        // commit writes synchronously and returns a success flag, which is not checked.
        edit.commit();

    } // write prefs

    /**
     * Opens the store page for this app's own package id; if no app can handle the market URI, the
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    public void launchMarket(View v) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app",
                    Toast.LENGTH_LONG).show();
        }
    }


}
