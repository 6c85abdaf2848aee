/*
 * Extends the AppCompat text field so a registered callback hears about the back key in
 * onKeyPreIme, before the input method handles it.
 */
package at.billa.service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that tells its callback when the user presses back while typing in it.
 */
public class FocusingEditText extends AppCompatEditText {

    public interface PressBackCallBack {
        void onPressBack();
    }

    private PressBackCallBack callBack;

    public FocusingEditText(Context context) {
        super(context);
    }

    public FocusingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing null removes the callback, and back presses are then ignored here.
     */
    public void setCallBack(PressBackCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one back press fires the callback once rather than
        // for both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && callBack != null) {
            callBack.onPressBack();
        }
        // The event still goes on to the default handling, so the input method reacts as usual;
        // the callback cannot consume the key.
        return super.onKeyPreIme(keyCode, event);
    }
}
