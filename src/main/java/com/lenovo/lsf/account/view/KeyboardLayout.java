package com.lenovo.lsf.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that tells its listener when the soft keyboard shows or hides, judged from its own
 * height: the window shrinks when the keyboard shows and grows back when it hides.
 */
public class KeyboardLayout extends LinearLayout {
    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    /**
     * Holds at most one listener; setting null stops the calls.
     */
    private onKybdsChangeListener listener;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 at the first layout, which is not a keyboard change. Any height change counts:
        // smaller means shown, larger means hidden.
        if (listener != null && oldh != 0 && h != oldh) {
            listener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
        }
    }
}
