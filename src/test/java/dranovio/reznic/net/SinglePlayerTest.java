/*
 * Plays single-player games against computer players on the Robolectric host and checks the
 * new-game screen, the deal, whole games to the score limit, pausing and saving the board, plus
 * two Board rules checked without the UI. startGame and playGame from the base class drive a whole
 * game, after which exactly one win or loss has been recorded. Hand sizes follow the player count:
 * 7 tiles with one computer and 5 with two or three.
 */
package dranovio.reznic.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import dranovio.reznic.net.controllers.GameController;
import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.core.Domino;
import dranovio.reznic.net.core.Player;
import dranovio.reznic.net.controllers.GameController.STATE;
import dranovio.reznic.net.managers.SettingsManager;
import framework.reznic.net.utils.ConstantsAPI.CURRENT_VIEW;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SinglePlayerTest extends GameTestBase {

	@Test
	public void newGameScreenOptionsPersistAndStartTheGame() {
		// Stored before launch, so the new-game screen reads 3 wins and 2 losses from settings.
		SettingsManager stored = new SettingsManager(RuntimeEnvironment.getApplication());
		stored.setWins(3);
		stored.setLose(2);
		launch(true);
		click(R.id.playBtn);
		assertEquals("3", text(R.id.ng_wins_value));
		assertEquals("2", text(R.id.ng_loses_value));
		// Clicking moves-on and auto-draw-off must flip the values read here, so the stored
		// defaults are highlighting off and auto draw on.
		boolean highlight = settings().getHighMoves(), autoDraw = settings().getAutoDraw();
		click(R.id.ng_moves_on);
		click(R.id.ng_auto_draw_off);
		assertEquals(!highlight, settings().getHighMoves());
		assertEquals(!autoDraw, settings().getAutoDraw());
		click(R.id.opt_score200);
		// The chosen score button is disabled while the limit is saved as 200.
		assertFalse(activity.findViewById(R.id.opt_score200).isEnabled());
		assertEquals(200, settings().getMaxScore());
		click(R.id.gt_muggins);
		// Two computers make three players with 5 tiles each; the controller then carries the
		// saved score limit and highlight setting.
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
		// A draw game with 7 tiles each is expected to make the player draw from the pile at least
		// once.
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
		screenshot("three-computers");
		playGame();
		// Block games never draw from the pile, so the counter stays 0.
		assertEquals(0, draws);
		assertEquals(1, settings().getWins() + settings().getLose());
		tap(controller().gameOverMenuBtn);
		assertEquals(CURRENT_VIEW.BANNER, view());
	}

	@Test
	public void fourPlayersAreBlockedOnlyWhenNoneCanMove() {
		for (int gameType : new int[] {GameController.GAME_BLOCK, GameController.GAME_MUGGINS}) {
			// Each player gets one tile and the board holds 0-1, so the open ends are 0 and 1;
			// only the mover holds 0-3, which fits, while the others hold doubles 3-3 to 6-6 by
			// index, which never fit. With mover -1 nobody can move and isBlock must be true; with
			// mover 2, for example, player 2 can play and it must be false.
			for (int mover = -1; mover < 4; mover++) {
				Board board = new Board();
				board.setGameType(gameType);
				for (int i = 0; i < 4; i++) {
					board.addPlayer(new Player(i + 1, "p" + i, i));
					board.getPlayerByIndex(i).addDomino(i == mover ? new Domino(0, 3) : new Domino(i + 3, i + 3));
				}
				board.putDominoToBoard(0, new Domino(0, 1), 0);
				assertEquals("type " + gameType + ", only player " + mover + " can move", mover < 0, board.isBlock());
			}
		}
	}

	@Test
	public void mugginsCountsAnOpeningDoubleAsAnEnd() {
		Board board = new Board();
		board.setGameType(GameController.GAME_MUGGINS);
		// A 6-6 opening followed by 6-4 on one side leaves ends worth 12 for the double and 4 for
		// the open half, 16 in all.
		board.putDominoToBoard(1, new Domino(6, 6), 0);
		board.putDominoToBoard(1, new Domino(6, 4), 2);
		assertEquals(16, board.getMugginsScore());
	}

	@Test
	public void mugginsGameWithAutoDrawScoresTheEnds() throws Exception {
		// Auto draw is stored before the game starts, and the game must score muggins points at
		// least once during play.
		new SettingsManager(RuntimeEnvironment.getApplication()).setAutoDraw(true);
		startGame(R.id.gt_muggins, R.id.ai_n1, R.id.opt_score100);
		playGame();
		assertTrue("muggins scores during play", mugginsScores > 0);
		assertEquals(1, settings().getWins() + settings().getLose());
	}

	@Test
	public void pauseWithBackAndMenuKeys() {
		startGame(R.id.gt_draw, R.id.ai_n1, R.id.opt_score100);
		// Back pauses; after 300 ms of real time, continue resumes play, and the menu key pauses
		// again.
		back();
		assertEquals(STATE.PAUSE, controller().getStateGame());
		realSleep(300);
		tap(controller().vContinue);
		assertEquals(STATE.PLAY, controller().getStateGame());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(STATE.PAUSE, controller().getStateGame());
		boolean sound = settings().getSound();
		// The pause screen's sound button toggles the stored setting, and its menu button leaves
		// for the banner view.
		tap(controller().vSound);
		assertEquals(!sound, settings().getSound());
		tap(controller().vMenu);
		assertEquals(CURRENT_VIEW.BANNER, view());
	}

	@Test
	public void leavingMidGameSavesTheBoardAndComingBackRestoresIt() {
		startGame(R.id.gt_draw, R.id.ai_n1, R.id.opt_score100);
		String before = controller().getBoard().toString();
		// Pausing and stopping the activity saves the game; restarting and resuming returns to the
		// game view, and once a surface exists the board's text form must match the one taken
		// before.
		this.controller.pause().stop();
		idle(0);
		this.controller.restart().resume();
		assertEquals(CURRENT_VIEW.GAME, view());
		createSurface();
		waitFor("the restored game", 5000, () -> controller().getStateGame() == STATE.PLAY);
		assertEquals(before, controller().getBoard().toString());
	}
}
