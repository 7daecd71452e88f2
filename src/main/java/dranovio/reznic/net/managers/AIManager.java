/*
 * Drives a computer player's turn. A turn id is passed in, a one-second delayed message fires, and
 * the handler plays the first domino from that player's hand that the board accepts. When nothing
 * fits, it asks the server for a domino, or records a pass in block games. The id must still match
 * the shared UserModel move id. A destroyed flag and message removal stop turns that are still
 * pending when a level ends.
 */
package dranovio.reznic.net.managers;

import android.os.Handler;
import android.os.Message;

import dranovio.reznic.net.controllers.GameController;
import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.core.Domino;
import dranovio.reznic.net.utils.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class AIManager {
	private GameController gameController;
	private UserModel model = UserModel.getInstance();	
	private long currentMoveID;
	private volatile boolean destroed;
	/**
	 * currentMoveID is read when the message is handled, not when it is posted, so a later
	 * setCurrentMoveAIID changes which hand a pending message plays.
	 */
	private Handler makeMove = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroed) {
				return;
			}
			if (gameController.getStateGame() != GameController.STATE.PLAY) {
				return;
			}
			move(gameController.getBoard().getDominoes(currentMoveID));
		}
	};
	
	public AIManager(GameController gameController) {
		this.gameController = gameController;
	}
	
	public void initLevel() {		
		Utils.logI(getClass(), "initLevel");		
		currentMoveID = 0;		
		makeMove.removeMessages(0);
		destroed = false;
	}	
	
	public void onDestroy() {
		Utils.logI(getClass(), "onDestroy");		
		destroed = true;
		makeMove.removeMessages(0);
	}
	
	private void move(CopyOnWriteArrayList<Domino> dominoes) {
		if (destroed) {
			return;
		}
		// Skips the turn if the shared model has moved to another player during the one-second
		// delay.
		if (model.getCurrentMoveId() != currentMoveID) {
			Utils.logW(getClass(), "model.getCurrentMoveId() != currentMoveID");			
			return;
		}		
		Board board = gameController.getBoard();		
		if (board.canMove(dominoes)) {
			Utils.logI(getClass(), "AI move");			
			for (Domino domino : dominoes) {
				if (board.canMove(domino)) {		
					gameController.playerMove(gameController.getBoard().getPlayerByID(currentMoveID), domino);
					break;
				}
			}
		} else {
			Utils.logI(getClass(), "AI NO MOVE");			
			if (gameController.getGameType() != GameController.GAME_BLOCK) {
				gameController.gameModule.sendGetDominoToServer(currentMoveID);
			} else {				
				gameController.setStateMove(GameController.STATE_MOVE.AI_PASS, currentMoveID);
			}			
		}
	}
		
	public void setCurrentMoveAIID(long id) {		
		currentMoveID = id;
		makeMove.sendEmptyMessageDelayed(0, 1000);
	}	
	
	public long getCurrentMoveID() {		
		return currentMoveID;
	}	
	
}
