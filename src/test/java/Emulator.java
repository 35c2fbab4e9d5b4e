import javax.microedition.lcdui.Canvas;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator's headless mode, with the project's JAD, and
 * drives it as a player would: keys and taps go to the canvas, and the frame loop runs them.
 */
class Emulator
{
	static GameState game;

	static GameState start() throws Exception
	{
		return start("runway.jad");
	}

	static GameState start(String jad) throws Exception
	{
		// Started only once, so every test shares one game; toMainMenu returns at once if the game
		// is already there.
		if (game == null)
		{
			// a fresh home for the emulator's settings and record stores
			java.io.File home = java.io.File.createTempFile("emulator", "home");
			// createTempFile makes a file, which is replaced by a directory of the same name.
			home.delete();
			home.mkdirs();
			System.setProperty("user.home", home.getPath());
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
				"--propertiesjad", jad, "GameMidlet"});
			// Waits up to 20 seconds for the midlet to create its GameState.
			long end = System.currentTimeMillis() + 20000;
			while (GameState.getInstance() == null && System.currentTimeMillis() < end)
				Thread.sleep(20);
			game = GameState.getInstance();
		}
		return game;
	}

	/** The text of the message box (hash 37) on the screen. */
	static String boxText()
	{
		return GameText.getGameText(game.getRoot().getChildByHashName((byte) 37)).mText;
	}

	/** Opens entry i of the main menu. */
	static void mainMenuEntry(int i, int state) throws Exception
	{
		keys(DOWN, i);
		key(FIRE);
		waitState(state);
	}

	static GameCanvas canvas()
	{
		return game.mCanvas;
	}

	/** Waits until the game is in state, past its loading. */
	static void waitState(int state) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		// The state alone is not enough: loading must be done and no change pending.
		while (!(game.mState == state && !game.mIsLoading && game.mNewState == GameState.STATE_NULL))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("state " + state + " not reached, now " + game.mState);
			Thread.sleep(10);
		}
		frames(2);
	}

	static void frames(int n) throws Exception
	{
		// Each frame gets 15 ms of slack on top of FRAME_MS.
		Thread.sleep(n * (GameCanvas.FRAME_MS + 15));
	}

	/** Presses and releases a key, then lets the frame that reads it run. */
	static void key(int keyCode) throws Exception
	{
		canvas().keyPressed(keyCode);
		frames(1);
		// The key is held for one frame so that a frame sees it down, then two frames let it act.
		canvas().keyReleased(keyCode);
		frames(2);
	}

	static void keys(int keyCode, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
			key(keyCode);
	}

	/** Types digits on the number keys. */
	static void type(String digits) throws Exception
	{
		for (int i = 0; i < digits.length(); i++)
			key(digits.charAt(i));
	}

	/** A tap: the pointer goes down and up at x, y. */
	static void tap(int x, int y) throws Exception
	{
		canvas().pointerPressed(x, y);
		// Both events land before a frame, and TouchScreen turns them into a tap.
		canvas().pointerReleased(x, y);
		frames(3);
	}

	static void tap(GameObject o) throws Exception
	{
		tap(o.getGlobalX(), o.getGlobalY());
	}

	static void drag(int x1, int y1, int x2, int y2) throws Exception
	{
		canvas().pointerPressed(x1, y1);
		canvas().pointerReleased(x2, y2);
		frames(3);
	}

	/** Stops the frame loop, so that a test can call into the game by itself. */
	static void stopLoop() throws Exception
	{
		canvas().mRunning = false;
		// Waits at most 2 seconds for the loop to end.
		canvas().mThread.join(2000);
	}

	static void resumeLoop()
	{
		canvas().start();
	}

	/** From the main menu into the dressing room of the level that Play selects. */
	static LevelRunway toDressingRoom() throws Exception
	{
		toMainMenu();
		key(FIRE);
		waitState(GameState.STATE_SELECT_LEVEL);
		key(FIRE);
		waitState(GameState.STATE_SHOW_INTRO);
		// One FIRE for each dialogue line.
		keys(FIRE, game.numDialogs);
		waitState(GameState.STATE_RUNWAY);
		LevelRunway level = game.mLevelRunway;
		keys(FIRE, level.levelStylesToShow.length);
		// The first level takes one more FIRE.
		if (game.levelToLoad == 0)
			key(FIRE);
		frames(2);
		return level;
	}

	/** Leaves a level through the pause menu. */
	static void quitLevel() throws Exception
	{
		key(RSK);
		quitPausedLevel();
	}

	static void quitPausedLevel() throws Exception
	{
		// Third entry of the pause menu, then the left softkey confirms.
		keys(DOWN, 2);
		key(FIRE);
		key(LSK);
		waitState(GameState.STATE_MAIN_MENU);
	}

	/**
	 * -6 and -7 are the left and right softkey codes the canvas gets.
	 */
	static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
		RIGHT = Canvas.KEY_NUM6, LSK = -6, RSK = -7;

	/** From the start to the main menu in English, sound off; at once when it is there. */
	static GameState toMainMenu() throws Exception
	{
		start();
		if (game.mState == GameState.STATE_MAIN_MENU)
			return game;
		waitState(GameState.STATE_LANGUAGE);
		key(FIRE);
		waitState(GameState.STATE_SOUND);
		// The right softkey turns sound off.
		key(RSK);
		waitState(GameState.STATE_LOGO);
		key(FIRE);
		waitState(GameState.STATE_MAIN_MENU);
		return game;
	}
}
