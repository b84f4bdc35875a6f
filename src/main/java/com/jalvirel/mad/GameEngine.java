package com.jalvirel.mad;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Base of a game: a full screen canvas and the loop that runs the game on it.
 * 
 * <p>
 * The canvas hands its paint, key and visibility events on to the game. While the
 * canvas is shown, the loop updates the game then repaints it, once a frame.
 * </p>
 */
public abstract class GameEngine {

	/** The canvas of the game */
	protected final Screen engine;

	/** Application owning the canvas */
	private final MIDlet midlet;

	/** Time of a frame in milliseconds */
	private int frameTime = 70;

	/** Loop thread, null while the canvas is hidden */
	private volatile Thread loop = null;


	public GameEngine(MIDlet midlet, int p1, int p2) {

		this.midlet = midlet;
		engine = new Screen();
	}

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void keyPressed(int keyCode);

	public abstract void keyReleased(int keyCode);

	public abstract void pause();

	public abstract void resume();

	public abstract void setScreenSize(int width, int height);


	/** The canvas handing its events on to the game */
	public final class Screen extends Canvas implements Runnable {

		/** Puts the canvas on the display; the loop runs once it is shown */
		public final void show(int frameTime, int p2) {

			// Set before showing, so the first loop already runs at this frame time.
			GameEngine.this.frameTime = frameTime;
			Display.getDisplay(midlet).setCurrent(this);
		}

		/** Repaints now */
		public final void refresh() {

			repaint();
			// serviceRepaints waits until paint has run, so each frame is drawn before the loop
			// sleeps.
			serviceRepaints();
		}

		public final void run() {

			// The loop ends once loop holds another thread or null, as hideNotify leaves it.
			while(loop == Thread.currentThread())
			{
				long start = System.currentTimeMillis();

				//One loop at a time: a loop started while an older one is still in its update waits for it
				synchronized(GameEngine.this)
				{
					if(loop != Thread.currentThread())
					break;
					update();
					//Hidden or destroyed during the update: nothing more to show
					if(loop != Thread.currentThread())
					break;
					refresh();
				}

				// Sleeps what is left of the frame: 70 ms frames with 50 ms of work sleep 20 ms.
				// An overrun still sleeps 1 ms.
				long wait = frameTime - (System.currentTimeMillis() - start);
				try
				{
					Thread.sleep(wait > 0 ? wait : 1);
				} catch (InterruptedException e)
				{
				}
			}
		}

		protected final void paint(Graphics g) {

			GameEngine.this.paint(g);
		}

		protected final void keyPressed(int keyCode) {

			GameEngine.this.keyPressed(keyCode);
		}

		protected final void keyReleased(int keyCode) {

			GameEngine.this.keyReleased(keyCode);
		}

		protected final void showNotify() {

			resume();
			// Only one thread is started while one is set; a repeated showNotify starts none.
			if(loop == null)
			{
				loop = new Thread(this);
				loop.start();
			}
		}

		//Also called when the application is destroyed: the loop ends here
		protected final void hideNotify() {

			pause();
			// Clearing the field is what stops the loop, at its next check.
			loop = null;
		}

		protected final void sizeChanged(int width, int height) {

			setScreenSize(width, height);
		}
	}
}
