/*
 * Robolectric tests that drive the single-player screen as a user would. start() launches the
 * activity that the manifest's launch intent names. Helpers tap cells by number 1 to 9, read the
 * board from each cell's tag and answer the latest AlertDialog. Every click idles the main looper,
 * so work posted to the main thread finishes before any assertion. Sounds are checked through the
 * tones ShadowToneGenerator records, and saved settings through Prefs, which persist across the
 * activities one test starts.
 */
package com.pelvinia.tictactoemultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvinia.tictactoemultiplayer.base.GameConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayActivityTest {

    /**
     * CELLS[n - 1] is the view id of cell n; board() reads the cells in groups of three as rows.
     */
    private static final int[] CELLS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine};

    private static Activity start() throws Exception {
        return start(false);
    }

    /** Starts the screen as the launcher does (a TV's leanback one for tv): its intent names the activity. */
    private static Activity start(boolean tv) throws Exception {
        // The activity class comes from the launch intent's component, so whichever activity the
        // manifest declares as launcher is the one tested; the first test checks that it is
        // SinglePlayActivity.
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = tv ? packageManager.getLeanbackLaunchIntentForPackage(packageName) : packageManager.getLaunchIntentForPackage(packageName);
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so BaseActivity's init()
        // has already run; idling the looper then flushes anything posted during startup.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ImageView cell(Activity activity, int number) {
        return activity.findViewById(CELLS[number - 1]);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets the screen's response, including any computer move, land
        // before the next tap or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, tap(activity, 1, 2, 4) clicks cells 1, 2 and 4 in that order and idles after
     * each one, so the computer answers between the player's taps.
     */
    private static void tap(Activity activity, int... numbers) {
        for (int number : numbers) {
            click(activity, CELLS[number - 1]);
        }
    }

    /** The board as "XXO/-O-/---", row by row. */
    private static String board(Activity activity) {
        StringBuilder board = new StringBuilder();
        for (int number = 1; number <= 9; number++) {
            // The tag is appended as it stands, so the format depends on the screen tagging cells
            // X, O or -; a null tag would append "null".
            board.append(cell(activity, number).getTag());
            // Adds '/' only after cells 3 and 6, giving an 11-character string in which charAt(5)
            // is cell 5, the centre.
            if (number % 3 == 0 && number < 9) {
                board.append('/');
            }
        }
        return board.toString();
    }

    private static boolean dialogShowing() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives false when no dialog has been shown yet, since the latest dialog is null then; the
        // easy-level test uses this to end a round's taps.
        return dialog != null && dialog.isShowing();
    }

    private static AlertDialog dialog(String title) {
        // Fails with a NullPointerException when no dialog exists, and fails the test when the
        // latest dialog is closed or has another title.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that a button press always closes the dialog, whichever button it is.
        assertFalse(dialog.isShowing());
    }

    private static int lastTone() {
        // Tones are recorded for the whole test, so this reads the most recent one; it throws if
        // none has played.
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        return tones.get(tones.size() - 1).type();
    }

    private static void assertBoardCleared(Activity activity) {
        assertEquals("---/---/---", board(activity));
        for (int number = 1; number <= 9; number++) {
            assertNull(cell(activity, number).getDrawable());
            Drawable background = cell(activity, number).getBackground();
            // Accepts either no background or a transparent ColorDrawable, so an untouched cell
            // and a cell whose highlight was reset both pass; any other drawable type fails the
            // cast.
            assertTrue(background == null || ((ColorDrawable) background).getColor() == Color.TRANSPARENT);
        }
    }

    @Test
    public void startsOnPhoneWithEmptyBoardExpertLevelAndBanner() throws Exception {
        // With no saved level the screen opens on expert, the phone layout has no ivBackButton
        // view, and the banner slot holds exactly one child.
        Activity activity = start();

        assertTrue(activity instanceof SinglePlayActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNull(activity.findViewById(R.id.ivBackButton));
        assertBoardCleared(activity);
        assertEquals("Your turn", text(activity, R.id.turn_text));
        assertEquals("You are: X", text(activity, R.id.my_player_text));
        assertEquals("X - 0", text(activity, R.id.x_score_text));
        assertEquals("O - 0", text(activity, R.id.y_score_text));
        assertEquals("Restart", text(activity, R.id.restart_btn));
        assertTrue(((RadioButton) activity.findViewById(R.id.rbLevelExpert)).isChecked());
        assertFalse(((RadioButton) activity.findViewById(R.id.rbLevelEasy)).isChecked());
        assertEquals(1, ((RelativeLayout) activity.findViewById(R.id.rlBottomBannerAd)).getChildCount());
    }

    @Test
    public void expertAnswersAMoveAndATakenCellChangesNothing() throws Exception {
        Activity activity = start();

        tap(activity, 1);
        assertEquals(GameConstants.MOVE_SOUND, lastTone());
        assertEquals("X--/-O-/---", board(activity));
        // Drawables are compared by ConstantState because each getDrawable call returns a new
        // object, while loads of the same resource share one state.
        assertEquals(activity.getDrawable(R.drawable.cross).getConstantState(), cell(activity, 1).getDrawable().getConstantState());
        assertEquals(activity.getDrawable(R.drawable.knot).getConstantState(), cell(activity, 5).getDrawable().getConstantState());
        assertEquals("Your turn", text(activity, R.id.turn_text));
        assertEquals("You are: X", text(activity, R.id.my_player_text));

        // Cells 1 and 5 are both taken, so neither tap places a mark or draws a computer reply.
        tap(activity, 1, 5);
        assertEquals("X--/-O-/---", board(activity));
    }

    @Test
    public void computerLineEndsRoundCountedOnceAndYesStartsANewOne() throws Exception {
        Activity activity = start();
        // The colour that marks the cells of a winning line.
        int green = activity.getColor(R.color.green_ripple_game_board);

        // After X at 1, 2 and 4, the computer's winning cell 7 completes O at 3, 5, 7.
        tap(activity, 1, 2, 4);
        // O took 5 after the first tap and 3 after the second, so cell 7 completes its 3-5-7
        // diagonal.
        assertEquals("XXO/XO-/O--", board(activity));
        for (int number : new int[]{3, 5, 7}) {
            assertEquals(green, ((ColorDrawable) cell(activity, number).getBackground()).getColor());
        }
        // Only the winning line is highlighted; the player's cells keep no background.
        assertNull(cell(activity, 1).getBackground());
        assertEquals("O - 1", text(activity, R.id.y_score_text));
        AlertDialog gameOver = dialog("GAME OVER");
        assertEquals("Computer wins! Do you want to re-match?", shadowOf(gameOver).getMessage().toString());
        // No closes the dialog but leaves the finished board in place.
        answer(gameOver, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("XXO/XO-/O--", board(activity));

        // A tap on the finished board places nothing and shows the result again, counted once.
        tap(activity, 6);
        assertEquals("XXO/XO-/O--", board(activity));
        assertEquals("X - 0", text(activity, R.id.x_score_text));
        assertEquals("O - 1", text(activity, R.id.y_score_text));
        // Yes clears the board and hands the first move back to the player.
        answer(dialog("GAME OVER"), AlertDialog.BUTTON_POSITIVE);
        assertBoardCleared(activity);
        assertEquals("Your turn", text(activity, R.id.turn_text));

        // The new round plays, and its result counts again.
        tap(activity, 1, 2, 4);
        assertEquals("O - 2", text(activity, R.id.y_score_text));
    }

    @Test
    public void fullBoardWithoutLineIsADraw() throws Exception {
        Activity activity = start();

        // O's replies are 5, 3, 4 and 8, so X's fifth tap fills the ninth cell and no dialog
        // appears earlier.
        tap(activity, 1, 2, 7, 6, 9);
        assertEquals("XXO/OOX/XOX", board(activity));
        AlertDialog gameOver = dialog("GAME OVER");
        assertEquals("It's a draw! Do you want to re-match?", shadowOf(gameOver).getMessage().toString());
        assertEquals("X - 0", text(activity, R.id.x_score_text));
        // A draw adds to neither score.
        assertEquals("O - 0", text(activity, R.id.y_score_text));
    }

    @Test
    public void playerLineCountsForXInEasyLevel() throws Exception {
        Activity activity = start();
        click(activity, R.id.rbLevelEasy);

        // The easy computer picks random cells: rounds of taps in cell order soon give X a line.
        String message = "";
        // The 200-round cap keeps the loop finite; Yes after every round clears the board, and
        // taps on cells already taken do nothing, so cell-order taps always finish a round.
        for (int round = 0; round < 200 && !message.startsWith("You wins!"); round++) {
            for (int number = 1; number <= 9 && !dialogShowing(); number++) {
                tap(activity, number);
            }
            AlertDialog gameOver = dialog("GAME OVER");
            message = shadowOf(gameOver).getMessage().toString();
            answer(gameOver, AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals("You wins! Do you want to re-match?", message);
        // The score is exactly 1 because the loop stops at the first X win, whatever results came
        // before it.
        assertEquals("X - 1", text(activity, R.id.x_score_text));
    }

    @Test
    public void levelChoiceIsSavedResetsScoresAndPlaysEasy() throws Exception {
        Activity activity = start();
        String key = GameConstants.PreferenceKey.SINGLE_PLAYER_LEVEL.name();
        tap(activity, 1, 2, 4);
        // O's win leaves O at 1 before the level changes, so the score reset below is visible.
        answer(dialog("GAME OVER"), AlertDialog.BUTTON_NEGATIVE);

        click(activity, R.id.rbLevelEasy);
        // A default of false here, and of true in the last check, proves that a stored value was
        // read each time.
        assertTrue(prefs.Prefs.getBoolean(activity, key, false));
        assertEquals("X - 0", text(activity, R.id.x_score_text));
        assertEquals("O - 0", text(activity, R.id.y_score_text));
        assertBoardCleared(activity);

        // A second start() builds a new activity, which must read the saved level from
        // preferences.
        Activity restarted = start();
        assertTrue(((RadioButton) restarted.findViewById(R.id.rbLevelEasy)).isChecked());
        assertFalse(((RadioButton) restarted.findViewById(R.id.rbLevelExpert)).isChecked());
        tap(restarted, 5);
        String board = board(restarted);
        assertEquals('X', board.charAt(5));
        // The string's length minus its length with every O removed counts the O marks: exactly
        // one easy reply to the single tap.
        assertEquals(1, board.length() - board.replace("O", "").length());

        click(restarted, R.id.rbLevelExpert);
        assertFalse(prefs.Prefs.getBoolean(restarted, key, true));
    }

    @Test
    public void restartAsksBeforeClearingTheBoard() throws Exception {
        Activity activity = start();
        tap(activity, 1);

        click(activity, R.id.restart_btn);
        // The restart button plays the click tone, not the move tone.
        assertEquals(GameConstants.CLICK_SOUND, lastTone());
        AlertDialog restart = dialog("Restart Game?");
        answer(restart, AlertDialog.BUTTON_NEGATIVE);
        // No keeps the round as it was.
        assertEquals("X--/-O-/---", board(activity));

        click(activity, R.id.restart_btn);
        answer(dialog("Restart Game?"), AlertDialog.BUTTON_POSITIVE);
        assertBoardCleared(activity);
        tap(activity, 1);
        // After the reset, expert again answers a corner with the centre, so the new round begins
        // with the player to move.
        assertEquals("X--/-O-/---", board(activity));
    }

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        Activity activity = start();

        // BaseActivity consumes the back key, returning true, and the screen answers by asking
        // before it closes.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        answer(dialog("Exit Confirmation?"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // Other keys fall through to Activity.onKeyDown, which returns false for volume up.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(dialog("Exit Confirmation?"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void startsOnTvInLandscapeWithFocusOnTheCentreCell() throws Exception {
        Activity activity = start(true);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(cell(activity, 5).isFocused());
        RadioButton easy = activity.findViewById(R.id.rbLevelEasy);
        RadioButton expert = activity.findViewById(R.id.rbLevelExpert);
        int focusColor = activity.getColor(R.color.focus_color);
        int accentColor = activity.getColor(R.color.colorAccent);
        // The colours must differ, or the focus checks below would pass whatever the focus was.
        assertNotEquals(focusColor, accentColor);
        assertEquals(accentColor, easy.getCurrentTextColor());

        assertTrue(easy.requestFocus());
        assertEquals(focusColor, easy.getCurrentTextColor());
        assertTrue(expert.requestFocus());
        // Moving focus to expert returns easy's text to the accent colour, so only the focused
        // button shows the focus colour.
        assertEquals(accentColor, easy.getCurrentTextColor());
        assertEquals(focusColor, expert.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvBackButtonAsksBeforeExit() throws Exception {
        Activity activity = start(true);

        click(activity, R.id.ivBackButton);
        answer(dialog("Exit Confirmation?"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
