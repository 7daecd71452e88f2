package framework.reznic.net.view;

/**
 * simple class for an FPS control
 * 
 * 
 */
public class FPS {
	private int fps; // Frames Per Second
	private int framePossible;
	private int frameDelay; // in msec

	private boolean iterationStarted = false;
	public long startTime;

	/**
	 * @param fps
	 *            wanted Frames Per Second
	 */
	public FPS(int fps) {
		setFPS(fps);
	}

	/**
	 * @param fps
	 *            set FPS
	 */
	public void setFPS(int fps) {
		this.fps = fps;
		// Integer milliseconds per frame, e.g. 30 fps gives 33. An fps of 0 throws
		// ArithmeticException.
		frameDelay = 1000 / this.fps;
		framePossible = 0;
		iterationStarted = false;
	}

	/**
	 * starts an iteration (note: can be called multiple times)
	 */
	public void startIteration() {
		startTime = System.currentTimeMillis();
		// Adds one frame's budget per call, so repeated calls stack budget.
		framePossible += frameDelay;
		iterationStarted = true;
	}

	/**
	 * @return true if a frame is possible (in case of fast hardware)
	 */
	public boolean isFramePossible() {
		return framePossible > 0;
	}

	/**
	 * you can call compensate() at the end of an iteration (if the operations
	 * done within the iteration take too long), this way keeping the choosen
	 * FPS<br>
	 * 
	 */
	public void compensate() {
		// Runs once per startIteration, so repeated calls do not subtract the same time twice.
		if (!iterationStarted)
			return;

		iterationStarted = false;
		// Takes off the time this iteration used; the budget can go negative and carry over as a
		// debt.
		framePossible -= (System.currentTimeMillis() - startTime);

		// Sleeps in 10 ms steps, taking off the real time slept, until 10 ms or less is left.
		if (framePossible > 10) {
			do {
				long start = System.currentTimeMillis();
				try {
					Thread.sleep(10);
				} catch (Exception ex) {
				}
				if (framePossible > 0)
					framePossible -= (System.currentTimeMillis() - start);
			} while (framePossible > 10);
		} else if (framePossible > 0) {
			try {
				Thread.sleep(10);
			} catch (Exception ex) {
			}
			// For the last 0-10 ms it sleeps a full 10 ms and takes off a fixed 10, so up to 10 ms
			// of overshoot can follow.
			framePossible -= 10;
		}
	}
}
