/*
 * Drives games through the same touch path a user takes. startGame launches the app, picks the
 * options from the menu and waits for the controller to reach PLAY. takeMyTurn reads the
 * controller's state and taps an end rectangle, a fitting tile or the draw button. playPart
 * repeats turns until GAME_OVER, and playGame repeats parts, tapping continue, until the board
 * reports the whole game over. The counters myMoves, draws, selectedEnds and mugginsScores are
 * shared across these calls and are not reset in this class, so they add up over a whole test.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import dranovio.reznic.net.controllers.GameController;
import dranovio.reznic.net.controllers.GameController.STATE;
import dranovio.reznic.net.controllers.GameController.STATE_MOVE;
import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.onlinemodules.GameModule;
import dranovio.reznic.net.view.GameView;
import dranovio.reznic.net.widget.DominoButton;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;
import framework.reznic.net.widgets.ClickObject;

/** Plays single-player games as the user: picks the options, taps tiles, ends and buttons. */
public abstract class GameTestBase extends AppTestBase {
	/**
	 * Set once the game screen's surface is created; every tap in this class goes to this view.
	 */
	GameView gameView;
	int myMoves, draws, selectedEnds, mugginsScores;

	/**
	 * The controller is looked up again through the current module on each call, so callers see
	 * the live one. The cast throws ClassCastException when the current module is not a
	 * GameModule.
	 */
	GameController controller() {
		return ((GameModule) activity.getManagerNIO().getModule()).getGameController();
	}

	void startGame(int rules, int opponents, int scoreLimit) {
		launch(true);
		startGameFromMenu(rules, opponents, scoreLimit);
	}

	/**
	 * The clicks follow the screens in order: the play button, then the three option ids, then new
	 * game. The surface is created before the wait, which then gives the deal 5000 ms to bring the
	 * controller to PLAY.
	 */
	void startGameFromMenu(int rules, int opponents, int scoreLimit) {
		click(R.id.playBtn);
		click(rules);
		click(opponents);
		click(scoreLimit);
		click(R.id.newgame_btn);
		assertEquals(CURRENT_VIEW.GAME, view());
		gameView = createSurface();
		waitFor("the deal", 5000, () -> controller().getStateGame() == STATE.PLAY);
	}

	void tap(ClickObject button) {
		// exactCenterX/Y give the float centre, for example Rect(10, 20, 30, 60) gives (20.0,
		// 40.0).
		Rect r = button.getBounds();
		tap(gameView, r.exactCenterX(), r.exactCenterY());
	}

	/** The user's turn: a tile that fits (the end it goes to when asked), else the deck. */
	void takeMyTurn(GameController gc) {
		// SELECT_PART means the tile tapped earlier fits more than one end, and the game is asking
		// which end to use.
		if (gc.getStateGame() == STATE.PLAY && gc.stateMove == STATE_MOVE.SELECT_PART) {
			Rect[] ends = { gc.gameDrawer.nLeftRect, gc.gameDrawer.nRightRect, gc.gameDrawer.nUpRect, gc.gameDrawer.nDownRect };
			// The ends are taken in turn: muggins cycles through all four ends, and other game
			// types use only left and right. For example, with selectedEnds at 6, muggins picks
			// index 2 (up) and the others pick index 0 (left).
			Rect end = ends[selectedEnds++ % (gc.getGameType() == GameController.GAME_MUGGINS ? 4 : 2)];
			tap(gameView, end.exactCenterX(), end.exactCenterY());
		} else if (gc.getStateGame() == STATE.PLAY && gc.stateMove == STATE_MOVE.MY_MOVE) {
			// Takes the first unselected tile that the board accepts. The tap counts as a move
			// even when the game then asks for an end.
			for (DominoButton button : gc.myDominoes) {
				if (!button.isSelected() && gc.getBoard().canMove(button.getDomino())) {
					tap(button);
					myMoves++;
					return;
				}
			}
			// Reached only when no tile fits. If the draw button is hidden, the call does nothing
			// this time.
			if (gc.drawButton.isVisible()) {
				tap(gc.drawButton);
				draws++;
			}
		}
	}

	/** Plays the user's turns until the part is over: a tile that fits, else the deck. */
	void playPart() throws Exception {
		// The 400-step cap turns a stuck part into the detailed AssertionError below instead of a
		// hang.
		for (int step = 0; step < 400; step++) {
			GameController gc = controller();
			if (gc.getStateGame() == STATE.GAME_OVER) {
				return;
			}
			// The board is read before the turn, so the score loop below checks that same board
			// object.
			Board board = gc.getBoard();
			takeMyTurn(gc);
			realSleep(40);
			idle(1100);
			// Counts once per step for each player who has a positive match score while play goes
			// on, so one scoring player seen on three steps adds 3.
			for (dranovio.reznic.net.core.Player player : board.getPlayers().values()) {
				if (gc.getStateGame() == STATE.PLAY && player.getMatchScore() > 0) {
					mugginsScores++;
				}
			}
			// This holds on every step while the count is exactly 3 and fewer than 20 steps have
			// run.
			if (myMoves == 3 && step < 20) {
				screenshot("game-" + controller().getGameType() + "-playing");
			}
		}
		GameController gc = controller();
		throw new AssertionError("the part did not end: " + gc.getStateGame() + " " + gc.stateMove + " mover "
				+ activity.getManagerNIO().getModule() + " " + dranovio.reznic.net.managers.UserModel.getInstance().getCurrentMoveId()
				+ " draw visible " + gc.drawButton.isVisible() + "\n" + gc.getBoard());
	}

	/** Plays parts until the score limit ends the game. */
	void playGame() throws Exception {
		// parts counts the finished parts; the assertion at the bottom stops a game that runs to
		// 40 of them.
		int parts = 0;
		while (true) {
			playPart();
			waitFor("game over state", 3000, () -> controller().getStateGame() == STATE.GAME_OVER);
			parts++;
			// GameOverState tells a finished part (isPartOver) apart from the end of the whole
			// game (isGameOver).
			Board.GameOverState over = controller().getBoard().getStateGameOver();
			if (over.isGameOver) {
				break;
			}
			assertTrue(over.isPartOver);
			tap(controller().gameOverContinueBtn);
			waitFor("next part", 3000, () -> controller().getStateGame() == STATE.PLAY);
			assertTrue("too many parts", parts < 40);
		}
	}

}
