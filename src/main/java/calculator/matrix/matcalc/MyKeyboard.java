/*
 * An on-screen keypad view, inflated from a layout, that edits whatever EditText holds focus in
 * its host Activity, at that field's cursor. Every key goes through onClick: digits are inserted
 * freely, minus, dot and slash are inserted only when the field's current text passes simple
 * checks, delete removes the character before the cursor, and enter moves focus to the next field.
 * registerEditText hooks a field so that focus, click and touch show this keypad and keep the
 * system keyboard hidden, and losing focus hides it. The constructor casts its context to
 * Activity, so the keypad must be created with an Activity as its context.
 */
package calculator.matrix.matcalc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;


public class MyKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * Maps button ids to the text each key stands for; onClick reads it only for the digit keys.
     */
    SparseArray<String> keyValues = new SparseArray<String>();
    InputConnection inputConnection;

    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private Button mButton4;
    private Button mButton5;
    private Button mButton6;
    private Button mButton7;
    private Button mButton8;
    private Button mButton9;
    private Button mButton0;

    private Button mButtonEnter;
    private Button mButtonDelete;
    private Button mButtonDiv;
    private ImageButton mButtonKeyboard;
    private Button mButtonMinus;
    private Button mButtonDot;

    /**
     * Cached from the constructor; used to find registered fields and to reach the input method
     * service.
     */
    Activity mHostActivity;

    public MyKeyboard(Context context) {
        this(context, null, 0);
    }

    public MyKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // This does the actual work of making the custom keyboard
    public MyKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Throws ClassCastException if the context is not an Activity.
        mHostActivity= (Activity) context;
        init(context, attrs);


    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with attach set to true makes the keys children of this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.keyboard, this, true);

        mButton1 = findViewById( R.id.button_1 );
        mButton2 = findViewById( R.id.button_2 );
        mButton3 = findViewById( R.id.button_3 );
        mButton4 = findViewById( R.id.button_4 );
        mButton5 = findViewById( R.id.button_5 );
        mButton6 = findViewById( R.id.button_6 );
        mButton7 = findViewById( R.id.button_7 );
        mButton8 = findViewById( R.id.button_8 );
        mButton9 = findViewById( R.id.button_9 );
        mButton0 = findViewById( R.id.button_0 );
        mButtonMinus = findViewById( R.id.button_minus );
        mButtonKeyboard =  findViewById( R.id.button_keyboard );
        mButtonDot = findViewById (R.id.button_dot );
        mButtonDiv = findViewById (R.id.button_div );
        mButtonDelete = findViewById (R.id.button_delete );
        mButtonEnter = findViewById (R.id.button_enter );

        // All sixteen keys share this view as their listener; onClick tells them apart by id.
        mButton1.setOnClickListener( this );
        mButton2.setOnClickListener( this );
        mButton3.setOnClickListener( this );
        mButton4.setOnClickListener( this );
        mButton5.setOnClickListener( this );
        mButton6.setOnClickListener( this );
        mButton7.setOnClickListener( this );
        mButton8.setOnClickListener( this );
        mButton9.setOnClickListener( this );
        mButton0.setOnClickListener( this );
        mButtonMinus.setOnClickListener( this );
        mButtonKeyboard.setOnClickListener( this );
        mButtonDot.setOnClickListener( this );
        mButtonDiv.setOnClickListener( this );
        mButtonDelete.setOnClickListener( this );
        mButtonEnter.setOnClickListener( this );

        // set the special values
        keyValues.put(R.id.button_1, "1");
        keyValues.put(R.id.button_2, "2");
        keyValues.put(R.id.button_3, "3");
        keyValues.put(R.id.button_4, "4");
        keyValues.put(R.id.button_5, "5");
        keyValues.put(R.id.button_6, "6");
        keyValues.put(R.id.button_7, "7");
        keyValues.put(R.id.button_8, "8");
        keyValues.put(R.id.button_9, "9");
        keyValues.put(R.id.button_0, "0");

        // These non-digit entries are not read by onClick, because those keys are handled by id
        // before the digit branch is reached.
        keyValues.put(R.id.button_minus, "-");
        keyValues.put(R.id.button_keyboard, "k");
        keyValues.put(R.id.button_dot, "/");
        keyValues.put(R.id.button_div, "*");

        keyValues.put(R.id.button_enter, "\n");

    }

    @Override
    public void onClick(View v) {

        // Edits go to the focused view of the host window, not to a stored connection; a focused
        // view that is not an EditText would fail the cast below.
        View view =((Activity)getContext()).getWindow().getCurrentFocus();

        EditText currentEditText = (EditText) view;

        if(currentEditText == null ) {return;}

        Editable editable = currentEditText.getText();
        if (editable == null) {return;}

        // Insertions go in at the selection start and delete works before it; a selected range is
        // not replaced.
        int start = currentEditText.getSelectionStart();

        String entireString = editable.toString();
        String textAfterCursor = "";
        String textBeforeCursor = "";
        // For "12.5" with the cursor at 2, these are ".5" and "12".
        if (start < entireString.length()) textAfterCursor = entireString.substring(start) ;
        if (start >= 0) textBeforeCursor =entireString.substring(0, start) ;


        //  conditional on which button

        if(v.getId() == R.id.button_delete){

            // Nothing happens when the cursor is at the start of the field.
            if(editable != null && start > 0 ) editable.delete(start - 1, start);

        } else if (v.getId() == R.id.button_minus) {
            // only at start of field.
            if (start == 0 && !entireString.contains("-") && !entireString.contains("+")) {
                // Worked example: "5" with the cursor at 0 becomes "-5", while "-5" or "3+2" stay
                // unchanged.
                editable.insert(start, "-");
            }
        } else if (v.getId() == R.id.button_keyboard) {
            hideCustomKeyboard();
        }
        else if (v.getId() == R.id.button_dot) {
            // only in one match of double
            if (!textAfterCursor.contains(".") && !textBeforeCursor.contains(".")) {
                // The whole field is checked, so "12.5" takes no second dot wherever the cursor
                // is.
                editable.insert(start, ".");
            }
        }
        else if (v.getId() == R.id.button_div) {
            // pretty much just in the numerator

            if (!(textBeforeCursor.equals(""))  && !textAfterCursor.contains("/") && !textBeforeCursor.contains("/") ) {
                // Worked example: "3" with the cursor at the end becomes "3/"; an empty field, a
                // cursor at 0, or any existing "/" blocks the insert.
                editable.insert(start, "/");
            }
        }
        // move the focus to the next field
        else if (v.getId() == R.id.button_enter) {
            // The exact class is compared, so a subclass of AppCompatEditText or a plain EditText
            // stops here.
            if (view == null || view.getClass() != AppCompatEditText.class) return;

            // If no next field resolves to a view, nextView is null and focus stays where it is.
            View nextView = ((Activity) getContext()).findViewById(currentEditText.getNextFocusForwardId());

            if (nextView != null) {
                nextView.requestFocus();
            }

        } else if (viewIsNumber(v)) {
            // just do the number:
            editable.insert(start, keyValues.get(v.getId()));
        }

    } // event

    /**
     * True for the ten digit keys only.
     */
    private boolean viewIsNumber(View v) {
        if(v.getId() == R.id.button_0) return true;
        if(v.getId() == R.id.button_1) return true;
        if(v.getId() == R.id.button_2) return true;
        if(v.getId() == R.id.button_3) return true;
        if(v.getId() == R.id.button_4) return true;
        if(v.getId() == R.id.button_5) return true;
        if(v.getId() == R.id.button_6) return true;
        if(v.getId() == R.id.button_7) return true;
        if(v.getId() == R.id.button_8) return true;
        if(v.getId() == R.id.button_9) return true;
        return (v.getId() == R.id.button_0) ;
    }



    /**
     *     Set a custom InputConnection.
      */
    public void setInputConnection(InputConnection ic) {
        this.inputConnection = ic;
    }


    /**
     * Does the user want to see it?
     */
    public boolean isCustomKeyboardVisible() {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both count as hidden.
        return this.getVisibility() == View.VISIBLE;
    }

    // for all the activities included, we want the passed view.

    /***
     * This is distinct from the InputConnection, related to click and focus.
     * This makes sure the custom keyboard appears, and the system one does not.
     */

    public void showCustomKeyboard( View v ) {
        // Shows and enables the keypad, then hides the system soft keyboard for the window of v; a
        // null v skips that step.
        this.setVisibility( View.VISIBLE );
        this.setEnabled( true );
        if( v != null) ((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideCustomKeyboard() {
        // GONE also frees the keypad's layout space, unlike INVISIBLE.
        this.setVisibility( View.GONE );
        this.setEnabled( false );

    }

    /***
     * Register <EditText> to use the custom keyboard.
     */

    // This passes in the id of the calling editText
    @SuppressLint("ClickableViewAccessibility")
    public void registerEditText(int resId) {
        // Find the EditText 'resId'
        final EditText editText = mHostActivity.findViewById(resId);

        // Make it recognize the focus stuff
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // A selectable field keeps its cursor and selection while the system keyboard stays
        // hidden.
        editText.setTextIsSelectable(true);

        // This handles the focus if we do it by keyboard.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the keypad for this field; losing it hides the keypad.
                if (hasFocus) {
                    showCustomKeyboard(v);
                } else {
                    hideCustomKeyboard();
                }
            }
        });

        // This handles the focus if we click the edittext.
        // the prevents the on-screen keyboard from popping up
        editText.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on a field that already has focus still brings the keypad back after the
                // keyboard key has hidden it.
                showCustomKeyboard(v);
            }
        });

        // this works, but doesn't hide the cursor.
      editText.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = (EditText)v;
                int inType = et.getInputType();
                // Input type is set to TYPE_NULL only while the field handles the touch itself, so
                // the touch moves focus and cursor without opening the system keyboard; the
                // original type is restored right after.
                et.setInputType(InputType.TYPE_NULL);
                et.onTouchEvent(event);
                et.setInputType(inType);

                // set the softInput state to not show the standard keyboard
                mHostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                Log.d("MatCalcPro", event.toString());
                et.setSelection(et.getLayout().getOffsetForHorizontal(0, event.getX() + v.getScrollX()));

                // Returning true marks the touch as consumed.
                return true;
            }
        });


        // Adds the no-suggestions flag on top of the current input type rather than replacing it.
        editText.setInputType( editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
// the editText registration

}
