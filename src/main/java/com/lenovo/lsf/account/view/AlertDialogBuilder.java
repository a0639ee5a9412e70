/*
 * Builds a custom-styled dialog from a layout that is inflated once, at construction, and offers
 * chainable setters for its title, message, custom content and two buttons. Views are resolved by
 * resource name through PsLoginActivity.getIdentifier instead of compile-time ids. create() shows
 * a plain AlertDialog and then adds the inflated view as its content. The builder listens to both
 * buttons itself: a click dismisses the dialog if it is showing, then forwards to the listener
 * stored for that button.
 */
package com.lenovo.lsf.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.account.PsLoginActivity;

public class AlertDialogBuilder implements OnClickListener {
    private Context mContext;

    private AlertDialog alertDialog;

    private LinearLayout topPanel;

    private LinearLayout contentPanel;

    private TextView titleView;

    private TextView messageView;

    private View mainView;

    private Button positiveButton;

    private Button negativeButton;

    private LayoutInflater layoutInflater;

    /**
     * Runs after the dialog is dismissed on a positive click; when it is null, the click only
     * dismisses.
     */
    private OnClickListener positiveOnClickListener;

    private OnClickListener negativeOnClickListener;

    /**
     * Applied only inside create(), so changing it after create() leaves the existing dialog as it
     * was.
     */
    private boolean mCancelable = false;

    public AlertDialogBuilder(Context ctx) {
        this.mContext = ctx;
        initViews();
    }

    /**
     * Every child view is resolved here, once, so the setters only change views that already exist
     * and never inflate anything.
     */
    private void initViews() {
        layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mainView = layoutInflater.inflate(PsLoginActivity.getIdentifier(
                mContext, "layout", "alert_dialog_holo"), null);
        topPanel = (LinearLayout) mainView.findViewById(PsLoginActivity
                .getIdentifier(mContext, "id", "topPanel"));
        contentPanel = (LinearLayout) mainView.findViewById(PsLoginActivity
                .getIdentifier(mContext, "id", "contentPanel"));
        titleView = (TextView) mainView.findViewById(PsLoginActivity
                .getIdentifier(mContext, "id", "alertTitle"));
        messageView = (TextView) mainView.findViewById(PsLoginActivity
                .getIdentifier(mContext, "id", "message"));
        positiveButton = (Button) mainView.findViewById(PsLoginActivity
                .getIdentifier(mContext, "id", "dialog_button_ok"));
        negativeButton = (Button) mainView.findViewById(PsLoginActivity
                .getIdentifier(mContext, "id", "dialog_button_cancel"));
        // One listener serves both buttons; onClick tells them apart by comparing ids.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public AlertDialogBuilder setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
            topPanel.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
            topPanel.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(int resId) {
        if (messageView != null) {
            messageView.setText(resId);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        }
        return this;
    }

    /**
     * A non-null view takes the place of the message area: contentPanel is hidden and v is
     * appended to the frame named custom. Calling it twice appends both views, and null leaves the
     * dialog unchanged.
     */
    public AlertDialogBuilder setView(View v) {
        if (v != null) {
            contentPanel.setVisibility(View.GONE);
            FrameLayout custom = (FrameLayout) mainView
                    .findViewById(PsLoginActivity.getIdentifier(mContext,
                            "id", "custom"));
            custom.addView(v);
        }
        return this;
    }

    /**
     * Setting a button makes it visible and replaces any earlier listener; a null listener gives a
     * button that only dismisses.
     */
    public AlertDialogBuilder setPositiveButton(int resId,
            OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(resId);
            positiveButton.setVisibility(View.VISIBLE);
            positiveOnClickListener = listener;
        }
        return this;
    }

    /**
     * Same as setPositiveButton, but takes text instead of a resource id.
     */
    public AlertDialogBuilder setPositiveOnClickListener(
            CharSequence positiveText, OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            positiveOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int resId,
            OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(resId);
            negativeButton.setVisibility(View.VISIBLE);
            negativeOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence negativeText,
            OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            negativeOnClickListener = listener;
        }
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        return this;
    }

    /**
     * Each call builds and shows a new AlertDialog and keeps it as the one onClick dismisses.
     * mainView can have only one parent, so a second call on the same builder fails when mainView
     * is added again.
     */
    public AlertDialog create() {
        alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCancelable(this.mCancelable);
        alertDialog.show();
        // The dialog is shown first and the inflated view is added after it, sized to wrap its
        // content.
        alertDialog.addContentView(mainView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the caller's listener runs, so that listener sees a
        // closed dialog. The isShowing check skips a dialog that is already closed.
        if (v.getId() == PsLoginActivity.getIdentifier(mContext, "id",
                "dialog_button_ok")) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (positiveOnClickListener != null) {
                positiveOnClickListener.onClick(positiveButton);
            }
        } else if (v.getId() == PsLoginActivity.getIdentifier(mContext, "id",
                "dialog_button_cancel")) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (negativeOnClickListener != null) {
                negativeOnClickListener.onClick(negativeButton);
            }
        }
    }
}
