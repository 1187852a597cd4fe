/*
 * Runs a single-player tic-tac-toe screen: with computerStarts at its initial 0, the user taps
 * cells to place X and the computer answers with O. Each cell's state is kept in two places that
 * move together: the view tag ("X", "O" or "-"), which the win checks read, and the occupied
 * array, which the search reads. A tap goes from onClick to playMove, which places the mark and
 * calls makeComputerMove for the reply, then highlightWinningLines sets gameOver and winner, and
 * checkGameOver tallies the result and offers a rematch. Expert level takes an immediately winning
 * cell or else scores every free cell with the recursive averaging in minimax; easy level picks a
 * random empty cell. init must run before any tap because it fills the board array, and the chosen
 * level is saved through Prefs.
 */
package com.pelvinia.tictactoemultiplayer;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.BannerAd;

import com.pelvinia.tictactoemultiplayer.base.BaseActivity;
import com.pelvinia.tictactoemultiplayer.base.GameConstants;

import utils.AppUtils;

import dialog.DialogButton;
import dialog.MessageDialog;

import prefs.Prefs;

import java.util.ArrayList;
import java.util.Random;

/**
 * Handles its own clicks: one listener instance serves the nine cells, the restart button and, on
 * TV, the back image.
 */
public class SinglePlayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views for the turn prompt, the "You are" side label and the X and O score tallies.
     */
    TextView turnText, playerText, xScoreText, oScoreText;
    /**
     * Holds whichever of the two messages below is currently shown; both are assigned in init.
     */
    private String currentTurnMessage;
    private String computerTurnMessage;
    private String yourTurnMessage;
    /**
     * Cell views indexed [row][col], filled by init; each tag holds "X", "O" or "-" and is the
     * state every win check compares.
     */
    private final ImageView[][] board = new ImageView[3][3];
    /**
     * 1 means X is placed next and 2 means O; playMove accepts a tap only while this equals the
     * user's side, and minimax flips it at each level of the search.
     */
    private int currentPlayer = 1;
    /**
     * 0 for no winner, 1 for the user and 2 for the computer, as set by highlightWinningLines.
     */
    private int winner = 0;
    /**
     * Becomes 1 once a line is completed and stays so until resetBoard; while it is 1, playMove
     * places nothing.
     */
    private int gameOver = 0;
    /**
     * Set to 1 after the round's result is tallied, so later calls to checkGameOver for the same
     * round add nothing.
     */
    private int resultCounted = 0;
    /**
     * Raised by each placed mark; makeComputerMove saves it on entry and puts it back before
     * placing.
     */
    private int moveCount = 1;
    private int xWins = 0;
    private int oWins = 0;
    private int draws = 0;
    /**
     * 0 gives the user X and the first move; 1 gives the computer X, and the first mark is placed
     * for it in init or resetBoard.
     */
    private int computerStarts = 0;
    /**
     * Raised before and lowered after each recursive search call, so it is back to its starting
     * value once a search returns.
     */
    private int searchDepth = 0;
    /**
     * 1 for a filled cell, 0 for a free one, mirroring the tags; the search uses it to find free
     * cells and to exclude filled cells from the final pick.
     */
    private final int[][] occupied = new int[3][3];
    /**
     * Per-cell score of the latest expert search; cells that were filled or skipped keep 0.
     */
    private final double[][] moveScores = new double[3][3];
    private ImageView cellOne, cellTwo, cellThree, cellFour, cellFive, cellSix, cellSeven, cellEight, cellNine;
    /**
     * Lets init do its one-time setup only on its first call.
     */
    private boolean firstInit = true;
    /**
     * True selects random replies; read from and written to Prefs in setupLevelSelection.
     */
    private boolean easyLevel = false;
    private boolean isTvMode = false;
    /**
     * Created on first use by the easy-level move.
     */
    private Random random = null;
    private BannerAd bannerAd = null;
    private RelativeLayout bottomBannerLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A device that AppUtils reports as TV gets the landscape TV layout and its on-screen back
        // button, so the ivBackButton case in onClick can only fire here.
        if (AppUtils.isTvDevice(this)) {
            isTvMode = true;
            setContentView(R.layout.activity_single_play_tv);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ImageView ivBackButton = findViewById(R.id.ivBackButton);
            ivBackButton.setOnClickListener(this);
        } else {
            isTvMode = false;
            setContentView(R.layout.activity_single_play);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // These lookups use ids that both layouts are expected to provide, since no branch here
        // checks for a missing view.
        this.bottomBannerLayout = findViewById(R.id.rlBottomBannerAd);
        this.turnText = findViewById(R.id.turn_text);
        this.playerText = findViewById(R.id.my_player_text);
        this.xScoreText = findViewById(R.id.x_score_text);
        this.oScoreText = findViewById(R.id.y_score_text);

        Button restartButton = findViewById(R.id.restart_btn);
        restartButton.setOnClickListener(this);

        // Cells one to nine read left to right, top to bottom, matching the order init uses to
        // place them into board.
        cellOne = findViewById(R.id.one);
        cellOne.setOnClickListener(this);

        cellTwo = findViewById(R.id.two);
        cellTwo.setOnClickListener(this);

        cellThree = findViewById(R.id.three);
        cellThree.setOnClickListener(this);

        cellFour = findViewById(R.id.four);
        cellFour.setOnClickListener(this);

        cellFive = findViewById(R.id.five);
        cellFive.setOnClickListener(this);

        cellSix = findViewById(R.id.six);
        cellSix.setOnClickListener(this);

        cellSeven = findViewById(R.id.seven);
        cellSeven.setOnClickListener(this);

        cellEight = findViewById(R.id.eight);
        cellEight.setOnClickListener(this);

        cellNine = findViewById(R.id.nine);
        cellNine.setOnClickListener(this);
    }

    /**
     * Creates the banner once and reloads it into the bottom layout; any exception is logged so an
     * ad failure does not take down the game screen.
     */
    private void loadBannerAd() {
        try {
            if (this.bannerAd == null) {
                this.bannerAd = new BannerAd();
            }
            this.bannerAd.loadBanner(this, this.bottomBannerLayout);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Reacts to the state that highlightWinningLines has just set: a recorded win shows a win
     * dialog, and otherwise a full board counts as a draw. Because a win skips the draw branch, a
     * board that fills up with a completed line shows only the win dialog. Any exception is logged
     * rather than thrown.
     */
    private void checkGameOver() {
        try {
            boolean freeCellLeft = false;
            if (gameOver == 1) {
                String msg = "";
                if (winner == 1) {
                    msg = "You wins!";
                    // playMove calls this after every tap, even after the round has ended, so
                    // without this guard each extra tap would add another win to the tally.
                    if (this.resultCounted == 0) {
                        ++xWins;
                    }
                } else if (winner == 2) {
                    msg = "Computer wins!";
                    if (this.resultCounted == 0) {
                        ++oWins;
                    }
                }

                this.resultCounted = 1;
                xScoreText.setText("X - " + xWins);
                oScoreText.setText("O - " + oWins);

                // NO leaves the finished board in place with gameOver still 1, so the next cell
                // tap brings this dialog back; YES starts a new round through resetBoard.
                Dialog dialog = new MessageDialog(
                        this,
                        "GAME OVER",
                        msg + " Do you want to re-match?",
                        R.drawable.launcher_round,
                        new DialogButton("NO", new DialogButton.Listener() {
                            @Override
                            public void onClick(boolean isCheckboxChecked) {
                            }
                        }),
                        new DialogButton("YES", new DialogButton.Listener() {
                            @Override
                            public void onClick(boolean isCheckboxChecked) {
                                resetBoard();
                            }
                        })
                );

                dialog.setCancelable(false);
                // Skips showing a dialog while the activity is finishing, since its window may
                // already be going away.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            // A draw leaves gameOver at 0, so after a draw taps fail only on the filled-cell test
            // in playMove and this branch shows the dialog again.
            if (gameOver == 0) {
                freeCellLeft = false;
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        // The break leaves only the inner loop, but the flag stays true, so one
                        // free cell is enough.
                        if (!board[i][j].getTag().toString().equals("X") && !board[i][j].getTag().toString().equals("O")) {
                            freeCellLeft = true;
                            break;
                        }
                    }
                }
                if (!freeCellLeft) {
                    //draw game
                    if (this.resultCounted == 0) {
                        // Draws are counted, but only the X and O tallies are written to the score
                        // views.
                        ++draws;
                    }
                    this.resultCounted = 1;
                    xScoreText.setText("X - " + xWins);
                    oScoreText.setText("O - " + oWins);

                    Dialog dialog = new MessageDialog(
                            this,
                            "GAME OVER",
                            "It's a draw! Do you want to re-match?",
                            R.drawable.launcher_round,
                            new DialogButton("NO", new DialogButton.Listener() {
                                @Override
                                public void onClick(boolean isCheckboxChecked) {
                                }
                            }),
                            new DialogButton("YES", new DialogButton.Listener() {
                                @Override
                                public void onClick(boolean isCheckboxChecked) {
                                    resetBoard();
                                }
                            })
                    );

                    dialog.setCancelable(false);
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * This dialog can be cancelled; YES hands control to exitScreen from the base class.
     */
    private void showExitDialog() {
        Dialog dialog = new MessageDialog(
                this,
                "Exit Confirmation?",
                "Are you really wants to exit the game?",
                R.drawable.iv_alert,


                new DialogButton("NO", new DialogButton.Listener() {
                    @Override
                    public void onClick(boolean isCheckboxChecked) {
                    }
                }),
                new DialogButton("YES", new DialogButton.Listener() {
                    @Override
                    public void onClick(boolean isCheckboxChecked) {
                        exitScreen();
                    }
                })
        );

        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Asks before wiping the current round; YES clears the board but keeps the score tallies.
     */
    private void showRestartDialog() {
        Dialog dialog = new MessageDialog(
                this,
                "Restart Game?",
                "Are you also want to restart?.",
                R.drawable.rematch,
                new DialogButton("NO", new DialogButton.Listener() {
                    @Override
                    public void onClick(boolean isCheckboxChecked) {
                    }
                }),
                new DialogButton("YES", new DialogButton.Listener() {
                    @Override
                    public void onClick(boolean isCheckboxChecked) {
                        resetBoard();
                    }
                })

        );
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void setupLevelSelection() {
        // A missing preference reads as false, so expert is the default level.
        this.easyLevel = Prefs.getBoolean(this, GameConstants.PreferenceKey.SINGLE_PLAYER_LEVEL.name(), false);
        RadioButton rbLevelExpert = findViewById(R.id.rbLevelExpert);
        RadioButton rbLevelEasy = findViewById(R.id.rbLevelEasy);
        // The saved level is checked before the listener below is attached, so setting the initial
        // radio state does not reset the scores or the board.
        if (this.easyLevel) {
            rbLevelEasy.setChecked(true);
        } else {
            rbLevelExpert.setChecked(true);
        }

        RadioGroup rgGameLevel = findViewById(R.id.rgGameLevel);

        rgGameLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                try {
                    switch (checkedId) {
                        case R.id.rbLevelEasy:
                            easyLevel = true;
                            break;
                        case R.id.rbLevelExpert:
                            easyLevel = false;
                            break;
                        default:
                            break;
                    }

                    // Any level change is saved, then the X and O tallies are zeroed and the board
                    // is cleared; draws is not touched.
                    Prefs.putBoolean(SinglePlayActivity.this, GameConstants.PreferenceKey.SINGLE_PLAYER_LEVEL.name(), easyLevel);

                    xWins = 0;
                    oWins = 0;
                    xScoreText.setText("X - " + xWins);
                    oScoreText.setText("O - " + oWins);
                    resetBoard();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        });


        // On TV, a focused level option turns its text to the focus colour and goes back to the
        // accent colour when focus leaves.
        if (isTvMode) {
            View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    try {
                        if (view instanceof TextView) {
                            ((TextView) view).setTextColor(getResources().getColor(isFocused ? R.color.focus_color : R.color.colorAccent));
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
            };


            rbLevelEasy.setOnFocusChangeListener(focusListener);
            rbLevelExpert.setOnFocusChangeListener(focusListener);
        }
    }

    /**
     * Easy-level reply: checks for a finished line first, then places O on a random cell tagged
     * "-", with no search.
     */
    private void placeRandomComputerMove() {
        try {
            // Runs the win check first so that a line the user just completed sets gameOver, and
            // then no O is placed after it.
            highlightWinningLines();
            ArrayList<ImageView> freeBoxes = new ArrayList<ImageView>();

            if (gameOver == 0) {
                if (this.random == null) {
                    this.random = new Random();
                }

                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        if ("-".equalsIgnoreCase(board[i][j].getTag().toString())) {
                            freeBoxes.add(board[i][j]);
                        }
                    }
                }

                if (freeBoxes.size() > 0) {
                    ImageView freeBox = freeBoxes.get(0);
                    // nextInt(size) returns 0 to size-1, so with four free cells one of indexes 0
                    // to 3 is taken; a single free cell is used directly.
                    if (freeBoxes.size() > 1) {
                        int randomIndex = random.nextInt(freeBoxes.size());
                        freeBox = freeBoxes.get(randomIndex);
                    }
                    freeBox.setTag("O");
                    freeBox.setImageResource(R.drawable.knot);
                    this.currentTurnMessage = this.yourTurnMessage;
                    this.turnText.setText(this.currentTurnMessage);
                    this.playerText.setText("You are: X");
                    ++moveCount;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Places the computer's opening X on a random cell. Math.random() is below 1, so the value is
     * 0 to 8; for example 7 gives row 7/3 = 2 and column 7%3 = 1. It does not test whether the
     * cell is free, and it is only called right after resetBoard clears the board.
     */
    public void placeRandomCross() {
        int random = (int) (Math.random() * 9.0D);
        int i = random / 3;
        int j = random % 3;
        board[i][j].setTag("X");
        board[i][j].setImageResource(R.drawable.cross);
        occupied[i][j] = 1;
    }

    @Override
    public void init() {
        // Runs the one-time setup only on the first call: the ad, the level controls, the texts
        // and the board mapping.
        if (firstInit) {
            firstInit = false;
            loadBannerAd();
            setupLevelSelection();

            yourTurnMessage = "Your turn";
            computerTurnMessage = "Computer's Turn";
            currentTurnMessage = this.yourTurnMessage;
            this.turnText.setText(this.yourTurnMessage);
            this.playerText.setText("You are: X");
            // Any code that reads board, such as playMove and both win checks, depends on this
            // mapping having run.
            board[0][0] = cellOne;
            board[0][1] = cellTwo;
            board[0][2] = cellThree;
            board[1][0] = cellFour;
            board[1][1] = cellFive;
            board[1][2] = cellSix;
            board[2][0] = cellSeven;
            board[2][1] = cellEight;
            board[2][2] = cellNine;

            // When the computer starts, it moves first and currentPlayer becomes 2, so the user's
            // taps go to the O branch of playMove.
            if (computerStarts == 1) {
                makeComputerMove();
                currentPlayer = 2;
            }

            if (isTvMode) {
                // Starts TV focus on the centre cell.
                cellFive.requestFocus();
            }
        }
    }

    /**
     * Maps each cell id to its number 1 to 9 for playMove; the restart button opens a confirmation
     * dialog and the TV back image opens the exit dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.one:
                // The move sound plays before playMove decides, so it also plays for a tap on a
                // filled cell or after the round has ended.
                soundPlayer.play(GameConstants.MOVE_SOUND);
                playMove(1);
                break;

            case R.id.two:
                soundPlayer.play(GameConstants.MOVE_SOUND);
                playMove(2);
                break;

            case R.id.three:
                soundPlayer.play(GameConstants.MOVE_SOUND);
                playMove(3);
                break;

            case R.id.four:
                soundPlayer.play(GameConstants.MOVE_SOUND);
                playMove(4);
                break;

            case R.id.five:
                soundPlayer.play(GameConstants.MOVE_SOUND);
                playMove(5);
                break;

            case R.id.six:
                soundPlayer.play(GameConstants.MOVE_SOUND);
                playMove(6);
                break;

            case R.id.seven:
                soundPlayer.play(GameConstants.MOVE_SOUND);
                playMove(7);
                break;

            case R.id.eight:
                soundPlayer.play(GameConstants.MOVE_SOUND);
                playMove(8);
                break;

            case R.id.nine:
                soundPlayer.play(GameConstants.MOVE_SOUND);
                playMove(9);
                break;

            case R.id.restart_btn:
                soundPlayer.play(GameConstants.CLICK_SOUND);
                showRestartDialog();
                break;

            case R.id.ivBackButton:
                showExitDialog();
                break;
        }
    }

    /**
     * Checks every row, column and diagonal without stopping at the first match, so all completed
     * lines turn green, for example a row and a column that share the last mark. For a line of X
     * or O it sets gameOver to 1 and records the winner, who is the user when the line is X and
     * computerStarts is 0. Three equal "-" tags also pass the equality test but change nothing. It
     * sets state but never clears it; resetBoard does that.
     */
    public void highlightWinningLines() {
        for (int i = 0; i < 3; ++i) {
            if (board[i][0].getTag().toString().equals(board[i][1].getTag().toString()) && board[i][0].getTag().toString().equals(board[i][2].getTag().toString())) {
                if (board[i][0].getTag().toString().equals("X")) {
                    gameOver = 1;
                    if (computerStarts == 0) {
                        winner = 1;
                    } else if (computerStarts == 1) {
                        winner = 2;
                    }
                } else if (board[i][0].getTag().toString().equals("O")) {
                    gameOver = 1;
                    if (computerStarts == 0) {
                        winner = 2;
                    } else if (computerStarts == 1) {
                        winner = 1;
                    }
                }

                // Colours only lines made of real marks; since all three tags are equal here,
                // testing one cell is enough.
                if (!board[i][0].getTag().toString().equals("-")) {
                    board[i][0].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                    board[i][1].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                    board[i][2].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                }
            }

            if (board[0][i].getTag().toString().equals(board[1][i].getTag().toString()) && board[0][i].getTag().toString().equals(board[2][i].getTag().toString())) {
                if (board[0][i].getTag().toString().equals("X")) {
                    gameOver = 1;
                    if (computerStarts == 0) {
                        winner = 1;
                    } else if (computerStarts == 1) {
                        winner = 2;
                    }
                } else if (board[0][i].getTag().toString().equals("O")) {
                    gameOver = 1;
                    if (computerStarts == 0) {
                        winner = 2;
                    } else if (computerStarts == 1) {
                        winner = 1;
                    }
                }
                if (!board[0][i].getTag().toString().equals("-")) {
                    board[0][i].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                    board[1][i].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                    board[2][i].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                }
            }
        }

        if (board[0][0].getTag().toString().equals(board[1][1].getTag().toString()) && board[0][0].getTag().toString().equals(board[2][2].getTag().toString())) {
            if (board[0][0].getTag().toString().equals("X")) {
                gameOver = 1;
                if (computerStarts == 0) {
                    winner = 1;
                } else if (computerStarts == 1) {
                    winner = 2;
                }
            } else if (board[0][0].getTag().toString().equals("O")) {
                gameOver = 1;
                if (computerStarts == 0) {
                    winner = 2;
                } else if (computerStarts == 1) {
                    winner = 1;
                }
            }
            if (!board[0][0].getTag().toString().equals("-")) {
                board[0][0].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                board[1][1].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                board[2][2].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
            }
        }
        if (board[0][2].getTag().toString().equals(board[1][1].getTag().toString()) && board[0][2].getTag().toString().equals(board[2][0].getTag().toString())) {
            if (board[0][2].getTag().toString().equals("X")) {
                gameOver = 1;
                if (computerStarts == 0) {
                    winner = 1;
                } else if (computerStarts == 1) {
                    winner = 2;
                }
            } else if (board[0][2].getTag().toString().equals("O")) {
                gameOver = 1;
                if (computerStarts == 0) {
                    winner = 2;
                } else if (computerStarts == 1) {
                    winner = 1;
                }
            }
            // The test reads board[2][0] rather than board[0][2], which gives the same result
            // because all three tags already match.
            if (!board[2][0].getTag().toString().equals("-")) {
                board[2][0].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                board[1][1].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
                board[0][2].setBackgroundColor(getResources().getColor(R.color.green_ripple_game_board));
            }
        }
    }

    /**
     * Returns as soon as it finds the first completed line, checking each row and then the column
     * with the same index, and the diagonals last. It gives 1 for the user's mark, 2 for the
     * computer's and 0 when no line is complete. It reads only tags and changes nothing, which
     * lets the search call it on trial boards.
     */
    public int getWinner() {
        //rows and columns
        for (int i = 0; i < 3; ++i) {
            if (board[i][0].getTag().toString().equals(board[i][1].getTag().toString()) && board[i][0].getTag().toString().equals(board[i][2].getTag().toString())) {
                if (board[i][0].getTag().toString().equals("X")) {
                    if (computerStarts == 0) {
                        return 1;
                    } else if (computerStarts == 1) {
                        return 2;
                    }
                } else if (board[i][0].getTag().toString().equals("O")) {
                    if (computerStarts == 0) {
                        return 2;
                    } else if (computerStarts == 1) {
                        return 1;
                    }
                }
            }
            if (board[0][i].getTag().toString().equals(board[1][i].getTag().toString()) && board[0][i].getTag().toString().equals(board[2][i].getTag().toString())) {
                if (board[0][i].getTag().toString().equals("X")) {
                    if (computerStarts == 0) {
                        return 1;
                    } else if (computerStarts == 1) {
                        return 2;
                    }
                } else if (board[0][i].getTag().toString().equals("O")) {
                    if (computerStarts == 0) {
                        return 2;
                    } else if (computerStarts == 1) {
                        return 1;
                    }
                }
            }
        }

        //diagonal
        if (board[0][0].getTag().toString().equals(board[1][1].getTag().toString()) && board[0][0].getTag().toString().equals(board[2][2].getTag().toString())) {
            if (board[0][0].getTag().toString().equals("X")) {
                if (computerStarts == 0) {
                    return 1;
                } else if (computerStarts == 1) {
                    return 2;
                }
            } else if (board[0][0].getTag().toString().equals("O")) {
                if (computerStarts == 0) {
                    return 2;
                } else if (computerStarts == 1) {
                    return 1;
                }
            }
        }
        if (board[0][2].getTag().toString().equals(board[1][1].getTag().toString()) && board[0][2].getTag().toString().equals(board[2][0].getTag().toString())) {
            if (board[0][2].getTag().toString().equals("X")) {
                if (computerStarts == 0) {
                    return 1;
                } else if (computerStarts == 1) {
                    return 2;
                }
            } else if (board[0][2].getTag().toString().equals("O")) {
                if (computerStarts == 0) {
                    return 2;
                } else if (computerStarts == 1) {
                    return 1;
                }
            }
        }
        return 0;
    }

    // Average outcome over all continuations: 1 for a computer win, 0 for a player win, 0.5 for a full board.
    public double minimax() {
        // Each trial mark is placed on both the view tag and occupied, then undone before the next
        // one, so the board is unchanged when this returns. The image is set too and then cleared.
        double score = 0;
        int freeCellCount = 0;
        int searchedCount = 0;

        for (int i = 0; i < 9; ++i) {
            int x = i / 3;
            int y = i % 3;

            if (occupied[x][y] == 0) {
                ++freeCellCount;
                occupied[x][y] = 1;

                // The mark depends only on currentPlayer, so the level that makeComputerMove
                // starts with 1 places the user's X when computerStarts is 0.
                if (currentPlayer == 1) {
                    board[x][y].setTag("X");
                    board[x][y].setImageResource(R.drawable.cross);
                } else {
                    board[x][y].setTag("O");
                    board[x][y].setImageResource(R.drawable.knot);
                }

                // A line can only be completed by the mark just placed, so one winning cell
                // decides the whole level: for example, if O completes a line at the first free
                // cell in scan order, this returns 1 without trying the other cells.
                if ((getWinner() == 2) && (computerStarts == 0)) {
                    board[x][y].setTag("-");
                    board[x][y].setImageResource(0);
                    occupied[x][y] = 0;
                    return 1D;
                }
                if ((getWinner() == 2) && (computerStarts == 1)) {
                    board[x][y].setTag("-");
                    board[x][y].setImageResource(0);
                    occupied[x][y] = 0;
                    return 1D;
                }
                if ((getWinner() == 1) && (computerStarts == 1)) {
                    board[x][y].setTag("-");
                    board[x][y].setImageResource(0);
                    occupied[x][y] = 0;
                    return 0D;
                }
                if ((getWinner() == 1) && (computerStarts == 0)) {
                    board[x][y].setTag("-");
                    board[x][y].setImageResource(0);
                    occupied[x][y] = 0;
                    return 0D;
                }
                // This child did not end the game: the turn passes to the other side, the
                // remaining cells are searched one level deeper, and then the mark and the turn
                // are undone so the next cell starts from the same position.
                ++searchedCount;
                if (currentPlayer == 1) {
                    currentPlayer = 2;
                } else {
                    currentPlayer = 1;
                }
                ++searchDepth;
                score += minimax();
                --searchDepth;
                board[x][y].setTag("-");
                board[x][y].setImageResource(0);
                occupied[x][y] = 0;
                if (currentPlayer == 1) {
                    currentPlayer = 2;
                } else {
                    currentPlayer = 1;
                }
            }
        }
        // With no free cell and no winner, the full board scores 0.5, halfway between a loss (0)
        // and a win (1).
        if (freeCellCount == 0) {
            return 0.5;
        } else {
            // Division is reached only when no child ended the game early, so searchedCount equals
            // freeCellCount here. For example, children scoring 1, 0.5 and 0.5 give 2 / 3, about
            // 0.67.
            return score / searchedCount;
        }
    }

    /**
     * Expert level places one mark for the computer, with currentPlayer and moveCount unchanged on
     * return when a mark is placed. Every free cell gets a trial mark; if one completes a line it
     * is taken at once, otherwise each cell is scored by minimax and a highest-scoring free cell
     * is chosen. Easy level goes to placeRandomComputerMove.
     */
    public void makeComputerMove() {
        if (!easyLevel) {
            // As in easy mode, a line the player just completed ends the round with no mark after it.
            if (getWinner() != 0) {
                return;
            }
            int x = 0;
            int y = 0;
            boolean movePlayed = false;
            // Saved so they can be put back at the end, because the search below works on
            // currentPlayer.
            int presentTurn = currentPlayer;
            int presentMoveCount = moveCount;

            // Coming from playMove, currentPlayer is 2 here, so it becomes 1 and the first level
            // of minimax places the user's mark.
            if (currentPlayer == 1) {
                currentPlayer = 2;
            } else {
                currentPlayer = 1;
            }

            // Scores range from 0 to 1, so starting at 0 means that when every move scores 0, any
            // free cell with 0 still matches at the selection step.
            double highscore = 0;
            for (int i = 0; i < 9; ++i) {
                x = i / 3;
                y = i % 3;
                // Clears scores left from the previous turn; filled cells keep this 0 and are
                // excluded later by their occupied value.
                moveScores[x][y] = 0;
            }

            // k stays below 9 when an immediately winning move was found
            int k;
            for (k = 0; k < 9; ++k) {
                x = k / 3;
                y = k % 3;

                if (occupied[x][y] == 0) {
                    movePlayed = true;
                    occupied[x][y] = 1;

                    // The trial mark is the computer's: O when computerStarts is 0, X when it is
                    // 1.
                    if (computerStarts == 1) {
                        board[x][y].setTag("X");
                        board[x][y].setImageResource(R.drawable.cross);
                    } else {
                        board[x][y].setTag("O");
                        board[x][y].setImageResource(R.drawable.knot);
                    }

                    // Either value of computerStarts gives the same result: the trial is undone
                    // and the loop stops, leaving x and y on the winning cell.
                    if ((getWinner() == 2) && (computerStarts == 0)) {
                        board[x][y].setTag("-");
                        board[x][y].setImageResource(0);
                        occupied[x][y] = 0;
                        break;
                    }
                    if ((getWinner() == 2) && (computerStarts == 1)) {
                        board[x][y].setTag("-");
                        board[x][y].setImageResource(0);
                        occupied[x][y] = 0;
                        break;
                    }

                    // A result of 1 would be the user's line; that cell is undone and skipped and
                    // keeps a score of 0.
                    if ((getWinner() == 1) && (computerStarts == 1)) {
                        board[x][y].setTag("-");
                        board[x][y].setImageResource(0);
                        occupied[x][y] = 0;
                        continue;
                    }
                    if ((getWinner() == 1) && (computerStarts == 0)) {
                        board[x][y].setTag("-");
                        board[x][y].setImageResource(0);
                        occupied[x][y] = 0;
                        continue;
                    }
                    ++searchDepth;
                    // The computer's trial mark is still on the board here, and currentPlayer
                    // names the user's side, so minimax scores the position as the user's turn.
                    moveScores[x][y] = minimax();
                    --searchDepth;
                    board[x][y].setTag("-");
                    board[x][y].setImageResource(0);
                    occupied[x][y] = 0;
                }
            }

            // With no free cell, no mark is placed.
            if (!movePlayed) {
                return;
            }

            int index = 0;
            if (k == 9) {
                for (x = 0; x < 3; ++x) {
                    for (y = 0; y < 3; ++y) {
                        if (highscore < moveScores[x][y]) {
                            highscore = moveScores[x][y];
                        }
                    }
                }

                for (x = 0; x < 3; ++x) {
                    for (y = 0; y < 3; ++y) {
                        // The break ends only the inner loop, so a tie found in a later row
                        // replaces an earlier one; for example, if cells 2 and 7 both hold the top
                        // score, index is first 1 and then 6, and cell 7 gets the mark.
                        if ((highscore == moveScores[x][y]) && (occupied[x][y] == 0)) {
                            index = 3 * x + y;
                            break;
                        }
                    }
                }
            } else {
                // x and y still hold the winning cell where the scan stopped, for example (1,2),
                // which gives index 5.
                index = 3 * x + y;
            }

            // Restores the values saved on entry, undoing the flip made before the search.
            currentPlayer = presentTurn;
            moveCount = presentMoveCount;
            x = index / 3;
            y = index % 3;
            occupied[x][y] = 1;

            // Places the computer's real mark and resets the prompt to the user's turn; the side
            // label depends on who holds X.
            if (computerStarts == 0) {
                board[x][y].setTag("O");
                board[x][y].setImageResource(R.drawable.knot);
                this.currentTurnMessage = this.yourTurnMessage;
                this.turnText.setText(this.currentTurnMessage);
                this.playerText.setText("You are: X");
            } else {
                board[x][y].setTag("X");
                board[x][y].setImageResource(R.drawable.cross);
                this.currentTurnMessage = this.yourTurnMessage;
                this.turnText.setText(this.currentTurnMessage);
                this.playerText.setText("You are: O");
            }
        } else {
            // Easy level uses a random empty cell instead of the search.
            placeRandomComputerMove();
        }
    }

    /**
     * Clears the winner, gameOver, every tag, image, highlight and occupied entry for a new round;
     * the score tallies are kept. When the computer holds X, its opening mark is placed at once
     * and currentPlayer becomes 2 so the user's next tap places O.
     */
    public void resetBoard() {
        winner = 0;
        gameOver = 0;
        currentPlayer = 1;

        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                board[i][j].setTag("-");
                board[i][j].setImageResource(0);
                // A transparent color clears the green highlight left by highlightWinningLines.
                board[i][j].setBackgroundColor(Color.TRANSPARENT);
                occupied[i][j] = 0;
            }
        }
        // currentPlayer was just set to 1, so this test depends only on computerStarts.
        if ((currentPlayer == 1) && (computerStarts == 0)) {
            this.currentTurnMessage = this.yourTurnMessage;
            this.turnText.setText(this.currentTurnMessage);
        }

        // Lets checkGameOver tally the result of the next round.
        this.resultCounted = 0;
        if (computerStarts == 1) {
            placeRandomCross();
            currentPlayer = 2;
        }
    }

    /**
     * Turns a tap on cell 1 to 9 into the user's mark and the computer's reply, then runs the win
     * check and the game-over check. A tap on a filled cell or after gameOver is set places
     * nothing but still runs both checks, which is how a dismissed end-of-round dialog comes back.
     */
    public void playMove(int nodeNo) {
        // Cell numbers map row by row: for example, 6 gives i = 5/3 = 1 and j = 5%3 = 2, which is
        // board[1][2] (cellSix).
        int i = (nodeNo - 1) / 3;
        int j = (nodeNo - 1) % 3;

        if (currentPlayer == 1 && gameOver == 0 && !board[i][j].getTag().toString().equals("X") && !board[i][j].getTag().toString().equals("O")) {
            if (computerStarts == 0) {
                this.currentTurnMessage = this.computerTurnMessage;
                this.turnText.setText(this.currentTurnMessage);
                this.playerText.setText("You are: O");
                board[i][j].setTag("X");
                board[i][j].setImageResource(R.drawable.cross);
                occupied[i][j] = 1;
                currentPlayer = 2;
                ++moveCount;
                // makeComputerMove restores currentPlayer to the 2 it saw on entry, so the next
                // line is what hands the turn back to the user.
                makeComputerMove();
                currentPlayer = 1;
                this.currentTurnMessage = this.yourTurnMessage;
                ++moveCount;
            }
        } else if (currentPlayer == 2 && gameOver == 0 && !board[i][j].getTag().toString().equals("X") && !board[i][j].getTag().toString().equals("O") && computerStarts == 1) {
            // Used when the computer holds X: the user's tap places O and the computer replies
            // with X.
            this.currentTurnMessage = this.computerTurnMessage;
            this.turnText.setText(this.currentTurnMessage);
            this.playerText.setText("You are: X");
            board[i][j].setTag("O");
            board[i][j].setImageResource(R.drawable.knot);
            occupied[i][j] = 1;
            currentPlayer = 1;
            ++moveCount;
            makeComputerMove();
            this.currentTurnMessage = this.yourTurnMessage;
            currentPlayer = 2;
            ++moveCount;
        }
        // Runs after every tap so a line just completed by either side sets gameOver and shows the
        // end-of-round dialog.
        highlightWinningLines();
        checkGameOver();
    }

    @Override
    public void onKeyPressed(int keyCode, KeyEvent event) {
        // The back key opens the exit confirmation instead of leaving at once.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                break;
        }
    }
}
