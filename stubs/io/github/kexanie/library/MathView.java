// Stand-in for the MathView renderer, which no registry here serves: a WebView that shows the
// text as plain HTML, without MathJax.
package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {

    private String text = "";
    private String config = "";

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        loadDataWithBaseURL(null, "<html><body>" + text + "</body></html>", "text/html", "utf-8", null);
    }

    public String getConfig() {
        return config;
    }

    /**
     * Stored only; the library applies it to MathJax.
     */
    public void config(String config) {
        this.config = config;
    }
}
