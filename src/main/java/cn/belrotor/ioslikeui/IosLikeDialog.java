/*
 * A Dialog whose layout is built in code from the fields of its IosLikeDialogBuilder: an optional
 * title, then a custom view or else the message, then a row of up to two equal-width buttons. Both
 * buttons report to one onClick. It calls the builder's listener for the pressed button, then
 * closes the dialog if auto-dismiss was turned on.
 */
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a message or a custom view, and up to two buttons, built by
 * IosLikeDialogBuilder. Buttons close it only when auto-dismiss is on.
 */
public class IosLikeDialog extends Dialog implements View.OnClickListener {

    private final IosLikeDialogBuilder params;
    private boolean autoDismiss;
    Button positiveButton;
    Button negativeButton;

    IosLikeDialog(Context context, IosLikeDialogBuilder params) {
        super(context);
        this.params = params;
        // Hides the window's own title bar; the title is drawn as a TextView in onCreate instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Copied once, so later changes to the builder's flag do not reach this dialog. setModal
        // can still change it.
        setCancelable(params.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (params.title != null) {
            TextView title = new TextView(context);
            title.setId(android.R.id.title);
            title.setText(params.title);
            title.setTextSize(18);
            root.addView(title);
        }
        View content = params.view;
        // A custom view takes precedence; the message is shown only when no view was set.
        if (content == null && params.message != null) {
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(params.message);
            content = message;
        }
        if (content != null) {
            // Converts dp to pixels, so 200 at density 2 gives 400. Zero or less wraps the
            // content.
            int height = params.contentHeight > 0
                    ? (int) (params.contentHeight * density) : LinearLayout.LayoutParams.WRAP_CONTENT;
            root.addView(content, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        LinearLayout buttons = new LinearLayout(context);
        // The negative button is added first so it sits on the left. A missing text leaves its
        // field null.
        negativeButton = addButton(buttons, params.negativeText, android.R.id.button2);
        positiveButton = addButton(buttons, params.positiveText, android.R.id.button1);
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout row, CharSequence text, int id) {
        if (text == null) {
            return null;
        }
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(this);
        row.addView(button, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the positive button counts as negative.
        boolean positive = v == positiveButton;
        DialogInterface.OnClickListener listener = positive
                ? params.positiveListener : params.negativeListener;
        if (listener != null) {
            listener.onClick(this, positive ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
        }
        // Off by default, so the buttons leave the dialog open unless setAutoDismiss(true) was
        // called.
        if (autoDismiss) {
            dismiss();
        }
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** A modal dialog ignores the back key and touches outside it. */
    public void setModal(boolean modal) {
        setCancelable(!modal);
        setCanceledOnTouchOutside(!modal);
    }
}
