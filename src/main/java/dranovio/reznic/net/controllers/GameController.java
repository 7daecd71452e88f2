/*
 * Runs one domino match on a SurfaceView. onInit starts a background loop that redraws through
 * GameDrawer about every 100 ms. In PLAY the loop also keeps the draw button and the domino chain
 * in place and, offline, detects the end of a part or of the whole game. onTouchEvent routes
 * touches by game state to on-screen ClickObjects, to the player's DominoButtons and to a
 * GestureDetector that scrolls the hand and table or picks the end to play on. Moves leave through
 * GameModule.sendMoveToServer; turns come back through setStateMove, receiveGetDominoToServer and
 * setStateGame, which share the board, stateGame, stateMove and the model's current-mover id.
 * onDestroy stops the loop, which then frees resources in clearData.
 */
package dranovio.reznic.net.controllers;

import static dranovio.reznic.net.utils.Constants.MY_ID;
import static dranovio.reznic.net.utils.Constants.SINGLE_PLAYES_AI_NAMES;
import static dranovio.reznic.net.utils.StringsFromResource.SOUND_OFF;
import static dranovio.reznic.net.utils.StringsFromResource.SOUND_ON;
import static dranovio.reznic.net.utils.StringsFromResource.YOU;
import static dranovio.reznic.net.utils.Utils.getUniqueName;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import dranovio.reznic.net.DominoActivity;
import dranovio.reznic.net.R;
import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.core.Domino;
import dranovio.reznic.net.core.Player;
import dranovio.reznic.net.managers.AIManager;
import dranovio.reznic.net.managers.BitmapManager;
import dranovio.reznic.net.managers.SettingsManager;
import dranovio.reznic.net.managers.UserModel;
import dranovio.reznic.net.objects.DrawButton;
import dranovio.reznic.net.objects.User;
import dranovio.reznic.net.onlinemodules.GameModule;
import dranovio.reznic.net.utils.Constants;
import dranovio.reznic.net.utils.StringsFromResource;
import dranovio.reznic.net.utils.Utils;
import dranovio.reznic.net.view.GameView;
import dranovio.reznic.net.widget.DominoButton;

import framework.reznic.net.banner.BannerClickObject;
import framework.reznic.net.manager.SettingsManagerAPI.RestoreState;
import framework.reznic.net.utils.ConstantsAPI;
import framework.reznic.net.widgets.ClickObject;
import framework.reznic.net.widgets.ClickObject.OnTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import utils.reznic.net.LibGdxLogger;

/**
 * Runnable is the game loop started by startThread, and OnGestureListener receives the scroll and
 * tap gestures that onTouchEvent forwards while the game is in PLAY.
 */
public class GameController implements Runnable, OnGestureListener {
	// state of game
	public static enum STATE {
		INIT, // игра проинициализирована
		LOADED, // игра загрузилась
		PLAY, // игра идет
		PAUSE, // игра на паузе
		WAIT_USERS, // ждет юзеров
		GAME_OVER, // игра окончена
		OPPONENT_EXIT, // оппонент вышел
		EXIT_GAME_DIALOG // диалоговое меню показывющее вопрос "вы уверены что хотите выйти?"
	}

	// states of move
	public static enum STATE_MOVE {
		MY_MOVE, // мой ход
		SELECT_PART, // нужно выбрать игровую часть куда ставить костяшку
		MY_PASS, // я пасанул
		AI_MOVE, // ходит аи
		AI_PASS, // ии пасанул
		/**
		 * Online, initLevel sets this until a setStateMove call names the first mover; no case in
		 * setStateMove handles it, and it enables no touches on the hand.
		 */
		INIT
	}

	// game types
	public static final int GAME_BLOCK = 1;
	/**
	 * GAME_BLOCK has no drawing from the recycle pile, so drawButton stays hidden and its click is
	 * ignored; the other types show the button while it is the local player's turn and the pile is
	 * not empty.
	 */
	public static final int GAME_DRAW = 2;
	public static final int GAME_MUGGINS = 3;
	public static final int GAME_DRAW_ONLINE = 4;
	public static final int GAME_MUGGINS_ONLINE = 5;

	public GameDrawer gameDrawer;
	/**
	 * Written through setStateMove, apart from initLevel's online reset to INIT; read by the loop,
	 * the touch handlers and playerMove to decide what the local player may do.
	 */
	public STATE_MOVE stateMove = STATE_MOVE.MY_MOVE;
	public DrawButton drawButton;
	/**
	 * The state to return to after PAUSE or EXIT_GAME_DIALOG; setStateGame records it on every
	 * change except a change leaving PAUSE, so resuming from a pause does not overwrite it.
	 */
	public STATE oldStateGame;
	public GameModule gameModule;
	public AIManager aiManager;
	/**
	 * The local player's domino that fits more than one end; it is held while stateMove is
	 * SELECT_PART and cleared once a tap places it.
	 */
	public Domino selectedDomino;
	
	
	public ClickObject gameOverContinueBtn;
	public ClickObject gameOverMenuBtn;
	public ClickObject gameOverRestartBtn;
	public ClickObject gameOverShareButton;
	
	public ClickObject exitGameYesBtn;
	public ClickObject exitGameNoBtn;
	
	public ClickObject chatBtn;
	
	// online or offline game
	private boolean online;
	/**
	 * Written by startThread and onDestroy on the caller's thread and read by the loop thread, so
	 * volatile makes the stop request visible to the loop.
	 */
	private volatile boolean running;

	// player models
	private STATE stateGame = STATE.INIT;
	/**
	 * Holds one of the GAME_ constants: offline it comes from the model or the restored board,
	 * online from the selected room.
	 */
	public int gameType = GAME_BLOCK;

	// settings
	public int audioStreamDrawDomino;
	/**
	 * These fields and audioStreamDrawDomino hold the sample ids returned by SoundPool.load in
	 * initSound, which are passed to playSound; they stay 0 until initSound runs.
	 */
	public int audioStreamPutDomino;
	public int audioStreamGameOver;
	public int audioStreamWinner;
	public int audioStreamYouMove;
	public int audioStreamPass;
	public int audioStreamNoMove;

	/**
	 * Any player's score reaching this value ends the whole offline game in run(); the constructor
	 * replaces the default 100 with the saved setting.
	 */
	public int settingsGameMaxScore = 100;
	public boolean settingsHighlightMoves;

	/**
	 * Set when the chat is opened; the next touch of any kind hides the chat again and clears the
	 * flag.
	 */
	private boolean isVisibleChat;
	private boolean isSoundEnabled;
	/**
	 * When set, an offline MUGGINS turn with no legal move presses the draw button automatically
	 * in setStateMove.
	 */
	private boolean settingsAutoDraw = false;
	private Thread th;
	private SoundPool soundPool;
	private Context context;
	private GameView gameView;
	private Board board;
	private SettingsManager settingsManager;
	private DominoActivity activity;
	private UserModel model = UserModel.getInstance();
	private BitmapManager bm = BitmapManager.getInstance();
	private GestureDetector gestureDetector;

	public ClickObject vContinue = new ClickObject();
	public ClickObject vSound = new ClickObject();
	public ClickObject vMenu = new ClickObject();

	/**
	 * The hand is rebuilt in fillMyDominoes while touch handlers iterate it, and copy-on-write
	 * iteration works on a snapshot, so a rebuild does not break a loop in progress.
	 */
	public CopyOnWriteArrayList<DominoButton> myDominoes = new CopyOnWriteArrayList<DominoButton>();
	/**
	 * The gap in pixels between hand dominoes; the constructor replaces the default with the
	 * domino_margin dimension.
	 */
	public int myDominoMargin = 6;

	/**
	 * Wall-clock millisecond start of the current turn timer, set by startTimer; 0 means no timer,
	 * and getMoveTimeProc then reports 0.
	 */
	private long moveTime = 0;
	private LibGdxLogger log = new LibGdxLogger(getClass(), true);

	/**
	 * Конструктор класса, в нем будем читать все что нужно для игры
	 */
	public GameController(GameView gameView, SurfaceHolder holder, Context context) {
		this.gameView = gameView;
		this.context = context;
		// The board starts empty here and setBoard can replace it; the players and scores live on
		// it across parts.
		board = new Board();
		gameDrawer = new GameDrawer(this, holder, context.getResources());
		gestureDetector = new GestureDetector(context, this);

		settingsManager = new SettingsManager(context);

		aiManager = new AIManager(this);

		// Settings are read once at construction, so changes made elsewhere during the match are
		// not picked up, except sound, which the pause button writes back.
		isSoundEnabled = settingsManager.getSound();
		settingsGameMaxScore = settingsManager.getMaxScore();
		settingsAutoDraw = settingsManager.getAutoDraw();
		settingsHighlightMoves = settingsManager.getHighMoves();

		vContinue.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				setStateGame(oldStateGame);
				// Leaving the pause during the AI's turn issues AI_MOVE again with the current
				// mover's id, so the AI manager is handed its turn anew.
				if (stateGame == STATE.PLAY && stateMove == STATE_MOVE.AI_MOVE) {
					setStateMove(STATE_MOVE.AI_MOVE, aiManager.getCurrentMoveID());
				}
			}
		});

		// The label names the action a press would take, so it is the opposite of the current
		// sound setting.
		if (isSoundEnabled) {
			vSound.setButtonName(SOUND_OFF);
		} else {
			vSound.setButtonName(SOUND_ON);
		}
		vSound.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				// Each press flips the setting, stores it, and swaps the normal and pressed icons
				// so the pressed look previews the other state.
				isSoundEnabled = !isSoundEnabled;
				settingsManager.setSound(isSoundEnabled);
				if (isSoundEnabled) {
					vSound.setNormalBitmap(bm.iconSoundOn);
					vSound.setPressedBitmap(bm.iconSoundOff);
				} else {
					vSound.setNormalBitmap(bm.iconSoundOff);
					vSound.setPressedBitmap(bm.iconSoundOn);
				}
			}
		});

		vMenu.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				// Online, leaving needs confirmation in the exit dialog; offline it returns
				// through the responder with code 1.
				if (online) {
					setStateGame(STATE.EXIT_GAME_DIALOG);
				} else {
					GameController.this.gameView.getResponder().onReturn(1);
				}
			}
		});

		// init drawButton
		drawButton = new DrawButton();
		drawButton.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				// Asks for a domino from the pile only on the local player's own turn and in types
				// that allow drawing; the domino comes back through receiveGetDominoToServer.
				if (stateMove == STATE_MOVE.MY_MOVE && gameType != GAME_BLOCK) {
					gameModule.sendGetDominoToServer(MY_ID);
				}
			}
		});

		gameOverContinueBtn = new ClickObject(StringsFromResource.MENU_CONTINUE_BUTTON);
		gameOverContinueBtn.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				if (online) {
					if (!board.getStateGameOver().isGameOver) {
						// Online continue: sends ACTION_GAME_START_NEW_PART and clears local board
						// and animations, then waits for the other players. It does nothing once the
						// whole game is over.
						gameModule.sendDataToServer(Constants.ACTION_GAME_START_NEW_PART);
						
						board.clearBoard();
						myDominoes.clear();
						gameDrawer.magginsScoreAnim.clear();
						gameDrawer.movePopupAnim.clear();
						gameDrawer.selectPartAnim.clear();
						
						setStateGame(STATE.WAIT_USERS);
					}
				} else {
					// Offline, continue calls initLevel, which keeps the existing players and
					// their scores and starts the next part.
					initLevel();
				}
			}
		});

		gameOverMenuBtn = new ClickObject(StringsFromResource.MENU_BUTTON);
		gameOverMenuBtn.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				if (online) {
					// Online, the menu returns straight away (code 2) only once the whole game is
					// over; after a single part it opens the exit dialog instead.
					if (stateGame == STATE.GAME_OVER && board.stateGameOver.isGameOver) {
						gameView.getResponder().onReturn(2);
					} else {
						setStateGame(STATE.EXIT_GAME_DIALOG);
					}
				} else {
					gameView.getResponder().onReturn(1);
				}
			}
		});

		gameOverRestartBtn = new ClickObject(StringsFromResource.GM_RESTART_BUTTON);
		gameOverRestartBtn.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				// Without the full version only the offline game reacts, returning through the
				// responder with code 3; online the press does nothing.
				if (Constants.FULL_VERSION) {
					restart();
				} else {
					if (!online) {
						gameView.getResponder().onReturn(3);
					}
				}
			}
		});
		gameOverShareButton = new ClickObject();
		gameOverShareButton.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				Player my = board.getPlayerByID(MY_ID);
				if (my != null) {
					// The post text is the resource prefix followed by the local player's score,
					// e.g. the prefix plus "120"; nothing is posted if the board has no local
					// player.
					StringBuilder text = new StringBuilder().append(StringsFromResource.FACEBOOK_WALL_POST).append(String.valueOf(my.getScore()));
					activity.fbManager.postOnWall(text.toString());
				}
			}
		});
		
		exitGameYesBtn = new ClickObject(StringsFromResource.ALERT_BUTTON_YES);
		exitGameYesBtn.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				if (online) {
					// Sends ACTION_ROOM_EXIT to the server before leaving to the menu with responder
					// code 2.
					gameModule.sendDataToServer(ConstantsAPI.ACTION_ROOM_EXIT);
					gameView.getResponder().onReturn(2);
				}
			}
		});
		
		exitGameNoBtn = new ClickObject(StringsFromResource.ALERT_BUTTON_NO);
		exitGameNoBtn.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				if (online) {
					// Returns to the state that was recorded when the dialog opened, e.g.
					// GAME_OVER or PLAY.
					setStateGame(oldStateGame);
				}
			}
		});

		// getDimension gives a float in pixels for the current display, and the cast truncates it.
		myDominoMargin =  (int) context.getResources().getDimension(R.dimen.domino_margin);
		
		chatBtn = new ClickObject();
		chatBtn.setOnClickListener(new OnTouchListener() {
			@Override
			public void onClickObjectPressed(ClickObject clkobj) {
				// Only online games have chat; the flag lets onTouchEvent hide the chat on the
				// next touch.
				if (online) {
					gameModule.onChatButtonPressed();
					isVisibleChat = true;
				}
			}
		});
	}

	/**
	 * Создаем плеер и подгружем звуки из ресурсов
	 */
	private void initSound() {
		log.d("****Init Sound****");
		try {
			// Up to five sounds can play at once on the music stream; if creating the pool or
			// loading fails, sound is turned off for the session and playSound then does nothing.
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			audioStreamDrawDomino = soundPool.load(context, R.raw.get_domino, 1);
			audioStreamPutDomino = soundPool.load(context, R.raw.put_domino, 1);
			audioStreamGameOver = soundPool.load(context, R.raw.loser, 1);
			audioStreamWinner = soundPool.load(context, R.raw.winner, 1);
			audioStreamYouMove = soundPool.load(context, R.raw.you_move, 1);
			audioStreamPass = soundPool.load(context, R.raw.pass, 1);
			audioStreamNoMove = soundPool.load(context, R.raw.no_move, 1);
		} catch (Exception e) {
			isSoundEnabled = false;
		}
	}

	/**
	 * Функция инициализации, рассчитывающая к примеру вписывание костяшек в экран, изображения, шрифты и т.д.
	 */
	private void initDisplay(int width, int height) {
		log.d("initDisplay " + width + "x" + height);
		// The canvas size must be stored before gameDrawer.initLevel so the drawer can lay out for
		// the new surface; the hand is then laid out again from the left margin.
		gameDrawer.canvasW = width;
		gameDrawer.canvasH = height;

		gameDrawer.initLevel();
		reAlignMyDominoes();
	}

	public void onInit() {
		// Starts the loop while still in INIT, so until onShow it only draws.
		setStateGame(STATE.INIT);
		startThread();
	}

	public void onShow() {
		log.d("onShow()");
		// Sounds are loaded and the online flag is read before the state becomes LOADED.
		initSound();
		init();

		setStateGame(STATE.LOADED);
	}

	/**
	 * Инициализируем отрисовщик и определяем режим игры (онлайн/оффлайн)
	 */
	private void init() {
		gameDrawer.init();
		online = model.isOnline();
	}

	/**
	 * Сбрасывает счет игроков и состояние окончания игры, затем заново инициализирует уровень
	 */
	public void restart() {
		// сбрасываем набранные игроками очки
		for (Player p : board.getPlayers().values()) {
			// Both the match score and the score are zeroed so that the first part after restart
			// starts from nothing.
			p.setMatchScore(0);
			p.setScore(0);
		}

		setStateGame(STATE.INIT);
		board.stateGameOver.stateGameOver = Board.GameOverState.INIT;
		board.stateGameOver.isGameOver = false;
		board.stateGameOver.isPartOver = false;
		// With winnerPartID at -1, neither opener rule in initLevel applies, so the local player
		// moves first.
		board.stateGameOver.winnerPartID = -1;
		board.stateGameOver.winnerGameID = -1;
		initLevel();
	}

	/**
	 * Инициализация уровня: онлайн берем параметры комнаты, оффлайн восстанавливаем доску или создаем игроков
	 */
	public void initLevel() {
		// The bitmap manager is fetched again here in case its instance changed since
		// construction.
		bm = BitmapManager.getInstance();
		online = model.isOnline();
		gameDrawer.initLevel();

		if (online) {
			board.clearBoard();
			gameType = model.getSelectedRoom().getGameType();
			board.setGameType(gameType);
			// MY_ID is a static field in Constants; it is overwritten with the online user's id,
			// so every later MY_ID comparison in this class refers to that user.
			MY_ID = model.getUser().getId();
			// Online the local player waits; the server side decides who moves first through
			// setStateMove.
			stateMove = STATE_MOVE.INIT;
		} else {
			// By default the local player opens the part; the rules further down may hand the
			// first move to an AI.
			STATE_MOVE initialStateMove = STATE_MOVE.MY_MOVE;
			long initialPlayerID = MY_ID;
			
			User myUser = new User(initialPlayerID);
			myUser.setName(YOU);
			model.setUser(myUser);
			if (settingsManager.getRestoredState() == RestoreState.GAME_VIEW) { // if app was activate after game minimize
				// The flag is cleared before the read, so if the read fails the next initLevel
				// does not try to restore again.
				settingsManager.setRestoredState(RestoreState.NONE);
				
				try {
					settingsManager.readBoard(board);
					gameType = board.getGameType();
				} catch (Exception e) {
					Utils.logE(getClass(), e,"initLevel");
					// reading the saved board failed, start a new game
					gameType = model.getGameType();
					
					board.clearBoard();
					Player my = new Player(initialPlayerID, YOU, 0);
					addPlayer(my);
					ArrayList<String> namesList = new ArrayList<String>();
					namesList.add(YOU);
					
					int opponentCount = model.getNumAI();
					// This path uses at least one opponent even if the model asks for none; the
					// normal path below uses the model's count as is.
					if (opponentCount < 1) {
						opponentCount = 1;
					}
					for (int i = 0; i < opponentCount; i++) {
						String aiName = getUniqueName(SINGLE_PLAYES_AI_NAMES, namesList);
						// AI ids start at 100, e.g. two opponents get 100 and 101, and each name
						// is picked so it is not already in namesList.
						Player ai = new Player(100 + i, aiName, i + 1);
						namesList.add(ai.getName());
						addPlayer(ai);
					}
					board.initOfflineLevel(gameType);
					aiManager.initLevel();
				}
			} else {
				gameType = model.getGameType();
				// Players are created only when the board has none, so continuing or restarting
				// keeps them and their scores, and initOfflineLevel is then called for the new
				// part.
				if (board.getPlayers().isEmpty()) {
					board.clearBoard();
					Player my = new Player(initialPlayerID, YOU, 0);
					addPlayer(my);
					ArrayList<String> namesList = new ArrayList<String>();
					namesList.add(YOU);
					for (int i = 0; i < model.getNumAI(); i++) {
						String aiName = getUniqueName(SINGLE_PLAYES_AI_NAMES, namesList);
						Player ai = new Player(100 + i, aiName, i + 1);
						namesList.add(ai.getName());
						addPlayer(ai);
					}
				}
				board.initOfflineLevel(gameType);
				aiManager.initLevel();
				
				// After a finished part (BLOCK, or AI_WIN: a computer's emptied hand),
				// the AI with winnerPartID opens the next part, unless the score count gave that
				// part to the local player.
				if (board.stateGameOver.stateGameOver == Board.GameOverState.BLOCK && MY_ID != board.stateGameOver.winnerPartID) {
					if (board.stateGameOver != null && board.stateGameOver.winnerPartID != -1) {
						initialStateMove = STATE_MOVE.AI_MOVE;
						initialPlayerID = board.stateGameOver.winnerPartID;
					}
				} else if (board.stateGameOver.stateGameOver == Board.GameOverState.AI_WIN && MY_ID != board.stateGameOver.winnerPartID) {
					initialStateMove = STATE_MOVE.AI_MOVE;
					initialPlayerID = board.stateGameOver.winnerPartID;
				}
			}

			// PLAY must be set before setStateMove, which ignores calls in any other state;
			// fillMyDominoes runs in between so that MY_MOVE highlights the new hand.
			setStateGame(STATE.PLAY);
			fillMyDominoes(false);
			
			setStateMove(initialStateMove, initialPlayerID);
		}

		// activity must already be set through setActivity, since its resources are used to build
		// the disabled bitmap.
		if (gameType != GAME_BLOCK) {
			drawButton.setNormalBitmap(bm.drawNormalBitmap);
			drawButton.setPressedBitmap(bm.drawPressedBitmap);
			drawButton.setDrawDisabled(new BitmapDrawable(activity.getResources(), bm.drawDisableBitmap));
		} else {
			drawButton.setVisible(false);
		}

		Utils.logD(getClass(), "------ INIT LEVEL ------");
		Utils.logD(getClass(), "online: " + online);
		Utils.logD(getClass(), "gameType: " + gameType);
		Utils.logD(getClass(), board.toString());
		Utils.logD(getClass(), "winnerPartID: " + board.stateGameOver.winnerPartID);
		Utils.logD(getClass(), "------ INIT LEVEL ------");
	}

	public void addPlayer(Player player) {
		board.addPlayer(player);
	}

	public void run() {
		try {
			while (running) {
				// Per-frame play logic runs only in PLAY; every other state only draws.
				if (stateGame == STATE.PLAY) {
					if (gameType != GAME_BLOCK) {
						if (stateMove == STATE_MOVE.MY_MOVE && !board.isRecycleEmpty()) {
							drawButton.setVisible(true);
						} else {
							drawButton.setVisible(false);
						}
					}
					// если маггинс то не поднимать доску
					if (gameType != GAME_MUGGINS) {
						// if the line of dominoes fits into the table height, keep it inside the table
						if (Math.abs(gameDrawer.nRightRect.top - gameDrawer.nLeftRect.bottom) < (gameDrawer.tablePointBottom - gameDrawer.tablePointTop)) {
							if (gameDrawer.nRightRect.top < gameDrawer.tablePointTop) {
								gameDrawer.incStartDominoY(5);
							} else if (gameDrawer.nLeftRect.bottom > gameDrawer.tablePointBottom) {
								gameDrawer.decStartDominoY(5);
							}
						}
					}
					// offline: check for the end of the part or of the game
					if (!online && board.isGameOver()) {
						aiManager.onDestroy();

						board.calcAllScores();
						Board.GameOverState stateGameOver = board.getStateGameOver();
						stateGameOver.isPartOver = true;
						// The first player at or above the max score ends the whole game, e.g.
						// with a max of 100 and scores 85 and 102 the player with 102 wins;
						// otherwise only the part is over.
						for (Map.Entry<Integer, Player> entry : board.getPlayers().entrySet()) {

							if (entry.getValue().getScore() >= this.settingsGameMaxScore) {
								stateGameOver.isGameOver = true;
								stateGameOver.isPartOver = false;
								stateGameOver.winnerGameID = entry.getValue().getId();
								break;
							}
						}
						if (stateGameOver.isGameOver) {
							if (GameModule.isMyID(stateGameOver.winnerGameID)) {
								writeWins(gameType, stateGameOver.winnerGameID);
							} else {
								settingsManager.incLose(1);
							}
							activity.playGame(false);
						}
						setStateGame(STATE.GAME_OVER);
					}
				}
				gameDrawer.draw();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			// After the stop request the loop waits 200 ms before freeing resources in clearData.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			clearData();
		}catch(Exception e){
			Utils.logE(getClass(), e, "run");
			gameView.getResponder().onReturn(1);
		} 
	}

	public void writeWins(int gameType, long winnerID){
		settingsManager.incWins(1);
		Player player = board.getPlayerByID(winnerID);
		if (player != null) {
			// The score over the limit is only logged; the win itself is recorded by incWins and
			// activity.writeWinGame.
			int score = player.getMatchScore()-this.settingsGameMaxScore;
			log.d("wil score : " + score + " game type: " + board.getGameType());
		}
		activity.writeWinGame(online);
	}
	/**
	 * таймер на сколько времени кнопка игрока продолжить игру активна, игра или выйти с игры в основное меню
	 */
	public int getTimeContinueBtn() {
		// Counts down from 60 seconds since moveTime, clamped at 0; e.g. started 45 s ago gives
		// 15, and with no timer (moveTime 0) it gives 0.
		int restTime = 60 - (int) ((System.currentTimeMillis() - moveTime) / 1000);
		if (restTime < 0) {
			restTime = 0;
		}
		return restTime;
	}

	public int getMoveTimeProc() {
		int timeProc = 0;
		if (model.getSelectedRoom() != null && moveTime != 0) {
			// Whole elapsed seconds times 100 over the room's turn time, e.g. 15 s of a 30 s turn
			// gives 50; there is no upper clamp, so it passes 100 once the turn time is exceeded.
			timeProc = (int) ((System.currentTimeMillis() - moveTime) / 1000 * 100 / model.getSelectedRoom().getTurnTime());
		}
		return timeProc;
	}

	// разбивает текст на строки шириной не больше maxWidth
	public ArrayList<String> wrap(String text, Paint paint, int maxWidth) {
		// A trailing space is added so the last word is also handled by the separator branch.
		String str = text + " ";

		String w = "";
		String s = "";
		ArrayList<String> lines = new ArrayList<String>();

		int counter = 0;
		char[] splitedText = str.toCharArray();
		do {
			// Words build up in w; at a space, s plus w is measured, and if it is too wide s is
			// closed as a line and w starts the next one. For example, "ab cd" with room only for
			// "ab " gives ["ab ", "cd "]. A newline always closes the line, keeping w on it.
			if (splitedText[counter] == ' ' || splitedText[counter] == '\n') {
				float textWidth = paint.measureText(s + w);
				if (textWidth > maxWidth || splitedText[counter] == '\n') {
					if (splitedText[counter] != '\n') {
						lines.add(s);
						s = w + " ";
					} else {
						s += w;
						lines.add(s);
						s = "";
					}
				} else {
					s += w + " ";
				}
				w = "";
			} else {
				w = w + splitedText[counter];
			}
			counter++;
		} while (counter != splitedText.length);

		// Whatever is left is the last line, so the result is never empty; an empty text gives one
		// line holding a single space.
		lines.add(s + w);

		return lines;
	}

	/**
	 * метод будет вызываться когда меняется размер поерхности
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		initDisplay(width, height);
	}

	/**
	 * Воспроизведение звука
	 * 
	 * @param audioSteam
	 *            индекс звука
	 */
	public void playSound(int audioSteam) {
		try {
			if (isSoundEnabled) {
				// Plays at full left and right volume, lowest priority, no loop and normal rate; a
				// failure only prints the stack trace.
				soundPool.play(audioSteam, 1, 1, 0, 0, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Запускаем поток
	 */
	private void startThread() {
		running = true;
		th = new Thread(this);
		th.start();
	}

	/**
	 * Обработчик, в котором мы реагируем на нажатие паузы
	 */
	public void onPause() {
		log.d("GameController.onPause()");
		// Acts as a toggle: PLAY and WAIT_USERS go to PAUSE and PAUSE goes back to PLAY, so a
		// pause entered from WAIT_USERS resumes into PLAY; other states are left as they are.
		if (stateGame == STATE.PLAY || stateGame == STATE.WAIT_USERS || stateGame == STATE.PAUSE) {
			setStateGame(stateGame == STATE.PAUSE ? STATE.PLAY : STATE.PAUSE);
		}
		
		// gameModule must have been set, since it is dereferenced in every state.
		gameModule.hideChat();
	}

	/**
	 * если игрок сворачивает приложение, нужно сохранить доску
	 */
	public void onStop() {
		log.d("GameController.onStop()");
		// The board is saved only during a running or paused part, for initLevel to read back when
		// the app comes back with RestoreState.GAME_VIEW.
		if (stateGame == STATE.PLAY || stateGame == STATE.PAUSE) {
			if (settingsManager != null) {
				settingsManager.saveBoard(board);
			}
		}
	}

	public void onDestroy() {
		log.d("GameController.onDestroy()");
		running = false;
		// Blocks the caller until the loop thread has finished its last frame, its 200 ms wait and
		// clearData; th exists only after onInit.
		while (th.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Освобождаем ресурсы после остановки игрового потока
	 */
	private void clearData() {
		log.d("GameController.clearData");
		if (gameDrawer != null) {
			gameDrawer.clear();	
		}
		
		// Runs on the loop thread after it leaves its loop, so nothing in run() uses these fields
		// again.
		gameView = null;
		settingsManager = null;
		aiManager.onDestroy();
		aiManager = null;
		gestureDetector = null;
		
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * В нем будет находится вся логика, связанная с нажатием на экран.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch first closes an open chat.
		if (isVisibleChat) {
			gameModule.hideChat();
			isVisibleChat = false;
		}
		
		switch (stateGame) {
			case PLAY:
				// Every event goes to the gesture detector so scrolling and part selection work on
				// any turn; the hand and draw button react only on the local player's turn.
				gestureDetector.onTouchEvent(event);
				if (stateMove == STATE_MOVE.MY_MOVE) {
					drawButton.onTouch(event);
					for (DominoButton button : myDominoes) {
						// The first domino that handles the event ends dispatch, so the chat
						// button does not also receive it.
						if (button.onTouch(event)) {
							return true;
						}
					}
				}
				
				chatBtn.onTouch(event);
				break;

			case PAUSE:
				// Banner touches are passed on only when the banner manager exists and reports its
				// banners as loaded.
				if (DominoActivity.bannerManager != null) {
					if (DominoActivity.bannerManager.isBannerLoaded()) {
						for (BannerClickObject banner : DominoActivity.bannerManager.getBanners()) {
							banner.onTouch(event);
						}
					}
				}
				vContinue.onTouch(event);
				vSound.onTouch(event);
				vMenu.onTouch(event);
				chatBtn.onTouch(event);
				return true;

			case GAME_OVER:
				gameOverContinueBtn.onTouch(event);
				gameOverMenuBtn.onTouch(event);
				gameOverRestartBtn.onTouch(event);
				// Sharing is offered only when the whole game is over, not after a single part.
				if (board.stateGameOver.isGameOver) {
					gameOverShareButton.onTouch(event);
				}
				chatBtn.onTouch(event);
				break;
			case WAIT_USERS:
				chatBtn.onTouch(event);
				break;
			case EXIT_GAME_DIALOG:
				exitGameNoBtn.onTouch(event);
				exitGameYesBtn.onTouch(event);
				break;

		}
		return true;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		// Only shrinks: a scale of 1 or more returns the same bitmap; e.g. 0.5 on a 100x60 bitmap
		// gives a filtered 50x30 copy.
		if (scale >= 1) {
			return bitmap;
		}

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap res = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return res;
	}

	public void fillMyDominoes(boolean setNewPosition) {
		if(myDominoes == null){
			myDominoes = new CopyOnWriteArrayList<DominoButton>();
		}
		
		// The hand is emptied first, so an empty board hand leaves no buttons.
		synchronized(myDominoes){
			myDominoes.clear();
			List<Domino> my = board.getMy();
			if (my.isEmpty()) {
				return;
			}
			log.d("fillMyDominoes");
		
			int size = my.size();
		
			// With more than seven dominoes and setNewPosition, the hand is right-aligned so its
			// end meets the canvas edge, e.g. canvas 800, domino width 60, margin 6 and 9 dominoes
			// gives x = 800 - 9 * 66 = 206.
			if (setNewPosition && size > 7){
				gameDrawer.myDominoX = gameDrawer.canvasW - (bm.dominoW * size + myDominoMargin * size);
			}
			for (int i=0; i <size; i++) {
				Domino domino = my.get(i);
				DominoButton button = new DominoButton(domino);
				int dominoIndex = getDominoIndex(domino);
				// The bitmap is picked by the domino's index from getDominoIndex, and the button
				// takes the bitmap's size.
				Bitmap bitmap = bm.dominoBitmap.get(dominoIndex);
				button.setNormalBitmap(bitmap);
				button.setWidth(bitmap.getWidth());
				button.setHeight(bitmap.getHeight());
				int x = (int) (gameDrawer.myDominoX + button.getWidth() * i + myDominoMargin * i);
				button.setX(x);
				button.setY(gameDrawer.myDominoY);
				button.setOnClickListener(new OnTouchListener() {
	
					@Override
					public void onClickObjectPressed(ClickObject clkobj) {
						DominoButton button = (DominoButton) clkobj;
						// A domino that cannot be played ignores the tap; after a move all buttons
						// are marked inactive so further taps do nothing until the next MY_MOVE.
						if (board.canMove(button.getDomino())) {
							playerMove(board.getPlayerByID(MY_ID), button.getDomino());
							setInactiveMyDominoes(true);
						}
					}
				});
				myDominoes.add(button);
			}
		}
	}

	public void reAlignMyDominoes() {
		if(myDominoes == null){
			return;
		}
		if (!myDominoes.isEmpty()) {
			
			// Puts the first domino one margin from the left edge and resets every y to the
			// current hand row, e.g. for use after the surface size changes.
			gameDrawer.myDominoX = myDominoMargin;

			int size = myDominoes.size();
			
			for(int i=0; i<size; i++) {
				DominoButton button = myDominoes.get(i);
				button.setY(gameDrawer.myDominoY);
				
				int x = (int) (gameDrawer.myDominoX + button.getWidth() * i + myDominoMargin * i);
				button.setX(x);
			}
		}
	}
	
	/**
	 * Результат хода при нажатии на кость
	 * 
	 * @param domino
	 *            выбранная кость
	 */
	public synchronized void playerMove(Player player, Domino domino) {
		// The checks reject a missing player, a local move outside MY_MOVE, no current mover (-1)
		// and a player who is not the current mover, so a stale or duplicate tap is dropped.
		if (player == null) {
			log.w("playerMove[null] " +domino);
			return;
		}
		log.d("playerMove[" + player.getId() + "] " + domino);
		
		boolean isMy = GameModule.isMyID(player.getId());
		if (isMy && stateMove != STATE_MOVE.MY_MOVE) {
			log.w("isMy && stateMove != MS_MY_MOVE");
			return;
		}
		if (model.getCurrentMoveId() == -1) {
			log.w("model.getCurrentMoveId() == null");
			return;
		}
		if (model.getCurrentMoveId() != player.getId()) {
			log.w("playerMove != model.currentMove");
			return;
		}

		// can move for check
		int canMove = board.getMoveStateOfDomino(domino, 0);
		
		switch (canMove) {
			// synchronized on this controller keeps two callers from interleaving their checks of
			// the current mover.
			case 0: { // if can move
				gameDrawer.movePopupAnim.clear();
				gameModule.sendMoveToServer(player.getId(), domino, 0);
				break;
			}
			case 1: {
				setStateMove(STATE_MOVE.MY_PASS, player.getId());
				// Offline, MY_PASS has already sent the pass.
				if (online) {
					gameModule.sendMoveToServer(player.getId(), null, 0);
				}
				break;
			}
			case 2: {
				if (online) {
					if (isMy) {
						// The local player chooses the end by tapping it; onSingleTapUp finishes
						// the move.
						selectedDomino = domino;
						setStateMove(STATE_MOVE.SELECT_PART, player.getId());
					}
				} else {
					if (isMy) {
						selectedDomino = domino;
						setStateMove(STATE_MOVE.SELECT_PART, player.getId());
					} else {
						int input = gameType;
						
						switch (input) {
							// GAME_BLOCK has no code of its own and falls through to the GAME_DRAW
							// choice.
							case GAME_BLOCK: {
							}
							case GAME_DRAW: {
								
								// An AI picks the left end (part 1) when either half matches board
								// end N1, else the right end, e.g. board end N1 = 3 and domino 3|5
								// gives part 1; that part is then checked again before sending.
								int leftDominoPart = 2;
								if (domino.getN2() == board.getN1() || domino.getN1() == board.getN1()) {
									leftDominoPart = 1;
								}
								input = board.getMoveStateOfDomino(domino, leftDominoPart);
								if (input == 0) {
									gameModule.sendMoveToServer(player.getId(), domino, leftDominoPart);
								} else if (input == 1) {
									gameModule.sendMoveToServer(player.getId(), null, 0);
								}

								break;
							}
							case GAME_MUGGINS: {
								int[] results = board.canMoveParts(domino);
								int part = 0;
								if (results == null) {
									log.w("no move canMoveParts == null");
									gameModule.sendMoveToServer(player.getId(), null, 0);
									break;
								}

								// Each code from canMoveParts is mapped to an end (1/5 left = 1,
								// 2/6 up = 3, 3/7 right = 2, 4/8 down = 4), and the first end that
								// accepts the domino is sent; if none accepts it, the AI passes.
								for (int i = 0; i < results.length; i++) {
									switch (results[i]) {
										case 1:
										case 5:
											part = 1;
											break;
										case 2:
										case 6:
											part = 3;
											break;
										case 3:
										case 7:
											part = 2;
											break;
										case 4:
										case 8:
											part = 4;
											break;
									}
									if (board.getMoveStateOfDomino(domino, part) == 0) {
										gameModule.sendMoveToServer(player.getId(), domino, part);
										return;
									}
								}
								log.w("no move");
								gameModule.sendMoveToServer(player.getId(), null, 0);
								break;
							}
						}
					}
				}
				break;
			}
		}
	}

	/***
	 * Делает активными все кости которыми можно сделать ход
	 */
	public void setActiveMyDominoes() {
		if (myDominoes != null) {
			for (DominoButton button : myDominoes) {
				boolean moves = board.canMove(button.getDomino());
				// The selected flag marks a domino that cannot be played, so only playable ones
				// appear active.
				button.setSelected(!moves);
			}
		}
	}

	/***
	 * Делает все кости неактивными или активными
	 */
	public void setInactiveMyDominoes(boolean isInactive) {
		if (myDominoes != null) {
			for (DominoButton button : myDominoes) {
				button.setSelected(isInactive);
			}
		}
	}

	public int getDominoIndex(Domino domino) {
		return getDominoIndex(domino.getN1(), domino.getN2());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The scroll start event can be null, and then nothing scrolls.
		if (e1 == null || e2 == null) {
			return true;
		}
		int pointerY = (int) e1.getY();
		int oldX = gameDrawer.myDominoX;
		// GestureDetector distances are old minus new position, so a positive distanceX means the
		// finger moved left.
		boolean isRightLeft = distanceX > 0.0F ? true : false;

		if (pointerY >= gameDrawer.tablePointBottom) {
			for (DominoButton button : myDominoes) {
				// Pressed states are cancelled so that a scroll over the hand does not also count
				// as a tap on a domino.
				button.setDownPressed(false);
			}
			int lastDominoX = 0;
			if (!myDominoes.isEmpty()) {
				DominoButton lastDomino = myDominoes.get(myDominoes.size() - 1);
				lastDominoX = lastDomino.getX();
			}
			if (isRightLeft) {
				// Scrolling left is allowed only while the last domino sticks out past the right
				// edge, and the hand is clamped so it ends at the canvas edge; this uses
				// board.dominoW and not each button's width.
				if (lastDominoX + board.dominoW > gameDrawer.canvasW) {
					int curentX = (int) (oldX - distanceX);
					if (curentX < gameDrawer.canvasW - myDominoes.size() * (board.dominoW + myDominoMargin)) {
						curentX = gameDrawer.canvasW - myDominoes.size() * (board.dominoW + myDominoMargin);
					}
					gameDrawer.myDominoX = curentX;

					int size = myDominoes.size();

					for (int i = 0; i < size; i++) {
						DominoButton domino = myDominoes.get(i);

						int newDominoX = (int) (curentX + board.dominoW * i + myDominoMargin * i);
						domino.setX(newDominoX);
					}
				}
			} else {
				if (!myDominoes.isEmpty()) {
					int firstDominoX = myDominoes.get(0).getX();
					// Scrolling right is allowed only while the first domino is off the left edge,
					// clamped at the drawer's left padding.
					if (firstDominoX < 0) {
						int curentX = (int) (oldX - distanceX);
						if (curentX > gameDrawer.myDominoesPaddingLeft) {
							curentX = gameDrawer.myDominoesPaddingLeft;
						}
						gameDrawer.myDominoX = curentX;

						int size = myDominoes.size();

						for (int i = 0; i < size; i++) {
							DominoButton domino = myDominoes.get(i);

							int newDominoX = (int) (curentX + board.dominoW * i + myDominoMargin * i);
							domino.setX(newDominoX);
						}
					}
				}
			}

		}
		boolean isFirst = pointerY > gameDrawer.tablePointTop;
		boolean isLast = pointerY < gameDrawer.tablePointBottom;
		// Gestures strictly between the table's top and bottom move the chain: vertically in DRAW
		// only while it sticks out, and horizontally in MUGGINS only while an end lies past a
		// side.
		if (isFirst && isLast) {
			switch (gameType) {
				case GAME_DRAW: {

					if (gameDrawer.nRightRect.top < gameDrawer.tablePointTop || gameDrawer.nLeftRect.bottom > gameDrawer.tablePointBottom) {
						gameDrawer.decStartDominoY((int) distanceY);
					}
					break;
				}
				case GAME_MUGGINS: {
					if (isRightLeft) {
						if (gameDrawer.nRightRect.right > gameDrawer.canvasW || gameDrawer.nUpRect.left > gameDrawer.canvasW) {
							gameDrawer.startDominoX -= distanceX;
						}
					} else {
						if (gameDrawer.nLeftRect.left < 0 || gameDrawer.nDownRect.left < 0) {
							gameDrawer.startDominoX -= distanceX;
						}
					}
					break;
				}
			}
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Taps matter only while the local player is choosing an end for selectedDomino; they
		// return true in every case.
		if (stateMove == STATE_MOVE.SELECT_PART) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			int move = -1;
			int result = 1;
			switch (gameType) {
				default: {
					// Each end's rectangle is enlarged by 10 pixels on every side to make it
					// easier to hit; part 1 is the left end and part 2 the right end.
					Rect leftRect = new Rect((int) (gameDrawer.nLeftRect.left - 10), (int) (gameDrawer.nLeftRect.top - 10), (int) (gameDrawer.nLeftRect.right + 10),
							(int) (gameDrawer.nLeftRect.bottom + 10));
					Rect rightRect = new Rect((int) (gameDrawer.nRightRect.left - 10), (int) (gameDrawer.nRightRect.top - 10), (int) (gameDrawer.nRightRect.right + 10),
							(int) (gameDrawer.nRightRect.bottom + 10));
					if (leftRect.contains(x, y)) {
						result = 1;
						move = board.getMoveStateOfDomino(selectedDomino, result);
					} else if (rightRect.contains(x, y)) {
						result = 2;
						move = board.getMoveStateOfDomino(selectedDomino, result);
					}
					break;
				}
				case GAME_MUGGINS: {
					int[] results = board.canMoveParts(selectedDomino);
					if (results == null) {
						return true;
					}
					result = 0;
					Rect leftRect = gameDrawer.nLeftRect;
					Rect rightRect = gameDrawer.nRightRect;
					Rect upRect = gameDrawer.nUpRect;
					Rect downRect = gameDrawer.nDownRect;

					// The same code-to-end mapping as the AI branch of playerMove; the labelled
					// break stops at the first tapped end that accepts the domino, and the hand is
					// not rebuilt here.
					main: {
						for (int i = 0; i < results.length; i++) {
							switch (results[i]) {
								case 1:
								case 5: {
									Rect hitRect = new Rect((int) (leftRect.left - 10), (int) (leftRect.top - 10), (int) (leftRect.right + 10), (int) (leftRect.bottom + 10));
									if (hitRect.contains(x, y)) {
										result = 1;
										move = board.getMoveStateOfDomino(selectedDomino, result);
									}
									break;
								}
								case 2:
								case 6: {
									Rect hitRect = new Rect((int) (upRect.left - 10), (int) (upRect.top - 10), (int) (upRect.right + 10), (int) (upRect.bottom + 10));
									if (hitRect.contains(x, y)) {
										result = 3;
										move = board.getMoveStateOfDomino(selectedDomino, result);
									}
									break;
								}
								case 3:
								case 7: {
									Rect hitRect = new Rect((int) (rightRect.left - 10), (int) (rightRect.top - 10), (int) (rightRect.right + 10), (int) (rightRect.bottom + 10));
									if (hitRect.contains(x, y)) {
										result = 2;
										move = board.getMoveStateOfDomino(selectedDomino, result);
									}
									break;
								}
								case 4:
								case 8: {
									Rect hitRect = new Rect((int) (downRect.left - 10), (int) (downRect.top - 10), (int) (downRect.right + 10), (int) (downRect.bottom + 10));
									if (hitRect.contains(x, y)) {
										result = 4;
										move = board.getMoveStateOfDomino(selectedDomino, result);
									}
									break;
								}
							}
							if (move == 0) {
								gameModule.sendMoveToServer(Constants.MY_ID, selectedDomino, result);
								selectedDomino = null;
								break main;
							}
						}
					}
					return true;
				}
			}

			// A tap outside both ends, or on an end that does not accept the domino, leaves
			// SELECT_PART in place for another try.
			if (move == 0) {
				fillMyDominoes(false);
				gameModule.sendMoveToServer(Constants.MY_ID, selectedDomino, result);
				selectedDomino = null;
				
			}
		}
		return true;
	}

	public void setBoard(Board board) {
		this.board = board;
	}

	public void showDisconnect(String text) {
		if (stateGame == STATE.PLAY) {

			// Centred text: x is (canvas width - text width) / 2, e.g. 800 and 200 give 300, shown
			// 15 pixels above the table bottom; it is shown only during play.
			gameDrawer.magginsScoreAnim.addText(text, (int) ((gameDrawer.canvasW - gameDrawer.popupPaint.measureText(text)) / 2), gameDrawer.tablePointBottom - 15);
		}
	}

	public void setStateMove(STATE_MOVE move, final long currentMouvePlayerID) {
		log.d("stateMove changed from " + stateMove + " to: " + move+" id:"+currentMouvePlayerID);
		// Turn changes outside PLAY are dropped, including the current-mover id, so the state must
		// be PLAY first.
		if (stateGame != STATE.PLAY) {
			log.w("setStateMove(stateGame != PLAY");
			return;
		}
		// The model's current mover is what playerMove checks, so it is updated before any branch
		// below can trigger a move.
		model.setCurrentMoveId(currentMouvePlayerID);

		stateMove = move;
		gameDrawer.movePopupAnim.clear();
		switch (stateMove) {
			case SELECT_PART: {
				gameDrawer.selectPartAnim.clear();
				gameDrawer.magginsScoreAnim.addText(StringsFromResource.POPUP_SELECT_PART, (int) ((gameDrawer.canvasW - gameDrawer.popupPaint.measureText(StringsFromResource.POPUP_SELECT_PART)) / 2), gameDrawer.tablePointBottom);
				break;
			}
			case MY_MOVE: {
				if (settingsHighlightMoves) {
					setActiveMyDominoes();
				} else {
					setInactiveMyDominoes(false);
				}
				// With no playable domino: BLOCK passes at once; DRAW offline passes only when the
				// pile is empty and otherwise asks the player to draw; MUGGINS sends a pass when
				// the pile is empty and otherwise asks the player to draw, with optional
				// auto-draw.
				if (board.canMove(board.getMy())) {
					playSound(audioStreamYouMove);
					gameDrawer.movePopupAnim.addText(StringsFromResource.POPUP_YOU_MOVE_TEXT, (int) ((gameDrawer.canvasW - gameDrawer.popupPaint.measureText(StringsFromResource.POPUP_YOU_MOVE_TEXT)) / 2), gameDrawer.tablePointBottom);

				} else {
					switch (gameType) {
						case GAME_BLOCK: {
							setStateMove(STATE_MOVE.MY_PASS, currentMouvePlayerID);
							break;
						}
						case GAME_DRAW: {
							if (board.isRecycleEmpty()) {
								if (!online) {
									setStateMove(STATE_MOVE.MY_PASS, currentMouvePlayerID);
								}
							} else {
								gameDrawer.movePopupAnim.addText(StringsFromResource.POPUP_PICK_DOMINO_TEXT, 
										(int) ((gameDrawer.canvasW - gameDrawer.popupPaint.measureText(StringsFromResource.POPUP_PICK_DOMINO_TEXT)) / 2),
										gameDrawer.tablePointBottom);
								playSound(audioStreamNoMove);
							}
							break;
						}
						case GAME_MUGGINS: {
							if (board.isRecycleEmpty()) {
								gameModule.sendMoveToServer(currentMouvePlayerID, null, 0);
							} else {
								gameDrawer.movePopupAnim
										.addText(StringsFromResource.POPUP_PICK_DOMINO_TEXT,
												(int) ((gameDrawer.canvasW - gameDrawer.popupPaint
														.measureText(StringsFromResource.POPUP_PICK_DOMINO_TEXT)) / 2),
												gameDrawer.tablePointBottom);
							}
							if (settingsAutoDraw && !online) {
								// dispatchOnClick runs the drawButton listener, which sends a draw
								// request because stateMove is already MY_MOVE here.
								drawButton.dispatchOnClick();
							}
							break;
						}
					}
				}
				break;
			}
			case AI_MOVE:
				if (!online) {
					if (aiManager != null) {
						// Offline the AI manager is told which AI is to move; online other
						// players' moves come from the server side.
						aiManager.setCurrentMoveAIID(currentMouvePlayerID);
					} else {
						log.w("online: " + online);
					}
				}
				break;

			case MY_PASS:
			case AI_PASS:
				playSound(audioStreamPass);
				Player player = board.getPlayerByID(currentMouvePlayerID);
				if (player != null) {
					// The popup reads as the player's name followed by the pass text and sits one
					// text height above the table bottom.
					String text = player.getName() + " " + StringsFromResource.POPUP_PASS_TEXT;
					gameDrawer.magginsScoreAnim.addText(text, (int) ((gameDrawer.canvasW - gameDrawer.popupPaint.measureText(text)) / 2), 
							(int) (gameDrawer.tablePointBottom - gameDrawer.popupPaint.getTextSize()));
				}
				if (!online) {
					gameModule.sendMoveToServer(currentMouvePlayerID, null, 0); // send to ai pass
				}
				break;
		}
	}

	public Board getBoard() {
		return this.board;
	}

	public int getGameType() {
		return this.gameType;
	}

	public STATE getStateGame() {
		return stateGame;
	}

	public void setStateGame(STATE state) {
		log.d("setStateGame(" + state + ")");
		// Only the change from PLAY to GAME_OVER plays the win or lose sound and stops the AI; the
		// sound depends on whether the local player won the part or the game.
		if (stateGame == STATE.PLAY && state == STATE.GAME_OVER) {
			if (GameModule.isMyID(board.stateGameOver.winnerPartID) || GameModule.isMyID(board.stateGameOver.winnerGameID)) {
				playSound(audioStreamWinner);
			} else {
				playSound(audioStreamGameOver);
			}
			if (aiManager != null) {
				aiManager.onDestroy();
			}
		}

		if (this.stateGame != STATE.PAUSE) {
			oldStateGame = stateGame;
		}
		this.stateGame = state;
	}

	public void setGameModule(GameModule gm) {
		this.gameModule = gm;
	}

	public void addDominoToMy(Domino domino) {
		board.addMyDomino(domino);
	}

	public void receiveGetDominoToServer(final long userID, Domino domino) {
		log.d("receiveGetDominoToServer(" + userID + ", " + domino + ")");
		if (online) {
			if (domino != null) {
				board.getDominoes(userID).add(domino);
				// Online, only non-null dominoes are handled; the hand is rebuilt right-aligned,
				// and the local player gets MY_MOVE again to try the new domino.
				fillMyDominoes(true);
				if (GameModule.isMyID(userID)) {
					setStateMove(STATE_MOVE.MY_MOVE, userID);
				}
			}
		} else {
			// Offline a null domino means nothing could be drawn, so the drawer passes; otherwise
			// the drawer's turn starts again with the new domino.
			if (domino == null) {
				if (GameModule.isMyID(userID)) {
					setStateMove(STATE_MOVE.MY_PASS, userID);
				} else {
					setStateMove(STATE_MOVE.AI_PASS, userID);
				}
			} else {
				board.getDominoes(userID).add(domino);
				if (GameModule.isMyID(userID)) {
					fillMyDominoes(true);
					setStateMove(STATE_MOVE.MY_MOVE, userID);
				} else {
					setStateMove(STATE_MOVE.AI_MOVE, userID);
				}
			}
		}
	}

	public void startTimer(long time) {
		log.d("startTimer " + time);
		// time is the milliseconds already spent on the turn, so the timer counts as if it had
		// started that long ago, e.g. 5000 puts moveTime 5 s in the past.
		moveTime = (System.currentTimeMillis() - time);
		log.d("moveTime "+moveTime);
	}

	public boolean isOnline() {
		return online;
	}

	public void setActivity(DominoActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param x1
	 * @param x2
	 * @return индекс изображения костяшки
	 */
	public int getDominoIndex(int x1, int x2) {
		int id = 0;
		// Counts pairs i <= j over 0..6 in row order, giving 28 indices whatever the half order:
		// (0,0) is 0, (1,1) is 7, (2,3) is 14, (6,6) is 27; values outside 0..6 give -1.
		for (int i = 0; i < 7; i++) {
			for (int j = i; j < 7; j++) {
				if ((x1 == i) && (x2 == j) || (x1 == j) && (x2 == i)) {
					return id;
				}
				id++;
			}
		}
		return -1;
	}
}
