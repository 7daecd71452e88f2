/*
 * A SurfaceView that owns a GameController and forwards surface lifecycle and touch events to it.
 * Construction creates the controller and preloads start-up bitmaps. When the surface is created,
 * the controller is initialised and a message posted 100 ms later loads the full bitmaps, copies
 * domino widths into the board, calls onShow and tells the responder it has loaded. A failure in
 * that step destroys the controller and reports onReturn(1). Destroying the surface destroys and
 * drops the controller, after which touch events and later surface callbacks do nothing.
 */
package dranovio.reznic.net.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dranovio.reznic.net.controllers.GameController;
import dranovio.reznic.net.core.Board;
import dranovio.reznic.net.managers.BitmapManager;
import dranovio.reznic.net.utils.Utils;

import framework.reznic.net.view.IGameViewResponder;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	private SurfaceHolder	surfaceHolder;
	private GameController	gameController;
	private Context	activity;
	private IGameViewResponder responder;
	private BitmapManager	bm			= BitmapManager.getInstance();

	/**
	 * dispatchMessage is overridden, so any message delivered to this handler runs the load,
	 * whatever its what value.
	 */
	Handler							initHandler	= new Handler()
												{
													public void dispatchMessage (Message msg)
													{
														try
														{
															loadImages();
															if (gameController != null)
															{
																gameController.onShow();
																if(responder != null)
																{
																	responder.onLoaded();
																}
															}
														}
														catch (Exception e)
														{
															// The controller is destroyed but not nulled here;
															// the responder receives code 1.
															if (gameController != null)
															{
																gameController.onDestroy();
															}
															Utils.logE (getClass(), e, "GameView.initHandler");
															if(responder != null)
															{
																responder.onReturn(1);
															}
														}
													};
												};

	public GameView (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		activity = context;
		init (context);
	}

	public GameView (Context context)
	{
		super (context);
		activity = context;
		init (context);
	}

	public GameView (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		activity = context;
		init (context);
	}

	/**
	 * A null context returns early, leaving the holder and controller null so every callback
	 * becomes a no-op.
	 */
	private void init (Context context)
	{
		Log.d("examplestudio", "context "+context);
		if (context == null)
		{
			return;
		}
		surfaceHolder = getHolder();
		surfaceHolder.addCallback (this);
		gameController = new GameController (this, surfaceHolder, context);

		requestFocus();
		initDimensions();
	}

	private void initDimensions()
	{
		// Only start-up bitmaps load here; the full set is loaded later by loadImages once the
		// surface exists.
		bm.loadOnStart (activity.getResources());
	}

	@Override
	public void surfaceChanged (SurfaceHolder holder, int format, int width, int height)
	{
		if (gameController != null)
		{
			gameController.surfaceChanged (holder, format, width, height);
		}
	}

	@Override
	public void surfaceCreated (SurfaceHolder holder)
	{
		if (gameController != null)
		{
			gameController.onInit();
			// Retry until the delayed init message is queued
			while (initHandler.sendEmptyMessageDelayed (0, 100) == false)
			{
				// Each failed attempt sleeps 100 ms on the calling thread before trying again; a
				// queued message runs about 100 ms later.
				try
				{
					Thread.sleep (100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void loadImages()
	{
		if (gameController == null)
		{
			return;
		}
		bm.load (activity.getResources());
		Board board = gameController.getBoard();

		// The widths are copied only after bm.load, so the board's geometry matches the bitmaps
		// just loaded.
		board.dominoSmallW = bm.smallDominoW;

		board.dominoW = bm.dominoW;
	}

	@Override
	public void surfaceDestroyed (SurfaceHolder holder)
	{
		if (gameController != null)
		{
			gameController.onDestroy();
		}
		// Once null, a later surfaceCreated does nothing, because only init() creates a
		// controller.
		gameController = null;

		BitmapManager.getInstance().onStop();
	}

	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		// Returning false leaves the event unconsumed.
		if (gameController == null)
		{
			return false;
		}
		try
		{
			return gameController.onTouchEvent (event);
		}
		catch (Exception e)
		{
			// An exception from the controller is logged and the event is reported as unconsumed.
			Utils.logE (getClass(), e, "onTouchEvent");
		}
		return false;
	}

	public GameController getGameController()
	{
		return gameController;
	}

	public void setResponder (IGameViewResponder responder)
	{
		this.responder = responder;
	}

	public IGameViewResponder getResponder()
	{
		return responder;
	}
}
