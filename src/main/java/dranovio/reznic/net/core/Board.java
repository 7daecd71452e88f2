/*
 * Keeps the state of one domino round: the 28-tile set from 0-0 to 6-6, a shuffled draw pool, each
 * player's hand, and tiles laid on a main line plus an up and a down branch. clearTiles and
 * initOfflineLevel reset and deal. canMove, canMoveParts and getMoveStateOfDomino test a tile
 * against the open end values n1, n2, nUp and nDown. putDominoToBoard lays the tile, updates those
 * values and takes the tile from the player's hand. isGameOver, isBlock, getMugginsScore and
 * calcAllScores then read that shared state. Players are keyed by index, and getPlayerByIndex only
 * reaches keys 0 to size-1, so players must be added with consecutive indexes before dealing.
 */
package dranovio.reznic.net.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import utils.reznic.net.LibGdxLogger;

import static dranovio.reznic.net.controllers.GameController.GAME_BLOCK;
import static dranovio.reznic.net.controllers.GameController.GAME_DRAW;
import static dranovio.reznic.net.controllers.GameController.GAME_MUGGINS;

public class Board {
	
	/**
	 * Open value at the end of the up branch. It stays -1 until a double becomes first in a
	 * muggins game.
	 */
	private int nUp;
	private int nDown;
	/**
	 * Open value at the left end of the main line, the index-0 side of board. n2 is the right end.
	 */
	private int n1;
	private int n2;
	/**
	 * Copy of the tile last laid at the n1 end. getMugginsScore uses it to count a double end as
	 * the whole tile.
	 */
	private Domino dominoN1;
	private Domino dominoN2;
	private Domino dominoUp;
	private Domino dominoDown;
	public int dominoW;
	public int dominoSmallW;
	/**
	 * Main line from left to right. Tiles laid at n1 are inserted at index 0, and tiles laid at n2
	 * are appended.
	 */
	private CopyOnWriteArrayList<Domino> board = new CopyOnWriteArrayList<>();
	private CopyOnWriteArrayList<Domino> boardUp = new CopyOnWriteArrayList<>();
	private CopyOnWriteArrayList<Domino> boardDown = new CopyOnWriteArrayList<>();
	private ConcurrentHashMap<Integer, Player> players = new ConcurrentHashMap<>();
	/**
	 * Draw pool. clearTiles refills it from allDomino and shuffles it, and getDominoFromRecycle
	 * takes from its front.
	 */
	private CopyOnWriteArrayList<Domino> recycle = new CopyOnWriteArrayList<>();
	/**
	 * Built once in the constructor and never changed afterwards. clearTiles copies its references
	 * into recycle every round.
	 */
	private final ArrayList<Domino> allDomino = new ArrayList<>();
	/**
	 * Copy of the tile the up and down branches start from. This is the opening tile, or in
	 * muggins the first double laid when the opening tile was not a double.
	 */
	private Domino first;
	private boolean isFirstDouble;
	private int gameType;
	private LibGdxLogger log = new LibGdxLogger(getClass(), true);

	public Board() {
		players.clear();
		initAllDominoes();
	}

	private void initAllDominoes() {
		// Starting j at i yields each unordered pair once: 7 doubles plus 21 mixed tiles, 28 in
		// all.
		for (int i = 0; i < 7; i++) {
			for (int j = i; j < 7; j++) {
				Domino d = new Domino();
				d.setN1(i);
				d.setN2(j);
				allDomino.add(d);
			}
		}
	}

	public void addPlayer(Player p) {
		log.d("addPlayer[ " + p);
		// Keyed by the player's own index, so adding a second player with the same index replaces
		// the first one.
		players.put(p.getIndex(), p);
	}

	public void clearBoard() {
		// Tiles are cleared before the map, so the current players' hands and match scores are
		// still reset.
		clearTiles();
		players.clear();
	}

	private void clearTiles() {
		board.clear();
		boardDown.clear();
		boardUp.clear();
		recycle.clear();

		// -1 never equals a pip from 0 to 6, so no tile matches a reset end. Until the first tile
		// is laid, canMove succeeds only through its empty-board check.
		n1 = -1;
		n2 = -1;
		nUp = -1;
		nDown = -1;
		dominoN1 = null;
		dominoN2 = null;
		dominoUp = null;
		dominoDown = null;
		isFirstDouble = false;
		first = null;
		recycle.addAll(allDomino);
		Collections.shuffle(recycle);
		for (Map.Entry<Integer, Player> en : players.entrySet()) {
			en.getValue().getDominoes().clear();
			en.getValue().setMatchScore(0);
		}
	}

	/**
	 * Deals from the freshly shuffled pool into hands 0 to 3. Those indexes must exist. With fewer
	 * than two players it returns after storing gameType, without resetting anything.
	 */
	public void initOfflineLevel(int gameType) {
		this.gameType = gameType;
		if(players.size() < 2) {
			log.w("Can't start game with " + players.size() + " players");
			return;
		}
		clearTiles();
		int numPlayers = getNumAi();
		// With one AI each hand gets 7 tiles, leaving 14 in the pool. With two or three AIs each
		// gets 5, using 15 or 20 tiles and leaving 13 or 8.
		int max = numPlayers >= 2 ? 5 : 7;
		for (int i = 0; i < max; i++) {
			getPlayerByIndex(0).addDomino(getDominoFromRecycle());
			getPlayerByIndex(1).addDomino(getDominoFromRecycle());
			if (numPlayers >= 2)
				getPlayerByIndex(2).addDomino(getDominoFromRecycle());
			if (numPlayers == 3)
				getPlayerByIndex(3).addDomino(getDominoFromRecycle());
		}
	}

	public void removePlayer(long id) {
		Player p = getPlayerByID(id);
		// The remaining players keep their index keys; nothing is renumbered.
		if (p != null) {
			players.remove(p.getIndex());
		}
	}

	public void addMyDomino(Domino d) {
		// Index 0 is the hand that getMy and isGameOver's YOU_WIN branch read.
		Player p = getPlayerByIndex(0);
		if (p != null)
			p.addDomino(d);
		else
			log.d("pl index == 0 is null");
	}

	/**
	 * A null tile counts as not a double.
	 */
	public boolean isDouble(Domino d) {
		if(d == null)
			return false;
		
		return d.getN1() == d.getN2();
	}
	public boolean isDouble(int n1, int n2) {
		return n1 == n2;
	}

	
	public boolean isFirstDouble() {
		return isFirstDouble;
	}

	public synchronized Domino getDominoFromRecycle() {
		if (!recycle.isEmpty()) {
			// Takes from the front of the list, which clearTiles shuffled. Returns null once the
			// pool is empty.
			Domino d = recycle.get(0);
			recycle.remove(0);
			return d;
		}
		return null;
	}

	/**
	 * Returns the board ends the domino fits: 1-4 match its first half against
	 * n1, up, n2, down; 5-8 match its second half the same way.
	 */
	public synchronized int[] canMoveParts(Domino d) {
		if(d == null) {
			return null;
		}

		Set<Integer> parts = new HashSet<Integer>();
		int domN1 = d.getN1();
		int domN2 = d.getN2();
		boolean isDoub = isDouble(d);

		
		
		// A hand's pip can match several ends at once, for example when nUp and nDown hold the
		// same value. The set keeps each end code only once. This numbering (1 n1, 2 up, 3 n2, 4
		// down) differs from the part codes of putDominoToBoard.
		if (domN1 == n1) {
			parts.add(1);
		}
		if (domN1 == nUp) {
			parts.add(2);
		}
		if (domN1 == n2) {
			parts.add(3);
		}
		if (domN1 == nDown) {
			parts.add(4);
		}
		
		// For a double the second half repeats the first, so codes 5 to 8 are skipped rather than
		// reporting the same end twice.
		if (domN2 == n1 && !isDoub) {
			parts.add(5);
		}
		if (domN2 == nUp && !isDoub) {
			parts.add(6);
		}
		if (domN2 == n2 && !isDoub) {
			parts.add(7);
		}
		if (domN2 == nDown && !isDoub) {
			parts.add(8);
		}
		
		// On an empty board every end is -1, so this returns before first, which is still null
		// then, is read.
		if(parts.isEmpty()) {
			return null;
		}
		

		// If first is not found on the main line, index stays 0.
		int index=0;
		for (int i = 0; i < board.size(); i++) {
			if(board.get(i).getN1() == first.getN1() && board.get(i).getN2() == first.getN2()) {
				index = i;
				break;
			}
		}
		// up/down branches are not open yet while the first domino is the last one on the board
		if(index == board.size() - 1 && parts.size() >= 3) {
			if(dominoDown == null && dominoUp == null) {
				parts.remove(new Integer(2));
				parts.remove(new Integer(4));
				parts.remove(new Integer(6));
				parts.remove(new Integer(8));
			}
		}
		
		// Codes are copied out in the set's iteration order.
		int []ret = new int[parts.size()];
		int i=0;
		for (int part : parts) {
			ret[i++] = part;
		}
		return ret;
	}
	
	/**
	 * Returns 1 when canMove rejects the tile, 2 when an unchosen part (0) leaves more than one
	 * end open to it, and 0 otherwise. While the board holds at most one tile, it always returns 0
	 * for a placeable tile.
	 */
	public int getMoveStateOfDomino(Domino d, int part) {
		if(canMove(d)) {
			if(board.size() <= 1) {
				return 0;
			}
			if (part == 0) {
				if (gameType == GAME_MUGGINS) {
					int[] parts = canMoveParts(d);
					if (parts == null)
						return 1;
					if (parts.length > 1)
						return 2;
				} else if ((getN1() == d.getN1() && getN2() == d.getN2())
						|| (getN2() == d.getN1() && getN1() == d.getN2())) { // n1|n2 and n2|n1
					if (isDouble(d))
						return 0;
					else
						return 2;
	
				}
			}
			return 0;
		}
		return 1;
	}

	/**
	 * Part codes: 0 tries n1, n2, up and down in that order; 1 is N1, 2 is N2, 3 is Up and 4 is
	 * Down. For codes 1 to 4 the caller must already know the tile fits, because the else branches
	 * assume its other half matches. On an empty board part is ignored.
	 */
	public synchronized void putDominoToBoard(long playerID, Domino domino, int part) {
		if (board.isEmpty()) {
			board.add(domino);
			n1 = domino.getN1();
			n2 = domino.getN2();
			setFirst(domino.clone());
			
			dominoN1 = domino.clone();
			dominoN2 = domino.clone();
			// In muggins an opening double opens both branches at its own pip.
			if(gameType == GAME_MUGGINS && isDouble(domino)) {
				nUp = domino.getN1();
				nDown = domino.getN1();
			}
		} else {
			switch (part) {
			case 0: // first end that fits
				// Because n1 is tried first, tile 3-5 on ends 3|5 goes to the left side.
				if (domino.canMove(n1)) {
					// Example for the left end: with n1=3 and tile 3-6, n1 becomes 6 and
					// reverseClone is inserted at index 0.
					if (n1 == domino.getN1()) {
						n1 = domino.getN2();
						board.add(0, domino.reverseClone());
					} else {
						n1 = domino.getN1();
						board.add(0, domino);
					}
					
					dominoN1 = domino.clone();

					// Only the first double laid after a non-double opening becomes first. Once
					// setFirst makes isFirstDouble true, later doubles no longer reopen the
					// branches.
					if(gameType == GAME_MUGGINS && !isFirstDouble && isDouble(domino)) {
						log.d("+++00");
						
						nUp = domino.getN1();
						nDown = domino.getN1();
						
						setFirst(domino.clone());
						dominoN1 = domino.clone();
					}
				} else if (domino.canMove(n2)) {
					if (n2 == domino.getN1()) {
						n2 = domino.getN2();
						board.add(board.size(), domino);
					} else {
						n2 = domino.getN1();
						board.add(board.size(), domino.reverseClone());
					}
					dominoN2 = domino.clone();
					if(gameType == GAME_MUGGINS && !isFirstDouble && isDouble(domino)) {
						log.d("+++01");
						
						nUp = domino.getN1();
						nDown = domino.getN1();
						
						setFirst(domino.clone());
						dominoN2 = domino.clone();
						// When the new first sits at the right end, dominoN1 is taken from the
						// current leftmost tile of the main line.
						dominoN1 = board.get(0).clone();
					}
				} else if (domino.canMove(nUp)) {
					if (nUp == domino.getN1()) {
						nUp = domino.getN2();
						boardUp.add(boardUp.size(), domino);
					} else {
						nUp = domino.getN1();
						boardUp.add(boardUp.size(), domino.reverseClone());
					}
					dominoUp = domino.clone();
				} else if (domino.canMove(nDown)) {
					if (nDown == domino.getN1()) {
						nDown = domino.getN2();
						boardDown.add(boardDown.size(), domino);
					} else {
						nDown = domino.getN1();
						boardDown.add(boardDown.size(), domino.reverseClone());
					}
					dominoDown = domino.clone();
				}
				break;
			case 2: // N2
				// Example: ends 3|5 with tile 5-6 matches getN1, so n2 becomes 6 and the tile is
				// appended as given.
				if (n2 == domino.getN1()) {
					n2 = domino.getN2();
					board.add(board.size(), domino);
				} else {
					n2 = domino.getN1();
					board.add(board.size(), domino.reverseClone());
				}
				dominoN2 = domino.clone();
				
				if (gameType == GAME_MUGGINS && !isFirstDouble && isDouble(domino)) {
					log.d("+++11");
					
					nUp = domino.getN1();
					nDown = domino.getN1();
					
					setFirst(domino.clone());
					dominoN2 = domino.clone();
				}
				break;
			case 1: // N1
				if (n1 == domino.getN1()) {
					n1 = domino.getN2();
					board.add(0, domino.reverseClone());
				} else {
					n1 = domino.getN1();
					board.add(0, domino);
				}
				
				dominoN1 = domino.clone();
				if (gameType == GAME_MUGGINS && !isFirstDouble && isDouble(domino)) {
					log.d("+++10");
					
					nUp = domino.getN1();
					nDown = domino.getN1();
					
					setFirst(domino.clone());
					dominoN1 = domino.clone();
				}
				break;
			case 3: // Up
				if (nUp == domino.getN1()) {
					nUp = domino.getN2();
					boardUp.add(boardUp.size(), domino);
				} else {
					nUp = domino.getN1();
					boardUp.add(boardUp.size(), domino.reverseClone());
				}
				dominoUp = domino.clone();
				
				break;
			case 4: // Down
				if (nDown == domino.getN1()) {
					nDown = domino.getN2();
					boardDown.add(boardDown.size(), domino);
				} else {
					nDown = domino.getN1();
					boardDown.add(boardDown.size(), domino.reverseClone());
				}
				dominoDown = domino.clone();
				
				break;
			// Unknown part codes lay nothing, but the tile is still taken from the hand below.
			default:
				break;
			}
		}
		
		StringBuffer sb = new StringBuffer();
		
		// This runs for every branch above, including the opening tile.
		removeDominoFromPlayer(playerID, domino);
		sb.append("+++\nputDominoToBoard\n").
		append(playerID).
		append(" - domino[").append(domino).
		append("] - pos: ").append(part).append("\n").
		append("board").append(board.toString()).append("\n").
		append("recycle").append(recycle.toString()).append("\n");
		
		for(Player pl : players.values()) {
			sb.append(pl.getName()).append("[").append(pl.getDominoes().toString()).append("]\n");
		}
		sb.append("\n+++");
		
		log.d(sb.toString());
	}

	/**
	 * Matches by pips in either order, so a reversed copy still finds the hand tile. Only the
	 * first match is removed. If nothing matches, the hand's first tile is removed instead, and an
	 * unknown id reaches an empty list, so nothing is removed.
	 */
	public void removeDominoFromPlayer(long id, Domino d) {
		boolean found = false;
		CopyOnWriteArrayList<Domino> doms = getDominoes(id);
		// Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop does not
		// disturb it.
		for (Domino domino : doms) {
			if (isSame(d, domino)) {
				doms.remove(domino);
				found = true;
				break;
			}
		}
		if (!found) {
			removeDominoFromPlayer(id, 0);
		}
	}

	/**
	 * Logs and does nothing when the hand is empty or the index is past its end.
	 */
	private void removeDominoFromPlayer(long id, int index) {
		CopyOnWriteArrayList<Domino> doms = getDominoes(id);
		if (doms.isEmpty()) {
			log.w("removeDominoFromPlayer dominoes is empty");
			return;
		}
		if (index >= doms.size()) {
			log.w("removeDominoFromPlayer doms.size() >= " + index);
			return;
		}
		synchronized (doms) {
			doms.remove(index);
		}
	}

	/**
	 * Returns the player's live hand, so changes show up in that Player. For an unknown id it
	 * returns a new empty list, and anything added to it is lost.
	 */
	public CopyOnWriteArrayList<Domino> getDominoes(long id) {
		for (Map.Entry<Integer, Player> p : players.entrySet()) {
			if (id == p.getValue().getId()) {
				return p.getValue().getDominoes();
			}
		}
		return new CopyOnWriteArrayList<>();
	}

	/**
	 * True when at least one tile passes canMove(Domino). On an empty board any non-empty list is
	 * therefore true.
	 */
	public boolean canMove(CopyOnWriteArrayList<Domino> list) {
		synchronized (list) {
			if (list == null || list.isEmpty()) {
				return false;
			}
			for (Domino d : list) {
				if (canMove(d))
					return true;
			}
		}
		return false;
	}

	public synchronized boolean canMove(Domino d) {
		// The empty-board check comes before the null check, so even null is accepted while
		// nothing is laid.
		if (board.isEmpty())
			return true;
		if(d == null) {
			return false;
		}
		
		// Only muggins looks at the branch ends. Unset ends stay -1 and match nothing.
		if (gameType == GAME_MUGGINS) {
			return d.getN1() == n1 || d.getN1() == n2 || d.getN1() == nUp || d.getN1() == nDown
					|| d.getN2() == n1 || d.getN2() == n2 || d.getN2() == nUp || d.getN2() == nDown;
		}

		return d.getN1() == n1 || d.getN1() == n2 || d.getN2() == n1 || d.getN2() == n2;
	}

	private boolean isSame(Domino a, Domino b) {
		// Orientation-insensitive: 2-5 and 5-2 count as the same tile.
		return (a.getN1() == b.getN1() && a.getN2() == b.getN2() || a.getN2() == b.getN1() && a.getN1() == b.getN2());
	}

	/**
	 * Result holder filled as side effects by isGameOver (state code and winner for an empty hand)
	 * and by calcAllScores (winnerPartID).
	 */
	public class GameOverState {
		public static final int INIT = 0;
		public static final int YOU_WIN = 1;
		public static final int AI_WIN = 2;
		public static final int BLOCK = 3;
		public static final int OPPONENT_EXIT = 4;

		public long winnerPartID = -1;
		public long winnerGameID = -1;
		public int stateGameOver = INIT;
		public boolean isGameOver = false;
		public boolean isPartOver = false;

		@Override
		public String toString() {
			return "gameOver[" + isGameOver + "] partOver[" + isPartOver + "] state[" + stateGameOver + "] winnerPartId[" + winnerPartID + "] winnerGameId[" + winnerGameID
					+ "]";
		}
	}

	/**
	 * One instance is reused across rounds. A BLOCK result leaves winnerPartID unchanged until
	 * calcAllScores sets it.
	 */
	public GameOverState stateGameOver = new GameOverState();

	/**
	 * Checks in order: an empty hand at index 0, then 1, then 2 and 3 when enough AIs play, then
	 * isBlock, then whether no hand can move while the pool is empty. The first hit sets the state
	 * and returns true. Players 0 and 1 must exist.
	 */
	public boolean isGameOver() {
		if (getMy().isEmpty()) {
			log.d("my Empty");
			stateGameOver.stateGameOver = GameOverState.YOU_WIN;
			stateGameOver.winnerPartID = getPlayerByIndex(0).getId();
			return true;
		}
		if (getAIDominoes(1).isEmpty()) {
			log.d("Ai Empty");
			stateGameOver.stateGameOver = GameOverState.AI_WIN;
			stateGameOver.winnerPartID = getPlayerByIndex(1).getId();
			return true;
		}
		if (getNumAi() >= 2 && getAIDominoes(2).isEmpty()) {
			log.d("Ai2 Empty");
			stateGameOver.stateGameOver = GameOverState.AI_WIN;
			stateGameOver.winnerPartID = getPlayerByIndex(2).getId();
			return true;
		}
		if (getNumAi() == 3 && getAIDominoes(3).isEmpty()) {
			log.d("Ai3 Empty");
			stateGameOver.stateGameOver = GameOverState.AI_WIN;
			stateGameOver.winnerPartID = getPlayerByIndex(3).getId();
			return true;
		}
		if (isBlock()) {
			log.d("isBlock");
			stateGameOver.stateGameOver = GameOverState.BLOCK;
			return true;
		}

		boolean noMove = true;
		for (Map.Entry<Integer, Player> p : players.entrySet()) {
			if (canMove(p.getValue().getDominoes())) {
				noMove = false;
				break;
			}
		}

		if (noMove && isRecycleEmpty()) {
			log.d("NO MOVE");
			stateGameOver.stateGameOver = GameOverState.BLOCK;
			return true;
		}

		return false;
	}

	public boolean isBlock() {
		if (board.isEmpty()) {
			return false;
		}

		int playersNum = getNumAi();
		CopyOnWriteArrayList<Domino> my = getPlayerByIndex(0).getDominoes();
		CopyOnWriteArrayList<Domino> ai1 = getPlayerByIndex(1).getDominoes();
		switch(gameType) {
		// Every hand must be non-empty and unable to move. Hand 2 and hand 3 are only tested for
		// moves.
		case GAME_BLOCK:
			if(my.size() > 0 && !canMove(my) && ai1.size() > 0 && !canMove(ai1)) {
				if(playersNum == 2) {
					CopyOnWriteArrayList<Domino> ai2 = getPlayerByIndex(2).getDominoes();
					return !canMove(ai2);
				}
				else if(playersNum == 3) {
					CopyOnWriteArrayList<Domino> ai3 = getPlayerByIndex(3).getDominoes();
					return !canMove(getPlayerByIndex(2).getDominoes()) && !canMove(ai3);
				}
				return true;
			}
				break;
		case GAME_DRAW:
			// With both ends showing the same pip, the round is blocked once all 7 tiles carrying
			// that pip are on the main line. For example, ends 4|4 with 0-4 through 6-4, including
			// 4-4, laid gives nn=7.
			if (n1 == n2) {
				int nn = 0;
				for (Domino d : board) {
					if (d.getN1() == n1 || d.getN2() == n1)
						nn++;
				}
				if (nn == 7) {
					return true;
				}
			}
			break;
		case GAME_MUGGINS:
			// A muggins round is not blocked while any pool tile could still be laid.
			if(canMove(recycle)) {
				return false;
			}
			if(playersNum == 1) {
				if(my.size() > 0 && !canMove(my) 
						&& ai1.size() > 0 && !canMove(ai1)) {
					log.d("1");
					return true;
				}
			}
			else if (playersNum >= 2) {
				CopyOnWriteArrayList<Domino> ai2 = getPlayerByIndex(2).getDominoes();
				if ((my.size() > 0 && !canMove(my)) 
						&& (ai1.size() > 0 && !canMove(ai1))
						&& (ai2.size() > 0 && !canMove(ai2))) {
					if(playersNum == 2) {
						log.d("3");
						return true;
					}
					CopyOnWriteArrayList<Domino> ai3 = getPlayerByIndex(3).getDominoes();
					if (ai3.size() > 0 && !canMove(ai3)) {
						log.d("2");
						return true;
					}
				}
			}
			break;
		}
		return false;
	}

	public int getMugginsScore() {
		if(gameType == GAME_MUGGINS) {
			if(board.isEmpty()) {
				return 0;
			}
			if(board.size() > 1) {
				int score = 0;
				if(isFirstDouble()) {
					if(dominoN1 != null) {
						if(isDouble(dominoN1))
							score += dominoN1.getSum();
						else
							score += n1;
					}
					if(dominoN2 != null) {
						if(isDouble(dominoN2))
							score += dominoN2.getSum();
						else
							score += n2;
					}
					// Branch ends count only once their list holds a tile, so the opening double's
					// own branch values are not added twice.
					if(dominoUp != null && !boardUp.isEmpty()) {
						if(isDouble(dominoUp)) {
							score += dominoUp.getSum();
						}
						else
							score += nUp;
					}
					
					if(dominoDown != null && !boardDown.isEmpty()) {
						if(isDouble(dominoDown))
							score += dominoDown.getSum();
						else
							score += nDown;
					}
				}
				else {
					if(dominoN1 != null && isDouble(dominoN1)) {
						score += dominoN1.getSum();
					}
					else {
						score += n1;
					}
					if(dominoN2 != null && isDouble(dominoN2)) {
						score += dominoN2.getSum();
					}
					else {
						score += n2;
					}
				}
				return score;
			}
			else {
				return n1 + n2;
			}
		}
		
		return 0;
	}

	/**
	 * Hand totals come from getScore, and absent players count 0 because getAIDominoes returns an
	 * empty list for them. The lowest hand wins, and ties go to the lower index because the
	 * comparisons are strict.
	 */
	public void calcAllScores() {
		int playersNum = getNumAi();
		int my = getScore(getMy());
		int ai1 = getScore(getAIDominoes(1));
		int ai2 = getScore(getAIDominoes(2));
		int ai3 = getScore(getAIDominoes(3));

		// index of the player with the lowest hand
		int won = 0;
		int scoreWinner = my;
		if (my > ai1) {
			won = 1;
			scoreWinner = ai1;
		}
		if (playersNum >= 2 && scoreWinner > ai2) {
			won = 2;
			scoreWinner = ai2;
		}
		if (playersNum == 3 && scoreWinner > ai3) {
			won = 3;
			scoreWinner = ai3;
		}
		switch (won) {
		case 0:
			switch (gameType) {
			case GAME_BLOCK:
			case GAME_DRAW:
				// BLOCK and DRAW give the winner the other hands minus its own, and muggins gives
				// all hands divided by 5 in integer division. Example: my=10 and ai1=4 with one AI
				// gives won=1, with ai1=6 in BLOCK or (10+4)/5=2 in muggins.
				my = ai1 + ai2 + ai3 - my;
				break;
			case GAME_MUGGINS:
				my = (ai1 + ai2 + ai3 + my) / 5;
				break;
			}
			break;
		case 1:
			switch (gameType) {
			case GAME_BLOCK:
			case GAME_DRAW:
				ai1 = my + ai2 + ai3 - ai1;
				break;
			case GAME_MUGGINS:
				ai1 = (my + ai2 + ai3 + ai1) / 5;
				break;
			}
			break;
		case 2:
			switch (gameType) {
			case GAME_BLOCK:
			case GAME_DRAW:
				ai2 = my + ai1 + ai3 - ai2;
				break;
			case GAME_MUGGINS:
				ai2 = (my + ai1 + ai3 + ai2) / 5;
				break;
			}
			break;
		case 3:
			switch (gameType) {
			case GAME_BLOCK:
			case GAME_DRAW:
				ai3 = my + ai1 + ai2 - ai3;
				break;
			case GAME_MUGGINS:
				ai3 = (my + ai1 + ai2 + ai3) / 5;
				break;
			}
			break;
		}
		// Every player except the winner scores 0 this round.
		my = won == 0 ? my : 0;
		ai1 = won == 1 ? ai1 : 0;
		ai2 = won == 2 ? ai2 : 0;
		ai3 = won == 3 ? ai3 : 0;

		Player p0 = getPlayerByIndex(0);
		Player p1 = getPlayerByIndex(1);
		Player p2 = getPlayerByIndex(2);
		Player p3 = getPlayerByIndex(3);
		// In muggins each total first gains the player's current match score, before this round's
		// points are added to both.
		if (gameType == GAME_MUGGINS) {
			if (p0 != null)
				p0.incScore(p0.getMatchScore());
			if (p1 != null)
				p1.incScore(p1.getMatchScore());
			if (p2 != null)
				p2.incScore(p2.getMatchScore());
			if (p3 != null)
				p3.incScore(p3.getMatchScore());
		}
		// getPlayerByIndex(won) must return a player here.
		stateGameOver.winnerPartID = getPlayerByIndex(won).getId();

		if (p0 != null) {
			p0.incMatchScore(my);
			p0.incScore(my);
		}
		if (p1 != null) {
			p1.incMatchScore(ai1);
			p1.incScore(ai1);
		}
		if (p2 != null) {
			p2.incMatchScore(ai2);
			p2.incScore(ai2);
		}
		if (p3 != null) {
			p3.incMatchScore(ai3);
			p3.incScore(ai3);
		}
		log.d(stateGameOver.toString());

		for (Map.Entry<Integer, Player> p : players.entrySet()) {
			log.d(p.getValue().getId() + " score: " + p.getValue().toString());
		}
	}

	public Player getPlayerByID(long id) {
		for (Map.Entry<Integer, Player> p : players.entrySet()) {
			if (id == p.getValue().getId()) {
				return p.getValue();
			}
		}
		return null;
	}

	/**
	 * Bounded by the map size, so a key at or above size cannot be reached even when present.
	 */
	public Player getPlayerByIndex(int index) {
		if (index >= 0 && index < players.size()) {
			return players.get(index);
		}
		return null;
	}

	/**
	 * Adds getSum for each tile. A null or empty list gives 0.
	 */
	public int getScore(CopyOnWriteArrayList<Domino> list) {
		int sum = 0;
		if (list == null || list.isEmpty())
			return sum;

		for (Domino d : list)
			sum += d.getSum();
		return sum;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("___BOARD___\n");
		sb.append("N1-2 [").append(n1).append("|").append(n2).append("]\n");
		sb.append("nUp-nDown [").append(nUp).append("|").append(nDown).append("]\n");
		sb.append("board").append(board).append("\n");
		sb.append("boardUp").append(boardUp).append("\n");
		sb.append("boardDown").append(boardDown).append("\n");
		sb.append("recycle").append(recycle).append("\n");
		sb.append("first ").append(first).append("\n");
		sb.append("domN1 ").append(dominoN1).append("\n");
		sb.append("domN2 ").append(dominoN2).append("\n");
		sb.append("domUp ").append(dominoUp).append("\n");
		sb.append("domDown ").append(dominoDown).append("\n");
		Player p0 = getPlayerByIndex(0);
		Player p1 = getPlayerByIndex(1);
		Player p2 = getPlayerByIndex(2);
		Player p3 = getPlayerByIndex(3);
		if (p0 != null)
			sb.append(p0.toString()).append("\n");
		if (p1 != null)
			sb.append(p1.toString()).append("\n");
		if (p2 != null)
			sb.append(p2.toString()).append("\n");
		if (p3 != null)
			sb.append(p3.toString()).append("\n");
		sb.append("***BOARD***\n");
		return sb.toString();
	}

	public int getN1() {
		return n1;
	}

	public void setN1(int n1) {
		this.n1 = n1;
	}

	public int getN2() {
		return n2;
	}

	public void setN2(int n2) {
		this.n2 = n2;
	}

	public CopyOnWriteArrayList<Domino> getBoard() {
		return board;
	}

	public void setOnBoard(CopyOnWriteArrayList<Domino> board) {
		this.board = board;
	}

	public boolean isRecycleEmpty() {
		return recycle.isEmpty();
	}

	/**
	 * Replaces the pool. getDominoFromRecycle then draws in the order given, with no shuffle.
	 */
	public void setRecycle(CopyOnWriteArrayList<Domino> r) {
		recycle = r;
	}

	public Domino getFirst() {
		return first;
	}

	public int getGameType() {
		return gameType;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}
	public Domino getDominoN1() {
		return dominoN1;
	}

	public void setDominoN1(Domino n1) {
		this.dominoN1 = n1;
	}

	public Domino getDominoN2() {
		return dominoN2;
	}

	public void setDominoN2(Domino n2) {
		this.dominoN2 = n2;
	}

	/**
	 * Recomputes isFirstDouble, which is false for null.
	 */
	public void setFirst(Domino first) {
		this.first = first;
		isFirstDouble = isDouble(this.first);
	}


	public int getnDown() {
		return nDown;
	}

	public void setnDown(int nDown) {
		this.nDown = nDown;
	}

	public int getnUp() {
		return nUp;
	}

	public void setnUp(int nUp) {
		this.nUp = nUp;
	}
	
	public CopyOnWriteArrayList<Domino> getBoardUp() {
		return boardUp;
	}

	public void setBoardUp(CopyOnWriteArrayList<Domino> boardUp) {
		this.boardUp = boardUp;
	}

	public CopyOnWriteArrayList<Domino> getBoardDown() {
		return boardDown;
	}

	public void setBoardDown(CopyOnWriteArrayList<Domino> boardDown) {
		this.boardDown = boardDown;
	}
	
	

	public Domino getDominoUp() {
		return dominoUp;
	}

	public void setDominoUp(Domino dominoUp) {
		this.dominoUp = dominoUp;
	}

	public Domino getDominoDown() {
		return dominoDown;
	}

	public void setDominoDown(Domino dominoDown) {
		this.dominoDown = dominoDown;
	}

	public CopyOnWriteArrayList<Domino> getMy() {
		return getAIDominoes(0);
	}

	/**
	 * Returns the live hand list, or a new empty list when index is at or past the player count.
	 */
	public CopyOnWriteArrayList<Domino> getAIDominoes(int index) {
		if (index >= players.size()) {
			return new CopyOnWriteArrayList<>();
		}
		return getPlayerByIndex(index).getDominoes();
	}

	/**
	 * Moves to the next index key and wraps to 0 after the last. With 3 players, index 2 is
	 * followed by 0. An unknown id leaves index at 0, so player 1 is returned.
	 */
	public long getNextMoveID(long currPlayerID) {
		int index = 0;
		for (Map.Entry<Integer, Player> p : players.entrySet()) {
			if (p.getValue().getId() != currPlayerID)
				continue;
			index = p.getKey();
			break;
		}
		int nextIndex = index < players.size() - 1 ? index + 1 : 0;

		return getPlayerByIndex(nextIndex).getId();
	}

	public int getNumAi() {
		// Counts every player except one, and initOfflineLevel, isBlock and calcAllScores branch
		// on this value.
		return players.size() - 1;
	}

	public CopyOnWriteArrayList<Domino> getRecycle() {
		return recycle;
	}

	public ConcurrentHashMap<Integer, Player> getPlayers() {
		return players;
	}

	public Collection<Player> getOnlyPlayers() {
		return players.values();
	}

	public GameOverState getStateGameOver() {
		return stateGameOver;
	}
}
