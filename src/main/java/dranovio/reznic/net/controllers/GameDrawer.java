/*
 * Renders the domino game onto an Android SurfaceHolder. Each draw() call locks the canvas, paints
 * the background, then draws one screen chosen by the GameController state (loading, pause, play,
 * game over, waiting or exit dialog), and finally posts the frame. Layout is built in two steps:
 * init() derives the header, menu, dialog and game-over rectangles from canvasW and canvasH, and
 * initLevel() then derives the table band, hand area and domino anchor from those results. So
 * canvasW and canvasH must be set, then init, then initLevel, before the first frame. The two
 * table drawers rebuild the attach rectangles nLeftRect, nRightRect, nUpRect and nDownRect every
 * frame, and the selection highlight draws over them.
 */
package dranovio.reznic.net.controllers;

import static dranovio.reznic.net.utils.StringsFromResource.ALERT_MESSAGE_CONFIRM_EXIT;
import static dranovio.reznic.net.utils.StringsFromResource.ALERT_MESSAGE_CONFIRM_EXIT_LOSE;
import static dranovio.reznic.net.utils.StringsFromResource.ERROR_MESSAGE_OPPONENT_EXIT;
import static dranovio.reznic.net.utils.StringsFromResource.GAME_HEADER_DECK_BTN;
import static dranovio.reznic.net.utils.StringsFromResource.GAME_HEADER_DOMINOES_BTN;
import static dranovio.reznic.net.utils.StringsFromResource.GAME_HEADER_DRAW_BTN;
import static dranovio.reznic.net.utils.StringsFromResource.GAME_HEADER_PLAYER_NAME_BTN;
import static dranovio.reznic.net.utils.StringsFromResource.GAME_HEADER_SCORE_BTN;
import static dranovio.reznic.net.utils.StringsFromResource.GM_GAME_OVER;
import static dranovio.reznic.net.utils.StringsFromResource.GM_PART_OVER;
import static dranovio.reznic.net.utils.StringsFromResource.MENU_CONTINUE_BUTTON;
import static dranovio.reznic.net.utils.StringsFromResource.MESSAGE_TEXT_WINNER;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import dranovio.reznic.net.DominoActivity;
import dranovio.reznic.net.R;
import dranovio.reznic.net.animation.MagginsScoreAnimation;
import dranovio.reznic.net.animation.MovePopupAnimation;
import dranovio.reznic.net.animation.SelectPartAnimation;
import dranovio.reznic.net.controllers.GameController.STATE;
import dranovio.reznic.net.controllers.GameController.STATE_MOVE;
import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.core.Domino;
import dranovio.reznic.net.core.Player;
import dranovio.reznic.net.managers.BitmapManager;
import dranovio.reznic.net.managers.UserModel;
import dranovio.reznic.net.onlinemodules.GameModule;
import dranovio.reznic.net.utils.Utils;
import dranovio.reznic.net.widget.DominoButton;

import framework.reznic.net.widgets.ClickObject;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the paints, layout rectangles, frame counters and popup animations for one game screen.
 * Its public fields (canvas size, table band, domino anchor, attach rects) are rewritten by init,
 * initLevel and every drawn frame.
 */
public class GameDrawer {
    /** 
     * top cordinate of table game
     * 
     */
    public int tablePointTop;

    /** 
     * bottom coordinate of table game
     * 
     */
    public int tablePointBottom;

    /** 
     * current canvas width depens from screen resolution
     * 
     */
    public int canvasW;

    /** 
     * current canvas height depens from screen resolution
     * 
     */
    public int canvasH;

    /**
     * Frame counter into bm.loading for drawWait. It advances one frame per call and wraps to 0
     * after the last frame.
     */
    private int waitIndex;
    /**
     * Separate frame counter for drawLoading, so the waiting overlay and the INIT screen each keep
     * their own animation position.
     */
    private int loadingIndex;

    private Paint timerPaint;
    private Paint whoMovePaint;
    private Paint gameOverLogoPaint;
    private Paint gamePaint;

    private Paint headerPaint;
    /**
     * Starts fully transparent (alpha 0) and is passed to both popup animations in the
     * constructor; showMugginsScore also measures popup text with it to right-align opponents'
     * scores.
     */
    public Paint popupPaint;
    private Paint menuPaint;
    private Paint messagePaint;
    private Paint gameMessagePaint;
    /**
     * Created in init with the players panel's horizontal extent inset by 5 and a zero height.
     * drawPlayState rewrites its top and bottom for the current mover's row, and every player
     * row's text is centred vertically with its height.
     */
    private Rect whoIsMoveRect;

    /**
     * Horizontal anchor of the main chain: the first domino ends at this x and the rightward arm
     * starts here. Both init and initLevel reset it to canvasW / 2.
     */
    public int startDominoX = 100;
    /**
     * Vertical centre line of the main chain. initLevel sets it to the middle of the table band;
     * the setter and the inc and dec methods shift it.
     */
    private int startDominoY = 100;

    public MagginsScoreAnimation magginsScoreAnim;
    public MovePopupAnimation movePopupAnim;
    public SelectPartAnimation selectPartAnim;

    /**
     * Cells where the next domino can attach at each end of the table. The table drawers replace
     * them every frame, and selectPartAnim outlines them while a part is being chosen.
     */
    public Rect nLeftRect = new Rect();
    public Rect nRightRect = new Rect();
    public Rect nUpRect = new Rect();
    public Rect nDownRect = new Rect();

    /**
     * Header layout, all filled by init: three background panels (deck on the left, draw on the
     * right, players between), the label strips over them, and the deck icon area.
     */
    private Rect headerDrawRect;
    private Rect headerDeckRect;
    private Rect headerPlayersRect;
    private Rect headerDrawNameBgRect;
    private Rect headerDeckNameBgRect;
    private Rect headerDeckIconRect;
    private Rect headerPlayerNameBgRect;
    private Rect headerPlayerScoreBgRect;
    private Rect headerPlayerDominoesBgRect;

    /**
     * Side length of the square deck and draw panels, read from resources in init.
     */
    private int headerHeigth;

    /**
     * Panel behind the game-over screen: the middle half of the canvas height, inset by an eighth
     * of the width on each side.
     */
    private Rect gameOverBgRect;

    private SurfaceHolder mSurfaceHolder;
    /**
     * Distance the block image is raised above the row slot that follows the score table.
     */
    private int gameOverBlockPaddingBottom;

    /**
     * Spacing for the player's hand. initLevel uses the bottom padding for myDominoY, and the left
     * padding becomes myDominoX.
     */
    public int myDominoesPaddingBottom;
    public int myDominoesPaddingLeft;

    /**
     * Hand origin, computed in initLevel from the padding and the bitmap manager's domino height.
     */
    public int myDominoX = 0;
    public int myDominoY = 0;

    /**
     * Shared bitmap holder that supplies every image and drawable drawn here.
     */
    BitmapManager bm = BitmapManager.getInstance();

    /**
     * Board taken from the controller at construction. Every method except drawMugginsTable draws
     * from this reference; drawMugginsTable reads gc.getBoard() again.
     */
    private Board board;
    private GameController gc;
    /**
     * Vertical offset of the remaining-deck count below the deck icon.
     */
    private int deckTextOffsetY;

    private Resources res;

    private UserModel model = UserModel.getInstance();

    /**
     * Baseline offset of the game-over title text, measured from the top of the logo bitmap.
     */
    public int gameOverLogoPaddingTop;
    /**
     * Thickness of the full-width move timer bar; the per-player bar in the header uses half of
     * it.
     */
    private int timerProgresHeight;

    /**
     * Reads spacing dimensions and builds every Paint and popup animation. The canvas size is
     * still zero at this point, so all rectangle layout waits for init.
     */
    public GameDrawer(GameController gc, SurfaceHolder holder, Resources res) {
        mSurfaceHolder = holder;
        this.gc = gc;
        // Cached once here; the board object is not looked up again except inside
        // drawMugginsTable.
        board = gc.getBoard();
        this.res = res;
        deckTextOffsetY = (int)this.res.getDimension(R.dimen.deck_text_offset_y);
        gameOverBlockPaddingBottom = (int)this.res.getDimension(R.dimen.gm_block_padding_bottom);
        timerProgresHeight = (int)this.res.getDimension(R.dimen.time_line_size);

        timerPaint = new Paint();
        timerPaint.setAntiAlias(true);
        timerPaint.setStrokeWidth(1);
        timerPaint.setStyle(Style.FILL);

        whoMovePaint = new Paint();
        whoMovePaint.setAntiAlias(true);
        whoMovePaint.setStrokeWidth(1);
        whoMovePaint.setColor(this.res.getColor(R.color.game_who_move_color));

        gamePaint = new Paint();
        gamePaint.setAntiAlias(true);
        gamePaint.setStrokeWidth(1);
        gamePaint.setStyle(Style.FILL);
        gamePaint.setColor(Color.WHITE);
        gamePaint.setTextSize(this.res.getDimension(R.dimen.game_font));
        gamePaint.setTypeface(DominoActivity.FONT_GEORGIA);

        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);
        headerPaint.setStrokeWidth(1);
        headerPaint.setStyle(Style.FILL);
        headerPaint.setColor(Color.WHITE);
        headerPaint.setTextSize(this.res.getDimension(R.dimen.header_name_font_size));
        headerPaint.setTypeface(DominoActivity.FONT_GEORGIA);

        // Alpha is set to 0 after colour, because setColor also sets alpha and would otherwise
        // make the text opaque.
        popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        popupPaint.setAntiAlias(true);
        popupPaint.setStrokeWidth(2);
        popupPaint.setStyle(Style.FILL);
        popupPaint.setTypeface(DominoActivity.FONT_GEORGIA);
        popupPaint.setColor(this.res.getColor(R.color.popup_text_color));
        popupPaint.setTextSize(this.res.getDimension(R.dimen.popup_font_size));
        popupPaint.setAlpha(0);

        menuPaint = new Paint();
        menuPaint.setAntiAlias(true);
        menuPaint.setStrokeWidth(1);
        menuPaint.setColor(Color.BLACK);
        menuPaint.setStyle(Style.FILL);
        menuPaint.setTypeface(DominoActivity.FONT_GEORGIA);
        menuPaint.setTextSize(this.res.getDimension(R.dimen.menu_pause_font_size));

        messagePaint = new Paint();
        messagePaint.setAntiAlias(true);
        messagePaint.setStrokeWidth(1);
        messagePaint.setColor(Color.WHITE);
        messagePaint.setStyle(Style.FILL);
        messagePaint.setTypeface(DominoActivity.FONT_GEORGIA);
        messagePaint.setTextSize(this.res.getDimension(R.dimen.menu_pause_font_size));

        gameOverLogoPaint = new Paint();
        gameOverLogoPaint.setAntiAlias(true);
        gameOverLogoPaint.setStrokeWidth(1);
        gameOverLogoPaint.setTextSize(this.res.getDimension(R.dimen.gm_logo_size));
        gameOverLogoPaint.setColor(this.res.getColor(R.color.gm_logo_color));
        gameOverLogoPaint.setStyle(Style.FILL);
        gameOverLogoPaint.setTypeface(DominoActivity.FONT_GAME_OVER);

        gameMessagePaint = new Paint();
        gameMessagePaint.setAntiAlias(true);
        gameMessagePaint.setStrokeWidth(3);
        gameMessagePaint.setTextSize(this.res.getDimension(R.dimen.game_font));
        gameMessagePaint.setColor(this.res.getColor(R.color.gm_logo_color));
        gameMessagePaint.setStyle(Style.FILL);
        gameMessagePaint.setTypeface(DominoActivity.FONT_GEORGIA);
        gameMessagePaint.setFakeBoldText(true);

        gameOverLogoPaddingTop = this.res.getDimensionPixelSize(R.dimen.gm_logo_y);
        myDominoesPaddingBottom = (int)this.res.getDimension(R.dimen.my_dominoes_padding_bottom);
        myDominoesPaddingLeft = (int)this.res.getDimension(R.dimen.my_dominoes_padding_left);

        //init animation
        Paint p = new Paint();
        // Stroke-only paint, so the selection animation outlines the target cells instead of
        // covering the dominoes under them.
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        p.setColor(this.res.getColor(R.color.select_part_anim_color));
        p.setStrokeWidth(this.res.getDimension(R.dimen.select_part_anim_width));
        selectPartAnim = new SelectPartAnimation(p);

        // Both popup animations receive the same Paint instance.
        magginsScoreAnim = new MagginsScoreAnimation(popupPaint);
        movePopupAnim = new MovePopupAnimation(popupPaint);
    }

    /**
     * Returns a new rect shrunk by half the padding on each side, so the total shrink on each axis
     * equals the padding, and the input is left unchanged. Example: rect (0,0,100,100) with
     * padding 25 gives half 12 by integer division, so the result is (12,12,88,88).
     */
    public Rect editRect(Rect inRect, int padding) {
        Rect tmp = new Rect();
        padding = padding / 2;
        tmp.left = inRect.left + padding;
        tmp.top = inRect.top + padding;
        tmp.right = inRect.left + inRect.width() - padding;
        tmp.bottom = inRect.top + inRect.height() - padding;
        return tmp;
    }

    /**
     * Draws a background bar of weigth by heihgt, then a rounded fill whose length is proportional
     * to progress. The fill is inset one pixel at the left, top and bottom. Example: weigth 201
     * and progress 50 give a fill from left+1 to left+1+100.
     */
    public static final void drawHorizontalProgress(Canvas canvas,
            Paint paint,
            int left,
            int top,
            int weigth,
            int heihgt,
            int backColor,
            int progressColor,
            int progress) {
        // Clamps progress to 0..100 so the fill never extends beyond the background or runs
        // backwards.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        paint.setColor(backColor);
        canvas.drawRect(left, top, left + weigth, top + heihgt, paint);
        paint.setColor(progressColor);
        // (weigth - 1) / 100f is the fill length per percent; at 100 the fill ends at left +
        // weigth.
        RectF rf = new RectF(left + 1, top + 1, left + 1 + ((weigth - 1) / 100f) * progress, top + heihgt - 1);
        canvas.drawRoundRect(rf, 1, 1, paint);
    }

    /**
     * Only paints the background drawable; draw() does not route any state here.
     */
    public void drawReadyDialog(Canvas canvas) {
        drawBackground(canvas);
    }

    /**
     * Draws the full play screen (table, header, hand) and then the loading frame centred on top
     * of it.
     */
    private void drawWaitUsers(Canvas canvas) {
        drawPlayState(canvas);
        drawLoading(canvas);
    }

    /**
     * Dims the frame and draws the score panel, the logo, and a title that depends on whether the
     * whole game or only a part ended. It shows or hides the controller's continue and restart
     * buttons to match, then lists every player's match and round score and an end-reason line
     * below the list.
     */
    private void drawGameOver(Canvas canvas) {
        // Uses XOR blending with half-opaque black over what draw() already painted.
        canvas.drawColor(Color.argb(128, 0, 0, 0), Mode.XOR);
        bm.headerBg.setBounds(gameOverBgRect);
        bm.headerBg.draw(canvas);

        // The logo is centred horizontally, and its top sits two thirds of its height above the
        // panel. Example: logo height 90 with panel top 200 gives top 140, so the logo overlaps
        // the panel edge.
        int left = (canvasW - bm.gameOverLogoBitmap.getWidth()) / 2;
        int top = gameOverBgRect.top - (2 * bm.gameOverLogoBitmap.getHeight()) / 3;

        canvas.drawBitmap(bm.gameOverLogoBitmap, left, top, null);
        // Game over is tested before part over, so if both flags are set the game-over branch
        // wins.
        if (board.stateGameOver.isGameOver) {
            canvas.drawText(GM_GAME_OVER, (bm.gameOverLogoBitmap.getWidth() - gameOverLogoPaint.measureText(GM_GAME_OVER)) / 2
                    + left, top + gameOverLogoPaddingTop, gameOverLogoPaint);
            // A winner ID with no matching player skips the winner line, but the rest of the
            // screen is still drawn.
            Player p = board.getPlayerByID(board.stateGameOver.winnerGameID);

            if (p != null) {
                String winerText = p.getName().concat(" ").concat(MESSAGE_TEXT_WINNER);
                canvas.drawText(winerText, (canvasW - gameMessagePaint.measureText(winerText)) / 2, top
                        + bm.gameOverLogoBitmap.getHeight() + gameMessagePaint.getTextSize(), gameMessagePaint);
            }

            // Restart is offered only offline. The continue button is hidden here because init
            // gave continue and restart the same rectangle.
            if (!gc.isOnline()) {
                if (!gc.gameOverRestartBtn.isVisible()) {
                    gc.gameOverRestartBtn.setVisible(true);
                }

                gc.gameOverRestartBtn.onDraw(canvas);
            }
            gc.gameOverContinueBtn.setVisible(false);
            // The share button is drawn only in the game-over branch; initLevel positions it under
            // the menu button.
            gc.gameOverShareButton.onDraw(canvas);
            
        } else if (board.stateGameOver.isPartOver) {
            canvas.drawText(GM_PART_OVER, (bm.gameOverLogoBitmap.getWidth() - gameOverLogoPaint.measureText(GM_PART_OVER))
                    / 2 + left, top + gameOverLogoPaddingTop, gameOverLogoPaint);
            Player p = board.getPlayerByID(board.stateGameOver.winnerPartID);

            if (p != null) {
                String winerText = p.getName().concat(" ").concat(MESSAGE_TEXT_WINNER);
                canvas.drawText(winerText, (canvasW - gameMessagePaint.measureText(winerText)) / 2, top
                        + bm.gameOverLogoBitmap.getHeight() + gameMessagePaint.getTextSize(), gameMessagePaint);
            }
            // In a part-over state continue replaces restart in the shared rectangle, and restart
            // is hidden below so the two never draw together.
            if (!gc.gameOverContinueBtn.isVisible()) {
                gc.gameOverContinueBtn.setVisible(true);
            }

            if (gc.isOnline()) {
                // Online, the label is rebuilt every frame with the controller's remaining time in
                // front, so it counts down on screen.
                gc.gameOverContinueBtn.setButtonName(String.valueOf(gc.getTimeContinueBtn()) + " " + MENU_CONTINUE_BUTTON);
            }

            gc.gameOverContinueBtn.onDraw(canvas);

            gc.gameOverRestartBtn.setVisible(false);
        }
        // The menu button is drawn in both branches, and also when neither flag is set.
        gc.gameOverMenuBtn.onDraw(canvas);

        // Right edge of the match-score column: the logo's right edge minus the width of "250000".
        // The match score is right-aligned there and the round score is right-aligned to the logo
        // edge.
        int rightPadding = (int)(left + bm.gameOverLogoBitmap.getWidth() - gamePaint.measureText("250000"));

        // The first score row sits 2.5 text sizes below the logo bottom.
        float nextTop = top + bm.gameOverLogoBitmap.getHeight() + 5 * gamePaint.getTextSize() / 2;
        int index = 0;
        for (Player p : board.getOnlyPlayers()) {
            // index advances by 5 per player and is divided by 4, so rows are 1.25 text sizes
            // apart. Example: text size 20 puts the rows at nextTop, +25, +50.
            int startTop = (int)(nextTop + (index / 4f) * gamePaint.getTextSize());
            String playerName = p.getName();
            if (playerName.length() > 6) {
                playerName = playerName.substring(0, 7);
            }
            canvas.drawText(playerName, left, startTop, gamePaint);
            String matchScore = String.valueOf(p.getMatchScore());
            canvas.drawText(matchScore, rightPadding - gamePaint.measureText(matchScore), startTop, gamePaint);
            String roundScore = String.valueOf(p.getScore());
            canvas.drawText(roundScore, left + bm.gameOverLogoBitmap.getWidth() - gamePaint.measureText(roundScore), startTop,
                    gamePaint);
            // After the loop index equals 5 times the player count, so the switch below lands in
            // the slot of the next row.
            index += 5;
        }

        // BLOCK places the gameOverBlocBitmap image below the score rows, and OPPONENT_EXIT shows
        // the opponent-exit message there. Other values draw nothing extra.
        switch (board.stateGameOver.stateGameOver) {
        case Board.GameOverState.BLOCK:
            // The block image is raised by gameOverBlockPaddingBottom from the row slot that
            // follows the last player.
            canvas.drawBitmap(bm.gameOverBlocBitmap,
                    (canvasW - bm.gameOverBlocBitmap.getWidth()) / 2,
                    nextTop + (index / 4f) * gamePaint.getTextSize() - gameOverBlockPaddingBottom,
                    null);
            break;

        case Board.GameOverState.OPPONENT_EXIT:
            canvas.drawText(ERROR_MESSAGE_OPPONENT_EXIT,
                    (canvasW - gamePaint.measureText(ERROR_MESSAGE_OPPONENT_EXIT)) / 2,
                    nextTop + (index / 4f) * gamePaint.getTextSize(),
                    gamePaint);
            break;

        default:
            break;
        }
    }

    /**
     * Loading screen for the INIT state: the background plus the current frame of bm.loading,
     * centred, advancing one frame per call.
     */
    private void drawWait(Canvas canvas) {
        drawBackground(canvas);
        // Centres with the size of the frame being drawn, so frames of different sizes each stay
        // centred.
        canvas.drawBitmap(bm.loading.get(waitIndex), (canvasW - bm.loading.get(waitIndex).getWidth()) / 2,
                (canvasH - bm.loading.get(waitIndex).getHeight()) / 2, null);
        if (waitIndex < bm.loading.size() - 1) {
            waitIndex++;
        } else {
            waitIndex = 0;
        }
    }

    /**
     * Dims the play screen and lays out optional banners and the three pause buttons every frame.
     */
    private void drawPause(Canvas canvas) {
        canvas.drawColor(Color.argb(128, 0, 0, 0));
        int sp = canvasW / 5;
        int space = sp / 3;

        // Banners are stacked from the top: each is two thirds of the canvas width with a 3:4
        // height ratio, separated by canvasW / 15. Example: canvasW 600 gives width 400 and height
        // 300, and banner tops at 40, 380 and so on.
        if (DominoActivity.bannerManager != null && DominoActivity.bannerManager.isBannerLoaded()) {
            int width = canvasW - (canvasW / 6) * 2;
            int height = (int)(width * 0.75);
            int index = 0;
            for (ClickObject item : DominoActivity.bannerManager.getBanners()) {
                Rect r = new Rect();
                r.top = (height + space) * index + space;
                r.bottom = r.top + height;
                r.left = (canvasW - width) / 2;
                r.right = r.left + width;
                item.setBounds(r);
                item.onDraw(canvas);
                index++;
            }
        }

        // Centres three buttons of width canvasW / 5 with two gaps of a third of that. Example
        // with the widths init sets: canvasW 600 gives total 3*120 + 2*40 = 440, so continue
        // starts at x 80, sound at 240 and menu at 400.
        int startY = (canvasW - (space * 2 + sp * 3)) / 2;
        gc.vContinue.setX(startY);
        // Each button is placed from the previous one's right edge, so continue must be positioned
        // first.
        gc.vSound.setX(gc.vContinue.getBounds().right + space);
        gc.vMenu.setX(gc.vSound.getBounds().right + space);
        gc.vContinue.onDraw(canvas);
        gc.vSound.onDraw(canvas);
        gc.vMenu.onDraw(canvas);
    }

    /**
     * The background drawable uses the bounds initLevel gives it; before that its bounds are
     * whatever the drawable already holds.
     */
    private void drawBackground(Canvas canvas) {
        bm.backgroundBitmap.draw(canvas);
    }

    /**
     * Play screen: the table, the three header panels with labels, the deck count, per-player
     * rows, optional timers and chat, then the hand, and finally the popup animations on top.
     */
    private void drawPlayState(Canvas canvas) {
        // The four-armed muggins layout is used only when the first domino exists and is a double;
        // every other case, muggins included, uses the snaking two-ended table.
        if (gc.gameType == GameController.GAME_MUGGINS) {
            if (board.getFirst() != null && board.isFirstDouble()) {
                drawMugginsTable(canvas);
            } else {
                drawTable(canvas);
            }
        } else {
            drawTable(canvas);
        }
        // The single headerBg drawable is re-bounded before each draw, so the order of setBounds
        // then draw must stay paired.
        bm.headerBg.setBounds(headerDrawRect);
        bm.headerBg.draw(canvas);

        bm.headerBg.setBounds(headerDeckRect);
        bm.headerBg.draw(canvas);

        bm.headerBg.setBounds(headerPlayersRect);
        bm.headerBg.draw(canvas);

        bm.headerNameBg.setBounds(headerDrawNameBgRect);
        bm.headerNameBg.draw(canvas);

        canvas.drawText(GAME_HEADER_DRAW_BTN, headerDrawNameBgRect.left + (headerDrawNameBgRect.width() - headerPaint.measureText(GAME_HEADER_DRAW_BTN))
                / 2,
                Utils.getTextY(headerDrawNameBgRect.top, headerDrawNameBgRect.height(), headerPaint),
                headerPaint);

        // draw button
        gc.drawButton.onDraw(canvas);

        bm.headerNameBg.setBounds(headerDeckNameBgRect);
        bm.headerNameBg.draw(canvas);
        canvas.drawText(GAME_HEADER_DECK_BTN,
                headerDeckNameBgRect.left + (headerDeckNameBgRect.width() - headerPaint.measureText(GAME_HEADER_DECK_BTN)) / 2,
                Utils.getTextY(headerDeckNameBgRect.top, headerDeckNameBgRect.height(), headerPaint),
                headerPaint);

        // draw deck count
        canvas.drawBitmap(bm.deckRemainBitmap, null, headerDeckIconRect, null);
        // The deck counter shows the size of the board's recycle list.
        String intToString = String.valueOf(board.getRecycle().size());

        // The count is centred horizontally under the icon, and half the (negative) ascent lifts
        // it back toward the icon.
        canvas.drawText(intToString, headerDeckIconRect.left + (headerDeckIconRect.width() - headerPaint.measureText(intToString)) / 2,
                headerDeckIconRect.bottom + deckTextOffsetY + headerPaint.ascent() / 2, headerPaint);
        bm.headerNameBg.setBounds(headerPlayerNameBgRect);
        bm.headerNameBg.draw(canvas);
        canvas.drawText(GAME_HEADER_PLAYER_NAME_BTN,
                headerPlayerNameBgRect.left + (headerPlayerNameBgRect.width() - headerPaint.measureText(GAME_HEADER_PLAYER_NAME_BTN))
                        / 2,
                Utils.getTextY(headerPlayerNameBgRect.top, headerPlayerNameBgRect.height(), headerPaint),
                headerPaint);

        bm.headerNameBg.setBounds(headerPlayerScoreBgRect);
        bm.headerNameBg.draw(canvas);
        canvas.drawText(GAME_HEADER_SCORE_BTN,
                headerPlayerScoreBgRect.left + (headerPlayerScoreBgRect.width() - headerPaint.measureText(GAME_HEADER_SCORE_BTN))
                        / 2,
                Utils.getTextY(headerPlayerScoreBgRect.top, headerPlayerScoreBgRect.height(), headerPaint),
                (Paint)headerPaint);

        bm.headerNameBg.setBounds(headerPlayerDominoesBgRect);
        bm.headerNameBg.draw(canvas);
        canvas.drawText(GAME_HEADER_DOMINOES_BTN, headerPlayerDominoesBgRect.left + (headerPlayerDominoesBgRect.width() - headerPaint.measureText(GAME_HEADER_DOMINOES_BTN))
                / 2,
                Utils.getTextY(headerPlayerDominoesBgRect.top,
                        headerPlayerDominoesBgRect.height(),
                        headerPaint),
                (Paint)headerPaint);

        // Draws the line bitmap at every x from 0 to canvasW - 1, ending just above tablePointTop,
        // so the line spans the width at one-pixel steps whatever the bitmap's own width.
        for (int i = 0; i < canvasW; i++) {
            canvas.drawBitmap(bm.gameHeaderLineBitmap, i, tablePointTop - bm.gameHeaderLineBitmap.getHeight(), null);
        }
        // On the local player's online turn the timer is a full-width red bar at the top of the
        // table; on other players' turns it appears under the mover's header row instead.
        if (model.isOnline() && gc.getStateGame() == STATE.PLAY && gc.stateMove == STATE_MOVE.MY_MOVE) {
            drawHorizontalProgress(canvas,
                    timerPaint,
                    0,
                    tablePointTop,
                    canvasW,
                    timerProgresHeight,
                    Color.TRANSPARENT,
                    Color.RED,
                    gc.getMoveTimeProc());
        }

        // The chat button is drawn whenever the controller is online, in any play sub-state.
        if (gc.isOnline()) {
            gc.chatBtn.onDraw(canvas);
        }

        // Player rows start under the name label strip, indented 10 pixels into the players panel.
        int left = headerPlayersRect.left + 10;
        int top = headerPlayerNameBgRect.bottom;
        for (Player item : board.getOnlyPlayers()) {
            int startY = 0;
            if (gc.isOnline()) {
                // Rows are ordered by server index online and by local index offline, each row
                // taking text size plus 2 pixels. Example: text size 18 and index 2 place the row
                // 40 below the strip.
                startY = item.getServerIndex() * ((int)headerPaint.getTextSize() + 2) + top;
            } else {
                startY = item.getIndex() * ((int)headerPaint.getTextSize() + 2) + top;
            }

            // Highlights the row of the player whose ID matches the model's current mover. The
            // stroke outline and the name-column fill are opaque, then a 150-alpha fill is laid
            // over the whole row.
            if (item.getId() == model.getCurrentMoveId()) {
                whoIsMoveRect.top = startY;
                whoIsMoveRect.bottom = (int)(whoIsMoveRect.top + headerPaint.getTextSize());
                whoMovePaint.setStyle(Style.STROKE);
                whoMovePaint.setAlpha(255);
                canvas.drawRect(whoIsMoveRect, whoMovePaint);

                whoMovePaint.setStyle(Style.FILL);

                // The copy ends at the name strip's right edge, so the opaque fill covers only the
                // name column.
                Rect tmpRect = new Rect(whoIsMoveRect);
                tmpRect.right = headerPlayerNameBgRect.right;
                canvas.drawRect(tmpRect, whoMovePaint);
                whoMovePaint.setAlpha(150);
                canvas.drawRect(whoIsMoveRect, whoMovePaint);
                // The other players' online turn timer sits in the bottom half of the highlighted
                // row, as wide as the name column.
                if (model.isOnline() && gc.getStateGame() == STATE.PLAY && gc.stateMove != STATE_MOVE.MY_MOVE) {
                    drawHorizontalProgress(canvas,
                            timerPaint,
                            whoIsMoveRect.left,
                            whoIsMoveRect.bottom - timerProgresHeight / 2,
                            tmpRect.width(),
                            timerProgresHeight / 2,
                            Color.TRANSPARENT,
                            Color.RED,
                            gc.getMoveTimeProc());
                }
            }

            String name = item.getName();
            // Names longer than six characters are cut to six so they fit the name column.
            if (name.length() > 6) {
                name = name.substring(0, 6);
            }

            // Text is centred in a band of whoIsMoveRect's height starting at the row top, which
            // the mover branch sets to the text size.
            int textY = Utils.getTextY(startY, whoIsMoveRect.height(), headerPaint);
            canvas.drawText(name, left, textY, headerPaint);
            // A player who is not online has the name struck through at a third of the text size
            // above the baseline.
            if (!item.isOnline()) {
                // headerPaint is shared by all header text, so the wider stroke is reset to 1
                // right after the line.
                headerPaint.setStrokeWidth(3);
                canvas.drawLine(left,
                        textY - headerPaint.getTextSize() / 3,
                        left + headerPaint.measureText(name),
                        textY - headerPaint.getTextSize() / 3,
                        headerPaint);
                headerPaint.setStrokeWidth(1);
            }

            // draw hand dominoes counter
            String dominoesString = String.valueOf(item.getDominoes().size());
            canvas.drawText(dominoesString,
                    headerPlayerDominoesBgRect.left + (headerPlayerDominoesBgRect.width() - headerPaint.measureText(dominoesString))
                            / 2,
                    Utils.getTextY(startY, whoIsMoveRect.height(), headerPaint),
                    headerPaint);

            // draw score
            String scoreStringText;
            // The muggins game shows the accumulated match score; other game types show the round
            // score.
            if (gc.gameType == GameController.GAME_MUGGINS) {
                scoreStringText = String.valueOf(item.getMatchScore());
            } else {
                scoreStringText = String.valueOf(item.getScore());
            }

            canvas.drawText(scoreStringText,
                    headerPlayerScoreBgRect.left + (headerPlayerScoreBgRect.width() - headerPaint.measureText(scoreStringText))
                            / 2,
                    Utils.getTextY(startY, whoIsMoveRect.height(), headerPaint),
                    headerPaint);
        }

        // The hand and the popups are drawn after the header so they overlap it.
        drawMyDominoes(canvas);

        movePopupAnim.onDraw(canvas);
        magginsScoreAnim.onDraw(canvas);
    }

    /**
     * Draws text in a white-outlined rounded box on a filled inner box. A left of -1 centres the
     * box horizontally. The passed paint is changed and left black with FILL_AND_STROKE style.
     */
    private void drawWindow(Canvas canvas,
            String text,
            int left,
            int top,
            Paint paint) {
        int sizeText = (int)paint.measureText(text);
        paint.setAntiAlias(true);
        // Centring subtracts 20 from the free width to allow for the box padding around the text.
        if (left == -1) {
            left = (canvasW - sizeText - 20) / 2;
        }
        // The box extends 10 pixels left of the text and 10 pixels past its measured width, and 5
        // pixels above and below the text size; the inner box is inset by 2.
        sizeText += 10;
        RectF rbackground = new RectF(left - 10,
                top - 5,
                sizeText + left,
                top + paint.getTextSize() + 5);
        RectF rrect = new RectF(rbackground.left + 2,
                rbackground.top + 2,
                rbackground.right - 2,
                rbackground.bottom - 2);
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        canvas.drawRoundRect(rbackground, 5, 5, paint);

        paint.setColor(0xFF5CAD1B);
        paint.setStyle(Style.FILL_AND_STROKE);
        canvas.drawRoundRect(rrect, 5, 5, paint);

        paint.setColor(Color.BLACK);
        // The baseline is placed so the descent fits inside the box.
        canvas.drawText(text, left, top + paint.getTextSize() - paint.descent(), paint);
    }

    /**
     * Draws the four open end values as small bitmaps in a cross at the table's top-left corner,
     * with the muggins score written in the centre cell. Cells are dominoSmallW square: up at (w,
     * top), left N1 at (0, top+w), right N2 at (2w, top+w), down at (w, top+2w).
     */
    private void drawMugginsDominoEnds(Canvas canvas) {
        int top = tablePointTop + 5;
        int left = 0;

        // A negative end value falls back to bitmap 0, so an arm that is not open still draws a
        // cell.
        if (board.getnUp() >= 0) {
            canvas.drawBitmap(bm.mugginsDominoBitmap.get(board.getnUp()), left - 0 + board.dominoSmallW, top, null);
        } else {
            canvas.drawBitmap(bm.mugginsDominoBitmap.get(0), left - 0 + board.dominoSmallW, top, null);
        }

        if (board.getN2() >= 0) {
            canvas.drawBitmap(bm.mugginsDominoBitmap.get(board.getN2()),
                    left - 0 + 2 * board.dominoSmallW,
                    top + board.dominoSmallW,
                    null);
        } else {
            canvas.drawBitmap(bm.mugginsDominoBitmap.get(0),
                    left - 0 + 2 * board.dominoSmallW,
                    top + board.dominoSmallW,
                    null);
        }

        if (board.getN1() >= 0) {
            canvas.drawBitmap(bm.mugginsDominoBitmap.get(board.getN1()), left - 0, top + board.dominoSmallW, null);
        } else {
            canvas.drawBitmap(bm.mugginsDominoBitmap.get(0), left - 0, top + board.dominoSmallW, null);
        }

        if (board.getnDown() >= 0) {
            canvas.drawBitmap(bm.mugginsDominoBitmap.get(board.getnDown()),
                    left - 0 + board.dominoSmallW,
                    top + 2 * board.dominoSmallW,
                    null);
        } else {
            canvas.drawBitmap(bm.mugginsDominoBitmap.get(0),
                    left - 0 + board.dominoSmallW,
                    top + 2 * board.dominoSmallW,
                    null);
        }

        int score = board.getMugginsScore();

        String scoreString = String.valueOf(score);

        // The score is centred both ways in the middle cell of the cross.
        canvas.drawText(scoreString,
                left + board.dominoSmallW + (board.dominoSmallW - headerPaint.measureText(scoreString)) / 2,
                Utils.getTextY(top + board.dominoSmallW, board.dominoSmallW, headerPaint),
                headerPaint);
    }

    /**
     * Draws the hand background, then each of the controller's hand buttons.
     */
    private void drawMyDominoes(Canvas canvas) {
        bm.dominoBgBitmap.draw(canvas);

        for (DominoButton myDomino : gc.myDominoes) {

            // Only on the local player's move are the buttons opaque and drawn with their
            // selection state; otherwise they are half-transparent and drawn without it.
            if (gc.stateMove == STATE_MOVE.MY_MOVE) {
                myDomino.setAlpha(255);
                myDomino.onDraw(canvas);

            } else {
                myDomino.setAlpha(128);
                myDomino.onDrawWithoutSelected(canvas);

            }

        }
    }

    /**
     * Lays out a muggins board whose first domino is a double. The main list runs left and right
     * from the first domino, and separate up and down lists grow vertically from its position.
     * Each list goes two dominoes out, then turns: up turns right, down turns left. A double lies
     * across the line and takes dominoW, while other dominoes lie along it and take dominoH. The
     * end of each arm sets its attach rectangle, and the selection highlight is drawn last.
     */
    public void drawMugginsTable(Canvas canvas) {
        // The end cross is drawn before the emptiness check, so it still appears on an empty
        // board.
        drawMugginsDominoEnds(canvas);
        Board board = gc.getBoard();
        if (board.getBoard().isEmpty()) {
            return;
        }
        // With dominoW 20: dominoH 40, ydelta 10 and xdelta 30.
        int xStart = startDominoX, yStart = startDominoY;
        int dominoW = board.dominoSmallW;
        int dominoH = board.dominoSmallW * 2;
        int ydelta = dominoW / 2;
        int xdelta = dominoW + ydelta;

        CopyOnWriteArrayList<Domino> tmpBoard = board.getBoard();
        int index = 0;

        // Finds the first domino in the main list by pip values. If nothing matches, index stays
        // 0.
        for (int i = 0; i < tmpBoard.size(); i++) {
            if (tmpBoard.get(i).getN1() == board.getFirst().getN1() &&
                    tmpBoard.get(i).getN2() == board.getFirst().getN2()) {
                index = i;
                break;
            }
        }

        // Default attach cells around the anchor. The loops below replace a rect only when their
        // arm has a last domino; empty arms keep these.
        nLeftRect = new Rect(xStart - dominoW, yStart - ydelta, xStart, yStart + ydelta);
        nRightRect = new Rect(xStart, yStart - ydelta, xStart + dominoW, yStart + ydelta);
        nUpRect = new Rect(xStart - dominoW, yStart - dominoH, xStart, yStart - dominoW);
        nDownRect = new Rect(xStart - dominoW, yStart + dominoW, xStart, yStart + dominoH);

        // Right part: dominoes after the first are drawn starting at startDominoX, moving right.
        // Example with dominoW 20: a non-double moves x by 40 and a double by 20.
        for (int i = index + 1; i < tmpBoard.size(); i++) {
            Domino d = tmpBoard.get(i);
            boolean isDouble = board.isDouble(d);
            Bitmap b;
            if (isDouble) {
                b = getDominoBitmap(d, true);
                canvas.drawBitmap(b, xStart, yStart - dominoW, null);
            } else {
                b = getDominoBitmap(d, false);
                canvas.drawBitmap(b, xStart, yStart - ydelta, null);
            }

            if (isDouble) {
                xStart += dominoW;
            } else {
                xStart += dominoH;
            }

            // The right attach cell is the last dominoW-wide slice of the final domino.
            if (i == tmpBoard.size() - 1) {
                nRightRect = new Rect(xStart - dominoW, yStart - ydelta, xStart, yStart + ydelta);
            }
        }

        // Left part, including the first domino itself: each is drawn ending at xStart, moving
        // left, so the first domino's right edge is startDominoX.
        xStart = this.startDominoX;
        yStart = this.startDominoY;
        for (int i = index; i >= 0; i--) {
            Domino d = tmpBoard.get(i);
            boolean isDouble = board.isDouble(d);
            Bitmap b;
            if (isDouble) {
                b = getDominoBitmap(d, true);
                canvas.drawBitmap(b, xStart - dominoW, yStart - dominoW, null);
            } else {
                b = getDominoBitmap(d, false);
                canvas.drawBitmap(b, xStart - dominoH, yStart - ydelta, null);
            }

            if (isDouble) {
                xStart -= dominoW;
            } else {
                xStart -= dominoH;
            }

            if (i == 0) {
                nLeftRect = new Rect(xStart, yStart - ydelta, xStart + dominoW, yStart + ydelta);
            }
        }

        // Up arm: starts one domino width left of the anchor and is raised by dominoH above a
        // double first domino, otherwise by dominoW.
        xStart = this.startDominoX - dominoW;
        yStart = this.startDominoY;
        int index2 = 0;
        int i;
        Domino d;
        Bitmap b;
        boolean isDouble;

        CopyOnWriteArrayList<Domino> boardUp = board.getBoardUp();
        // isFirstDouble is assumed by the caller, but the non-double offset keeps this arm usable
        // otherwise.
        if (board.isFirstDouble()) {
            yStart -= dominoH;
        } else {
            yStart -= dominoW;
        }

        for (i = 0; i < boardUp.size(); i++) {
            d = boardUp.get(i);
            isDouble = board.isDouble(d);
            // From the third domino on (index2 >= 2) the arm runs right, horizontally. A double
            // landing exactly on the corner (index2 == 2) lies horizontally and moves x by an
            // extra dominoW before the normal advance.
            if (index2 >= 2) {
                if (isDouble) {
                    if (index2 == 2) {
                        b = getDominoBitmap(d, false);
                        canvas.drawBitmap(b, xStart, yStart, null);
                        xStart += dominoW;
                    } else {
                        b = getDominoBitmap(d, true);
                        canvas.drawBitmap(b, xStart, yStart - ydelta, null);
                    }
                } else {
                    b = getDominoBitmap(d, false);
                    canvas.drawBitmap(b, xStart, yStart, null);
                }

                if (isDouble) {
                    xStart += dominoW;
                } else {
                    xStart += dominoH;
                }

            } else {

                // For the first two dominoes the arm climbs: doubles lie horizontally across it,
                // centred by ydelta, and others stand vertically.
                if (isDouble) {
                    b = getDominoBitmap(d, false);
                    canvas.drawBitmap(b, xStart - ydelta, yStart, null);
                } else {
                    b = getDominoBitmap(d, true);
                    canvas.drawBitmap(b, xStart, yStart - dominoW, null);
                }


                if (isDouble) {
                    yStart -= dominoW;
                } else {
                    yStart -= dominoH;
                }
            }

            index2++;
            // After the second domino the cursor moves to the corner: down by dominoW, and right
            // by dominoW, or by xdelta (1.5 widths) if that domino was a double.
            if (index2 == 2) {
                if (isDouble) {
                    xStart += xdelta;
                    yStart += dominoW;
                } else {
                    xStart += dominoW;
                    yStart += dominoW;
                }
            }

            // The up attach cell sits above the last domino while the arm is still climbing, and
            // at its right end once it has turned.
            if (i == boardUp.size() - 1) {
                if (index2 < 2) {
                    nUpRect = new Rect(xStart, yStart + dominoW, xStart + dominoW, yStart + dominoH);
                } else {
                    nUpRect = new Rect(xStart - dominoW, yStart, xStart, yStart + dominoW);
                }
            }
        }

        // Down arm: the mirror of the up arm. It descends two dominoes from below the first
        // domino, then runs left.
        xStart = this.startDominoX - dominoW;
        yStart = this.startDominoY;
        int index3 = 0;

        CopyOnWriteArrayList<Domino> boardDown = board.getBoardDown();
        // Starts a full dominoW below the anchor when the first domino is a double, otherwise half
        // a width below.
        if (board.isDouble(board.getFirst())) {
            yStart += dominoW;
        } else {
            yStart += ydelta;
        }

        for (i = 0; i < boardDown.size(); i++) {
            d = boardDown.get(i);
            isDouble = board.isDouble(d);
            if (index3 >= 2) {
                if (isDouble) {

                    if (index3 == 2) {
                        // Leftward and downward pieces use reverseClone, so the pip order drawn
                        // matches the direction the arm grows.
                        b = getDominoBitmap(d.reverseClone(), false);
                        canvas.drawBitmap(b, xStart - dominoH, yStart, null);
                        xStart -= dominoW;
                    } else {
                        b = getDominoBitmap(d, true);
                        canvas.drawBitmap(b, xStart - dominoW, yStart - ydelta, null);
                    }

                } else {
                    b = getDominoBitmap(d.reverseClone(), false);
                    canvas.drawBitmap(b, xStart - dominoH, yStart, null);

                }

                if (isDouble) {
                    xStart -= dominoW;
                } else {
                    xStart -= dominoH;
                }
            } else {
                if (isDouble) {
                    b = getDominoBitmap(d, false);
                    canvas.drawBitmap(b, xStart - ydelta, yStart, null);
                } else {
                    b = getDominoBitmap(d.reverseClone(), true);
                    canvas.drawBitmap(b, xStart, yStart, null);
                }

                if (isDouble) {
                    yStart += dominoW;
                } else {
                    yStart += dominoH;
                }
            }

            index3++;
            // At the corner the cursor moves up by dominoW, and left by a further ydelta after a
            // double.
            if (index3 == 2) {
                yStart -= dominoW;
                if (isDouble) {
                    xStart -= ydelta;
                }
            }

            // The down attach cell is the dominoW square at the cursor after the last domino.
            if (i == boardDown.size() - 1) {
                nDownRect = new Rect(xStart, yStart, xStart + dominoW, yStart + dominoW);
            }
        }


        if (gc.stateMove == STATE_MOVE.SELECT_PART) {

            if (gc.gameType == GameController.GAME_MUGGINS && board.isFirstDouble()) {
                // In the muggins double layout, canMoveParts names which ends the selected domino
                // fits. Codes 1/5, 2/6, 3/7 and 4/8 map to left, up, right and down. A null result
                // highlights nothing, and unknown codes are ignored.
                int[] parts = board.canMoveParts(gc.selectedDomino);
                if (parts != null) {
                    for (i = 0; i < parts.length; i++) {
                        switch (parts[i]) {
                        case 1:
                        case 5:
                            selectPartAnim.onDraw(canvas, nLeftRect);
                            break;

                        case 2:
                        case 6:
                            selectPartAnim.onDraw(canvas, nUpRect);
                            break;

                        case 3:
                        case 7:
                            selectPartAnim.onDraw(canvas, nRightRect);
                            break;

                        case 4:
                        case 8:
                            selectPartAnim.onDraw(canvas, nDownRect);
                            break;

                        default:
                            break;
                        }
                    }
                }
            } else {
                // Without the four-armed layout both ends are always highlighted.
                selectPartAnim.onDraw(canvas, nLeftRect);
                selectPartAnim.onDraw(canvas, nRightRect);
            }
        }

    }

    /**
     * Lays out the main list as a snake from the first domino: the left part runs left, the right
     * part runs right. When a part reaches a screen edge it turns vertically for two dominoes
     * (down for the left part, up for the right part), then reverses horizontal direction. It
     * records the left and right attach cells and draws the selection highlight last. An empty
     * board draws nothing and leaves the attach rects as they were.
     */
    public void drawTable(Canvas canvas) {
        if (board.getBoard().isEmpty()) {
            return;
        }

        // Example with dominoW 20: dominoH 40 and ydelta 10; a non-double covers 40 pixels along
        // its direction and a double covers 20 across it.
        int xStart = startDominoX, yStart = startDominoY;
        int dominoW = board.dominoSmallW;
        int dominoH = 2 * dominoW;
        int ydelta = dominoW / 2;

        CopyOnWriteArrayList<Domino> tmpBoard = board.getBoard();
        int index = 0;

        // Locates the first domino by pip values; the left loop starts there and the right loop
        // starts after it.
        for (int i = 0; i < tmpBoard.size(); i++) {
            if (tmpBoard.get(i).getN1() == board.getFirst().getN1() &&
                    tmpBoard.get(i).getN2() == board.getFirst().getN2()) {
                index = i;
                break;
            }
        }

        // Both attach cells start as the slice just left of the anchor, so a board holding only
        // the first domino still has usable rects.
        nLeftRect = new Rect(xStart - dominoW, yStart - ydelta, xStart, yStart + ydelta);
        nRightRect = new Rect(xStart - dominoW, yStart - ydelta, xStart, yStart + ydelta);

        /*
         * direction:
         * 0 - up
         * 1 - right
         * 2 - down
         * 3 - left
         * nturn counts dominoes placed since the last turn (0 - just turned)
         */
        int direction = 3;
        boolean isDouble;
        int nturn = 1;
        // Remembers the horizontal direction in use before a vertical turn: 3 means the snake was
        // going left and will turn right, 1 means it was going right and will turn left.
        int dpdirect = 3;
        Bitmap b;
        // Left part, walking from the first domino back to index 0. nturn starts at 1, so the
        // first domino is not treated as a corner.
        for (int i = index; i >= 0; i--) {
            Domino d = tmpBoard.get(i);
            isDouble = board.isDouble(d);

            // A double just after a turn (nturn == 0) lies along the new direction; any other
            // double lies across the line, centred on it.
            if (isDouble) {
                switch (direction) {
                case 3: {
                    if (nturn == 0) {
                        b = getDominoBitmap(d, false);
                        canvas.drawBitmap(b, xStart - 2 * dominoW, yStart - ydelta, null);
                    } else {
                        b = getDominoBitmap(d, true);
                        canvas.drawBitmap(b, xStart - dominoW, yStart - dominoW, null);
                    }
                    break;
                }

                case 1: {
                    if (nturn == 0) {
                        b = getDominoBitmap(d, false);
                        canvas.drawBitmap(b, xStart, yStart - ydelta, null);
                    } else {
                        b = getDominoBitmap(d, true);
                        canvas.drawBitmap(b, xStart, yStart - dominoW, null);
                    }
                    break;
                }
                case 2: {
                    if (nturn == 0) {
                        b = getDominoBitmap(d, true);
                        canvas.drawBitmap(b, xStart, yStart - dominoW, null);
                    } else {
                        b = getDominoBitmap(d, false);
                        canvas.drawBitmap(b, xStart - ydelta, yStart - dominoW, null);
                    }
                    break;
                }
                default:
                    break;
                }
            } else {

                // Non-doubles lie along the direction of travel; up is never reached in this loop,
                // so only left, right and down are handled.
                switch (direction) {
                case 3: {
                    b = getDominoBitmap(d, false);
                    canvas.drawBitmap(b, xStart - 2 * dominoW, yStart - ydelta, null);
                    break;
                }

                case 1: {
	                // Going right on the left part, the domino is reversed so the pips face the
	                // neighbouring piece.
	                b = getDominoBitmap(d.reverseClone(), false);
                    canvas.drawBitmap(b, xStart, yStart - ydelta, null);
                    break;
                }
                case 2: {
                    b = getDominoBitmap(d, true);
                    canvas.drawBitmap(b, xStart, yStart - dominoW, null);
                    break;
                }
                default:
                    break;
                }
            }

            // Advances the cursor past the domino just drawn: a non-double by two widths and a
            // crosswise double by one; a corner double by two.
            switch (direction) {
            case 3: {
                if (isDouble) {
                    if (nturn == 0) {
                        xStart -= 2 * dominoW;
                    } else {
                        xStart -= dominoW;
                    }
                } else {
                    xStart -= 2 * dominoW;
                }

                // The left attach cell is the dominoW slice at the far end of the last drawn
                // domino, oriented for the current direction.
                if (i == 0) {
                    nLeftRect = new Rect(xStart, yStart - ydelta, xStart + dominoW, yStart + ydelta);
                }

                // Turns down when another two-width piece would cross x 0. The cursor drops below
                // the row by 1.5 widths, or by 2 after a double.
                if (xStart - 2 * dominoW >= 0) {
                    nturn++;
                } else {
                    nturn = 0;
                    if (isDouble) {
                        yStart += 2 * dominoW;
                    } else {
                        yStart += dominoW + ydelta;
                    }
                    direction = 2; // down
                    dpdirect = 3;

                }
                break;
            }

            case 1: {
                if (isDouble) {
                    if (nturn == 0) {
                        xStart += 2 * dominoW;
                    } else {
                        xStart += dominoW;
                    }
                } else {
                    xStart += 2 * dominoW;
                }

                if (i == 0) {
                    nLeftRect = new Rect(xStart - dominoW, yStart - ydelta, xStart, yStart + ydelta);
                }


                // Turns down when another piece would reach canvasW. Example: canvasW 480, dominoW
                // 20, start 240: after five non-doubles x is 440, and 440 + 40 >= 480 forces the
                // turn.
                if (xStart + 2 * dominoW >= canvasW) {
                    nturn = 0;

                    if (isDouble) {
                        yStart += 2 * dominoW;
                        xStart -= dominoW;
                    } else {
                        yStart += dominoW + ydelta;
                        xStart -= dominoW;
                    }

                    direction = 2; // down
                    dpdirect = 1;
                } else {
                    nturn++;
                }
                break;
            }
            case 2: {
                if (isDouble) {
                    if (nturn == 0) {
                        yStart += 2 * dominoW;
                    } else {
                        yStart += dominoW;
                    }
                } else {
                    yStart += 2 * dominoW;
                }

                // Going down, the attach cell is the square above the cursor, at the last domino's
                // lower half.
                if (i == 0) {
                    nLeftRect = new Rect(xStart, yStart - 2 * dominoW, xStart + dominoW,
                            yStart - dominoW);
                }

                // Two dominoes go down: the first at nturn 0 only increments, and the second
                // triggers the turn. The cursor then moves back up by 1.5 widths into the new row
                // and shifts sideways according to dpdirect.
                if (nturn >= 1) {

                    if (dpdirect == 1) {
                        if (isDouble) {
                            yStart -= 2 * dominoW - ydelta;
                            xStart -= ydelta;
                        } else {
                            yStart -= 2 * dominoW - ydelta;
                        }
                        direction = 3; // left
                    } else {

                        if (isDouble) {
                            yStart -= 2 * dominoW - ydelta;
                            xStart += dominoW + ydelta;
                        } else {
                            yStart -= 2 * dominoW - ydelta;
                            xStart += dominoW;
                        }
                        direction = 1; // right
                    }
                    nturn = 0;
                } else {
                    nturn++;
                }
                break;
            }
            default:
                break;

            }
        }

        // Right part, starting at the anchor and going right; its vertical turns go up instead of
        // down.
        xStart = this.startDominoX;
        yStart = this.startDominoY;
        direction = 1;
        nturn = 1;
        dpdirect = 1;
        for (int i = index + 1; i < tmpBoard.size(); i++) {
            Domino d = tmpBoard.get(i);
            isDouble = board.isDouble(d);

            if (isDouble) {
                switch (direction) {
                case 1: {
                    if (nturn == 0) {
                        b = getDominoBitmap(d, false);
                        canvas.drawBitmap(b, xStart, yStart - ydelta, null);
                    } else {
                        b = getDominoBitmap(d, true);
                        canvas.drawBitmap(b, xStart, yStart - dominoW, null);
                    }
                    break;
                }

                // Direction 0 (up) exists only in this loop; a double right after the turn stands
                // vertically, otherwise it lies across.
                case 0: {
                    if (nturn == 0) {
                        b = getDominoBitmap(d, true);
                        canvas.drawBitmap(b, xStart, yStart - dominoW, null);
                    } else {
                        b = getDominoBitmap(d, false);
                        canvas.drawBitmap(b, xStart - ydelta, yStart, null);
                    }
                    break;
                }
                case 3: {
                    if (nturn == 0) {
                        b = getDominoBitmap(d, false);
                        canvas.drawBitmap(b, xStart, yStart - ydelta, null);
                    } else {
                        b = getDominoBitmap(d, true);
                        canvas.drawBitmap(b, xStart + dominoW, yStart - dominoW, null);
                    }
                    break;
                }

                default:
                    break;
                }

            } else {

                switch (direction) {
                case 1: {
                    b = getDominoBitmap(d, false);
                    canvas.drawBitmap(b, xStart, yStart - ydelta, null);
                    break;
                }

                case 0: {
                    b = getDominoBitmap(d, true);
                    canvas.drawBitmap(b, xStart, yStart - dominoW, null);
                    break;
                }
                case 3: {
	                // Going left on the right part, the domino is reversed so the pips face the
	                // neighbouring piece.
	                b = getDominoBitmap(d.reverseClone(), false);
                    canvas.drawBitmap(b, xStart, yStart - ydelta, null);
                    break;
                }

                default:
                    break;
                }
            }


            switch (direction) {
            case 1: {
                if (isDouble) {
                    if (nturn == 0) {
                        xStart += 2 * dominoW;
                    } else {
                        xStart += dominoW;
                    }
                } else {
                    xStart += 2 * dominoW;
                }

                if (i == tmpBoard.size() - 1) {
                    nRightRect = new Rect(xStart - dominoW, yStart - ydelta, xStart, yStart + ydelta);
                }

                // Same right-edge rule as the left part, but the cursor rises by 1.5 widths (2
                // after a double) and the snake heads up.
                if (xStart + 2 * dominoW >= canvasW) {
                    nturn = 0;
                    if (isDouble) {
                        yStart -= 2 * dominoW;
                        xStart -= dominoW;
                    } else {
                        yStart -= dominoW + ydelta;
                        xStart -= dominoW;
                    }
                    dpdirect = 1;
                    direction = 0; // up

                } else {
                    nturn++;
                }
                break;
            }

            // Going up, the cursor moves up by the piece length; the attach cell is the square
            // just above the last domino.
            case 0: {
                if (isDouble) {
                    if (nturn == 0) {
                        yStart -= 2 * dominoW;
                    } else {
                        yStart -= dominoW;
                    }
                } else {
                    yStart -= 2 * dominoW;
                }

                if (i == tmpBoard.size() - 1) {
                    nRightRect = new Rect(xStart, yStart + dominoW, xStart + dominoW, yStart
                            + 2 * dominoW);
                }

                // As on the left part, two dominoes go up before the turn. dpdirect 1 sends the
                // snake left and 3 sends it right, with the cursor lowered back into the new row.
                if (nturn >= 1) {

                    if (dpdirect == 1) {
                        if (isDouble) {
                            yStart += 2 * dominoW - ydelta;
                            xStart -= 2 * dominoW + ydelta;
                        } else {
                            yStart += 2 * dominoW - ydelta;
                            xStart -= 2 * dominoW;
                        }
                        direction = 3; // left

                    } else {

                        if (isDouble) {
                            yStart += 2 * dominoW - ydelta;
                            xStart += dominoW + ydelta;
                        } else {
                            yStart += 2 * dominoW - ydelta;
                            xStart += dominoW;
                        }
                        direction = 1; // right
                    }

                    nturn = 0;
                } else {
                    nturn++;
                }
                break;
            }

            case 3: {
                if (isDouble) {
                    if (nturn == 0) {
                        xStart -= 2 * dominoW;
                    } else {
                        xStart -= dominoW;
                    }
                } else {
                    xStart -= 2 * dominoW;
                }

                // Going left, the attach cell is set one piece to the right of the advanced
                // cursor, where the last domino ends.
                if (i == tmpBoard.size() - 1) {
                    nRightRect = new Rect(xStart + 2 * dominoW, yStart - ydelta, xStart + dominoW
                            + 2 * dominoW, yStart + ydelta);
                }

                // Turns up at the left edge, moving the cursor two widths back right so the
                // vertical run lines up under the last piece.
                if (xStart - 2 * dominoW >= 0) {
                    nturn++;
                } else {
                    nturn = 0;
                    if (isDouble) {
                        yStart -= 2 * dominoW;
                        xStart += 2 * dominoW;
                    } else {
                        yStart -= dominoW + ydelta;
                        xStart += 2 * dominoW;
                    }
                    dpdirect = 3;
                    direction = 0; // up

                }
                break;
            }
            default:
                break;
            }
        }
        // Both ends are always highlighted in this layout, using the rects built above in the same
        // frame.
        if (gc.stateMove == STATE_MOVE.SELECT_PART) {

            selectPartAnim.onDraw(canvas, nLeftRect);
            selectPartAnim.onDraw(canvas, nRightRect);
        }

    }

    /**
     * Renders one frame. It locks the surface, draws the background and then the screen chosen by
     * the controller's state, and always posts the canvas it locked. Exceptions are logged and
     * swallowed, so a failed frame is simply skipped.
     */
    public void draw() {
        Canvas canvas = null;
        try {
            try {
                // lockCanvas can return null when the surface is not available; that case only
                // logs a warning.
                canvas = mSurfaceHolder.lockCanvas();
                if (canvas != null) {
                    // The background is drawn for every state first, so overlays such as pause,
                    // game over and the exit dialog dim it instead of an empty canvas.
                    drawBackground(canvas);

                    switch (gc.getStateGame()) {
                    case INIT:
                        drawWait(canvas);
                        break;

                    case PAUSE:
                        drawPause(canvas);
                        break;

                    case PLAY:
                        drawPlayState(canvas);
                        break;

                    case GAME_OVER:
                        drawGameOver(canvas);
                        break;

                    // LOADED and WAIT_USERS show the play screen with the loading animation over
                    // it.
                    case LOADED:
                    case WAIT_USERS:
                        drawWaitUsers(canvas);
                        break;

                    case EXIT_GAME_DIALOG:
                        drawExitDialog(canvas);
                        break;

                    default:
                        break;
                    }

                } else {
                    Utils.logW(GameDrawer.class, "canvas is null");
                }
            } catch (Exception e) {
                // Catching here keeps the finally block the only place that posts the canvas, so a
                // failure mid-draw does not leave the surface locked.
                Utils.logE(GameDrawer.class, e, "");
            }
        } finally {
            // The post happens only when a canvas was obtained.
            if (canvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Dims the screen and draws the exit confirmation text, wrapped to the canvas width, above the
     * yes and no buttons that init placed.
     */
    private void drawExitDialog(Canvas canvas) {
        canvas.drawColor(Color.argb(128, 0, 0, 0));

        String text = ALERT_MESSAGE_CONFIRM_EXIT;
        // The loss warning is appended only when the exit dialog was opened from play or pause.
        if (gc.oldStateGame == STATE.PLAY || gc.oldStateGame == STATE.PAUSE) {
            text = text + ALERT_MESSAGE_CONFIRM_EXIT_LOSE;
        }

        ArrayList<String> start = gc.wrap(text, messagePaint, canvasW);
        int length = start.size();

        for (int i = 0; i < length; i++) {
            // Lines are left-aligned to the yes button and stacked so the last baseline is one
            // text size above it. Example: 3 lines at size 20 with the button at y 400 give
            // baselines 340, 360 and 380.
            canvas.drawText(start.get(i),
                    gc.exitGameYesBtn.getX(),
                    gc.exitGameYesBtn.getY() - messagePaint.getTextSize() * length
                            + messagePaint.getTextSize()
                            * i,
                    messagePaint);
        }

        gc.exitGameNoBtn.onDraw(canvas);
        gc.exitGameYesBtn.onDraw(canvas);
    }

    /**
     * Draws the current loading frame and advances the counter, wrapping to 0. The position is
     * always centred on frame 0's size.
     */
    public void drawLoading(Canvas canvas) {
        canvas.drawBitmap(bm.loading.get(loadingIndex), (canvasW - bm.loading.get(0).getWidth()) / 2,
                (canvasH - bm.loading.get(0).getHeight()) / 2, null);
        if (loadingIndex < bm.loading.size() - 1) {
            loadingIndex++;
        } else {
            loadingIndex = 0;
        }
    }

    /**
     * Finds the small bitmap for a domino by scanning the chosen map's keys for the same N1 and N2
     * in the same order, in either the vertical or the horizontal set. The scan stops at the first
     * match.
     */
    public Bitmap getDominoBitmap(Domino d, boolean isVertical) {
        Bitmap resultBS = null;
        if (isVertical) {
            for (Domino tmpD : bm.dominoSmallVerticalBitmap.keySet()) {
                if (tmpD.getN1() == d.getN1() && tmpD.getN2() == d.getN2()) {
                    resultBS = bm.dominoSmallVerticalBitmap.get(tmpD);
                    break;
                }
            }
        } else {
            for (Domino tmpD : bm.dominoSmallHorizontBitmap.keySet()) {
                if (tmpD.getN1() == d.getN1() && tmpD.getN2() == d.getN2()) {
                    resultBS = bm.dominoSmallHorizontBitmap.get(tmpD);
                    break;
                }
            }
        }

        // Returns null if no key matches; the callers pass the result straight to drawBitmap.
        return resultBS;
    }

    /**
     * Reads the board's muggins score, and only for a positive multiple of 5 adds it to the
     * player's match score and queues a popup. The popup is at the left edge for the local player
     * and right-aligned for others, at the table bottom.
     */
    public void showMugginsScore(long playerID) {
        int score = board.getMugginsScore();
        // Example: 15 is shown and added; 12, 0 and -5 are ignored (-5 / 5 is -1).
        if (score % 5 != 0 || score / 5 <= 0) {
            return;
        }

        Player p = gc.getBoard().getPlayerByID(playerID);
        if (p != null) {
            // The score is added here as well as displayed, so calling this twice for one move
            // counts it twice.
            p.setMatchScore(p.getMatchScore() + score);
            String text = p.getName();
            text = text + " +" + score;
            int px = 0;
            // An unknown player ID does nothing, even for a valid score.
            if (GameModule.isMyID(playerID)) {
                px = 0;
            } else {
                px = (int)(canvasW - popupPaint.measureText(text));
            }
            magginsScoreAnim.addText(text, px, tablePointBottom);
        }
    }

    /**
     * Same as the single-argument version but uses the given score instead of the board's current
     * one.
     */
    public void showMugginsScore(long playerID, int score) {
        if (score % 5 == 0 && score / 5 > 0) {
            Player p = gc.getBoard().getPlayerByID(playerID);
            if (p != null) {
                p.setMatchScore(p.getMatchScore() + score);
                String text = p.getName();
                text = text + " +" + score;
                int px = 0;
                if (GameModule.isMyID(playerID)) {
                    px = 0;
                } else {
                    px = (int)(canvasW - popupPaint.measureText(text));
                }
                magginsScoreAnim.addText(text, px, tablePointBottom);

            }
        }
    }

    /**
     * One-time layout from the canvas size. It sizes and places the pause buttons, the exit dialog
     * buttons, the header panels and strips, the game-over panel and its buttons, the chat button
     * and the row-highlight rect. It also sets tablePointTop, which initLevel needs. canvasW and
     * canvasH must already be set.
     */
    public void init() {
        // Example with 480 x 800: delta4 240, delta 80, pause buttons 96 square at y 720
        // (initLevel later moves them).
        int delta4 = canvasW / 2;
        int delta = (delta4) / 3;
        int menuY = canvasH - delta;

        int sp = canvasW / 5;

        gc.vContinue.setWidth(sp);
        gc.vSound.setWidth(sp);
        gc.vMenu.setWidth(sp);

        gc.vContinue.setHeight(sp);
        gc.vSound.setHeight(sp);
        gc.vMenu.setHeight(sp);

        gc.vContinue.setY(menuY);
        gc.vSound.setY(menuY);
        gc.vMenu.setY(menuY);

        gc.vContinue.setNormalBitmap(bm.iconContinueNormal);
        gc.vContinue.setPressedBitmap(bm.iconContinuePressed);
        gc.vMenu.setNormalBitmap(bm.iconMenuNormal);
        gc.vMenu.setPressedBitmap(bm.iconMenuPressed);

        gc.vSound.setNormalBitmap(bm.iconSoundOn);
        gc.vSound.setPressedBitmap(bm.iconSoundOff);

        gc.vContinue.setPaint(menuPaint);
        gc.vMenu.setPaint(menuPaint);
        gc.vSound.setPaint(menuPaint);

        Paint tmpPaint = new Paint();
        tmpPaint.setTextSize(res.getDimension(R.dimen.gm_tap_size));
        tmpPaint.setColor(res.getColor(R.color.gm_tap_color));

        // Exit buttons are delta4 - delta wide and delta tall at half height. In the 480 x 800
        // example yes spans x 80..240 and no spans 240..400, both at y 400.
        gc.exitGameYesBtn.setWidth(delta4 - delta);
        gc.exitGameYesBtn.setHeight(delta);
        gc.exitGameYesBtn.setNormal9PatchBitmap(res, bm.buttonNormalBitmap);
        gc.exitGameYesBtn.setPressed9PatchBitmap(res, bm.buttonNormalBitmap);
        gc.exitGameYesBtn.setX(delta);
        gc.exitGameYesBtn.setY(canvasH / 2);
        gc.exitGameYesBtn.setPaint(tmpPaint);

        gc.exitGameNoBtn.setWidth(delta4 - delta);
        gc.exitGameNoBtn.setHeight(delta);
        gc.exitGameNoBtn.setNormal9PatchBitmap(res, bm.buttonNormalBitmap);
        gc.exitGameNoBtn.setPressed9PatchBitmap(res, bm.buttonNormalBitmap);
        gc.exitGameNoBtn.setX(canvasW - delta - gc.exitGameNoBtn.getWidth());
        gc.exitGameNoBtn.setY(canvasH / 2);
        gc.exitGameNoBtn.setPaint(tmpPaint);

        // Repeated in initLevel, so either call centres the chain.
        startDominoX = (int)(canvasW / 2);
        headerHeigth = res.getDimensionPixelSize(R.dimen.header_heigth_size);
        int headerPaddingTop = res.getDimensionPixelSize(R.dimen.header_padding_top);
        int headerPaddingLeft = res.getDimensionPixelSize(R.dimen.header_padding_left);
        int headerNameHeigth =
                res.getDimensionPixelSize(R.dimen.header_padding_name_heigth);
        int headerTitlePaddingTop = res.getDimensionPixelOffset(R.dimen.header_title_padding_top);

        // The deck panel is a headerHeigth square at the header padding; the draw panel mirrors it
        // at the right edge.
        headerDeckRect = new Rect(headerPaddingLeft, headerPaddingTop, headerPaddingLeft
                + headerHeigth, headerPaddingTop + headerHeigth);
        // The deck icon is inset by a quarter of the panel width in total, an eighth on each side.
        headerDeckIconRect = editRect(headerDeckRect, headerDeckRect.width() / 4);

        headerDrawRect = new Rect();
        headerDrawRect.top = headerDeckRect.top;
        headerDrawRect.bottom = headerDeckRect.bottom;
        headerDrawRect.left = canvasW - headerPaddingLeft - headerDeckRect.width();
        headerDrawRect.right = headerDrawRect.left + headerDeckRect.width();

        headerPlayersRect = new Rect();
        headerPlayersRect.top = headerDeckRect.top;
        headerPlayersRect.bottom = headerDeckRect.bottom;
        // The players panel fills the space between the two square panels, leaving one padding on
        // each side.
        headerPlayersRect.left = headerDeckRect.right + headerPaddingLeft;
        headerPlayersRect.right = headerDrawRect.left - headerPaddingLeft;

        headerDrawNameBgRect = new Rect();
        headerDrawNameBgRect.top = headerTitlePaddingTop;
        headerDrawNameBgRect.bottom = headerDrawNameBgRect.top + headerNameHeigth;
        headerDrawNameBgRect.left = headerDrawRect.left + 2 * headerPaddingLeft;
        headerDrawNameBgRect.right = headerDrawRect.right - 2 * headerPaddingLeft;

        headerDeckNameBgRect = new Rect();
        headerDeckNameBgRect.top = headerTitlePaddingTop;
        headerDeckNameBgRect.bottom = headerDrawNameBgRect.top + headerNameHeigth;
        headerDeckNameBgRect.left = headerDeckRect.left + 2 * headerPaddingLeft;
        headerDeckNameBgRect.right = headerDeckRect.right - 2 * headerPaddingLeft;

        // The players strip is split 40/30/30 into name, dominoes and score columns, left to
        // right. The row text in drawPlayState centres in these same columns.
        headerPlayerNameBgRect = new Rect();
        headerPlayerNameBgRect.top = headerTitlePaddingTop;
        headerPlayerNameBgRect.bottom = headerDrawNameBgRect.top + headerNameHeigth;
        headerPlayerNameBgRect.left = headerPlayersRect.left;
        headerPlayerNameBgRect.right = (int)(headerPlayerNameBgRect.left + headerPlayersRect.width()
                * 0.4);

        headerPlayerDominoesBgRect = new Rect();
        headerPlayerDominoesBgRect.top = headerPlayerNameBgRect.top;
        headerPlayerDominoesBgRect.bottom = headerPlayerNameBgRect.bottom;
        headerPlayerDominoesBgRect.left = headerPlayerNameBgRect.right;
        headerPlayerDominoesBgRect.right = (int)(headerPlayerDominoesBgRect.left + headerPlayersRect.width()
                * 0.3);

        headerPlayerScoreBgRect = new Rect();
        headerPlayerScoreBgRect.top = headerPlayerNameBgRect.top;
        headerPlayerScoreBgRect.bottom = headerPlayerNameBgRect.bottom;
        headerPlayerScoreBgRect.left = headerPlayerDominoesBgRect.right;
        headerPlayerScoreBgRect.right = (int)(headerPlayerScoreBgRect.left + headerPlayersRect.width()
                * 0.3);

        // The draw button gets the same eighth-per-side inset as the deck icon.
        gc.drawButton.setBounds(editRect(headerDrawRect, headerDeckRect.width() / 4));

        // In the 480 x 800 example the panel spans (60, 200, 420, 600).
        gameOverBgRect = new Rect();
        gameOverBgRect.left = canvasW / 8;
        gameOverBgRect.top = canvasH / 4;

        gameOverBgRect.right = canvasW - gameOverBgRect.left;
        gameOverBgRect.bottom = gameOverBgRect.top + (canvasH / 2);

        // Game-over buttons are a third of the width and delta tall, straddling the panel bottom
        // by half their height. In the example they sit from y 560 to 640.
        int btnW = (int)(canvasW / 3);
        int btnH = delta;
        int offsetY = btnH / 2;

        Rect tmpRect = new Rect();
        tmpRect.left = btnW / 2;
        tmpRect.top = gameOverBgRect.bottom - offsetY;
        tmpRect.right = tmpRect.left + btnW;
        tmpRect.bottom = tmpRect.top + btnH;

        gc.gameOverContinueBtn.setNormal9PatchBitmap(res, bm.buttonNormalBitmap);
        gc.gameOverContinueBtn.setBounds(tmpRect);
        Paint tmpP = new Paint();
        tmpP.setTextSize(res.getDimension(R.dimen.gm_tap_size));
        tmpP.setColor(res.getColor(R.color.gm_tap_color));
        gc.gameOverContinueBtn.setPaint(tmpP);
        gc.gameOverContinueBtn.setDrawName(true);

        // Restart uses the same rectangle as continue; drawGameOver shows only one of them at a
        // time.
        Rect middleRect = new Rect();
        middleRect.left = tmpRect.left;
        middleRect.top = gameOverBgRect.bottom - offsetY;
        middleRect.right = middleRect.left + btnW;
        middleRect.bottom = middleRect.top + btnH;

        gc.gameOverRestartBtn.setNormal9PatchBitmap(res, bm.buttonNormalBitmap);
        gc.gameOverRestartBtn.setBounds(middleRect);
        gc.gameOverRestartBtn.setPaint(tmpP);
        gc.gameOverRestartBtn.setDrawName(true);

        // The menu button sits directly right of the shared continue/restart slot, so the pair is
        // centred: 80..240 and 240..400 in the example.
        Rect rightRect = new Rect();
        rightRect.left = tmpRect.left + btnW;
        rightRect.top = tmpRect.top;
        rightRect.right = rightRect.left + btnW;
        rightRect.bottom = tmpRect.top + btnH;

        gc.gameOverMenuBtn.setNormal9PatchBitmap(res, bm.buttonNormalBitmap);
        gc.gameOverMenuBtn.setBounds(rightRect);
        gc.gameOverMenuBtn.setPaint(tmpP);
        gc.gameOverMenuBtn.setDrawName(true);

        // The table band starts right under the header line, which drawPlayState draws ending at
        // this y.
        tablePointTop = headerDrawRect.bottom + bm.gameHeaderLineBitmap.getHeight();
        gc.chatBtn.setNormalBitmap(bm.chatBtnNormalBitmap);
        gc.chatBtn.setPressedBitmap(bm.chatBtnNormalBitmap);
        // The chat button is flush with the right edge, 5 pixels below the top of the table band.
        gc.chatBtn.set(canvasW - bm.chatBtnNormalBitmap.getWidth(),
                tablePointTop + 5,
                bm.chatBtnNormalBitmap.getWidth(),
                bm.chatBtnNormalBitmap.getHeight());
        // Only the horizontal extent is fixed here; the vertical extent is set per frame for the
        // mover's row.
        whoIsMoveRect = new Rect(headerPlayersRect.left + 5, 0, headerPlayersRect.right - 5, 0);
    }

    /**
     * Per-level reset: it places the share button, clears all three animations, lays out the hand
     * area and table band, re-centres the domino anchor, and moves the pause buttons. It reads
     * gameOverMenuBtn bounds and tablePointTop, so init must have run first.
     */
    public void initLevel() {
        startDominoX = (int)(canvasW / 2);

        // The share button is laid out only when its image exists, centred horizontally and
        // vertically between the menu button and the bottom of the screen. Example: menu bottom
        // 640, canvasH 800 and an image 60 tall give top 690.
        gc.gameOverShareButton.setNormalBitmap(bm.fbPostImage);
        if (bm.fbPostImage != null) {
            int fbw = bm.fbPostImage.getWidth();
            int fbh = bm.fbPostImage.getHeight();

            int left = (canvasW - fbw) / 2;
            int top = gc.gameOverMenuBtn.getBounds().bottom + (canvasH - gc.gameOverMenuBtn.getBounds().bottom - fbh) / 2;

            gc.gameOverShareButton.setBounds(new Rect(left, top, fbw + left, fbh + top));
        }

        myDominoX = myDominoesPaddingLeft;

        magginsScoreAnim.clear();
        selectPartAnim.clear();
        movePopupAnim.clear();

        // The hand row sits one domino height plus the bottom padding above the screen bottom.
        myDominoY = canvasH - bm.dominoH - myDominoesPaddingBottom;

        // The hand background is pinned to the bottom at its natural height, and the table band
        // ends 5 pixels above it. Without that drawable tablePointBottom keeps its previous value.
        if (bm.dominoBgBitmap != null) {
            tablePointBottom = canvasH - bm.dominoBgBitmap.getIntrinsicHeight() - 5;
            bm.dominoBgBitmap.setBounds(0,
                    canvasH - bm.dominoBgBitmap.getIntrinsicHeight(),
                    canvasW,
                    canvasH);
        }

        // The main chain is centred vertically in the table band. Example: band 80..600 gives y
        // 340.
        startDominoY = tablePointTop
                + ((tablePointBottom - tablePointTop) / 2);

        // If the computed centre is 0 (both bounds still 0), the anchor falls back to mid-screen.
        if (startDominoY == 0) {
            startDominoY = canvasH / 2;
        }

        // Seeds the attach rects before the first frame; the table drawers rebuild them once the
        // board has dominoes.
        nLeftRect.bottom = startDominoY;
        nRightRect.top = startDominoY;
        nUpRect.top = startDominoY;
        nDownRect.top = startDominoY;

        int sp = canvasW / 5;

        // Pause buttons move to one fifth of their size above the bottom. Example: canvasW 480,
        // canvasH 800 gives sp 96 and y 800 - 96 - 19 = 685.
        int menuY = canvasH - sp - sp / 5;
        gc.vContinue.setY(menuY);
        gc.vSound.setY(menuY);
        gc.vMenu.setY(menuY);

        // Stretches the background over the whole canvas; draw() relies on these bounds for every
        // state.
        if (bm.backgroundBitmap != null) {
            bm.backgroundBitmap.setBounds(0, 0, canvasW, canvasH);
        }
    }

    /**
     * Replaces the chain's vertical anchor; the next frame lays the table out from it.
     */
    public void setStartDominoY(int startY) {
        startDominoY = startY;
    }

    /**
     * Moves the chain's vertical anchor down by the given pixels; a negative value moves it up.
     */
    public void incStartDominoY(int startY) {
        startDominoY += startY;
    }

    /**
     * Moves the chain's vertical anchor up by the given pixels.
     */
    public void decStartDominoY(int startY) {
        startDominoY -= startY;
    }

    public void clear() {
    }
}
