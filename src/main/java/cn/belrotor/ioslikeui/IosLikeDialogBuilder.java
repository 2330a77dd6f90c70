/*
 * Fluent builder whose package-private fields IosLikeDialog reads directly; the dialog keeps a
 * reference to this builder rather than a copy. show() creates and shows a new dialog on each call
 * and records it in a static field that getDialog returns.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Collects the parts of an IosLikeDialog; show() builds and shows it and keeps it as the last
 * dialog shown.
 */
public class IosLikeDialogBuilder {

    /**
     * Shared by all builders and overwritten by each show(). Nothing here clears it when the
     * dialog closes.
     */
    private static IosLikeDialog lastDialog;

    private final Context context;
    CharSequence title;
    CharSequence message;
    View view;
    int contentHeight;
    /**
     * Cancelable unless changed; the dialog copies this value in its constructor.
     */
    boolean cancelable = true;
    CharSequence positiveText;
    CharSequence negativeText;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    public IosLikeDialogBuilder(Context context) {
        this.context = context;
    }

    public static IosLikeDialog getDialog() {
        return lastDialog;
    }

    public IosLikeDialogBuilder setTitle(int titleId) {
        // getText keeps any styling in the string resource.
        return setTitle(context.getText(titleId));
    }

    public IosLikeDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public IosLikeDialogBuilder setMessage(int messageId) {
        return setMessage(context.getText(messageId));
    }

    public IosLikeDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public IosLikeDialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    /** Height of the message or view area, in dp. */
    public IosLikeDialogBuilder setContentHeight(int height) {
        this.contentHeight = height;
        return this;
    }

    public IosLikeDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public IosLikeDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        // Resolved now with this builder's context. The button appears only when its text is set.
        positiveText = context.getText(textId);
        positiveListener = listener;
        return this;
    }

    public IosLikeDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        negativeText = context.getText(textId);
        negativeListener = listener;
        return this;
    }

    public IosLikeDialog show() {
        IosLikeDialog dialog = new IosLikeDialog(context, this);
        dialog.show();
        lastDialog = dialog;
        return dialog;
    }
}
