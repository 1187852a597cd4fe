/*
 * Builds the dialog in its constructor but does not show it, so the caller still calls show();
 * each DialogButton supplies both its label and its click listener, with no on the negative slot
 * and yes on the positive.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A question with a title, a message, an icon and two buttons. A tap on a button closes the
 * dialog and calls that button's listener.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context, String title, String message, int iconResId, DialogButton noButton, DialogButton yesButton) {
        super(context);
        setTitle(title);
        setMessage(message);
        setIcon(iconResId);
        setButton(BUTTON_NEGATIVE, noButton.text, noButton);
        setButton(BUTTON_POSITIVE, yesButton.text, yesButton);
    }
}
