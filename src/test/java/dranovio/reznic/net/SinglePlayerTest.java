package dranovio.reznic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import dranovio.reznic.net.controllers.GameController;
import dranovio.reznic.net.controllers.GameController.STATE;
import dranovio.reznic.net.controllers.GameController.STATE_MOVE;
import android.view.KeyEvent;

import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.managers.SettingsManager;
import dranovio.reznic.net.onlinemodules.GameModule;
import dranovio.reznic.net.view.GameView;
import dranovio.reznic.net.widget.DominoButton;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;
import framework.reznic.net.widgets.ClickObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SinglePlayerTest extends AppTestBase {
	GameView gameView;
	int myMoves, draws, selectedEnds, mugginsScores;

	GameController controller() {
		return ((GameModule) activity.getManagerNIO().getModule()).getGameController();
	}

	void startGame(int rules, int opponents, int scoreLimit) {
		launch(true);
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
		Rect r = button.getBounds();
		tap(gameView, r.exactCenterX(), r.exactCenterY());
	}

	/** Plays the user's turns until the part is over: a tile that fits, else the deck. */
	void playPart() throws Exception {
		for (int step = 0; step < 400; step++) {
			GameController gc = controller();
			if (gc.getStateGame() == STATE.GAME_OVER) {
				return;
			}
			Board board = gc.getBoard();
			if (gc.getStateGame() == STATE.PLAY && gc.stateMove == STATE_MOVE.SELECT_PART) {
				Rect[] ends = { gc.gameDrawer.nLeftRect, gc.gameDrawer.nRightRect, gc.gameDrawer.nUpRect, gc.gameDrawer.nDownRect };
				Rect end = ends[selectedEnds++ % (gc.getGameType() == GameController.GAME_MUGGINS ? 4 : 2)];
				tap(gameView, end.exactCenterX(), end.exactCenterY());
			} else if (gc.getStateGame() == STATE.PLAY && gc.stateMove == STATE_MOVE.MY_MOVE) {
				DominoButton fits = null;
				for (DominoButton button : gc.myDominoes) {
					if (board.canMove(button.getDomino())) {
						fits = button;
						break;
					}
				}
				if (fits != null) {
					tap(fits);
					myMoves++;
				} else if (gc.drawButton.isVisible()) {
					tap(gc.drawButton);
					draws++;
				}
			}
			realSleep(40);
			idle(1100);
			for (dranovio.reznic.net.core.Player player : board.getPlayers().values()) {
				if (gc.getStateGame() == STATE.PLAY && player.getMatchScore() > 0) {
					mugginsScores++;
				}
			}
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
		int parts = 0;
		while (true) {
			playPart();
			waitFor("game over state", 3000, () -> controller().getStateGame() == STATE.GAME_OVER);
			parts++;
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

	@Test
	public void newGameScreenOptionsPersistAndStartTheGame() {
		SettingsManager stored = new SettingsManager(RuntimeEnvironment.getApplication());
		stored.setWins(3);
		stored.setLose(2);
		launch(true);
		click(R.id.playBtn);
		assertEquals("3", text(R.id.ng_wins_value));
		assertEquals("2", text(R.id.ng_loses_value));
		boolean highlight = settings().getHighMoves(), autoDraw = settings().getAutoDraw();
		click(R.id.ng_moves_on);
		click(R.id.ng_auto_draw_off);
		assertEquals(!highlight, settings().getHighMoves());
		assertEquals(!autoDraw, settings().getAutoDraw());
		click(R.id.opt_score200);
		assertFalse(activity.findViewById(R.id.opt_score200).isEnabled());
		assertEquals(200, settings().getMaxScore());
		click(R.id.gt_muggins);
		click(R.id.ai_n2);
		click(R.id.newgame_btn);
		createSurface();
		waitFor("the deal", 5000, () -> controller().getStateGame() == STATE.PLAY);
		GameController gc = controller();
		assertEquals(GameController.GAME_MUGGINS, gc.getGameType());
		assertEquals(3, gc.getBoard().getPlayers().size());
		assertEquals(5, gc.myDominoes.size());
		assertEquals(200, gc.settingsGameMaxScore);
		assertEquals(!highlight, gc.settingsHighlightMoves);
	}

	@Test
	public void drawGameToTheScoreLimitThenRestart() throws Exception {
		startGame(R.id.gt_draw, R.id.ai_n1, R.id.opt_score100);
		assertEquals(GameController.GAME_DRAW, controller().getGameType());
		assertEquals(7, controller().myDominoes.size());
		playGame();
		screenshot("game-over");
		assertTrue(myMoves > 0);
		assertTrue("drew from the deck", draws > 0);
		assertEquals(1, settings().getWins() + settings().getLose());
		tap(controller().gameOverRestartBtn);
		assertEquals(CURRENT_VIEW.BANNER, view());
		waitFor("continue enabled", 5000, () -> activity.findViewById(R.id.banner_view_continue_button).isEnabled());
		click(R.id.banner_view_continue_button);
		assertEquals(CURRENT_VIEW.START_NEW_GAME, view());
	}

	@Test
	public void blockGameAgainstThreeComputers() throws Exception {
		startGame(R.id.gt_block, R.id.ai_n3, R.id.opt_score100);
		assertEquals(4, controller().getBoard().getPlayers().size());
		assertEquals(5, controller().myDominoes.size());
		playGame();
		assertEquals(0, draws);
		assertEquals(1, settings().getWins() + settings().getLose());
		tap(controller().gameOverMenuBtn);
		assertEquals(CURRENT_VIEW.BANNER, view());
	}

	@Test
	public void mugginsGameWithAutoDrawScoresTheEnds() throws Exception {
		new SettingsManager(RuntimeEnvironment.getApplication()).setAutoDraw(true);
		startGame(R.id.gt_muggins, R.id.ai_n1, R.id.opt_score100);
		playGame();
		assertTrue("muggins scores during play", mugginsScores > 0);
		assertEquals(1, settings().getWins() + settings().getLose());
	}

	@Test
	public void pauseWithBackAndMenuKeys() {
		startGame(R.id.gt_draw, R.id.ai_n1, R.id.opt_score100);
		back();
		assertEquals(STATE.PAUSE, controller().getStateGame());
		realSleep(300);
		tap(controller().vContinue);
		assertEquals(STATE.PLAY, controller().getStateGame());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(STATE.PAUSE, controller().getStateGame());
		boolean sound = settings().getSound();
		tap(controller().vSound);
		assertEquals(!sound, settings().getSound());
		tap(controller().vMenu);
		assertEquals(CURRENT_VIEW.BANNER, view());
	}

	@Test
	public void leavingMidGameSavesTheBoardAndComingBackRestoresIt() {
		startGame(R.id.gt_draw, R.id.ai_n1, R.id.opt_score100);
		String before = controller().getBoard().toString();
		this.controller.pause().stop();
		idle(0);
		this.controller.restart().resume();
		assertEquals(CURRENT_VIEW.GAME, view());
		createSurface();
		waitFor("the restored game", 5000, () -> controller().getStateGame() == STATE.PLAY);
		assertEquals(before, controller().getBoard().toString());
	}
}
