/*
 * MIDlet entry point: the constructor stores itself as the static instance and builds the
 * GameCanvas, which startApp shows as the current screen, printing free memory between steps.
 */
package obrevio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class OneDay extends MIDlet {
	private static OneDay instance;

	GameCanvas game;

	public OneDay() {
		System.out.println("0 nuggetwar: " + Runtime.getRuntime().freeMemory() + "  total: "+ Runtime.getRuntime().totalMemory());
		instance = this;
		System.out.println("1 nuggetwar: " + Runtime.getRuntime().freeMemory());
		game = new GameCanvas();
		System.out.println("2 nuggetwar: " + Runtime.getRuntime().freeMemory());
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(game);
		System.out.println("3 nuggetwar: " + Runtime.getRuntime().freeMemory());
	}

	protected void pauseApp() {
		notifyPaused();
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * Reads the static instance, so it and quit work only after the constructor has run.
	 */
	static Display getDisplay() {
		return Display.getDisplay(instance);
	}
	
	static void quit() {
		instance.destroyApp(true);
	}

}
