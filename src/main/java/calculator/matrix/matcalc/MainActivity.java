/*
 * Runs a matrix calculator screen. A grid of up to 6x6 cells, resized by two seek bars, is read
 * into a SimpleMatrix, passed through a chosen operation, and the result and its steps are
 * rendered as HTML and TeX in a MathView. Binary operations use a pending-operator chain:
 * setUpOperator keeps the left operand in memoryMatrix and the operator in currentOperator until
 * the next operator or '=' applies it. resultMatrix holds the latest outcome for the Up button,
 * and memoryStoredMatrix is a separate M store. Grid size and cell views live in static fields
 * that every handler shares. Preferences are loaded into Parameters on creation and saved when
 * back leaves the screen, and several operations may first show an interstitial ad.
 */
package calculator.matrix.matcalc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VerticalSeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.github.kexanie.library.MathView;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Fixed 6x6 table of cell views. Only the top-left numberOfRows x numberOfColumns block is
     * visible and read, so every count assigned elsewhere must stay between 1 and 6 or the loops
     * index past the table.
     */
    public static EditText[][] elementsEditText = new EditText[6][6];
    /**
     * Count of visible rows. The vertical seek bar's progress is this value minus one, and the
     * grid loops use it as an exclusive bound.
     */
    public static int numberOfRows = 2;
    public static int numberOfColumns = 2;
    /**
     * Number of finished operations since the class was loaded. showAd raises the interstitial
     * probability by 0.05 per click from a base of 0.25.
     */
    public static int numberOfClicks = 0;
    public static boolean hasStarted = false;
    /**
     * When false, onStart skips SDK initialization and loads neither the banner nor the
     * interstitial.
     */
    public static boolean hasAds = true;
    /**
     * True while the result area is stretched up to the toolbar. It is saved with the instance
     * state, re-applied in onStart, and decides the toggle icon in the options menu.
     */
    public static boolean detailsFull = false;
    public Parameters params;
    int[] focusNextLineId = new int[6];
    /**
     * Layout ids of the cells, indexed like elementsEditText. The forward-focus chain names
     * neighbouring cells through these ids rather than through the views.
     */
    int[][] editTextID = new int[6][6];
    MyKeyboard customKeyboard;
    private SeekBar hSeekBar;
    private VerticalSeekBar vSeekBar;
    /**
     * Left operand of a pending operation and, after each evaluation, the running result. The
     * "Current Memory" header always prints this matrix, not the M store.
     */
    private SimpleMatrix memoryMatrix;
    /**
     * Store written by M, read by MR and reset by MC. Binary operations and '=' never read or
     * change it.
     */
    private SimpleMatrix memoryStoredMatrix;
    /**
     * Latest outcome that Up copies back to the grid. setUpOperator sets it to null before
     * parsing, and failed unary operations leave it null, so Up then returns without touching the
     * grid.
     */
    private SimpleMatrix resultMatrix;
    /**
     * Operator waiting for its right operand; 'N' means none. With 'N' pending, the next operator
     * press stores the screen matrix instead of computing.
     */
    private char currentOperator;
    /**
     * Kept from onCreateOptionsMenu so the details toggle can swap its icon later.
     */
    private Menu menu;
    private int mathEngine = 1;
    Random rand = new Random();
    /**
     * Shared by all instances. It is null until a load succeeds, and it becomes null again after
     * the ad is dismissed or fails to show or load. A null value is what makes showAd request a
     * new ad.
     */
    private static InterstitialAd mInterstitialAd; //This is the interstitial ad


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d("MatCalc: ", "-------------------------------Create Main Activity------------------------------");

        Toolbar myToolbar = findViewById(R.id.mytoolbar);
        setSupportActionBar(myToolbar);

        // Preferences are read first because the initial grid size and the text size used below
        // come from Parameters.
        readSharedPrefs();


        hSeekBar = findViewById(R.id.horizontalSeekBar);
        vSeekBar = findViewById(R.id.verticalSeekBar);

        //retrieve or initialize number of rows and columns
        if (savedInstanceState == null) {
            // A fresh start uses the preferred size, while a recreation keeps the saved size. The
            // three matrices are not restored here but in onRestoreInstanceState, which Android
            // calls after onStart, so they stay null until then.
            numberOfRows = Parameters.initialRows;
            numberOfColumns = Parameters.initialColumns;
        } else {
            numberOfRows = savedInstanceState.getInt("numberOfRows");
            numberOfColumns = savedInstanceState.getInt("numberOfColumns");
        }
        // Runs before the seek bar listeners are attached, so setting the progress here fires no
        // handler. initializeEditTexts then sets visibility straight from the counts.
        updateSeekBars();

        customKeyboard = findViewById(R.id.keyboard);
        initializeEditTexts();

        // Keeps the system keyboard hidden. Cells get their input from the custom keyboard that
        // initializeEditTexts registers them with.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (savedInstanceState != null) {
            // On recreation, the saved text is re-tagged with the current font size and MathJax
            // scale so the shown result follows the current text-size setting.
            MathView mathView = findViewById(R.id.math_text);
            String mathText = savedInstanceState.getString("mathText");
            mathText = updateMathText(mathText, Parameters.textSize);
            setUpMathJaxSize(mathView, Parameters.textSize);
            mathView.setText(mathText);
            //restore textview in MathView
        } else {
            // On a first start, all three matrices begin as 1x1 zero matrices and no operator is
            // pending.
            memoryMatrix = new SimpleMatrix(1, 1, SimpleMatrix.MatrixType.ZEROS);
            memoryStoredMatrix = new SimpleMatrix(1, 1, SimpleMatrix.MatrixType.ZEROS);
            resultMatrix = new SimpleMatrix(1, 1, SimpleMatrix.MatrixType.ZEROS);
            currentOperator = 'N';

            MathView mathView = findViewById(R.id.math_text);
            String texCode = "Memory is Empty";

            mathView.setText(texCode);
        }

        //////////////////Horizontal Seek Bar Listener/////////////////////
        hSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress i means i+1 columns. Growing reveals columns from the old last one up
                // to i, in visible rows only; shrinking hides columns from the old last one down
                // to i+1. Example: with 2 columns, progress 4 shows columns 1 to 4 and sets the
                // count to 5, and a later progress 1 hides columns 4 down to 2, leaving 2.
                if ((i + 1) > numberOfColumns) {
                    for (int rh = 0; rh < numberOfRows; rh++) {
                        for (int ch = numberOfColumns - 1; ch < (i + 1); ch++) {
                            elementsEditText[rh][ch].setVisibility(View.VISIBLE);
                        }
                    }
                    numberOfColumns = i + 1;
                } else if ((i + 1) < numberOfColumns) {
                    for (int rh = 0; rh < numberOfRows; rh++) {
                        for (int ch = numberOfColumns - 1; ch >= (i + 1); ch--) {
                            elementsEditText[rh][ch].setVisibility(View.INVISIBLE);
                        }
                    }
                    numberOfColumns = i + 1;
                }
                // Re-links the forward focus chain for the new size, so focus moves only between
                // visible cells and the last one carries DONE.
                updateNextFocusForwardForVisibleEditTexts();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ///////////////////////////////Vertical Seek Bar Listener/////////////////
        vSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same scheme as the column listener, applied to rows within the visible columns.
                // Example: with 2 rows, progress 2 reveals rows 1 and 2 and sets the count to 3.
                if ((i + 1) > numberOfRows) {
                    for (int ch = 0; ch < numberOfColumns; ch++) {
                        for (int rh = numberOfRows - 1; rh < (i + 1); rh++) {
                            elementsEditText[rh][ch].setVisibility(View.VISIBLE);
                        }
                    }
                    numberOfRows = i + 1;
                } else if ((i + 1) < numberOfRows) {
                    for (int ch = 0; ch < numberOfColumns; ch++) {
                        for (int rh = numberOfRows - 1; rh >= (i + 1); rh--) {
                            elementsEditText[rh][ch].setVisibility(View.INVISIBLE);
                        }
                    }
                    numberOfRows = i + 1;
                }
                updateNextFocusForwardForVisibleEditTexts();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        /////////////////////"AC" Button Listener/////////////////////////
        Button acButton = findViewById(R.id.acButton);
        acButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // AC resets everything: the grid, all three matrices, the pending operator and its
                // label.
                String mathSize = createHtmlSizeString(params.textSize);
                clearMatrixOnScreen();

                memoryMatrix = new SimpleMatrix(1, 1, SimpleMatrix.MatrixType.ZEROS);
                memoryStoredMatrix = new SimpleMatrix(1, 1, SimpleMatrix.MatrixType.ZEROS);
                resultMatrix = new SimpleMatrix(1, 1, SimpleMatrix.MatrixType.ZEROS);
                currentOperator = 'N';

                // Every message opens a font tag with mathSize and closes it with </font>.
                // updateMathText later relies on that tag form to resize saved text.
                String texCode = mathSize + "Memory is empty.</font>";
                MathView mathView = findViewById(R.id.math_text);
                mathView.setText(texCode);

                TextView operatorView = findViewById(R.id.operator_text_view);
                operatorView.setText("");
                operatorView.setVisibility(View.INVISIBLE);
                customKeyboard.showCustomKeyboard(view);
            }
        });

        ///////////////////////"C" Button Listener/////////////////////////
        Button clearButton = findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearMatrixOnScreen();
                customKeyboard.showCustomKeyboard(view);
            }
        });

        ////////////////"MR" Button Listener (Initializes main matrix with stored matrix)///////////////////
        Button mrButton = findViewById(R.id.mrButton);
        mrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // copyMatrixToTexts first resizes the grid to the stored matrix's shape, then
                // fills it.
                copyMatrixToTexts(memoryStoredMatrix);
            }
        });

        ////////////////"Up" Button Listener (Copies the result matrix to matrix grid on screen)///////////////////
        Button upButton = findViewById(R.id.upButton);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // resultMatrix is null after a failed operation, and in that case the grid is left
                // unchanged.
                if (resultMatrix == null)
                    return;

                copyMatrixToTexts(resultMatrix);
            }
        });

        ////////////////"Rand" Button Listener (Creates a random Matrix ///////////////////
        Button randButton = findViewById(R.id.randomButton);
        randButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills all 36 cells, hidden ones too, with rounded Gaussian samples scaled by 5.
                // A sample of 0.73 gives 3.65, which rounds to 4; most values fall between -10 and
                // 10.
                for (int r = 0; r < 6; r++) {
                    for (int c = 0; c < 6; c++) {
                        elementsEditText[r][c].setText(
                           String.valueOf((int)Math.round(rand.nextGaussian() * 5.0))
                        );
                    }
                }
            }
        });

        ///////////////////////"+" Button Listener/////////////////////////
        Button plusButton = findViewById(R.id.plusButton);
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setUpOperator either stores the screen matrix as the left operand or applies the
                // pending operator first. The label and keyboard are refreshed when '+' is the
                // pending operator afterwards. After a parse error an earlier operator stays
                // pending, and the label is left alone.
                setUpOperator('+');

                TextView operatorView = findViewById(R.id.operator_text_view);
                if (currentOperator == '+') {
                    operatorView.setText("+");
                    operatorView.setVisibility(View.VISIBLE);
                    customKeyboard.showCustomKeyboard(view);
                }
            }
        });

        ///////////////////////"-" Button Listener/////////////////////////
        Button minusButton = findViewById(R.id.minusButton);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUpOperator('-');

                TextView operatorView = findViewById(R.id.operator_text_view);
                if (currentOperator == '-') {
                    operatorView.setText("-");
                    operatorView.setVisibility(View.VISIBLE);
                    customKeyboard.showCustomKeyboard(view);
                }
            }
        });

        ///////////////////////"*" Button Listener/////////////////////////
        Button multiButton = findViewById(R.id.multiButton);
        multiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUpOperator('*');

                TextView operatorView = findViewById(R.id.operator_text_view);
                if (currentOperator == '*') {
                    operatorView.setText("*");
                    operatorView.setVisibility(View.VISIBLE);
                    customKeyboard.showCustomKeyboard(view);
                }
            }
        });

        ///////////////////////"^" Button Listener/////////////////////////
        Button powerButton = findViewById(R.id.powerButton);
        powerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUpOperator('^');

                TextView operatorView = findViewById(R.id.operator_text_view);
                if (currentOperator == '^') {
                    operatorView.setText("^");
                    operatorView.setVisibility(View.VISIBLE);
                    // When '^' becomes pending, the grid shrinks to 1x1 so the exponent can be
                    // entered. The counts are set before the seek bars and views are updated from
                    // them.
                    numberOfRows = 1;
                    numberOfColumns = 1;
                    updateSeekBars();
                    updateEditTextsVisibility();
                    updateNextFocusForwardForVisibleEditTexts();
                    clearMatrixOnScreen();
                    customKeyboard.showCustomKeyboard(view);
                }
            }
        });

        ///////////////////////"=" Button Listener/////////////////////////
        Button equalButton = findViewById(R.id.equalsButton);
        equalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showAd may show a loaded interstitial before the computation; it runs whether or
                // not the computation later succeeds.
                showAd();
                int found = handleEquals();
                // Copies memoryMatrix even when handleEquals failed, which replaces the null that
                // setUpOperator left. After '=', Up therefore always copies the current memory
                // back to the grid.
                resultMatrix = new SimpleMatrix(memoryMatrix);

                TextView operatorView = findViewById(R.id.operator_text_view);
                // found is 1 on success and -1 on any error path. Only success clears the operator
                // label and hides the keyboard.
                if (found > 0) {
                    operatorView.setVisibility(View.INVISIBLE);
                    operatorView.setText("");
                    customKeyboard.hideCustomKeyboard();
                }
                numberOfClicks++;

            }
        });

        /////////////////////"M" Button Listener/////////////////////////
        Button mButton = findViewById(R.id.mButton);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // M copies the visible grid into the separate store. A non-numeric cell throws
                    // before the assignment, so the store keeps its old value and the error is
                    // shown with the current memory.
                    memoryStoredMatrix = copyTextsToMatrix();
                    String mathSize = createHtmlSizeString(params.textSize);
                    String texCode = createTexCodeForMemoryContents() +
                            mathSize +
                            "Operation: Sending Matrix to Memory M</font>";
                    MathView mathView = findViewById(R.id.math_text);
                    mathView.setText(texCode);
                } catch (NumberFormatException nfe){
                    MathView mathView = findViewById(R.id.math_text);
                    String mathSize = createHtmlSizeString(params.textSize);
                    setUpMathJaxSize(mathView, params.textSize);
                     mathView.setText(" ");
                    mathView.setText(mathSize + "Current Memory:</font>" +
                            convertSimpleMatrixToTexString(memoryMatrix) +
                            mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>");
                }
            }
        });

        ////////////////"MC" Button Listener (Clears stored matrix from memory)///////////////////
        Button mcButton = findViewById(R.id.mcButton);
        mcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MC also drops any pending operator. memoryMatrix keeps its value and still
                // appears in the header.
                memoryStoredMatrix = new SimpleMatrix(1, 1);
                String mathSize = createHtmlSizeString(params.textSize);
                String texCode = createTexCodeForMemoryContents() +
                        mathSize +
                        "Operation: Clearing memory contents</font>";
                MathView mathView = findViewById(R.id.math_text);
                mathView.setText(texCode);
                currentOperator = 'N';

                TextView operatorView = findViewById(R.id.operator_text_view);
                operatorView.setText("");
                operatorView.setVisibility(View.INVISIBLE);
            }
        });

        ////////////////"Trace" Button Listener ///////////////////
        Button traceButton = findViewById(R.id.traceButton);
        traceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace and Det report through handleScalarFunction, which also leaves a 1x1
                // result for Up.
                handleScalarFunction("Tr");
                numberOfClicks++;
                customKeyboard.hideCustomKeyboard();
            }
        });

        ////////////////"Det" Button Listener ///////////////////
        Button detButton = findViewById(R.id.detButton);
        detButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                handleScalarFunction("Det");
                numberOfClicks++;
                customKeyboard.hideCustomKeyboard();
            }
        });

        ////////////////"Transpose" Button Listener ///////////////////
        Button transposeButton = findViewById(R.id.transposeButton);
        transposeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                computeTranspose(view);
                customKeyboard.hideCustomKeyboard();
            }
        });

        ////////////////"Gauss" Button Listener ///////////////////
        Button gaussButton = findViewById(R.id.gaussButton);
        gaussButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                // A gaussMethod of 0 selects plain Gaussian elimination; any other value selects
                // Gauss-Jordan.
                if (params.gaussMethod == 0)
                    performGaussianElimination(view);
                else
                    performGaussJordanElimination(view);
                numberOfClicks++;
                customKeyboard.hideCustomKeyboard();
            }
        });

        ////////////////"Null-Space" Button Listener ///////////////////
        Button nullSpaceButton = findViewById(R.id.nullSpaceButton);
        nullSpaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                computeNullSpace(view);
                numberOfClicks++;
                customKeyboard.hideCustomKeyboard();
            }
        });

        ////////////////"Inversion" Button Listener ///////////////////
        Button inverseButton = findViewById(R.id.invertButton);
        inverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                findInverseMatrix(view);
                numberOfClicks++;
                customKeyboard.hideCustomKeyboard();
            }
        });

        ////////////////"Gramm Schmidt" Button Listener ///////////////////
        Button gramButton = findViewById(R.id.gramButton);
        gramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                // A gramMethod of 0 produces orthogonal columns; any other value also normalizes
                // them.
                if (params.gramMethod == 0)
                    performGramSchmidtOrthogonalization(view);
                else
                    performGramSchmidtOrthonormalization(view);
                numberOfClicks++;
                customKeyboard.hideCustomKeyboard();
            }
        });

        ////////////////"Eigen-Values" Button Listener ///////////////////
        Button eigenValuesButton = findViewById(R.id.eigenValuesButton);
        eigenValuesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                performEigenValuesComputation(view);
                numberOfClicks++;
                customKeyboard.hideCustomKeyboard();
            }
        });

        ////////////////"Eigen-Vectors" Button Listener ///////////////////
        Button eigenVectorsButton = findViewById(R.id.eigenVectorsButton);
        eigenVectorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                performEigenVectorsComputation(view);
                numberOfClicks++;
                customKeyboard.hideCustomKeyboard();
            }
        });



        // Focus starts on the top-left cell, the head of the focus chain built in
        // initializeEditTexts.
        elementsEditText[0][0].requestFocus();//set focus to first element

        // In the enlarged details view the custom keyboard starts hidden.
        if (detailsFull == true)
            customKeyboard.hideCustomKeyboard();
    } //end of on Create

    @Override
    protected void onStart() {
        super.onStart();

        // Initialize the AdMob SDK
        if (hasAds) {
            // The SDK is initialized on every start while hasAds holds. The completion callback is
            // empty, so the banner and interstitial requests below do not wait for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            //Load small banner ad on main activity
            createNewAd();
            Log.d("MatCalc", "Ad created.");

            //Load interstitial (full screen) ad
            loadAnInterstitialAd();
        }

        // Re-applies the enlarged layout whenever detailsFull is set, because the inflated layout
        // starts in the reduced form.
        if (detailsFull == true)
            enlargeDetailsView();
    }

    /**
     * Requests an interstitial. When it loads, it is stored in the static field with callbacks
     * that clear the field after dismissal or a failed show. A failed load also clears it, and
     * showAd then requests again.
     */
    void loadAnInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Stored before the callbacks are attached, so showAd can use the ad as
                        // soon as this runs.
                        mInterstitialAd = interstitialAd;

                        Log.i("SchoolCalc", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d("Main Activity", "Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d("Main Activity", "Ad dismissed fullscreen content.");
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e("Main Activity", "Ad failed to show fullscreen content.");
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d("Main Activity", "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d("Main Activity", "Ad showed fullscreen content.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("SchoolCalc", loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    protected void onResume() {
        // Re-applies the text size on every resume, so any change to Parameters.textSize made
        // while another screen was open shows in the current result.
        MathView mathView = findViewById(R.id.math_text);
        String mathText = mathView.getText();
        mathText = updateMathText(mathText, Parameters.textSize);
        setUpMathJaxSize(mathView, Parameters.textSize);
        mathView.setText(mathText);

        TextView operatorView = findViewById(R.id.operator_text_view);
        // Shows the pending operator character. 'N' means nothing is pending, so the label is
        // hidden even though it holds "N".
        String operatorString = "" + currentOperator;
        operatorView.setText(operatorString);
        if (currentOperator == 'N')
            operatorView.setVisibility(View.INVISIBLE);

        Log.d("MatCalc: ", "Resume");

        super.onResume();
    }

    /**
     * The matrices are saved as trimmed strings and parsed back with the SimpleMatrix(String)
     * constructor. resultMatrix is null after a failed operation, and is then not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("MatCalc: ", "Saving Instance State");
        if (outState != null) {
            outState.putInt("numberOfRows", numberOfRows);
            outState.putInt("numberOfColumns", numberOfColumns);
            MathView mathView = findViewById(R.id.math_text);
            // The rendered text is saved as it stands. onCreate later rewrites its font tags for
            // the current size.
            outState.putString("mathText", mathView.getText().toString());
            outState.putString("memoryMatrix", memoryMatrix.toString().trim());
            if (resultMatrix != null)
                outState.putString("resultMatrix", resultMatrix.toString().trim());
            outState.putChar("currentOperator", currentOperator);
            outState.putBoolean("detailsFull", detailsFull);
            super.onSaveInstanceState(outState);
        } else {
            Log.d("MatCalc: ", "Nothing to save. Instance State is null...");
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            Log.d("MatCalc: ", "Restoring Instance State.");
            String matrixString = savedInstanceState.getString("memoryMatrix");
            // Called after onStart. Until this point the restored instance has null matrices, and
            // handlers that read them must not run before it.
            memoryMatrix = new SimpleMatrix(matrixString);
            String resultString = savedInstanceState.getString("resultMatrix");
            Log.d("MatCalc:", "resultMatrix = " + resultString);
            // A missing key means resultMatrix was null when the state was saved, so it is
            // restored as null.
            resultMatrix = resultString == null ? null : new SimpleMatrix(resultString);
            currentOperator = savedInstanceState.getChar("currentOperator");
            Log.d("MatCalc:", "currentOperator = " + currentOperator);

            detailsFull = savedInstanceState.getBoolean("detailsFull");
        } else {
            Log.d("MatCalc: ", "Restoring Instance State. Nothing to Restore, state is null.");
        }
    }

    protected void createNewAd() {
        AdView adView = findViewById(R.id.adView01);
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mymenu, menu);
        this.menu = menu;
        // Index 1 of the inflated menu is the details toggle, the same item whose icon
        // onOptionsItemSelected swaps. Its icon reflects detailsFull.
        if (detailsFull == true)
            menu.getItem(1).setIcon(R.drawable.ic_action_bar_full_exit);
        else
            menu.getItem(1).setIcon(R.drawable.ic_action_bar_full);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Invoke the corresponding activity
        int itemId = item.getItemId();
        Log.d("MatCalc:", "action bar clicked.");
        if (itemId == R.id.action_bar_about) {
            //Show about activity in the same task/thread
            Log.d("MatCalc:", "show info");
            showAboutActivity();
        } else if (itemId == R.id.action_bar_options) {
            Log.d("MatCalc:", "show options");
            showOptionsActivity();
        } else if (itemId == R.id.action_bar_full) {
            Log.d("MatCalc:", "Full Details");
            // The toggle flips detailsFull before changing the layout. Entering the enlarged view
            // also hides the custom keyboard, and both branches update the icon through the stored
            // menu.
            if (detailsFull) {
                detailsFull = false;
                reduceDetailsView();
                menu.getItem(1).setIcon(R.drawable.ic_action_bar_full);
            } else {
                detailsFull = true;
                enlargeDetailsView();
                customKeyboard.hideCustomKeyboard();
                menu.getItem(1).setIcon(R.drawable.ic_action_bar_full_exit);
            }
        }

        // Handled items still fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);

    }

    //This code hides the custom keyboard instead of exiting the app.
    @Override
    public void onBackPressed() {
        // Back first closes the custom keyboard. Only when the keyboard is already hidden does
        // back end the activity.
        if (customKeyboard.isCustomKeyboardVisible())
            customKeyboard.hideCustomKeyboard();
        else {
            Log.d("Runs: ", "Runs: "+ Parameters.numberOfRuns);
            // On every fifth exit, at run counts 4, 9, 14 and so on, a rating prompt appears and
            // both of its buttons finish the activity. Otherwise the activity finishes at once.
            if (Parameters.numberOfRuns % 5 == 4) {
                Log.d("SchoolCalc", "Show Rate dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Add the buttons
                builder.setMessage(R.string.dialog_message_en)
                        .setTitle(R.string.dialog_title_en);
                builder.setPositiveButton(R.string.yes_en, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the store page for this app's own package. Without a store app the
                        // exception is swallowed and the activity still finishes.
                        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            //No store app available
                        }
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.no_en, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            } else {
                finish();
            }
            // The run count is raised and written as soon as the dialog is shown, before the user
            // answers, because show does not block.
            Parameters.numberOfRuns++;
            writeSharedPrefs();
        }
    }


    @Override
    public void onDestroy() {
        // The loaded interstitial's callbacks belong to this activity; the next onStart loads a
        // new one.
        mInterstitialAd = null;
        super.onDestroy();
    }


    /////////////////////////////////Implementation of auxiliary functions//////////////

    //Builds the 6x6 table of edit texts and shows only the first numberOfRows x numberOfColumns
    public void initializeEditTexts() {

        // Maps each grid position to its layout id. Row r, column c uses the id whose name ends in
        // the digits r then c.
        editTextID[0][0] = R.id.elementEditText00;
        editTextID[0][1] = R.id.elementEditText01;
        editTextID[0][2] = R.id.elementEditText02;
        editTextID[0][3] = R.id.elementEditText03;
        editTextID[0][4] = R.id.elementEditText04;
        editTextID[0][5] = R.id.elementEditText05;
        editTextID[1][0] = R.id.elementEditText10;
        editTextID[1][1] = R.id.elementEditText11;
        editTextID[1][2] = R.id.elementEditText12;
        editTextID[1][3] = R.id.elementEditText13;
        editTextID[1][4] = R.id.elementEditText14;
        editTextID[1][5] = R.id.elementEditText15;
        editTextID[2][0] = R.id.elementEditText20;
        editTextID[2][1] = R.id.elementEditText21;
        editTextID[2][2] = R.id.elementEditText22;
        editTextID[2][3] = R.id.elementEditText23;
        editTextID[2][4] = R.id.elementEditText24;
        editTextID[2][5] = R.id.elementEditText25;
        editTextID[3][0] = R.id.elementEditText30;
        editTextID[3][1] = R.id.elementEditText31;
        editTextID[3][2] = R.id.elementEditText32;
        editTextID[3][3] = R.id.elementEditText33;
        editTextID[3][4] = R.id.elementEditText34;
        editTextID[3][5] = R.id.elementEditText35;
        editTextID[4][0] = R.id.elementEditText40;
        editTextID[4][1] = R.id.elementEditText41;
        editTextID[4][2] = R.id.elementEditText42;
        editTextID[4][3] = R.id.elementEditText43;
        editTextID[4][4] = R.id.elementEditText44;
        editTextID[4][5] = R.id.elementEditText45;
        editTextID[5][0] = R.id.elementEditText50;
        editTextID[5][1] = R.id.elementEditText51;
        editTextID[5][2] = R.id.elementEditText52;
        editTextID[5][3] = R.id.elementEditText53;
        editTextID[5][4] = R.id.elementEditText54;
        editTextID[5][5] = R.id.elementEditText55;

        //create a table of all edit texts
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                elementsEditText[r][c] = findViewById(editTextID[r][c]);
            }
        }

        //make invisible unnecessary rows
        for (int rh = numberOfRows; rh < 6; rh++) {
            // Rows past the count are hidden in all six columns. The next loop hides extra columns
            // only within visible rows, and together they leave exactly the top-left block
            // visible.
            for (int ch = 0; ch < 6; ch++) {
                elementsEditText[rh][ch].setVisibility(View.INVISIBLE);
            }
        }

        //make invisible unnecessary columns
        for (int ch = numberOfColumns; ch < 6; ch++) {
            for (int rh = 0; rh < numberOfRows; rh++) {
                elementsEditText[rh][ch].setVisibility(View.INVISIBLE);
            }
        }
        //set up focus forward action for each edit text in rows except for the last one
        for (int rh = 0; rh < numberOfRows; rh++) {
            // Builds a row-major focus chain. Each cell advances to its right, the last cell of a
            // row jumps to the first cell of the next row, and the final visible cell gets DONE.
            // For 2x3 the order is (0,0), (0,1), (0,2), (1,0), (1,1), (1,2), and (1,2) shows DONE.
            for (int ch = 0; ch < (numberOfColumns - 1); ch++) {
                elementsEditText[rh][ch].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                elementsEditText[rh][ch].setNextFocusForwardId(editTextID[rh][ch + 1]);
            }
            // The last visible column either continues to the next row or, in the bottom visible
            // row, ends input.
            if (rh < numberOfRows - 1) {
                elementsEditText[rh][numberOfColumns - 1].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                elementsEditText[rh][numberOfColumns - 1].setNextFocusForwardId(editTextID[rh + 1][0]);
            } else {
                elementsEditText[rh][numberOfColumns - 1].setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }

        //disable the fullscreen extract UI for all edit texts
        for (int rh = 0; rh < 6; rh++) {
            // Runs after the action options above because setImeOptions replaces the whole value.
            // OR-ing keeps the NEXT or DONE action and adds the no-extract flag to all 36 cells.
            for (int ch = 0; ch < 6; ch++) {
                elementsEditText[rh][ch].setImeOptions(
                        elementsEditText[rh][ch].getImeOptions()
                                | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }
        }

        //register all Edit Texts with the Custom Keyboard class
        registerAllEditTexts();
    }


    /**
     * Rebuilds the same row-major chain as initializeEditTexts for the current counts after a
     * resize. Cells outside the visible block keep whatever options they had.
     */
    public void updateNextFocusForwardForVisibleEditTexts() {
        //set up focus forward action for each edit text in rows except for the last one
        for (int rh = 0; rh < numberOfRows; rh++) {
            for (int ch = 0; ch < (numberOfColumns - 1); ch++) {
                elementsEditText[rh][ch].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                elementsEditText[rh][ch].setNextFocusForwardId(editTextID[rh][ch + 1]);
            }
            if (rh < numberOfRows - 1) {
                elementsEditText[rh][numberOfColumns - 1].setImeOptions(EditorInfo.IME_ACTION_NEXT);
                elementsEditText[rh][numberOfColumns - 1].setNextFocusForwardId(editTextID[rh + 1][0]);
            } else {
                elementsEditText[rh][numberOfColumns - 1].setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }
    }

    /**
     * Sets every cell from the counts, unlike the seek bar listeners, which change only the
     * difference. It is used when the size jumps in one step, as for '^' or when a matrix is
     * copied to the grid.
     */
    public void updateEditTextsVisibility() {
        //make VISIBLE the relevant cells
        for (int rh = 0; rh < numberOfRows; rh++) {
            for (int ch = 0; ch < numberOfColumns; ch++) {
                elementsEditText[rh][ch].setVisibility(View.VISIBLE);
            }
        }
        //make INVISIBLE the irrelevant rows
        for (int rh = numberOfRows; rh < 6; rh++) {
            for (int ch = 0; ch < 6; ch++) {
                elementsEditText[rh][ch].setVisibility(View.INVISIBLE);
            }
        }

        //make INVISIBLE the irrelevant columns
        for (int ch = numberOfColumns; ch < 6; ch++) {
            for (int rh = 0; rh < numberOfRows; rh++) {
                elementsEditText[rh][ch].setVisibility(View.INVISIBLE);
            }
        }
    }

    //Register all Edit texts of the matrix to enable the
    //KeyboardView to send keypress events to them
    public void registerAllEditTexts() {
        // Registers all 36 cells, hidden ones included, so cells revealed later by a seek bar
        // already receive keys.
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                customKeyboard.registerEditText(elementsEditText[r][c].getId());
            }
        }
    }


    //The following routine checks whether any of the editTexts in the matrix
    //have the focus. If this is the case the routine returns true, and false
    //otherwise.
    public boolean editTextsHaveFocus() {

        // Checks hidden cells too and returns at the first focused cell found.
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                if (elementsEditText[r][c].hasFocus()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Progress is the count minus one. Callers assign the counts before calling, so a horizontal
     * seek bar callback fired by setProgress finds the count already equal and only re-links
     * focus.
     */
    public void updateSeekBars() {
        //update controls
        hSeekBar.setProgress(numberOfColumns - 1);
        vSeekBar.setProgress(numberOfRows - 1);
        vSeekBar.updateThumb();
        Log.d("MatCalc", "Update SeekBars horizontal: "+(numberOfColumns-1) +
                " vertical: " + (numberOfRows-1));
    }

    public void readSharedPrefs() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Keys that are missing fall back to the given defaults: text size 3, two rows and two
        // columns, two decimals, and method 1 for Gauss and Gram.
        if (sharedPref != null) {
            //Retrieving initial values
            params.textSize = sharedPref.getInt("TextSize", 3);
            params.pivotMethod = sharedPref.getInt("PivotMethod", 0);
            params.decimals = sharedPref.getInt("Decimals", 2);
            params.useDecimals = sharedPref.getInt("UseDecimals", 0);
            params.initialRows = sharedPref.getInt("Rows", 2);
            params.initialColumns = sharedPref.getInt("Columns", 2);
            params.gaussMethod = sharedPref.getInt("GaussMethod", 1);
            params.gramMethod = sharedPref.getInt("GramMethod", 1);
            params.numberOfRuns = sharedPref.getInt("numberOfRuns", 0);
            Log.d("MatCalc: ", "Reading (Main): " + params.useDecimals +
                    " " + params.textSize + " " + params.pivotMethod +
                    " " + params.gaussMethod + " " + params.gramMethod + " " +
                    params.decimals + " " + params.initialRows + " " + params.initialColumns);
        } else {
            // Without a preferences object the text size falls back to 2 instead of 3, and
            // numberOfRuns keeps its current value.
            params.textSize = 2;
            params.pivotMethod = 0;
            params.decimals = 2;
            params.useDecimals = 0;
            params.initialRows = 2;
            params.initialColumns = 2;
            params.gaussMethod = 1;
            params.gramMethod = 1;
        }
    }

    public void writeSharedPrefs() {
        //Save User Preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Writes every setting together with the run count. commit writes synchronously, and its
        // boolean result is ignored.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("UseDecimals", params.useDecimals);
        editor.putInt("PivotMethod", params.pivotMethod);
        editor.putInt("GaussMethod", params.gaussMethod);
        editor.putInt("GramMethod", params.gramMethod);
        editor.putInt("Decimals", params.decimals);
        editor.putInt("TextSize", params.textSize);
        editor.putInt("Rows", params.initialRows);
        editor.putInt("Columns", params.initialColumns);
        editor.putInt("numberOfRuns", params.numberOfRuns);
        editor.commit();
    }

    //This Html Tex code sets MathJax to use
    //the identified CSS size for FONT tags
    public void setUpMathJaxSize(MathView mathView, int size) {
        // Sizes 1 to 6 map to a MathJax HTML-CSS scale of 50 to 175 percent in steps of 25. Size 3
        // and any unknown value give 100. Every variant keeps automatic line breaking.
        switch (size) {
            case 1:
                mathView.config("MathJax.Hub.Config({\n" +
                        "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                        "  \"HTML-CSS\": { linebreaks: { automatic: true },  scale: 50 },\n" +
                        "         SVG: { linebreaks: { automatic: true } },\n" +
                        "});");
                break;
            case 2:
                mathView.config("MathJax.Hub.Config({\n" +
                        "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                        "  \"HTML-CSS\": { linebreaks: { automatic: true }, scale: 75 },\n" +
                        "         SVG: { linebreaks: { automatic: true } },\n" +
                        "});");
                break;
            case 3:
                mathView.config("MathJax.Hub.Config({\n" +
                        "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                        "  \"HTML-CSS\": { linebreaks: { automatic: true }, scale: 100 },\n" +
                        "         SVG: { linebreaks: { automatic: true } },\n" +
                        "});");
                break;
            case 4:
                mathView.config("MathJax.Hub.Config({\n" +
                        "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                        "  \"HTML-CSS\": { linebreaks: { automatic: true }, scale: 125 },\n" +
                        "         SVG: { linebreaks: { automatic: true } },\n" +
                        "});");
                break;
            case 5:
                mathView.config("MathJax.Hub.Config({\n" +
                        "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                        "  \"HTML-CSS\": { linebreaks: { automatic: true }, scale: 150 },\n" +
                        "         SVG: { linebreaks: { automatic: true } },\n" +
                        "});");
                break;
            case 6:
                mathView.config("MathJax.Hub.Config({\n" +
                        "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                        "  \"HTML-CSS\": { linebreaks: { automatic: true }, scale: 175 },\n" +
                        "         SVG: { linebreaks: { automatic: true } },\n" +
                        "});");
                break;
            default:
                mathView.config("MathJax.Hub.Config({\n" +
                        "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                        "  \"HTML-CSS\": { linebreaks: { automatic: true }, scale: 100 },\n" +
                        "         SVG: { linebreaks: { automatic: true } },\n" +
                        "});");
        }
    }

    /////////Implement operator functions
    /////////Add
    /////////Subtract
    /////////multiply
    /////////exponentiate

    public int setUpOperator(char operator) {
        // Returns 1 or -1. With no operator pending, the screen matrix becomes the left operand
        // and the given operator waits. Otherwise the pending operator combines memory with the
        // screen matrix, and the given operator becomes pending. Example: pressing '+' on [[2]]
        // stores 2; entering [[3]] and pressing '=' gives 5, stores it, and leaves 'N' pending.
        String operation = null;

        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        mathView.setText(" ");
        // resultMatrix starts as null, so each early return below leaves Up with nothing to copy.
        resultMatrix = null;
        SimpleMatrix trialMatrix = null;
        // Parsing comes before the shape check. A non-numeric cell returns -1 with the grid and
        // memory unchanged.
        try {
            trialMatrix = copyTextsToMatrix();
        } catch (NumberFormatException nfe) {
            mathView.setText(mathSize + "Current Memory:</font>" +
                    convertSimpleMatrixToTexString(memoryMatrix) +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>");
            return -1;
        }

        // A non-square matrix cannot be raised to a power, so nothing further is done.
        if (operator == '^' && !trialMatrix.isSquare()) {
            mathView.setText(mathSize + "Current Memory:</font>" +
                    convertSimpleMatrixToTexString(memoryMatrix) +
                    mathSize + "Operation: Error - This operation is" +
                    " valid for square matrices only..</font>");
            return -1;
        }

        //If request is to set up operation fetch matrix from screen
        if (currentOperator == 'N') {
            //record operator
            currentOperator = operator;
            //copy matrix from editTexts to memory
            memoryMatrix = new SimpleMatrix(trialMatrix);
            // The first operand also becomes resultMatrix, so Up can bring it back while the
            // operation waits.
            resultMatrix = new SimpleMatrix(trialMatrix);

            //text operation
            String tmpOperation = "";
            if (operator == '+')
                tmpOperation = " to perform addition.";
            else if (operator == '-')
                tmpOperation = " to perform subtraction.";
            else if (operator == '*')
                tmpOperation = " to perform multiplication.";
            else if (operator == '^')
                tmpOperation = " to perform exponentiation.";
            String texCode = mathSize + "Current Memory:</font>" +
                    convertSimpleMatrixToTexString(memoryMatrix) +
                    mathSize + "Operation: Copying the matrix shown on screen to memory" +
                    tmpOperation + "</font>";
            mathView.setText(texCode);
            clearMatrixOnScreen();
        } else {
            // This branch is the evaluation step. operation only labels the shown text and follows
            // the pending operator, not the one just pressed.
            if (currentOperator == '+')
                operation = "Performing Addition.\n";
            else if (currentOperator == '-')
                operation = "Performing Subtraction.\n";
            else if (currentOperator == '*')
                operation = "Performing Multiplication.\n";
            else if (currentOperator == '^')
                operation = "Performing Exponentiation.\n";
            // Both the result and its step text come from the pending operator and the same screen
            // matrix, so they describe the same branch.
            resultMatrix = performCurrentOperation(trialMatrix);
            String endTexCode = performCurrentOperationTexCode(trialMatrix);

            // A null result means the shapes do not fit, or for '^' that the exponent or the
            // memory matrix does not qualify. The pending operator and memory stay as they were,
            // and only the grid is cleared.
            if (resultMatrix == null) {
                if (currentOperator == '^')
                    mathView.setText(mathSize + "Current Memory:</font>" +
                            convertSimpleMatrixToTexString(memoryMatrix) +
                        mathSize + "Operation: Error - Power must be a positive integer. </font>" +
                            mathSize + "Details: Error - Matrices' dimensions do not agree.</font>");
                else
                    mathView.setText(mathSize + "Current Memory:</font>" +
                            convertSimpleMatrixToTexString(memoryMatrix) +
                        mathSize + "Operation: Error - Matrices' dimensions do not agree.</font>");
                clearMatrixOnScreen();
                return -1;
            }
            String texCode = "";
            // For a power, the exponent printed is the single entry of the 1x1 screen matrix.
            if (currentOperator == '^') {
                texCode = mathSize + "Current Memory:</font>" +
                    convertSimpleMatrixToTexString(resultMatrix) +
                    mathSize + "Operation: " + operation + "</font>$$" +
                        convertSimpleMatrixToTexString(memoryMatrix) + "^{ " +
                    trialMatrix.getFraction(0, 0) + "}=" +
                            convertSimpleMatrixToTexString(resultMatrix) + "$$" +
                            mathSize + "Details: None</font>" + endTexCode;
            } else {
                texCode = mathSize + "Current Memory:</font>" +
                            convertSimpleMatrixToTexString(resultMatrix) +
                            mathSize + "Operation: " + operation + "</font>$$" +
                            convertSimpleMatrixToTexString(memoryMatrix) + currentOperator +
                            convertSimpleMatrixToTexString(trialMatrix) + "=" +
                            resultMatrix.toTexCodeString() + "$$" +
                            mathSize + "Details: </font>" + endTexCode;
            }

            // The order matters here. The text above was built from the old operator and the old
            // memory, and both are replaced only afterwards, so that '=' (operator 'N') ends the
            // chain.
            currentOperator = operator;
            memoryMatrix = new SimpleMatrix(resultMatrix);
            resultMatrix = new SimpleMatrix(resultMatrix);
            mathView.setText(texCode);
            clearMatrixOnScreen();
        }
        return 1;
    }

    /**
     * '=' applies the pending operator and leaves 'N' pending. With nothing pending, it copies the
     * screen matrix into memory.
     */
    public int handleEquals() {
        return setUpOperator('N');
    }

    //This routine clears the matrix on screen.
    public void clearMatrixOnScreen() {
        // Clears all 36 cells, hidden ones included, and returns focus to the first cell.
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                elementsEditText[r][c].setText("");
            }
        }
        elementsEditText[0][0].requestFocus();
    }

    //This routine returns a simple equivalent of the matrix represented on screen.
    //It may produce a number format exception.
    public SimpleMatrix copyTextsToMatrix() {
        SimpleMatrix matrix;
        // Reads only the visible block. Each cell goes through Fraction's String constructor, and
        // a NumberFormatException from it reaches the caller, which must catch it.
        Fraction[][] elements = new Fraction[numberOfRows][numberOfColumns];
        for (int r = 0; r < numberOfRows; r++)
            for (int c = 0; c < numberOfColumns; c++) {
                elements[r][c] = new Fraction(elementsEditText[r][c].getText().toString());
            }
        matrix = new SimpleMatrix(numberOfRows, numberOfColumns, elements);
        return matrix;
    }

    //This routine reads the contents of matrix and copies them to the
    //matrix elements shown on screen
    public void copyMatrixToTexts(SimpleMatrix matrix) {
        // The grid takes the matrix's shape, which must fit within 6x6. Both counts are set before
        // the seek bars and views are refreshed from them.
        numberOfRows = matrix.getNumberOfRows();
        numberOfColumns = matrix.getNumberOfColumns();
        updateSeekBars();
        updateEditTextsVisibility();
        updateNextFocusForwardForVisibleEditTexts();
        // Fraction matrices print each fraction's string form. Otherwise, doubles with no
        // fractional part are shown as integers, so 3.0 shows as "3" and 2.5 as "2.5".
        if (matrix.hasFractions()) {
            for (int r = 0; r < numberOfRows; r++) {
                for (int c = 0; c < numberOfColumns; c++) {
                    Fraction elem = matrix.getFraction(r, c);
                    elementsEditText[r][c].setText(elem.toString());
                }
            }
        } else {
            for (int r = 0; r < numberOfRows; r++) {
                for (int c = 0; c < numberOfColumns; c++) {
                    double elem = matrix.getElement(r, c);
                    if (Math.round(elem) == elem)
                        elementsEditText[r][c].setText(String.valueOf(Math.round(elem)));
                    else
                        elementsEditText[r][c].setText(String.valueOf(elem));
                }
            }
        }
    }


    /**
     * Applies the pending operator to memoryMatrix (left) and the screen matrix (right). It
     * returns null when no branch matches or the power conditions fail. Results from add, subtract
     * and multiply are passed through as returned, and the caller treats null as an error.
     */
    public SimpleMatrix performCurrentOperation(SimpleMatrix trialMatrix) {
        SimpleMatrix result = null;
        if (currentOperator == '+')
            result = memoryMatrix.add(trialMatrix);
        else if (currentOperator == '-')
            result = memoryMatrix.subtract(trialMatrix);
        else if (currentOperator == '*') {
            // A 1x1 operand on either side is used as a scalar factor instead of a matrix product.
            // When both are 1x1, the screen value scales the memory.
            if (trialMatrix.isScalar())
                result = memoryMatrix.multiply(trialMatrix.getFraction(0, 0));
            else if (memoryMatrix.isScalar())
                result = trialMatrix.multiply(memoryMatrix.getFraction(0, 0));
            else
                result = memoryMatrix.multiply(trialMatrix);
        } else if (currentOperator == '^') {
            // A power needs a 1x1 exponent that is a non-negative integer and a square memory
            // matrix; otherwise the result stays null. An exponent of 0 returns the identity,
            // because the loop below never runs.
            if (trialMatrix.isScalar() &&
                    trialMatrix.getFraction(0, 0).isInteger()
                    && trialMatrix.getFraction(0, 0).isGreaterThanOrEqualTo(new Fraction("0"))
                    && memoryMatrix.isSquare()) {
                long power = Math.round(trialMatrix.getFraction(0, 0).toDouble());
                result = new SimpleMatrix(
                        memoryMatrix.getNumberOfRows(),
                        memoryMatrix.getNumberOfColumns(),
                        SimpleMatrix.MatrixType.EYE);
                // Repeated squaring: one product per binary digit of the exponent.
                SimpleMatrix square = memoryMatrix;
                // Trace for exponent 5 (binary 101): 5 is odd, so result is A, power becomes 2 and
                // square becomes A². 2 is even, so power becomes 1 and square becomes A⁴. 1 is
                // odd, so result is A·A⁴ = A⁵ and power becomes 0. The last squaring is skipped
                // because power is 0.
                while (power > 0) {
                    if (power % 2 == 1)
                        result = result.multiply(square);
                    power /= 2;
                    if (power > 0)
                        square = square.multiply(square);
                }
            }
        }

        return result;
    }

    /**
     * Picks the step text by the same branches as performCurrentOperation. A power with an integer
     * 1x1 exponent gets an empty string, because no steps are shown for it.
     */
    public String performCurrentOperationTexCode(SimpleMatrix trialMatrix) {
        String texLine = null;

        if (currentOperator == '+')
            texLine = memoryMatrix.addTexString(trialMatrix);
        else if (currentOperator == '-')
            texLine = memoryMatrix.subtractTexString(trialMatrix);
        else if (currentOperator == '*') {
            if (trialMatrix.isScalar())
                texLine = memoryMatrix.multiplyTexString(trialMatrix.getFraction(0, 0));
            else if (memoryMatrix.isScalar())
                texLine = trialMatrix.multiplyTexString(memoryMatrix.getFraction(0, 0));
            else
                texLine = memoryMatrix.multiplyTexString(trialMatrix);
        } else if (currentOperator == '^') {
            if (trialMatrix.isScalar() &&
                    trialMatrix.getFraction(0, 0).isInteger())
                texLine = "";
        }
        return texLine;
    }

    //This routine runs when the user presses the "Trace" and "Det"
    //Buttons
    public void handleScalarFunction(String text) {

        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        SimpleMatrix trialMatrix = null;
        boolean caughtException = false;
        // On a parse error, caughtException blocks the computation, and resultMatrix keeps
        // whatever it held before.
        try {
            trialMatrix = copyTextsToMatrix();
        } catch (NumberFormatException nfe) {
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            caughtException = true;
        }
        String tmpTexCode;

        if (!caughtException) {
            if (text.equals("Tr")) {
                //compute trace
                if (trialMatrix.isSquare()) {
                    // The trace is stored as a 1x1 result, so Up can place it on the grid.
                    Fraction trace = trialMatrix.computeTrace();
                    resultMatrix = new SimpleMatrix(1, 1);
                    resultMatrix.setFraction(0, 0, trace);
                    String traceString;
                    // A useDecimals of 1 prints the double value; any other value prints the
                    // fraction.
                    if (params.useDecimals == 1)
                        traceString = trace.toDouble() + "";
                    else
                        traceString = trace.toString();
                    tmpTexCode = createTexCodeForMemoryContents() +
                            mathSize + "Operation: Computing the trace of the matrix shown on screen: </font>$$" +
                            "\\textrm{tr}\\left(" + convertSimpleMatrixToTexString(trialMatrix) + "\\right)=" +
                            traceString + "$$";

                    String detailsString = mathSize + "Details:</font>" +
                            trialMatrix.computeTraceTexString();
                    mathView.setText(tmpTexCode + detailsString);
                } else {
                    resultMatrix = null;
                    tmpTexCode = createTexCodeForMemoryContents() +
                            mathSize + "Operation: Error - Cannot compute the trace of a non square matrix</font>";
                    mathView.setText(tmpTexCode);
                }
            } else if (text.equals("Det")) {
                //Compute determinant
                if (trialMatrix.isSquare()) {
                    // Like the trace, the determinant becomes a 1x1 resultMatrix, and its steps
                    // are wrapped in an align block.
                    Fraction det = trialMatrix.computeDeterminant();
                    resultMatrix = new SimpleMatrix(1, 1);
                    resultMatrix.setFraction(0, 0, det);
                    String detString;
                    if (params.useDecimals == 1)
                        detString = det.toDouble() + "";
                    else
                        detString = det.toString();
                    tmpTexCode = createTexCodeForMemoryContents() +
                            mathSize + "Operation: Computing the Determinant of the matrix shown on screen: </font>$$" +
                            "\\det\\left(" + convertSimpleMatrixToTexString(trialMatrix) + "\\right)=" +
                            detString + "$$";

                    String detailsString = mathSize + "Details:</font>" +
                            "\\begin{align*}" +
                            trialMatrix.computeDeterminantTexString() +
                            "\\end{align*}";
                    mathView.setText(tmpTexCode + detailsString);
                } else {
                    resultMatrix = null;
                    tmpTexCode = createTexCodeForMemoryContents() +
                            mathSize + "Operation: Error - Cannot compute the determinant of a non square matrix</font>";
                    mathView.setText(tmpTexCode);
                }
            }
        }
    }

    /**
     * Builds the header that lists memoryMatrix, the pending operand, not the M store. In decimal
     * mode the approximations are refreshed right before the numeric TeX is produced.
     */
    public String createTexCodeForMemoryContents() {
        String mathSize = createHtmlSizeString(params.textSize);
        String tmpTexCode;
        if (params.useDecimals == 1) {
            memoryMatrix.updateNumberApproximation();
            tmpTexCode = mathSize + "Current Memory:</font>" +
                    memoryMatrix.toTexStringWithNumbers("R");
        } else {
            tmpTexCode = mathSize + "Current Memory:</font>" +
                    memoryMatrix.toTexString("R");
        }
        return tmpTexCode;
    }


    public void computeTranspose(View view) {
        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        SimpleMatrix tmp = null;
        // Parse failures leave resultMatrix null, as in the other single-matrix operations below.
        try {
            tmp = copyTextsToMatrix();
        } catch (NumberFormatException nfe){
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            resultMatrix = null;
            return;
        }
        resultMatrix = tmp.transpose();
        String texCode = createTexCodeForMemoryContents() +
                mathSize + "Operation: Computing Transpose</font>$$" +
                convertSimpleMatrixToTexString(tmp) + "^T =" +
                convertSimpleMatrixToTexString(resultMatrix) + "$$";
        mathView.setText(texCode);
    }

    //Gauss elimination of the matrix on screen
    public void performGaussianElimination(View view) {

        hideKeyboard(this);//hide the default keyboard

        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        SimpleMatrix input = null;
        try {
            input = copyTextsToMatrix();
        } catch (NumberFormatException nfe){
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            resultMatrix = null;
            return;
        }

        // The elimination result becomes resultMatrix for Up. pivotMethod from the preferences is
        // passed to both the computation and its step text.
        resultMatrix = input.performGaussElimination(params.pivotMethod);
        String texCode = createTexCodeForMemoryContents() +
                mathSize + "Operation: Performing Gauss Elimination. Result is:</font>" +
                "\\begin{align*}" + convertSimpleMatrixToTexString(resultMatrix) + "\\end{align*}";
        String detailsString = mathSize + "Details: </font>" +
                input.performGaussEliminationTexString(params.pivotMethod);
        mathView.setText(texCode + detailsString);
    }


    //Gauss-Jordan elimination of the matrix on screen
    public void performGaussJordanElimination(View view) {

        hideKeyboard(this);//hide the default keyboard

        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        SimpleMatrix input = null;
        try {
            input = copyTextsToMatrix();
        } catch (NumberFormatException nfe){
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            resultMatrix = null;
            return;
        }

        // Same flow as plain elimination, but the result is in reduced form.
        resultMatrix = input.performGaussJordanElimination(params.pivotMethod);
        String texCode = createTexCodeForMemoryContents() +
                mathSize + "Operation: Performing Gauss-Jordan Elimination. Result is:</font>" +
                "\\begin{align*}" + convertSimpleMatrixToTexString(resultMatrix) + "\\end{align*}";
        String detailsString = mathSize + "Details: </font>" +
                input.performGaussJordanEliminationTexString(params.pivotMethod,-1);
        mathView.setText(texCode + detailsString);
    }

    public void computeNullSpace(View view) {
        hideKeyboard(this);//hide the default keyboard

        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        SimpleMatrix input = null;
        try {
            input = copyTextsToMatrix();
        } catch (NumberFormatException nfe){
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            resultMatrix = null;
            return;
        }

        // The null-space basis vectors become the columns of resultMatrix.
        resultMatrix = input.computeNullSpace(params.pivotMethod);
        String texCode;
        // A null from computeNullSpace is shown as the set holding only the zero vector, whose
        // length equals the input's column count.
        if (resultMatrix == null) {
            texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Finding Null space via Gauss method. The null space is" +
                    "</font>" +
                    "\\begin{align*}" +
                    " \\left\\{ " + new SimpleMatrix(input.getNumberOfColumns(), 1).toTexCodeString() +
                    " \\right\\}" +
                    " \\end{align*}";
        } else {
            texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Finding Null space via Gauss method. The null space " +
                    "is produced by the columns of the following matrix: </font>" +
                    "\\begin{align*}" + convertSimpleMatrixToTexString(resultMatrix) + "\\end{align*}";
        }
        String detailsString = mathSize + "Details: </font>" +
                input.computeNullSpaceTexString(params.pivotMethod);
        mathView.setText(texCode + detailsString);
    }


    public void findInverseMatrix(View view) {

        //create a matrix n x 2*n. Allocate the left matrix to the matrix to invert
        //allocate the right part of the big matrix to the identity matrix
        //perform Gauss-Jordan Elimination
        //Return the right part of the original matrix
        Fraction[][] inputMatrix = new Fraction[numberOfRows][2 * numberOfColumns];
        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        hideKeyboard(this);//hide the default keyboard

        // The shape is checked before any cell is parsed, so a non-square grid is reported without
        // reading values.
        if (numberOfColumns != numberOfRows) {
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Matrix is not square!</font>";
            mathView.setText(texCode);
            resultMatrix = null;
            return;
        }

        try {

            // Builds the augmented array: the left block comes from the grid and the right block
            // is the identity. For 2x2, the rows read a00 a01 1 0 and a10 a11 0 1.
            for (int rh = 0; rh < numberOfRows; rh++) {
                for (int ch = 0; ch < numberOfColumns; ch++) {
                    inputMatrix[rh][ch] = new Fraction(elementsEditText[rh][ch].getText().toString());
                }
                for (int ch = numberOfColumns; ch < (2 * numberOfColumns); ch++) {
                    if (rh == ch - numberOfColumns)
                        inputMatrix[rh][ch] = new Fraction("1");
                    else
                        inputMatrix[rh][ch] = new Fraction("0");
                }
            }

            SimpleMatrix input = new SimpleMatrix(
                    numberOfRows,
                    2 * numberOfColumns,
                    inputMatrix);
            // After Gauss-Jordan, the right block is copied out as the candidate inverse and the
            // left block is kept for the invertibility check.
            SimpleMatrix output = input.performGaussJordanElimination(params.pivotMethod);
            Fraction[][] data = new Fraction[numberOfRows][numberOfColumns];
            Fraction[][] identityMatrix = new Fraction[numberOfRows][numberOfColumns];

            for (int rh = 0; rh < numberOfRows; rh++) {
                for (int ch = 0; ch < numberOfColumns; ch++) {
                    data[rh][ch] = output.getFraction(rh, ch + numberOfColumns);
                }
                for (int ch = 0; ch < numberOfColumns; ch++) {
                    identityMatrix[rh][ch] = output.getFraction(rh, ch);
                }
            }

            // Counts entries equal to 1 in each column of the left block, at and below the
            // diagonal. The inverse is accepted when the count equals the row count; a 2x2
            // identity gives 2.
            int ones = 0;
            for (int diag = 0; diag < numberOfRows; diag++) {
                for (int i = diag; i < numberOfColumns; i++) {
                    if (identityMatrix[i][diag].isEqualTo(new Fraction("1")))
                        ones++;
                }
            }
            String texCode;

            // Used only to print the A^{-1} equation.
            SimpleMatrix original = new SimpleMatrix(numberOfRows, numberOfColumns, inputMatrix);

            // Only an accepted inverse is stored in resultMatrix. A rejected one leaves the null
            // that was set earlier or by a previous failure, or whatever the last operation left.
            if (ones == numberOfRows) {
                resultMatrix = new SimpleMatrix(numberOfRows, numberOfColumns, data);

                texCode = createTexCodeForMemoryContents() +
                        mathSize + "Operation: Inverting Matrix. Result is:</font>" +
                        "\\begin{align*}" +
                        convertSimpleMatrixToTexString(original) + "^{-1} = " +
                        convertSimpleMatrixToTexString(resultMatrix) + "\\end{align*}";
            } else {
                texCode = createTexCodeForMemoryContents() +
                        mathSize + "Operation: The Matrix cannot be inverted.</font>" + "<br/>";
            }

            // The step text repeats the elimination on the augmented matrix, passing the column
            // count, and ends with a sentence chosen by the same count check.
            String detailsString = mathSize + "Details: </font>" +
                    mathSize + "Performing Gauss-Jordan elimination on the augmented matrix: </font>" +
                    "$$" + input.toTexCodeString(numberOfColumns) + "$$" +
                    input.performGaussJordanEliminationTexString(params.pivotMethod, numberOfColumns) +
                    ((ones == numberOfRows) ? "The left block matrix is the Identity matrix." +
                            " Hence the original matrix can be inverted. The inverse matrix" +
                            " is the right block matrix." :
                            "The left block matrix is not the Identity matrix." +
                                    " Hence the original matrix cannot be inverted.");
            mathView.setText(texCode + detailsString);

        } catch (NumberFormatException nfe){
            // A non-numeric cell is reported here, before anything is computed, and resultMatrix
            // becomes null.
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            resultMatrix = null;
        }
    }

    public void performGramSchmidtOrthogonalization(View view) {

        hideKeyboard(this);//hide the default keyboard

        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        SimpleMatrix input = null;
        try {
            input = copyTextsToMatrix();
        } catch (NumberFormatException nfe){
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            resultMatrix = null;
            return;
        }

        // A null result is reported as linearly dependent columns, and resultMatrix stays null.
        resultMatrix = input.performGramSchmidtOrthogonal();

        String texCode;
        if (resultMatrix == null) {
            texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - The columns of the matrix are not linearly indepedent.</font>";
            mathView.setText(texCode);
            return;
        } else {
            texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Performing Gram-Schmidt Orthogonalization on the columns" +
                    " of the matrix. Result is:</font>" +
                    "\\begin{align*}" + convertSimpleMatrixToTexString(resultMatrix) + "\\end{align*}";
        }
        String detailsString = mathSize + "Details: </font>" +
                input.performGramSchmidtOrthogonalTexString();
        mathView.setText(texCode + detailsString);
    }


    public void performGramSchmidtOrthonormalization(View view) {

        hideKeyboard(this);//hide the default keyboard

        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        Log.d("MatCalc", "Inside Gram Orthonormal.");
        SimpleMatrix input = null;
        try {
            input = copyTextsToMatrix();
        } catch (NumberFormatException nfe){
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            resultMatrix = null;
            return;
        }

        // Orthonormalization first orthogonalizes, then normalizes each column. The orthogonal
        // matrix is kept for the second half of the details text.
        SimpleMatrix orthogonal = input.performGramSchmidtOrthogonal();
        if (orthogonal != null)
            resultMatrix = orthogonal.columnNormalize();
        else
            resultMatrix = null;

        String texCode = null;
        if (resultMatrix == null) {
            texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - The columns of the matrix are not linearly indepedent.</font>";
            mathView.setText(texCode);
            return;
        } else {
            texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Performing Gram-Schmidt Orthogonalization on the columns of" +
                    " the matrix. Result is:</font>" +
                    "\\begin{align*}" + convertSimpleMatrixToTexString(resultMatrix) + "\\end{align*}";
        }

        // Reached only when orthogonal is not null, because a null led to the early return above.
        String detailsString = mathSize + "Details: </font>" +
                input.performGramSchmidtOrthogonalTexString() + mathSize + "Orthonormalize vectors: </font>" +
                    orthogonal.columnNormalizeToTexString();
        mathView.setText(texCode + detailsString);
    }


    public void performEigenValuesComputation(View view) {

        hideKeyboard(this);//hide the default keyboard

        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        SimpleMatrix input = null;
        try {
            input = copyTextsToMatrix();
        } catch (NumberFormatException nfe){
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            resultMatrix = null;
            return;
        }

        // The characteristic polynomial becomes resultMatrix, so Up would copy it. A null result
        // is split by the messages below into a non-square input and an unsupported size.
        resultMatrix = input.computeCharacteristicPoly();
        Log.d("MatCalc", "poly computed");



        if (resultMatrix == null) {

            String texCode = (input.getNumberOfColumns() != input.getNumberOfRows()) ?
                    createTexCodeForMemoryContents() +
                    mathSize + "Operation: Computing the Characteristic Polynomial of the matrix." +
                    " Error - Matrix is not Square.</font>"
                    :
                    createTexCodeForMemoryContents() +
                    (mathSize + "Operation: Computing the Characteristic Polynomial of the matrix." +
                            " Error - The operation is possible for 2x2, 3x3 and 4x4 matrices.</font>");

            mathView.setText(texCode);
            return;
        }

        String detailsString = createTexCodeForMemoryContents() +
                mathSize + "Operation: Computing the Characteristic Polynomial of the matrix." +
                    " Result is:</font>" +
                    "\\begin{align*}" +
                    resultMatrix.printCharacteristicPolyTexString("\\lambda") +
                    "\\end{align*}";

        //Roots are stored in pairs of rows: real part, imaginary part
        SimpleMatrix eigenValues = resultMatrix.computeIntegerRoots();
        // An empty root matrix prints a notice without a details section.
        if (eigenValues.getNumberOfRows()== 0)
            detailsString += mathSize + "No real Eigenvalues can be algebraically computed:</font>";
        else {
            detailsString += mathSize
                    + "Algebraically computed Eigenvalues:</font>";
            detailsString+= "\\begin{align*}";
            // Steps by 2 through the real and imaginary pairs, so λ is numbered r/2+1.
            for (int r = 0; r < eigenValues.getNumberOfRows(); r += 2) {
                detailsString += ("\\lambda_{" + (r / 2 + 1) ) + "} &= ";
                boolean showPlus = false;

                // A nonzero real part is printed first. A positive imaginary part gets a '+' only
                // after a printed real part, while a negative one carries its own sign. When both
                // parts are zero, the real part 0 is printed. So 2+3i prints "2+3i", 0-1i prints
                // "-1i", and 5+0i prints "5".
                if (!eigenValues.getFraction(r, 0).isZero()) {
                    detailsString+=eigenValues.getFraction(r, 0);
                    showPlus = true;
                }
                if (!eigenValues.getFraction(r + 1, 0).isZero()) {
                    if (eigenValues.getFraction(r + 1, 0).isPositive()) {
                        if (showPlus) {
                            detailsString+= "+"+eigenValues.getFraction(r + 1, 0) + "i";
                        }
                        else {
                            detailsString+=eigenValues.getFraction(r + 1, 0) + "i";
                        }
                    }
                    else {
                        detailsString+=eigenValues.getFraction(r + 1, 0) + "i";
                    }
                } else {
                    if (!showPlus) {
                        detailsString+=eigenValues.getFraction(r, 0);
                    }
                }
                detailsString+="\\\\";
            }
            detailsString+="\\end{align*}";
            // This details line has no font tag, unlike the other sections.
            detailsString += "Details: " + resultMatrix.computeIntegerRootsToTexString();
        }
        mathView.setText(detailsString);
    }

    public void performEigenVectorsComputation(View view) {

        hideKeyboard(this);//hide the default keyboard

        MathView mathView = findViewById(R.id.math_text);
        String mathSize = createHtmlSizeString(params.textSize);
        setUpMathJaxSize(mathView, params.textSize);
        SimpleMatrix input = null;
        try {
            input = copyTextsToMatrix();
        } catch (NumberFormatException nfe){
            String texCode = createTexCodeForMemoryContents() +
                    mathSize + "Operation: Error - Non Numeric Value in the matrix cells.</font>";
            mathView.setText(texCode);
            resultMatrix = null;
            return;
        }

        resultMatrix = input.computeCharacteristicPoly();
        Log.d("MatCalc", "poly computed");



        if (resultMatrix == null) {

            String texCode = (input.getNumberOfColumns() != input.getNumberOfRows()) ?
                    createTexCodeForMemoryContents() +
                            mathSize + "Operation: Computing the Eigenvectors of the matrix." +
                            " Error - Matrix is not Square.</font>"
                    :
                    createTexCodeForMemoryContents() +
                            (mathSize + "Operation: Computing the Eigenvectors of the matrix." +
                                    " Error - The operation is possible for 2x2, 3x3 and 4x4 matrices.</font>");

            mathView.setText(texCode);
            return;
        }

        String detailsString = createTexCodeForMemoryContents() +
                mathSize + "Operation: Computing the eigenvectors of the matrix: ";
        String stepsString = "";

        SimpleMatrix eigenValues = resultMatrix.computeIntegerRoots();
        // With no roots, only the notice is shown, and resultMatrix keeps the polynomial.
        if (eigenValues.getNumberOfRows()== 0)
            detailsString += mathSize + "No real Eigenvalues can be algebraically computed.</font>";
        else {
            //Extract fractional eigen values
            resultMatrix = new SimpleMatrix(
                    input.getNumberOfRows(),
                    input.getNumberOfColumns());
            // resultMatrix is replaced by an n x n matrix that collects eigenvector columns. Only
            // roots with a zero imaginary part are kept; counter counts them, and the sub-matrix
            // drops unused rows. The roots 2, 2 and 1±i give two rows, both equal to 2.
            SimpleMatrix fractionalValues = new SimpleMatrix(
                    eigenValues.getNumberOfRows() / 2,
                    1);
            int counter = 0;
            for (int r = 0; r < eigenValues.getNumberOfRows(); r += 2) {
                if (eigenValues.getFraction(r+1, 0).isZero()) {
                    fractionalValues.setFraction(counter, 0, eigenValues.getFraction(r, 0));
                    counter++;
                }
            }
            if (counter == 0) {
                detailsString += "No fractional eigenvalues have been found...";
            } else {
                fractionalValues = fractionalValues.
                        getSubMatrix(0,counter-1,0,0);
                // The histogram reduces the kept roots to distinct values, read from column 0, so
                // a repeated eigenvalue is handled once.
                SimpleMatrix histogram = fractionalValues.computeHistogram();
                int distinctValues = histogram.getNumberOfRows();
                detailsString += mathSize + "\\begin{align*}";
                int columnGlobal = 0;
                for (int r = 0; r < distinctValues; r++) {
                    Fraction eigenValue = histogram.getFraction(r, 0);
                    detailsString += "\\lambda = " + eigenValue + ", \\quad & ";
                    SimpleMatrix mainDiag = new SimpleMatrix(input);
                    //subtract main diagonal elements
                    for (int k = 0; k < mainDiag.getNumberOfColumns(); k++) {
                        // Builds A − λI by subtracting λ from each diagonal entry of a fresh copy
                        // of the input.
                        mainDiag.setFraction(
                                k, k,
                                mainDiag.getFraction(k, k).subtract(eigenValue));
                    }
                    //Assemble the eigen vectors
                    //Current eigen vector is the null space of A-eigenValue*I
                    SimpleMatrix nullSpace = mainDiag.computeNullSpace(params.pivotMethod);

                    // The null-space columns are placed starting at columnGlobal. For eigenvalues
                    // 2, 2 and 5 with a two-dimensional V(2), its columns fill 0 and 1, and V(5)
                    // fills column 2.
                    for (int c = 0; c < nullSpace.getNumberOfColumns(); c++) {
                        for (int rh = 0; rh < nullSpace.getNumberOfRows(); rh++)
                            resultMatrix.setFraction(rh, columnGlobal + c, nullSpace.getFraction(rh, c));
                    }
                    columnGlobal += nullSpace.getNumberOfColumns();

                    detailsString += "V(" + eigenValue + ")= \\textrm{span}" +
                            nullSpace.toTexCodeString() +
                            "\\\\";

                }

                detailsString += "\\end{align*}";
                // Lists the distinct eigenvalues separated by commas and closes the align block
                // after the last one.
                stepsString = "Details: The eigen values of the Matrix (i.e., the roots of the characteristic polynomial) are: \\begin{align*}";
                for (int r = 0; r < distinctValues; r++) {
                    stepsString += histogram.getFraction(r, 0);
                    if (r < distinctValues - 1)
                        stepsString += ",  ";
                    else
                        stepsString += "\\end{align*}";
                }
                stepsString += "You can see full details pressing the eigen values button. ";
                for (int k = 0; k < distinctValues; k++) {
                    Fraction eigenValue = histogram.getFraction(k, 0);
                    //subtract main diagonal elements
                    SimpleMatrix mainDiag = new SimpleMatrix(input);
                    // Rebuilds A − λI for each distinct eigenvalue, this time only to append its
                    // null-space steps to the details.
                    for (int z = 0; z < mainDiag.getNumberOfColumns(); z++) {
                        mainDiag.setFraction(
                                z, z,
                                mainDiag.getFraction(z, z).subtract(eigenValue));
                    }
                    stepsString += "For eigen value λ= " + eigenValue + " we compute the Null space of the matrix A-"+
                            eigenValue + "I.";
                    stepsString += mainDiag.computeNullSpaceTexString(params.pivotMethod);
                }
            }
        }
        mathView.setText(detailsString + stepsString);
    }


    /**
     * Opens the about screen. The flags reuse an existing instance instead of stacking a new one.
     */
    public void showAboutActivity() {
        Intent intent = new Intent(this, DisplayAboutActivity.class);

        //Make sure that MainActivity does not get recreated when user
        //clicks on back button
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.d("MatCalc: ", "showAboutActivity passed.");
        startActivity(intent);
    }

    public void showOptionsActivity() {
        Intent intent = new Intent(this, DisplayOptionsActivity.class);

        //Make sure that MainActivity does not get recreated when user
        //clicks on back button
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.d("MatCalc: ", "showOptionsActivity passed.");
        startActivity(intent);
    }

    //Changes the Html Tex size code to match the MathJax size stored in userSettings file
    public String updateMathText(String mathText, int htmlSize) {

        //create the equivalent html size string for FONT tags
        String newMathText = mathText;
        String newSizeTag = "<font size=\"3\">";

        // Sizes outside 1 to 6 keep size 3. The replacement below matches font tags with a
        // single-digit size, the form createHtmlSizeString produces, and rewrites all of them.
        // Text saved at size 2 and shown with setting 5 gets every tag as size 5.
        switch (htmlSize) {
            case 1:
                newSizeTag = "<font size=\"1\">";
                break;
            case 2:
                newSizeTag = "<font size=\"2\">";
                break;
            case 3:
                newSizeTag = "<font size=\"3\">";
                break;
            case 4:
                newSizeTag = "<font size=\"4\">";
                break;
            case 5:
                newSizeTag = "<font size=\"5\">";
                break;
            case 6:
                newSizeTag = "<font size=\"6\">";
                break;

        }

        //update the mathText
        newMathText = newMathText.replaceAll("<font size=\"\\d\">", newSizeTag);

        return newMathText;
    }

    //This function can be used to hide the keyboard easily from
    //any activity
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //This function will launch google play in order to let the user download
    //the Pro version of the app.
    public void mainLaunchStore(View view){
        // Opens the store page for the fixed package named here. If no app can handle the link, a
        // toast is shown instead.
        String packageName = "calculator.matrix.matcalcpro";

        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
        try{
            startActivity(marketIntent);
        }
        catch(ActivityNotFoundException e){
            Toast.makeText(this, " unable to find market app",Toast.LENGTH_LONG).show();
        }
    }


    //This function returns the Tex code equivalent of the input SimpleMatrix
    //variable. The Tex Code representation is variable according to the user
    //settings depending on whether the user prefers to see numbers or fractions
    public String convertSimpleMatrixToTexString(SimpleMatrix matrix) {
        String texCode;
        // A useDecimals of 1 refreshes the approximations and renders numbers; any other value
        // renders fractions.
        if (params.useDecimals == 1) {
            matrix.updateNumberApproximation();
            texCode = matrix.toTexCodeStringWithNumbers();
        } else {
            texCode = matrix.toTexCodeString();
        }
        return texCode;
    }

    public void enlargeDetailsView() {
        // This gets the ConstraintLayout from the XML file and
        // changes it.
        ConstraintLayout constraintLayout =
                findViewById(R.id.parent_layout);

        // When parent_layout exists, only the divider's top is reattached, to the toolbar's
        // bottom. Otherwise parent_land is used, and the divider's left edge is also pinned to the
        // parent's left.
        if (constraintLayout != null) {

            ConstraintSet constraintSet1 = new ConstraintSet();
            constraintSet1.clone(constraintLayout);
            constraintSet1.connect(
                    R.id.hDivider2, ConstraintSet.TOP, R.id.mytoolbar, ConstraintSet.BOTTOM, 0);
            constraintSet1.applyTo(constraintLayout);
        } else {
            constraintLayout =
                    findViewById(R.id.parent_land);

            ConstraintSet constraintSet2 = new ConstraintSet();
            constraintSet2.clone(constraintLayout);
            constraintSet2.connect(R.id.hDivider2, ConstraintSet.TOP, R.id.mytoolbar, ConstraintSet.BOTTOM, 0);
            constraintSet2.connect(R.id.hDivider2, ConstraintSet.LEFT, R.id.parent_land, ConstraintSet.LEFT, 0);
            constraintSet2.applyTo(constraintLayout);
        }
        hideKeyboard(this);

    }

    public void reduceDetailsView() {
        // This gets the ConstraintLayout from the XML file and
        // changes it.
        ConstraintLayout constraintLayout =
                findViewById(R.id.parent_layout);

        // Reverses enlargeDetailsView by attaching the divider back under scrollBoxButtons, and
        // also its left edge when parent_land is the layout in use.
        if (constraintLayout != null) {

            ConstraintSet constraintSet3 = new ConstraintSet();
            constraintSet3.clone(constraintLayout);
            constraintSet3.connect(
                    R.id.hDivider2, ConstraintSet.TOP, R.id.scrollBoxButtons, ConstraintSet.BOTTOM, 0);
            constraintSet3.applyTo(constraintLayout);
        } else {
            constraintLayout =
                    findViewById(R.id.parent_land);

            ConstraintSet constraintSet4 = new ConstraintSet();
            constraintSet4.clone(constraintLayout);
            constraintSet4.connect(R.id.hDivider2, ConstraintSet.TOP, R.id.scrollBoxButtons, ConstraintSet.BOTTOM, 0);
            constraintSet4.connect(R.id.hDivider2, ConstraintSet.LEFT, R.id.scrollBoxButtons, ConstraintSet.LEFT, 0);
            constraintSet4.applyTo(constraintLayout);
        }
        hideKeyboard(this);
    }

    //This routine is called to see whether an ad will
    //be displayed based on the number of clicks.
    public void showAd() {
        double r = Math.random();
        // The probability starts at 0.25 and grows 0.05 per click, capped at 0.4. With 0 clicks it
        // is 0.25, with 2 clicks 0.35, and from 3 clicks on the cap holds.
        double p = 0.25f +  0.05f * numberOfClicks;
        Log.d("Ad Handling", "numberOf clicks: "+numberOfClicks);
        if (p>0.4)
            p = 0.4;
        // An ad is shown only if one is loaded. Once shown, the field is cleared by the dismiss
        // callback, not here.
        if (r < p) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MainActivity.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }
        // Requests a new ad whenever none is held, whether or not the draw above chose to show
        // one.
        if (mInterstitialAd == null)
            loadAnInterstitialAd();
    }

    public String createHtmlSizeString(int size) {
        String htmlSize;
        // Maps 1 to 6 to an opening font tag of that size, and any other value to size 3. Callers
        // close the tag with </font>.
        switch (size) {
            case 1:
                htmlSize = "<font size=\"1\">";
                break;
            case 2:
                htmlSize = "<font size=\"2\">";
                break;
            case 3:
                htmlSize = "<font size=\"3\">";
                break;
            case 4:
                htmlSize = "<font size=\"4\">";
                break;
            case 5:
                htmlSize = "<font size=\"5\">";
                break;
            case 6:
                htmlSize = "<font size=\"6\">";
                break;
            default:
                htmlSize = "<font size=\"3\">";
        }
        return htmlSize;
    }
}
