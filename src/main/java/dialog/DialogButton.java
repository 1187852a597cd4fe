/*
 * Pairs a label with a Listener and acts as the platform click listener for that button;
 * MessageDialog reads text directly, so the field is package-private.
 */
package dialog;

import android.content.DialogInterface;

/**
 * A dialog button's word and what a tap on it does.
 */
public class DialogButton implements DialogInterface.OnClickListener {

    public interface Listener {
        void onClick(boolean isCheckboxChecked);
    }

    final String text;
    private final Listener listener;

    public DialogButton(String text, Listener listener) {
        this.text = text;
        this.listener = listener;
    }

    /**
     * The dialog has no checkbox, so the listener always gets false.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onClick(false);
    }
}
