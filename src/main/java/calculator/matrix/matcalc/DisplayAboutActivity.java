package calculator.matrix.matcalc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Screen that only shows information and offers links to the Play Store; it holds no state of its
 * own.
 */
public class DisplayAboutActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diplay_about);
        Log.w("MatCalc: ", "Create About Activity");

        // set the actionBar
        Toolbar mytoolbar = findViewById(R.id.myabouttoolbar);
        setSupportActionBar(mytoolbar);

        // show the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Keeps the system keyboard closed when the screen opens, even if a view takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        Log.w("MatCalc: ", "About Activity Created");

    } //  on create...




    /////////////////////////////////
    ///
    /// Back Button action bar, second
    ///
    /////////////////////////////////
    ///
    ///
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        Log.d("MatCalc: ", "Back Button Taped.");


        // Back/Up is left to the superclass, which relies on a parent activity being declared for
        // this screen.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler wired from the layout, so it must stay public and take a single View.
     */
    public void launchStore(View v)
    {
        // open a Google Play store
        String parameters = "?id=calculator.matrix.matcalcpro";
        // The market scheme is only handled when a store app is installed; otherwise startActivity
        // throws and the toast below is shown.
        String text = "market://details" + parameters;
        Uri uri=Uri.parse(text);
        Intent i=new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(i);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app",
                    Toast.LENGTH_LONG).show();
        }
    }
    public void launchMarketToRate(View v) {
        // Uses this app's own package id, so the link always points at whichever build is
        // installed.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app",
                    Toast.LENGTH_LONG).show();
        }
    }



} //  public class Display About Activity extends AppCompatActivity {
