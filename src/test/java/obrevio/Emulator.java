package obrevio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Starts OneDay in MicroEmulator's Headless, as the phone starts it, and reaches into the
 * GameCanvas it shows for the tests.
 */
final class Emulator {
	static GameCanvas canvas;

	/** Starts the MIDlet once per JVM and returns its canvas. */
	static GameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--resizableDevice", "128", "128", "--rms", "memory",
					"--appclassloader", "system", "obrevio.OneDay" });
			waitFor(() -> OneDay.getDisplay().getCurrent() instanceof GameCanvas);
			canvas = (GameCanvas) OneDay.getDisplay().getCurrent();
		}
		return canvas;
	}

	/** Polls until the condition holds; fails after ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			try {
				if (condition.call())
					return;
			} catch (RuntimeException notYet) {
			}
		}
		throw new AssertionError("timed out");
	}

	static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static Object get(String name) throws Exception {
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(canvas);
	}

	static void set(String name, Object value) throws Exception {
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(canvas, value);
	}

	static int state() throws Exception {
		return ((Byte) get("gameState")).intValue();
	}

	/** Ends the canvas's own game loop, so that a test steps the game itself with tick(). */
	static void stopLoop() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			for (StackTraceElement frame : thread.getStackTrace())
				if (frame.getClassName().equals("obrevio.GameCanvas") && frame.getMethodName().equals("run"))
					while (thread.isAlive()) {
						set("gameState", (byte) 10);
						thread.join(100);
					}
	}

	/** Sets the state and starts the canvas's game loop again. */
	static void startLoop(int state) throws Exception {
		set("gameState", (byte) state);
		call("startThread");
	}

	/** One pass of the game loop during play. */
	static void tick() throws Exception {
		call("updateGame");
	}

	/** Leaves whatever runs for a new game, chosen from the menu as a player chooses it. */
	static Player newGame() throws Exception {
		start();
		stopLoop();
		Player old = GameCanvas.player;
		canvas.menuItems[0] = "开始游戏";
		set("menuIndex", 0);
		set("inputReady", false);
		startLoop(4);
		key(-5);
		waitFor(() -> state() == 5 && GameCanvas.player != old);
		return GameCanvas.player;
	}

	/** A new game whose loop the test steps itself, with the level's enemies all come already. */
	static Player steppedGame() throws Exception {
		Player player = newGame();
		stopLoop();
		set("gameState", (byte) 5);
		set("enemySpawnIndex", GameTables.SPAWN_POINTS[0][1]);
		GameCanvas.enemyCount = 0;
		return player;
	}

	static Object call(String method) throws Exception {
		Method m = GameCanvas.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(canvas);
	}
}
