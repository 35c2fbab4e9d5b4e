/*
 * Runs the screen flow of a MIDP game as a frame-driven state machine: gotoState, gotoSubState and
 * gotoPauseState only record a request, and onUpdate applies it on the next frame. A state change
 * calls onStateEnd, which replaces the mRoot object tree, then steps onStateLoading once per frame
 * until it reports ready, then calls onStateBegin to build the new screen under mRoot. Each frame
 * onUpdate turns touch input into action codes, dispatches them through onKeyClicked, and updates
 * either the pause overlay held in mPausedObject or the current state, and onPaint follows the
 * same split. Widgets report back through onMessage, and the same class loads fonts, sounds, the
 * stage list, saved progress and the per-language string dictionary read by the static bab
 * functions.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Implements UiListener so buttons and message boxes created here call back into onMessage. The
 * single live instance is published in gInstance for static access.
 */
public class GameState implements UiListener, BabbleDefs, GameDefs
{
	/**
	 * Written as the first byte of the saved record by saveRms; loadRms ignores any record whose
	 * first byte differs, so changing this value discards earlier saved progress.
	 */
	public static final byte RMS_VERSION = 4;

	/**
	 * Only stores the canvas and publishes the instance; onInit must still run before the first
	 * onUpdate or onPaint, because the softkey arrays and mRoot are created there.
	 */
	GameState(GameCanvas c)
	{
		mCanvas = c;
		gInstance = this;
	}

	/**
	 * Calls onResume first so an open pause overlay is destroyed and the saved softkeys are put
	 * back, then onStateEnd, which releases the state's resources and leaves a fresh empty mRoot,
	 * which is then destroyed too.
	 */
	void onDestroy()
	{
		Tools.println("onDestroy state ");
		onResume();
		onStateEnd();
		mRoot.destroyNow();
		gInstance = null;
	}

	// States
	public static final int STATE_RESET = -2;
	/**
	 * STATE_NULL is the "no request" value for mNewState, mNewSubState and mNewPauseState. The
	 * other values index rows of gSoftkeysTable (two entries per state, in this order), and
	 * onPause and onStateBegin compare states by size, so the numbering order matters. STATE_INIT,
	 * STATE_OPTIONS and STATE_EXIT are reused as pause screen ids.
	 */
	public static final int STATE_NULL = -1;
	public static final int STATE_INIT = 0;
	public static final int STATE_INTRO = 1;
	public static final int STATE_LANGUAGE = 2;
	public static final int STATE_SOUND = 3;
	public static final int STATE_LOGO = 4;
	public static final int STATE_MAIN_MENU = 5;
	public static final int STATE_OPTIONS = 6;
	public static final int STATE_HELP = 7;
	public static final int STATE_CREDITS = 8;
	public static final int STATE_EXIT = 9;
	public static final int STATE_NEW_GAME = 10;
	public static final int STATE_LOADING = 11;
	public static final int STATE_RUNWAY = 12;
	public static final int STATE_SELECT_LEVEL = 13;
	public static final int STATE_LEVEL_WIN = 14;
	public static final int STATE_LEVEL_LOSE = 15;
	public static final int STATE_WEEK_INTRO = 16;
	public static final int STATE_SHOW_INTRO = 17;
	public static final int STATE_END_GAME = 18;
	public static final int STATE_OUTRO = 19;
	public static final int STATE_MORE_GAMES = 20;
	public static final int STATE_DEMO_END = 21;

	/**
	 * Sound ids index SOUND_NAMES, SOUND_TYPE, SOUND_LENGTH and gSounds; SOUND_MAX is the size of
	 * each of those arrays.
	 */
	public static final int SOUND_MENU = 0;
	public static final int SOUND_GAME = 1;
	public static final int SOUND_WIN = 2;
	public static final int SOUND_LOSE = 3;
	public static final int SOUND_SELECT = 4;
	public static final int SOUND_ITEM_SELECT = 5;
	public static final int SOUND_MAX = 6;
	public static final String[] SOUND_NAMES = {"/theme.mid",	"/ingame.mid",	"/win_fx.mid",	"/lose_fx.mid",	"/menu_sfx.mid",	"/place_item_sfx.mid"};
	/**
	 * Passed to Boxal.initSound beside the file names; only the last two entries, the menu and
	 * item effects, are true.
	 */
	public static final boolean[] SOUND_TYPE = {false,false,false,false,true,true};
	/**
	 * Read in onStateUpdate and multiplied by 1000 to give the restart countdown for looped music,
	 * so the menu entry of 32 gives 32000 ms.
	 */
	public static final int[] SOUND_LENGTH = {32,31,2,5,3,3};

	/**
	 * Milliseconds left before looped music is started again when Boxal.bInfSoundLoopfix is set;
	 * it drops by mFrameTime each update and is zeroed by setMusic and stopSound.
	 */
	public int mMusicTime;
	/**
	 * Maps each sound id to the id that is actually played; loadSounds fills it, pointing several
	 * ids at the menu theme when only one music track is used.
	 */
	public static final int[] gSounds = new int[SOUND_MAX];

	/**
	 * Filled by bab_init with every string when Boxal.bInfCacheStrings is set; getText then reads
	 * from this array instead of parsing the dictionary.
	 */
	public static String[] gCachedText = null;
	/**
	 * Counts the dialog lines actually built in the week, win, lose and intro scenes, so lines
	 * that are too short to show are not counted.
	 */
	public int numDialogs;

	// Left/right softkey text ids per state
	int[] gSoftkeysTable =
	{
		-1,		-1,		//STATE_INIT
		-1,		-1,		//STATE_INTRO
		1,		-1,		//STATE_LANGUAGE
		8,		9,		//STATE_SOUND
		-1,		-1,		//STATE_LOGO
		1,		7,		//STATE_MAIN_MENU
		1,		12,		//STATE_OPTIONS
		-1,		12,		//STATE_HELP
		-1,		12,		//STATE_CREDITS
		8,		9,		//STATE_EXIT
		8,		9,		//STATE_NEW_GAME
		-1,		-1,		//STATE_LOADING
		-2,		-2,		//STATE_RUNWAY
		1,		12,		//STATE_SELECT_LEVEL
		24,		21,		//STATE_LEVEL_WIN
		24,		7,		//STATE_LEVEL_LOSE
		21,		12,		//STATE_WEEK_INTRO
		21,		12,		//STATE_SHOW_INTRO
		21,		-1,		//STATE_END_GAME
		-1,		-1,		//STATE_OUTRO
		-1,		-1,		//STATE_MORE_GAMES
		-1,		-1,		//STATE_DEMO_END
	};

	/**
	 * Values held in keyClicked and handled by onKeyClicked; the touch mapping in onUpdate
	 * produces the same codes.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_LEFT = 1;
	public static final int ACTION_RIGHT = 2;
	public static final int ACTION_UP = 3;
	public static final int ACTION_DOWN = 4;
	public static final int ACTION_FIRE = 5;
	public static final int ACTION_BACK = 6;
	public static final int ACTION_OTHER = 7;

	/**
	 * Bit in mStateFlags that makes onPaint fill the whole screen with mClearColor before drawing;
	 * the runway state clears the flags so no fill happens there.
	 */
	public static final int FLAG_CLEAR = 1;

	/**
	 * Font ids index FONT_NAMES and gFonts; loadFonts fills any missing entry.
	 */
	public static final byte FONT_SMALL = 0;
	public static final byte FONT_BIG = 1;
	public static final byte FONT_MEDIUM = 2;
	public static final byte FONT_MAX = 3;
	public static final String[] FONT_NAMES = {"/small", "/big", "/medium"};
	public static final HFont[] gFonts = new HFont[FONT_MAX];

	/**
	 * mNewState is the pending request applied at the next onUpdate; mLastState keeps the previous
	 * state for back navigation in the intro and more-games screens and for the slide direction in
	 * makeFWDText.
	 */
	public int mState = STATE_INIT;
	public int mNewState = STATE_NULL, mLastState = STATE_NULL;
	/**
	 * Sub-state changes run onSubStateBegin and onSubStateEnd, which are both empty, so only these
	 * fields change.
	 */
	public int mSubState = STATE_NULL, mNewSubState = STATE_NULL, mLastSubState = STATE_NULL;

	GameCanvas mCanvas;
	/**
	 * Action for the current frame; onUpdate dispatches it when it is not ACTION_NONE, and it is
	 * cleared only by consumeKeyClicked and onStateBegin.
	 */
	int keyClicked;
	int keyPressed;

	/**
	 * Root of the normal screen tree; onStateEnd replaces it with a fresh focused object, so
	 * everything a state adds lives only until the next state change.
	 */
	GameObject mRoot;
	/**
	 * Non-null exactly while the game is paused; onUpdate and onPaint then work on this overlay
	 * instead of mRoot.
	 */
	GameObject mPausedObject;

	/**
	 * Index 0 is the left softkey and index 1 the right one in all five arrays. The images are set
	 * to null in the outro, after which drawSoftkeys draws the labels alone; the saved pair keeps
	 * the labels across a pause.
	 */
	Image[] mSoftkey;
	boolean[] mSoftkeyVisible;
	String[] mSoftkeyText;
	boolean[] mSavedSoftkeyVisible;
	String[] mSavedSoftkeyText;

	/**
	 * Created at loading step 0 of the runway state and destroyed in onStateEnd.
	 */
	LevelRunway mLevelRunway;

	public static GameState gInstance;

	/**
	 * True from onLoadingStart until onLoadingEnd; while set, key input is ignored, the state is
	 * not updated and onPaint draws only the spinner.
	 */
	public boolean mIsLoading;
	public boolean mIsPaused;
	/**
	 * Current pause screen: STATE_INIT for the pause menu, STATE_OPTIONS or STATE_EXIT;
	 * mNewPauseState holds a pending change applied in onUpdate.
	 */
	public int mPauseState;
	public int mNewPauseState = STATE_NULL;

	/**
	 * Step counter passed to onStateLoading; mMaxLoadingStep caps it, and onStateLoading sets that
	 * cap to 10.
	 */
	public int mLoadingStep;
	public int mMaxLoadingStep;
	public int mStateFlags;
	/**
	 * mStateStartTime is set in onStateBegin and mStateTime is the time since then; mFrameTime is
	 * the length of the last frame in milliseconds.
	 */
	public long mStateStartTime, mFrameStartTime;
	public long mStateTime, mFrameTime;

	public int mClearColor;

	/**
	 * User's sound choice from the sound question or the options menu; playMusic and playSfx play
	 * nothing while it is false.
	 */
	public boolean soundOn = false; // false = off, true = on
	/**
	 * Music id waiting to be played or restarted, or -1 for none; mLoopMusic says whether it
	 * restarts.
	 */
	public int mMusicToPlay = -1;
	public boolean mLoopMusic = false;

	/**
	 * Toggled by cheat codes on the credits screen; CHEAT_UNLOCK_LEVELS makes shouldEnable open
	 * every level.
	 */
	public boolean CHEAT_UNLOCK_LEVELS = false;
	public boolean CHEAT_UNLOCK_POWERUPS = false;

	/**
	 * Shift the matching softkey image down by one pixel in drawSoftkeys, which resets both flags
	 * after each draw.
	 */
	public boolean firePressed;
	public boolean backPressed;
	/**
	 * Set when the logo state begins, from application properties read by showBuyButton,
	 * getBuyLabel and getBuyURL.
	 */
	public boolean mBuyMoreMenu = false;
	public boolean mBuyMoreExit = false;
	public boolean mIsDemo = false;
	public String mBuyMoreText;
	public String mBuyMoreUrl;
	public String mVersion;
	public String mMidletName;

	public boolean bJADCheat;
	public byte lastLevelStars;
	public short lastLevelScore;

	/**
	 * Position in languages_available of the language highlighted in the chooser; getSoftkeyText
	 * uses it before any dictionary is loaded.
	 */
	public byte tempLang = 0;

	/**
	 * Turned on in onInit when the device reports neither navigation nor number keys and is not
	 * flagged as having no touch screen.
	 */
	public boolean touchScreenOn = false;
	public boolean hasKeyboard = true;

	/**
	 * One entry per dialog line, true when that line's left (char 0) or right (char 5) speaker
	 * code differs from the line before; onKeyClicked uses them to choose how fast characters
	 * slide when the dialog advances.
	 */
	boolean[] changeLeft, changeRight;

	/**
	 * First character of the first intro line of the chosen level; on a lose or mid-week win it
	 * picks which set of closing lines is shown.
	 */
	char tylerOrLisa;

	/**
	 * Rotating counters from 0 to 2 that pick one of three closing lines for each set; they are
	 * reset to 0 before going past 2.
	 */
	byte tyler = 0, lisa = 0;

	/**
	 * When set, a win goes straight back to the runway state without any dialog or level change.
	 */
	public static boolean levelReplay;

	/**
	 * Flat level number across all stages, set when the level intro begins; (whichLevel + 1) % 5
	 * == 0 marks the last level of a week.
	 */
	int whichLevel;

	/**
	 * Offset added to image 301 to pick the logo; onMessage sets it from the chosen language.
	 */
	short whichLogo;

	/**
	 * Filled by getLeftCharacterId and getRightCharacterId: entry 0 is the base image id that is
	 * returned, entries 1 to 3 are the overlay image ids for face, legs and the third part.
	 */
	short[] leftCharacterTable = new short[4];
	short[] rightCharacterTable = new short[4];

	/**
	 * Menu tree of the language and main menu states; a null value in the language state means no
	 * chooser was built.
	 */
	GameObject mMainMenu;

	/**
	 * Parallel arrays indexed [stage][level]; loadStages sets their sizes and names, loadRms fills
	 * scores and stars, and saveRms writes them back.
	 */
	String[][] stageLevelNames = null;
	short[][] stageLevelScores = null;
	byte[][] stageLevelStars = null;

	/**
	 * Packed level: stage index in the upper 16 bits and level index in the low bits, so stage 2
	 * level 3 is (2 << 16) + 3 = 131075.
	 */
	int levelToLoad;

	/**
	 * Indexes into babble_languages allowed by the application property read in setupLangs;
	 * bLangSwap is set when an en-US entry was turned into en-GB.
	 */
	public int[] languages_available;
	public boolean bLangSwap = false;


	//////////////////////////////////////////////////////////////////////////////
	// State machine
	//////////////////////////////////////////////////////////////////////////////

	GameObject getRoot()
	{
		return mRoot;
	}

	/**
	 * The softkey arrays and both softkey images are made here, and drawSoftkeys and setSoftkeys
	 * index them without null checks, so this must run before the first frame.
	 */
	void onInit()
	{
		mRoot = new GameObject();
		mRoot.focus(true);
		mSoftkey = new Image[2];
		mSoftkeyVisible = new boolean[2];
		mSoftkeyText = new String[2];
		mSavedSoftkeyVisible = new boolean[2];
		mSavedSoftkeyText = new String[2];
		mSoftkey[0] = GameResourceMgr.loadImage((short) 60);
		mSoftkey[1] = GameResourceMgr.loadImage((short) 60);
		mIsDemo = isDemoVersion();
		mVersion = appProperty("MIDlet-Version");
		mMidletName = appProperty("MIDlet-Name");

		mFrameStartTime = System.currentTimeMillis();
		// Touch input is turned on only for devices with no navigation or number keys that are not
		// flagged as lacking a touch screen.
		hasKeyboard = Boxal.bInfNavKeys || Boxal.bInfNumKeys;
		if (!hasKeyboard && !Boxal.bInfNoTouch) {
			touchScreenOn = true;
		}
	}

	/**
	 * Order of one frame: touch mapping, frame time, key dispatch, pending state switch, pending
	 * sub-state switch, one loading step, then either the pause overlay or the state and mRoot
	 * update.
	 */
	void onUpdate()
	{
		if( touchScreenOn )
		{
			TouchScreen.getInstance().onUpdate();
			// A pointer state of 2 is forwarded to onTouched with the current pointer position.
			if(TouchScreen.getInstance()._pointer_state ==2) {
				onTouched(2,TouchScreen._pointer_x, TouchScreen._pointer_y);
			}
		}

		// A frame more than ten times longer than the one before is counted as zero length, so a
		// stall does not make time-based code jump; a 40 ms frame followed by a 500 ms one gives
		// 0.
		long oldFrameTime = mFrameTime;
		mFrameTime = System.currentTimeMillis() - mFrameStartTime;
		// try to catch too long frames
		if (oldFrameTime > 0 && (oldFrameTime * 10 < mFrameTime)) {
			mFrameTime = 0;
		}

		// With the watchdog flag set, any frame longer than the device timeout is also counted as
		// zero.
		if (Boxal.bInfUseWatchdog) {
			if (mFrameTime > Boxal.iInfWatchdogTimeout) {
				mFrameTime = 0;
			}
		}
		mFrameStartTime = System.currentTimeMillis();

		// The paused flag is worked out again every frame from whether the overlay exists.
		mIsPaused = false;

		if (mPausedObject != null)
			mIsPaused = true;

		// Touch screen: map softkey taps to actions
		if (touchScreenOn)
		{
			// During unpaused play on a touch screen, any pending action other than fire or back
			// is dropped before the softkeys are checked.
			if( mState == STATE_RUNWAY && !mIsPaused && keyClicked != ACTION_FIRE && keyClicked != ACTION_BACK )
				keyClicked = ACTION_NONE;
			// Convert pointer x/y to softkey
			if (mSoftkeyVisible[0] && TouchScreen.PointerReleased(0, GameCanvas.HEIGHT - 20, 80, 20)) {
				keyClicked = ACTION_FIRE;
				TouchScreen.getInstance().resetState();
			} else if (mSoftkeyVisible[1] && TouchScreen.PointerReleased(GameCanvas.WIDTH - 80, GameCanvas.HEIGHT - 20, 80, 20)) {
				keyClicked = ACTION_BACK;
				TouchScreen.getInstance().resetState();
			}
		}
		// Mapping drag events to actions
		if( touchScreenOn )
		{
			// Drag directions 3, 4, 1 and 2 become left, right, up and down; because this runs
			// after the softkey check, a drag replaces a softkey action from the same frame.
			if( TouchScreen.PointerDragged(3) )
				keyClicked = ACTION_LEFT;
			else
				if( TouchScreen.PointerDragged(4) )
					keyClicked = ACTION_RIGHT;
			else
				if( TouchScreen.PointerDragged(1) )
					keyClicked = ACTION_UP;
			else
				if( TouchScreen.PointerDragged(2) )
					keyClicked = ACTION_DOWN;
		}

		// Keys are dispatched before a pending state switch is applied, so a key seen this frame
		// still goes to the old state.
		if (keyClicked != ACTION_NONE)
			onKeyClicked(keyClicked);

		// Ending the old state, recording it, then starting the loading steps; onStateBegin for
		// the new state is called only once loading reports done.
		if (mNewState != STATE_NULL)
		{
			onStateEnd();

			mLastState = mState;
			mState = mNewState;
			mNewState = STATE_NULL;

			onLoadingStart();
		}

		if (mNewSubState != STATE_NULL)
		{
			onSubStateEnd();

			mLastSubState = mSubState;
			mSubState = mNewSubState;
			mNewSubState = STATE_NULL;

			onSubStateBegin();
		}

		// Because this runs in the same frame as the switch, a state whose onStateLoading returns
		// true at step 0 begins in the same update.
		if (mIsLoading)
		{
			if (onLoading())
				onLoadingEnd();
		}

		// While paused only a pending pause screen change and the overlay are updated; the state
		// logic and mRoot stay frozen.
		if (mIsPaused)
		{
			if (mNewPauseState != STATE_NULL)
			{
				setPauseState(mNewPauseState);
				mNewPauseState = STATE_NULL;
			}

			if (mPausedObject != null)
				mPausedObject.onUpdate(this);
		}
		else if (!mIsLoading)
		{
			onStateUpdate();

			if (mRoot != null)
				mRoot.onUpdate(this);

			onStatePostUpdate();
		}
	}

	/** Scales a height laid out for a 320 px screen to this screen. */
	int calcHeight(int h)
	{
		// For example a height of 100 on a 240 pixel tall screen gives 100 * 240 / 320 = 75.
		return h * GameCanvas.HEIGHT / 320;
	}

	/**
	 * Loading starts with black as clear colour and the clear flag on, so the spinner is drawn on
	 * a cleared screen; onStateBegin later sets its own colour.
	 */
	void onLoadingStart()
	{
		mLoadingStep = 0;
		mStateFlags = 0;
		mClearColor = 0;
		mIsLoading = true;

		mStateFlags |= FLAG_CLEAR;
	}

	void onLoadingEnd()
	{
		// Guards against starting a state twice if called when no loading is in progress.
		if (mIsLoading)
		{
			onStateBegin();
			mIsLoading = false;
		}
	}

	boolean onLoading()
	{
		// onStateLoading sees the step before it is increased, so it is called with 0, 1, 2 and so
		// on. The intro loads its parts at steps 1 to 6 and reports done at step 7; a state that
		// never reports done ends once the step reaches the cap of 10.
		if (onStateLoading() || (mLoadingStep >= mMaxLoadingStep))
		{
			return true;
		}
		else
			mLoadingStep++;

		return false;
	}

	void onSubStateBegin()
	{
	}

	void onSubStateEnd()
	{
	}

	void clearScreen(Graphics g, int col)
	{
		g.setColor(col);
		g.fillRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
	}

	/**
	 * With images, the left image is drawn at x = -(width - 80 - offset) so only its right part
	 * shows, e.g. a 100 pixel image with no offset is drawn at -20 and shows 80 pixels. Labels are
	 * centred 40 pixels in from each edge and anchored to the bottom of the screen; without images
	 * the labels hug the left and right edges.
	 */
	void drawSoftkeys(Graphics g)
	{
		int sfw = 0, sfh = 0;
		int pandqOffset = 0;
		// When Boxal.bInfPandQ is set, 13 more pixels of each softkey image are shown.
		if (Boxal.bInfPandQ) pandqOffset = 13;

		if (mSoftkey != null)
		{
			sfw = mSoftkey[0].getWidth();
			sfh = mSoftkey[0].getHeight();
		}
		// Resets the clip so clipping left by earlier drawing cannot cut off the softkeys.
		g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);

		if (mSoftkeyVisible[0])
		{
			// Draw the softkeys
			if (mSoftkey != null )
			{
				g.drawImage(mSoftkey[0], -(sfw - 80 - pandqOffset), GameCanvas.GAME_HEIGHT + (firePressed ? 1 : 0), 0);
				gFonts[FONT_SMALL].drawString(g, mSoftkeyText[0], 40, GameCanvas.HEIGHT, 0x20 | 1);
			}
			else
				gFonts[FONT_SMALL].drawString(g, mSoftkeyText[0], 1, GameCanvas.HEIGHT, 0x20 | 4);
		}

		if (mSoftkeyVisible[1])
		{
			if (mSoftkey != null)
			{
				g.drawImage(mSoftkey[1], GameCanvas.WIDTH - 80 - pandqOffset, GameCanvas.GAME_HEIGHT + (backPressed ? 1 : 0), 0);
				gFonts[FONT_SMALL].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH - 40, GameCanvas.HEIGHT, 0x20 | 1);
			}
			else
				gFonts[FONT_SMALL].drawString(g, mSoftkeyText[1], GameCanvas.WIDTH - 1, GameCanvas.HEIGHT, 0x20 | 8);
		}
		// The pressed offset lasts for a single drawn frame.
		firePressed = false;
		backPressed = false;
	}

	public static void gc()
	{
		// System.gc is skipped on devices flagged with Boxal.bInfNoSystemGC.
		if (!Boxal.bInfNoSystemGC) {
			System.gc();
		}
	}

	void onPaint(Graphics g)
	{
		// The clear flag and colour come from onLoadingStart and onStateBegin.
		if ((mStateFlags & FLAG_CLEAR) != 0)
			clearScreen(g, mClearColor);

		int size;

		if (mIsLoading)
		{
			// The spinner is a 45 degree wedge of a circle one eighth of the screen wide that
			// turns with the loading step, e.g. step 3 starts at 135 degrees and step 8 back at 0.
			size = GameCanvas.WIDTH / 8;
			g.setColor(0xFF4492);
			g.fillArc(GameCanvas.WIDTH_2 - size/2, GameCanvas.HEIGHT_2 - size / 2, size, size, (45 * (mLoadingStep % 8)) % 360, 45);
		}
		else if (mIsPaused)
		{
			// The softkeys are drawn over the overlay so the labels set by setPauseState are
			// visible.
			if (mPausedObject != null)
			{
				GameObject.onPaintNext(mPausedObject, g);

				// If paused with menu we draw the softkeys
				drawSoftkeys(g);
			}
		}
		else
		{
			if (mRoot != null)
				GameObject.onPaintNext(mRoot, g);

			onStatePaint(g);

			drawSoftkeys(g);
		}
	}

	void gotoState(int newState)
	{
		// Only records the request; the switch happens at the start of the next onUpdate, and a
		// second call before then replaces the first.
		mNewState = newState;
	}

	void gotoSubState(int newSubState)
	{
		mNewSubState = newSubState;
	}

	void gotoPauseState(int newPauseState)
	{
		mNewPauseState = newPauseState;
	}

	void setPauseState(int newPauseState)
	{
		// The old pause screen's children are removed first; the black background was added as a
		// property in onPause, so it survives.
		switch (mPauseState)
		{
		case STATE_INIT:
			mPausedObject.destroyAllChildrenNow();
			break;
		case STATE_OPTIONS:
			mPausedObject.destroyAllChildrenNow();
			break;
		case STATE_EXIT:
			mPausedObject.destroyAllChildrenNow();
			break;
		}

		switch (newPauseState)
		{
		case STATE_INIT:
		{
			String[] lbls;
			byte[] kinds;
			// In the runway the pause menu offers resume, options and exit (hash names 45, 6 and
			// 9, handled in onMessage); on other screens only resume.
			if (mState == STATE_RUNWAY) {
				lbls = new String[]{getText(29), getText(4), getText(30)};
				kinds = new byte[]{45, 6, 9};
				setSoftkeys(1, -1);
			} else {
				lbls = new String[]{getText(29)};
				kinds = new byte[]{45};
				setSoftkeys(1, -1);
			}
			mPausedObject.addChild(makeSimpleMenu( lbls, kinds,20,true));
			// Touch screens have no menu key, so the left softkey is hidden.
			if (touchScreenOn) {
				// No menu key
				setLeftSoftkey(null);
			}
			break;
		}
		case STATE_OPTIONS:
		{
			setSoftkeys(STATE_OPTIONS);
			mPausedObject.addChild(makeOptions());
			break;
		}
		case STATE_EXIT:
			// Fire on this box leaves to the main menu and back returns to the pause menu, both
			// handled in onKeyClicked.
			mPausedObject.addChild(Helper.makeYesNoMessageBox(58, this));
			break;
		}

		// The new screen id is stored only after it is built, so the teardown at the top always
		// matches what is shown.
		mPauseState = newPauseState;
	}

	void onPause()
	{
		// Pausing only applies to states after the language chooser. Sound is stopped, the overlay
		// is built only once, and the current softkeys are saved for onResume; a repeat call only
		// clears input.
		if (mState > STATE_LANGUAGE)
		{
			stopSound();
			if (mPausedObject == null)
			{
				mPausedObject = new GameObject();

				// A full-screen black rectangle forms the overlay's background property.
				mPausedObject.addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT, 0x000000, true));
				mPausedObject.focus(true);

				mSavedSoftkeyVisible[0] = mSoftkeyVisible[0];
				mSavedSoftkeyVisible[1] = mSoftkeyVisible[1];
				mSavedSoftkeyText[0] = mSoftkeyText[0];
				mSavedSoftkeyText[1] = mSoftkeyText[1];

				setPauseState(STATE_INIT);
			}

			consumeKeyClicked();
		}
	}

	void onResume()
	{
		// When not paused this only clears input, which lets onDestroy call it at any time.
		if (mPausedObject != null)
		{
			mSoftkeyVisible[0] = mSavedSoftkeyVisible[0];
			mSoftkeyVisible[1] = mSavedSoftkeyVisible[1];
			mSoftkeyText[0] = mSavedSoftkeyText[0];
			mSoftkeyText[1] = mSavedSoftkeyText[1];

			mPausedObject.destroyNow();
		}

		mPausedObject = null;

		consumeKeyClicked();
	}

	public static GameState getInstance()
	{
		return gInstance;
	}

	String getSoundText()
	{
		// Builds the label from text 18 followed by text 19 or 20 depending on soundOn.
		return getText(18) + getText(soundOn ? 19 : 20);
	}

	void switchSound(GameObject button)
	{
		Tools.println("switch sound");
		// Turning sound off also stops whatever is playing; turning it on plays nothing right
		// away, since music is started by the next update.
		soundOn = !soundOn;

		if (!soundOn)
			stopSound();

		if (button != null) {
			Tools.println("cange sound");
			Helper.buttonChangeText(button, getSoundText());
			// On touch screens focus is taken off the menu after the toggle.
			if( touchScreenOn )
				button.mParent.focus(false);
		}
	}

	GameObject makeOptions()
	{
		// A one-item menu whose button has hash name 39, which onMessage maps to switchSound.
		GameObject menu = makeSimpleMenu(new String[]{getSoundText()}, new byte[]{39}, 20,true);
		menu.focus(true);

		if( touchScreenOn )
		{
			// No menu key, yet
			setLeftSoftkey(null);
		}
		return menu;
	}

	/**
	 * Resets timing, clear colour and input, plays the select effect and sets the state's default
	 * softkeys. The table lookup waits until babdata is loaded because its labels come from the
	 * dictionary. Each case below then builds the screen under mRoot.
	 */
	void onStateBegin()
	{
		mStateFlags = FLAG_CLEAR;
		mStateStartTime = System.currentTimeMillis();
		mStateTime = 0;
		mClearColor = 0;

		keyClicked = ACTION_NONE;

		playSfx(SOUND_SELECT);

		if (babdata != null)
		{
			setSoftkeys(mState);
		}

		// From the logo state on, the runway plays the game music and every other state the menu
		// music, both looped; win and lose replace it below with a one-shot jingle.
		if (mState >= STATE_LOGO)
		{
			if (mState == STATE_RUNWAY)
			{
				setMusic(SOUND_GAME, true);
			}
			else
			{
				setMusic(SOUND_MENU, true);
			}
		}

		switch (mState)
		{
		// The intro shows image 192 in the middle of a white screen; onStateUpdate makes it
		// visible and moves on to the language state after two seconds.
		case STATE_INTRO:
		{
			mClearColor = 0xffffff;

			GameObject img = Helper.createSimpleImage((short) 192, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, 3, 0);
			getRoot().addChild(img);

			break;
		}

		case STATE_LANGUAGE:
			// With only one allowed language it is loaded at once and the chooser is skipped, so
			// mMainMenu stays null. Otherwise each menu item's hash name is its babble_languages
			// index, which onMessage uses to load that dictionary.
			languages_available = setupLangs();
			if (languages_available.length == 1) {
				loadLanguage("/language", babble_languages[languages_available[0]], -1);
				Tools.println("init lang");
				gotoState(STATE_SOUND);
			} else {
				String []langs = new String[languages_available.length];
				byte[] langKind = new byte[languages_available.length];

				for (int i = 0; i < langKind.length; i++)
				{
					langs[i] = babble_szSource[0][languages_available[i]];
					langKind[i] = (byte)languages_available[i];
					Tools.println("lang");
					Tools.println(i);
				}
				// No dictionary is loaded yet, so the softkey label comes from the built-in table
				// row 1 for the first language.
				setSoftkeys(babble_szSource[1][languages_available[0]], null);

				mMainMenu = makeSimpleMenu(langs, langKind,20,true);
				getRoot().addChild(mMainMenu);
			}

			if( touchScreenOn )
			{
				// No menu key, yet
				setLeftSoftkey(null);
			}

			break;

		case STATE_SOUND:
			Tools.println("STATE_SOUND");
			// Fire answers yes and back answers no; onKeyClicked sets soundOn and moves to the
			// logo.
			getRoot().addChild(Helper.makeYesNoMessageBox(11, this));
			Tools.println("STATE_SOUND end");
			break;

		case STATE_LOGO:
		{
			mClearColor = 0xffffff;

			GameObject logo = makeMainMenuLogo(0);
			getRoot().addChild(logo);

			// Menu button
			String string = touchScreenOn?getText(85):getText(27);
			// The prompt is text 85 on touch screens and text 27 otherwise, placed a quarter of
			// the screen height above the bottom and blinking while focused.
			GameObject button = Helper.makeLabel(string, (byte) 0, GameCanvas.WIDTH_2,  GameCanvas.HEIGHT - GameCanvas.HEIGHT/4,3, FONT_BIG, GameCanvas.WIDTH-5, -1, false);
			button.addProperty(new BlinkOnFocus(true));
			getRoot().addChild(button);

			// These read application properties keyed by the current language code, so they need
			// babdialect set, which the language state has done by now.
			mBuyMoreText = getBuyLabel();
			mBuyMoreUrl = getBuyURL();
			mBuyMoreMenu = showBuyButton(true);
			mBuyMoreExit = showBuyButton(false);

			break;
		}

		case STATE_MAIN_MENU:
			onMainMenuBegin();
			break;

		case STATE_OPTIONS:
			getRoot().addChild(makeOptions());
			break;

		case STATE_HELP:
		{
			// Text 15 holds a {moregames} token that is replaced by a buy line (text 518 in the
			// demo, 519 otherwise, with {more} filled in by the buy label) or by a blank; then
			// text 57 and the key help from getHowToPlayText are added.
			String msgText = getText(15);
			if(mBuyMoreMenu)
			{
				String additionalText;
				if(mIsDemo)
					additionalText = getText(518);
				else
					additionalText = getText(519);

				additionalText = convertString("{more}", mBuyMoreText, additionalText);
				msgText = convertString("{moregames}", "\n" + additionalText + "\n", msgText);
			}
			else
			{
				msgText = convertString("{moregames}", " ", msgText);
			}

			msgText = msgText +"\n\n";
			msgText = msgText +getText(57);
			msgText = msgText +"\n\n";
			msgText = msgText +getHowToPlayText();

			GameObject container = Helper.makeMessageBox(
					msgText,
					-1, 12,
					(byte) 37,
					this,
					FONT_BIG,
					3,
					16729234,
					14737632,
					3
					);

			container.focus(true);
			getRoot().addChild(container);
			break;
		}

		case STATE_CREDITS:
		{

			String msgText = getText(83);
			msgText = msgText + "\n\n";
			msgText = msgText + getText(17);
			// The {ver} token becomes the MIDlet version, followed by text 54 in the demo.
			msgText = convertString("{ver}", mVersion + (mIsDemo ? " " + getText(54) : ""), msgText);


			GameObject container = Helper.makeMessageBox(
					msgText,
					-1, 12,
					(byte) 37,
					this,
					FONT_BIG,
					3,
					16729234,
					14737632,
					3
					);

			container.focus(true);
			getRoot().addChild(container);
			break;
		}

		case STATE_EXIT:
			getRoot().addChild(Helper.makeYesNoMessageBox(13, this));
			break;

		case STATE_RUNWAY:
			Tools.println("STATE_RUNWAY begin");
			// The flags are cleared so onPaint does not fill the screen before the level draws.
			mStateFlags = 0;
			GameResourceMgr.destroyImages();
			mLevelRunway.onBegin();
			break;

		case STATE_SELECT_LEVEL:
			onSelectLevelBegin();
			break;

		case STATE_LEVEL_WIN:
		case STATE_LEVEL_LOSE:
		{
			// The jingle is not looped, replacing the looped music chosen above.
			setMusic(mState == STATE_LEVEL_WIN ? SOUND_WIN : SOUND_LOSE, false);

			mClearColor = 0xffffff;

			// A replay win skips the dialog and goes straight back to the runway.
			if (mState == STATE_LEVEL_WIN && levelReplay)
			{
				gotoState(STATE_RUNWAY);
				break;
			}

			// A win that does not end a week also skips the dialog; with whichLevel 6, (6 + 1) % 5
			// is 2, so nextLevel runs at once, while whichLevel 4 gives 0 and the week-end scene
			// is built.
			if (mState == STATE_LEVEL_WIN && ((whichLevel + 1) % 5) != 0)
			{
				nextLevel(true);
				break;
			}

			int pos = 1;
			boolean dir = false;
			mClearColor = 0xffffff;

			GameObject leftCharacters = null;
			GameObject rightCharacters = null;
			GameObject speechBubbles = null;

			numDialogs = 0;


			leftCharacters = new GameObject((byte) 43).focus(true);
			rightCharacters = new GameObject((byte) 49).focus(true);
			speechBubbles = new GameObject((byte) 50).focus(true);

			int bubbleWidth = GameCanvas.WIDTH - (GameCanvas.WIDTH / 8);

			int textX = GameResourceMgr.getWidth((short) 25);

			int side = 0;

			// A win that ends a week builds a multi-line scene; a lose, and any win that reaches
			// the else branch, builds a single closing line.
			if(mState == STATE_LEVEL_WIN){
				// number of dialog lines of each end-of-week scene
				int[] table = {4, 2, 2, 3, 2, 4};
				// The scene index is the week, and its first text id skips the lines of earlier
				// weeks: whichLevel 9 gives week 1, offset 4, so the scene starts at text 505.
				int week = (whichLevel + 1)/5 - 1;
				int textOffset = 0;
				if(week > 0){
					for(int w = 0; w < week; w++){
						textOffset += table[w];
					}
				}
				// Dialog lines are coded strings: char 0 is the left speaker, 1 a facing flag, 2
				// to 4 the left face, legs and third part, 5 the right speaker ('0' for none), 6 a
				// facing flag, 7 to 9 the right parts, 10 the bubble tail side, 11 the line count
				// as a digit (on the first line), and the spoken text starts at 12.
				String initText = getText(501 + textOffset);
				// The count digit is turned into a number by subtracting the code of '0', so '3'
				// gives 3.
				int count = initText.charAt(11)-48;

				char which = ' ';
				char otherWhich = ' ';

				changeRight = new boolean[count];
				changeLeft = new boolean[count];

				for(int i = 0; i < count; i++){
					changeLeft[i] = false;
					changeRight[i] = false;
				}
				// Each line becomes a group of left character, right character and bubble. Only
				// the first is focused, visible and at its home position; the rest wait off
				// screen, hidden, until onKeyClicked advances the dialog. Lines of seven
				// characters or fewer are skipped.
				for(int i = 0; i < count; i++){
					String msgText = getText(501 + textOffset + i);

					if(msgText != null && msgText.length() > 7){
						numDialogs++;
						GameObject leftCharacter = new GameObject();
						GameObject rightCharacter = new GameObject();
						GameObject speechBubble = new GameObject();

						if(i == 0){
							leftCharacter.focus(true);
							rightCharacter.focus(true);
							speechBubble.focus(true);
						}
						else{
							leftCharacter.focus(false);
							rightCharacter.focus(false);
							speechBubble.focus(false);
						}

						int textImgH = GameResourceMgr.getHeight(getLeftCharacterId(msgText));
						String msgTxt = msgText.substring(12, msgText.length());
						// The box height is measured for the text wrapped to the width of image
						// 25, limited to the game height minus the left character's height.
						int boxHeight = Helper.getMessageBoxHeight(msgTxt,(byte) pos,19,textX,GameCanvas.GAME_HEIGHT-textImgH);

						GameResourceMgr.getWidth(getLeftCharacterId(msgText));
						GameResourceMgr.getWidth(getRightCharacterId(msgText));

						int bubbleH = GameResourceMgr.getWidth((short) 26);
						int spriteID1 = 4;
						int spriteID2 = 8;
						// The two anchors are Graphics LEFT (4) and RIGHT (8) combined with BOTTOM
						// (0x20), so both characters stand at the bottom centre and extend to
						// opposite sides; a facing flag swaps the sides and the mirror arguments.
						if (msgText.charAt(1) == 'L' || msgText.charAt(6) == 'R') {
							spriteID1 = 8;
							spriteID2 = 4;
							dir = true;
						} else {
							spriteID1= 4;
							spriteID2= 8;
							dir = false;
						}

						// Records whether the left speaker changed from the previous line; the
						// right speaker is tracked the same way below.
						if(i == 0)
							which = msgText.charAt(0);
						else if(which!=msgText.charAt(0)){
							changeLeft[i] = true; // left character has changed
							which = msgText.charAt(0);
						}else{
							which = msgText.charAt(0);
						}

						if(i == 0)
							otherWhich = msgText.charAt(5);
						else if(otherWhich!=msgText.charAt(5)){
							changeRight[i] = true; // right character has changed
							otherWhich = msgText.charAt(5);
						}else{
							otherWhich = msgText.charAt(5);
						}

						// GameSprite.flagMirror is set just before each image is made: false for
						// left-side images, true for right-side ones, and false again before the
						// message box.
						GameSprite.flagMirror = false;
						leftCharacter.addChild(Helper.createSimpleImage(getLeftCharacterId(msgText), GameCanvas.WIDTH / 2,
								GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));
						GameSprite.flagMirror = true;
						rightCharacter.addChild(Helper.createSimpleImage(getRightCharacterId(msgText), GameCanvas.WIDTH / 2,
								GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));
						// The bubble is stacked from slices: a top image, one middle slice of
						// image 25's height per whole slice in boxHeight, a bottom and a tail one
						// slice lower. With a 20 pixel slice and boxHeight 65 the top sits at 10,
						// middles at 30, 50 and 70, the bottom at 80 and the tail at 100.
						int textBoxH = GameResourceMgr.getHeight((short) 25)/2;
						int textBoxHMid = GameResourceMgr.getHeight((short) 25);
						speechBubble.addChild(Helper.createSimpleImage((short) 28, GameCanvas.WIDTH_2,
								textBoxH, 3, 0));
						int i3;
						for(i3 = 0; i3 < boxHeight/textBoxHMid; i3++){
							speechBubble.addChild(Helper.createSimpleImage((short) 25, GameCanvas.WIDTH_2,
									textBoxHMid + textBoxH + (i3*textBoxHMid), 3, 0));
						} // add in the correct height bubble to text box.
						speechBubble.addChild(Helper.createSimpleImage((short) 23, GameCanvas.WIDTH_2,
								textBoxHMid + textBoxH + textBoxH + (textBoxHMid*(i3-1)), 3, 0));

						// A '<' at char 10 puts the tail to the left of centre, anything else to
						// the right; only the first line's tail sets which side the bubble group
						// slides in from.
						if(msgText.charAt(10) == '<'){
							speechBubble.addChild(Helper.createSimpleImage((short) 26, GameCanvas.WIDTH_2 - bubbleH,
									textBoxHMid + textBoxH + textBoxH + (textBoxHMid*i3), 3, 0));
							if(i == 0)
								side = 0;
						}
						else{
							speechBubble.addChild(Helper.createSimpleImage((short) 27, GameCanvas.WIDTH_2 + bubbleH,
									textBoxHMid + textBoxH + textBoxH + (textBoxHMid*i3), 3, 0));
							if(i == 0)
								side = 1;
						}

						// The tables still hold the values from the getLeftCharacterId and
						// getRightCharacterId calls made for this line, so the overlays belong to
						// the same line as the base images.
						GameSprite.flagMirror = false;
						leftCharacter.addChild(Helper.createSimpleImage(leftCharacterTable[1], GameCanvas.WIDTH / 2,
								GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));
						leftCharacter.addChild(Helper.createSimpleImage(leftCharacterTable[2], GameCanvas.WIDTH / 2,
								GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));
						leftCharacter.addChild(Helper.createSimpleImage(leftCharacterTable[3], GameCanvas.WIDTH / 2,
								GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));

						GameSprite.flagMirror = true;
						rightCharacter.addChild(Helper.createSimpleImage(rightCharacterTable[1], GameCanvas.WIDTH / 2,
								GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));
						rightCharacter.addChild(Helper.createSimpleImage(rightCharacterTable[2], GameCanvas.WIDTH / 2,
								GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));
						rightCharacter.addChild(Helper.createSimpleImage(rightCharacterTable[3], GameCanvas.WIDTH / 2,
								GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));

						GameSprite.flagMirror = false;
						// The message box is centred in the bubble, half its height plus half a
						// slice below the group's top.
						speechBubble.addChild(Helper.makeMessageBox(
								msgTxt,
								21, 12,
								(byte) 37,
								this,
								(byte) pos,
								128,
								textX,
								boxHeight,
								14737632,
								14737632,
								3,
								true
								).focus(true).setLocalXY(GameCanvas.WIDTH_2, (boxHeight/2)+textBoxH)
								);

						leftCharacters.addChild(leftCharacter);
						rightCharacters.addChild(rightCharacter);
						speechBubbles.addChild(speechBubble);

						// Even lines' bubbles sit at 0 and odd ones one and one sixth screen
						// widths to the right; onKeyClicked moves the whole bubble group between 0
						// and minus that distance, so each new line lands on screen.
						if(i%2 == 0){
							speechBubble.setLocalXY(0,0);
						}else{
							speechBubble.setLocalXY(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0);
						}

						// Characters after the first line wait that same distance off screen on
						// their own side.
						if(i!=0){
							rightCharacter.setLocalXY(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0);
							leftCharacter.setLocalXY(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0);
						}else{
							rightCharacter.setLocalXY(0,0);
							leftCharacter.setLocalXY(0,0);
						}

						if(i == 0){
							leftCharacter.enableAndVisible(true);
							rightCharacter.enableAndVisible(true);
							speechBubble.enableAndVisible(true);
						}else{
							leftCharacter.enableAndVisible(false);
							rightCharacter.enableAndVisible(false);
							speechBubble.enableAndVisible(false);
						}

						// A right speaker code of '0' means the line has no right character, so it
						// is hidden.
						if (msgText.charAt(5) == '0')
							rightCharacter.visible(false);
					}
				}
			} else {

				// Closing line after a lose or a mid-week win: the three lines of one set starting
				// at 498 are used when tylerOrLisa is 'T', the three starting at 495 otherwise, in
				// rotation; tyler 2 shows text 500, and the next time tyler is past 2 and wraps
				// back to 498.
				if (tyler > 2)
					tyler = 0;
				if (lisa > 2)
					lisa = 0;

				String msgText = null;
				if (tylerOrLisa == 'T') {
					msgText = getText(498 + tyler);
					tyler++;
				}else {
					msgText = getText(495 + lisa);
					lisa++;
				}

				if(msgText != null && msgText.length() > 7){
					numDialogs++;
					GameObject leftCharacter = new GameObject();
					GameObject rightCharacter = new GameObject();
					GameObject speechBubble = new GameObject();

					leftCharacter.focus(true);
					rightCharacter.focus(true);
					speechBubble.focus(true);

					int textImgH = GameResourceMgr.getHeight(getLeftCharacterId(msgText));
					String msgTxt = msgText.substring(12, msgText.length());
					int boxHeight = Helper.getMessageBoxHeight(msgTxt,(byte) pos,19,textX,GameCanvas.GAME_HEIGHT-textImgH);

					GameResourceMgr.getWidth(getLeftCharacterId(msgText));
					GameResourceMgr.getWidth(getRightCharacterId(msgText));

					int bubbleH = GameResourceMgr.getWidth((short) 26);

					int spriteID1 = 4;
					int spriteID2 = 8;
					if (msgText.charAt(1) == 'L' || msgText.charAt(6) == 'R') {
						spriteID1 = 8;
						spriteID2 = 4;
						dir = true;
					} else {
						spriteID1= 4;
						spriteID2= 8;
						dir = false;
					}
					GameSprite.flagMirror = false;
					leftCharacter.addChild(Helper.createSimpleImage(getLeftCharacterId(msgText), GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));
					GameSprite.flagMirror = true;
					rightCharacter.addChild(Helper.createSimpleImage(getRightCharacterId(msgText), GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));
					int textBoxH = GameResourceMgr.getHeight((short) 25)/2;
					int textBoxHMid = GameResourceMgr.getHeight((short) 25);

					speechBubble.addChild(Helper.createSimpleImage((short) 28, GameCanvas.WIDTH_2,
							textBoxH, 3, 0));
					int i3;
					for(i3 = 0; i3 < boxHeight/textBoxHMid; i3++){
						speechBubble.addChild(Helper.createSimpleImage((short) 25, GameCanvas.WIDTH_2,
								textBoxHMid + textBoxH + (i3*textBoxHMid), 3, 0));
					} // add in the correct height bubble to text box.
					speechBubble.addChild(Helper.createSimpleImage((short) 23, GameCanvas.WIDTH_2,
							textBoxHMid + textBoxH + textBoxH + (textBoxHMid*(i3-1)), 3, 0));

					if(msgText.charAt(10) == '<'){
						speechBubble.addChild(Helper.createSimpleImage((short) 26, GameCanvas.WIDTH_2 - bubbleH,
								textBoxHMid + textBoxH + textBoxH + (textBoxHMid*i3), 3, 0));
						side = 0;
					}
					else{
						speechBubble.addChild(Helper.createSimpleImage((short) 27, GameCanvas.WIDTH_2 + bubbleH,
								textBoxHMid + textBoxH + textBoxH + (textBoxHMid*i3), 3, 0));
						side = 1;
					}

					GameSprite.flagMirror = false;
					leftCharacter.addChild(Helper.createSimpleImage(leftCharacterTable[1], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));
					leftCharacter.addChild(Helper.createSimpleImage(leftCharacterTable[2], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));
					leftCharacter.addChild(Helper.createSimpleImage(leftCharacterTable[3], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));

					GameSprite.flagMirror = true;
					rightCharacter.addChild(Helper.createSimpleImage(rightCharacterTable[1], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));
					rightCharacter.addChild(Helper.createSimpleImage(rightCharacterTable[2], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));
					rightCharacter.addChild(Helper.createSimpleImage(rightCharacterTable[3], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));

					GameSprite.flagMirror = false;
					speechBubble.addChild(Helper.makeMessageBox(
							msgTxt,
							21, 12,
							(byte) 37,
							this,
							(byte) pos,
							128,
							textX,
							boxHeight,
							14737632,
							14737632,
							3,
							true
							).focus(true).setLocalXY(GameCanvas.WIDTH_2, (boxHeight/2)+textBoxH)
							);

					leftCharacters.addChild(leftCharacter);
					rightCharacters.addChild(rightCharacter);
					speechBubbles.addChild(speechBubble);

					speechBubble.setLocalXY(0,0);
					rightCharacter.setLocalXY(0,0);
					leftCharacter.setLocalXY(0,0);

					leftCharacter.enableAndVisible(true);
					rightCharacter.enableAndVisible(true);
					speechBubble.enableAndVisible(true);
				}
			}

			// All three groups start one screen width off screen, the bubbles on the side of the
			// first tail, and slide to 0 by the ObjectExtension properties added next.
			leftCharacters.setLocalXY(-GameCanvas.WIDTH,0);
			rightCharacters.setLocalXY(GameCanvas.WIDTH,0);

			if(side == 0)
				speechBubbles.setLocalXY(-GameCanvas.WIDTH,0);
			else
				speechBubbles.setLocalXY(GameCanvas.WIDTH,0);

			leftCharacters.addProperty(new ObjectExtension(0,0,10));
			rightCharacters.addProperty(new ObjectExtension(0,0,10));
			speechBubbles.addProperty(new ObjectExtension(0,0,10));

			getRoot().addChild(makeMainMenuLogo(2));

			getRoot().addChild(leftCharacters);
			getRoot().addChild(rightCharacters);
			getRoot().addChild(speechBubbles);

			// A win gets softkeys 21 and 24, a lose 24 and 7; the actions are handled in
			// onKeyClicked.
			setSoftkeys(mState == STATE_LEVEL_WIN ? 21 : 24, mState == STATE_LEVEL_WIN ? 24 : 7);

			break;
		}

		case STATE_WEEK_INTRO:
		{
			mClearColor = 0xffffff;
			// Title and subtitle come from the stage index in the upper bits of levelToLoad: texts
			// 339 and 347 plus the stage.
			getRoot().addChild(makeFWDText(
					getText(339 + (levelToLoad>>16)),
					getText(347 + (levelToLoad>>16))
					));
			break;
		}
		case STATE_SHOW_INTRO:
		{
			int pos = 1;
			boolean dir = false;
			mClearColor = 0xffffff;

			// The level intro uses the flat level number, which also becomes whichLevel for the
			// week check after a win.
			int levelNum = getLevelNum(levelToLoad);

			whichLevel = levelNum;

			GameObject leftCharacters = null;
			GameObject rightCharacters = null;
			GameObject speechBubbles = null;

			// number of dialog lines of each level intro
			int i = 0;
			// One entry per level with its count of intro lines, so there must be an entry for
			// every flat level number. For level 2 the earlier counts add up to 7 + 5 = 12, so its
			// lines start at text 365.
			int[] table = { 7,5,4,5,5,5,4,6,7,4,5,4,5,4,4,5,5,4,6,4,6,3,3,3,4,4,4,4,5,8};
			if(levelNum > 0){
				for(int k = 0; k < levelNum; k++){
					i+=table[k];
				}
			}

			String initText = getText(353+i);
			// Line count digit from char 11 of the first line, as in the week-end scene.
			int count = initText.charAt(11)-48;

			numDialogs = 0;

			leftCharacters = new GameObject((byte) 43).focus(true);
			rightCharacters = new GameObject((byte) 49).focus(true);
			speechBubbles = new GameObject((byte) 50).focus(true);

			int bubbleWidth = GameCanvas.WIDTH - (GameCanvas.WIDTH / 8);

			int textX = GameResourceMgr.getWidth((short) 25);

			changeRight = new boolean[count];
			changeLeft = new boolean[count];

			for(int i1 = 0; i1 < count; i1++){
				changeLeft[i1] = false;
				changeRight[i1] = false;
			}

			char which = ' ';
			char otherWhich = ' ';

			int side = 0;

			for(int i1 = 0; i1 < count; i1++){
				String msgText = getText(353+i+i1);

				if(msgText != null && msgText.length() > 7){
					numDialogs++;
					GameObject leftCharacter = new GameObject();
					GameObject rightCharacter = new GameObject();
					GameObject speechBubble = new GameObject();

					if(i1 ==0)
						leftCharacter.focus(true);
					else
						leftCharacter.focus(false);

					if(i1 ==0)
						rightCharacter.focus(true);
					else
						rightCharacter.focus(false);

					if(i1 ==0)
						speechBubble.focus(true);
					else
						speechBubble.focus(false);

					int textImgH = GameResourceMgr.getHeight(getLeftCharacterId(msgText));
					String msgTxt = msgText.substring(12, msgText.length());
					int boxHeight = Helper.getMessageBoxHeight(msgTxt,(byte) pos,19,textX,GameCanvas.GAME_HEIGHT-textImgH);

					GameResourceMgr.getWidth(getLeftCharacterId(msgText));
					GameResourceMgr.getWidth(getRightCharacterId(msgText));

					int bubbleH = GameResourceMgr.getWidth((short) 26);
					int spriteID1 = 4;
					int spriteID2 = 8;
					if (msgText.charAt(1) == 'L' || msgText.charAt(6) == 'R') {
						spriteID1 = 8;
						spriteID2 = 4;
						dir = true;
					} else {
						spriteID1= 4;
						spriteID2= 8;
						dir = false;
					}

					if(i1 == 0){
						which = msgText.charAt(0);
						// The first speaker of the intro picks which closing lines the lose and
						// mid-week win screens show later.
						tylerOrLisa = msgText.charAt(0);
					}
					else if(which != msgText.charAt(0)){
						changeLeft[i1] = true; // left character has changed
						which = msgText.charAt(0);
					}else{
						which = msgText.charAt(0);
					}

					if(i1 == 0){
						otherWhich = msgText.charAt(5);
					}
					else if( otherWhich != msgText.charAt(5)){
						changeRight[i1] = true; // right character has changed
						otherWhich = msgText.charAt(5);
					}else{
						otherWhich = msgText.charAt(5);
					}

					GameSprite.flagMirror = false;
					leftCharacter.addChild(Helper.createSimpleImage(getLeftCharacterId(msgText), GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));
					GameSprite.flagMirror = true;
					rightCharacter.addChild(Helper.createSimpleImage(getRightCharacterId(msgText), GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));
					int textBoxH = GameResourceMgr.getHeight((short) 25)/2;
					int textBoxHMid = GameResourceMgr.getHeight((short) 25);
					speechBubble.addChild(Helper.createSimpleImage((short) 28, GameCanvas.WIDTH_2,
							textBoxH, 3, 0));
					int i3;
					for(i3 = 0; i3 < boxHeight/textBoxHMid; i3++){
						speechBubble.addChild(Helper.createSimpleImage((short) 25, GameCanvas.WIDTH_2,
								textBoxHMid + textBoxH + (i3*textBoxHMid), 3, 0));
					} // add in the correct height bubble to text box.
					speechBubble.addChild(Helper.createSimpleImage((short) 23, GameCanvas.WIDTH_2,
							textBoxHMid + textBoxH + textBoxH + (textBoxHMid*(i3-1)), 3, 0));

					if(msgText.charAt(10) == '<'){
						speechBubble.addChild(Helper.createSimpleImage((short) 26, GameCanvas.WIDTH_2 - bubbleH,
								textBoxHMid + textBoxH + textBoxH + (textBoxHMid*i3), 3, 0));
						if(i1 == 0)
							side = 0;
					}
					else{
						speechBubble.addChild(Helper.createSimpleImage((short) 27, GameCanvas.WIDTH_2 + bubbleH,
								textBoxHMid + textBoxH + textBoxH + (textBoxHMid*i3), 3, 0));
						if(i1 == 0)
							side = 1;
					}

					GameSprite.flagMirror = false;
					leftCharacter.addChild(Helper.createSimpleImage(leftCharacterTable[1], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));
					leftCharacter.addChild(Helper.createSimpleImage(leftCharacterTable[2], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));
					leftCharacter.addChild(Helper.createSimpleImage(leftCharacterTable[3], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID1, 0, (dir ? false : true)));

					GameSprite.flagMirror = true;
					rightCharacter.addChild(Helper.createSimpleImage(rightCharacterTable[1], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));
					rightCharacter.addChild(Helper.createSimpleImage(rightCharacterTable[2], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));
					rightCharacter.addChild(Helper.createSimpleImage(rightCharacterTable[3], GameCanvas.WIDTH / 2,
							GameCanvas.HEIGHT, 0x20 | spriteID2, 0, (dir ? true : false)));

					GameSprite.flagMirror = false;
					speechBubble.addChild(Helper.makeMessageBox(
							msgTxt,
							21, 12,
							(byte) 37,
							this,
							(byte) pos,
							128,
							textX,
							boxHeight,
							14737632,
							14737632,
							3,
							true
							).focus(true).setLocalXY(GameCanvas.WIDTH_2, (boxHeight/2)+textBoxH)
							);

					leftCharacters.addChild(leftCharacter);
					rightCharacters.addChild(rightCharacter);
					speechBubbles.addChild(speechBubble);

					if(i1%2 == 0){
						speechBubble.setLocalXY(0,0);
					}else{
						speechBubble.setLocalXY(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0);
					}

					if(i1!=0){
						rightCharacter.setLocalXY(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0);
						leftCharacter.setLocalXY(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0);
					}else{
						rightCharacter.setLocalXY(0,0);
						leftCharacter.setLocalXY(0,0);
					}

					if(i1 == 0){
						leftCharacter.enableAndVisible(true);
						rightCharacter.enableAndVisible(true);
						speechBubble.enableAndVisible(true);
					}else{
						leftCharacter.enableAndVisible(false);
						rightCharacter.enableAndVisible(false);
						speechBubble.enableAndVisible(false);
					}

					if (msgText.charAt(5) == '0')
						rightCharacter.visible(false);
				}
			}

			// Same slide-in setup as the week-end scene; no softkeys are set here beyond the
			// table's defaults for this state.
			leftCharacters.setLocalXY(-GameCanvas.WIDTH,0);
			rightCharacters.setLocalXY(GameCanvas.WIDTH,0);
			if(side == 0)
				speechBubbles.setLocalXY(-GameCanvas.WIDTH,0);
			else
				speechBubbles.setLocalXY(GameCanvas.WIDTH,0);

			leftCharacters.addProperty(new ObjectExtension(0,0,10));
			rightCharacters.addProperty(new ObjectExtension(0,0,10));
			speechBubbles.addProperty(new ObjectExtension(0,0,10));

			getRoot().addChild(makeMainMenuLogo(2));

			getRoot().addChild(leftCharacters);
			getRoot().addChild(rightCharacters);
			getRoot().addChild(speechBubbles);


			break;
		}

		case STATE_END_GAME:
			// End of game shows text 56 in a framed panel with only a left softkey.
			mClearColor = 0xffffff;
			getRoot().addChild(makeFWDText(getText(56)));
			setSoftkeys(21, -1);
			break;

		case STATE_OUTRO:
		{
			mClearColor = 0xffffff;

			// finished
			setMusic(-1, false);

			GameResourceMgr.destroyImages();
			getRoot().addChild(Helper.createSimpleImage((short) 192, GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, 3, 0));
			// With the images dropped, drawSoftkeys draws the labels alone; onStateUpdate quits
			// three seconds after this state begins.
			mSoftkey = null;

			if(mBuyMoreExit)
			{
				// Softkeys
				setSoftkeys(mBuyMoreText, getText(7));
			}
			break;
		}

		case STATE_MORE_GAMES:
		{
			// The demo shows text 520 with softkeys 525 and 12, the full version text 521 with
			// softkeys 8 and 9.
			GameObject msgbox = Helper.makeMessageBox(
					getText(mIsDemo ? 520 : 521),
					mIsDemo ? 525 : 8,
					mIsDemo ? 12 : 9,
					(byte) 37,
					this,
					FONT_BIG,
					3,
					16729234,
					14737632,
					3
					);

			msgbox.focus(true);
			getRoot().addChild(msgbox);
			break;
		}

		case STATE_DEMO_END:
		{
			// Text 520 with a buy softkey when the buy button is enabled for the menu, otherwise
			// text 524 with only the right softkey.
			GameObject msgbox = Helper.makeMessageBox(
					getText(mBuyMoreMenu ? 520 : 524),
					-1,
					12,
					(byte) 37,
					this,
					FONT_BIG,
					3,
					16729234,
					14737632,
					3
					);

			msgbox.focus(true);
			getRoot().addChild(msgbox);
			// Softkeys
			if(mBuyMoreMenu)
				setSoftkeys(525, 7);
			else
				setSoftkeys(-1, 7);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Builds a framed panel whose text slides in from the left when coming from the level intro,
	 * and from the right otherwise. The text area starts 20 pixels plus the header image height
	 * down and loses 40 pixels of margin, one big font line, and two more when a subtitle is
	 * shown. With a 320 pixel screen, a 30 pixel header and a 15 pixel font, it starts at 50 and
	 * is 215 tall, or 185 with a subtitle.
	 */
	GameObject makeFWDText(String name, String sub)
	{
		GameObject item = new GameObject();
		item.focus(true);

		// Fonts are reloaded here because onStateEnd drops the medium font used by this panel.
		loadFonts();

		item.addChild(makeMainMenuLogo(2));

		GameObject text = new GameObject();

		int textAreaY = 20;
		textAreaY += GameResourceMgr.getHeight((short) 194);
		int textHeight = GameCanvas.HEIGHT - 40 - textAreaY - gFonts[FONT_BIG].getHeight() - ((sub == null) ? 0 : gFonts[FONT_BIG].getHeight() * 2);
		int textWidth = GameResourceMgr.getWidth((short) 193);
		// The text is five sixths of the frame width, e.g. 150 pixels inside a 180 pixel frame.
		textWidth -= textWidth / 6;

		text.focus(true);
		text.setLocalXY(mLastState == STATE_SHOW_INTRO ? -GameCanvas.WIDTH : GameCanvas.WIDTH, 0);
		text.addProperty(new ObjectExtension(0,0,10));

		text.addChild(makeFWD());

		if (sub != null)
			text.addChild(new GameObject().addProperty(new GameText(sub, FONT_BIG, 0, 3).setWidth(textWidth).setHeight(gFonts[FONT_BIG].getHeight() * 2)).setLocalXY( GameCanvas.WIDTH_2, textAreaY + gFonts[FONT_BIG].getHeight()));

		GameObject container = Helper.makeMessageBox(
				name,
				21,
				12,
				(byte) 37,
				this,
				FONT_MEDIUM,
				5,
				textWidth,
				textHeight,
				16729234,
				14737632,
				17
				).focus(true).setLocalXY(GameCanvas.WIDTH_2, textAreaY + (textHeight / 2) + (sub == null ? 0 : gFonts[FONT_BIG].getHeight() * 2));

		// Hidden arrow images with hash names 41 and 42, the same names given to the arrows of
		// makeSimpleMenu.
		GameObject lsk = Helper.createSimpleImage((short) 14, 0, textHeight / 2 + 5, 24, 0, (byte) 41);
		lsk.visible(false);
		container.addChild(lsk);

		GameObject rsk = Helper.createSimpleImage((short) 11, 0, textHeight / 2 + 5, 20, 0, (byte) 42);
		rsk.visible(false);
		container.addChild(rsk);

		text.addChild(container);

		item.addChild(text);

		return item;
	}

	GameObject makeFWDText(String name)
	{
		return makeFWDText(name, null);
	}

	/**
	 * Same text panel as makeFWDText without the frame, subtitle or slide, placed at the y value
	 * given by the caller.
	 */
	GameObject makeText(String name, int fontHeight)
	{
		GameObject item = new GameObject();
		item.focus(true);

		loadFonts();

		GameObject text = new GameObject();

		int textAreaY = 20;
		textAreaY += GameResourceMgr.getHeight((short) 194);
		int textHeight = GameCanvas.HEIGHT - 40 - textAreaY - gFonts[FONT_BIG].getHeight();
		int textWidth = GameResourceMgr.getWidth((short) 193);
		textWidth -= textWidth / 6;

		text.focus(true);

		GameObject container = Helper.makeMessageBox(
				name,
				21,
				12,
				(byte) 37,
				this,
				FONT_MEDIUM,
				5,
				textWidth,
				textHeight,
				16729234,
				14737632,
				17
				).focus(true).setLocalXY(GameCanvas.WIDTH_2, fontHeight);

		text.addChild(container);

		item.addChild(text);

		return item;
	}

	/**
	 * Decodes chars 0 to 4 of a dialog line into image ids. 'L' uses base 186 with overlays from
	 * 187, 178 and 182; 'K' and any other code use base 165 with overlays from 166, 157 and 161;
	 * 'T' uses base 335 and reads chars 3 and 4 with its own codes. For "KxNOR" the result is 165
	 * with overlays 167, 158 and 163.
	 */
	short getLeftCharacterId(String text) {
		int face = 0;
		int leg = 0;
		switch (text.charAt(2)) {
		case 'G': face = 0; break;
		case 'N': face = 1; break;
		case 'S': face = 2; break;
		default: face = 3; break;
		}
		switch (text.charAt(3)) {
		case 'F': leg = 0; break;
		case 'O': leg = 1; break;
		case 'R': leg = 2; break;
		default: leg = 3; break;
		}
		int spriteID2 = 0;
		switch (text.charAt(4)) {
		case 'F': spriteID2 = 0; break;
		case 'O': spriteID2 = 1; break;
		case 'R': spriteID2 = 2; break;
		default: spriteID2 = 3; break;
		}


		if (text.charAt(0) == 'L') {
//			186 = 187, 178, 182
			leftCharacterTable[0] = 186;
			leftCharacterTable[1] = (short)(187 + face);
			leftCharacterTable[2] = (short)(178 + leg);
			leftCharacterTable[3] = (short)(182 + spriteID2);
			return leftCharacterTable[0];
		} else if(text.charAt(0) == 'K'){
			//			165 = 166, 157, 161
			leftCharacterTable[0] = 165;
			leftCharacterTable[1] = (short)(166 + face);
			leftCharacterTable[2] = (short)(157 + leg);
			leftCharacterTable[3] = (short)(161 + spriteID2);
			return leftCharacterTable[0];
		} else if(text.charAt(0) == 'T'){
			int frontPos = 0;
			switch (text.charAt(3)) {
			case 'F':
				frontPos = 0; break;
			case 'R':
				frontPos = 1; break;
			default:
				frontPos = 2; break;
			}
			int leg2 = 0;
			switch (text.charAt(4)) {
			case 'F':
				leg2 = 0; break;
			case 'R':
				leg2 = 1; break;
			case 'S':
				leg2 = 2; break;
			default:
				leg2 = 3; break;
			}
			leftCharacterTable[0] = 335;
			leftCharacterTable[1] = (short)(336 + face);
			leftCharacterTable[2] = (short)(328 + frontPos);
			leftCharacterTable[3] = (short)(331 + leg2);
			return leftCharacterTable[0];

		} else {
			leftCharacterTable[0] = 165;
			leftCharacterTable[1] = (short)(166 + face);
			leftCharacterTable[2] = (short)(157 + leg);
			leftCharacterTable[3] = (short)(161 + spriteID2);
			return leftCharacterTable[0];
		}
	}


	/**
	 * Same decoding for chars 5 to 9, but an unknown right speaker code falls back to base 186
	 * rather than 165.
	 */
	short getRightCharacterId(String text){
		int leg = 0;
		int face = 0;
		int spriteID2 =0;
		switch (text.charAt(7)) {
		case 'G': face = 0; break;
		case 'N': face = 1; break;
		case 'S': face = 2; break;
		default: face = 3; break;
		}
		switch (text.charAt(8)) {
		case 'F': leg = 0; break;
		case 'O': leg = 1; break;
		case 'R': leg = 2; break;
		default: leg = 3; break;
		}
		switch (text.charAt(9)) {
		case 'F': spriteID2 = 0; break;
		case 'O': spriteID2 = 1; break;
		case 'R': spriteID2 = 2; break;
		default: spriteID2 = 3; break;
		}

		if (text.charAt(5) == 'L') {
			//			186 = 187, 178, 182
			rightCharacterTable[0] = 186;
			rightCharacterTable[1] = (short)(187 + face);
			rightCharacterTable[2] = (short)(178 + leg);
			rightCharacterTable[3] = (short)(182 + spriteID2);
			return rightCharacterTable[0];
		} else if(text.charAt(5) == 'K'){
			//			165 = 166, 157, 161
			rightCharacterTable[0] = 165;
			rightCharacterTable[1] = (short)(166 + face);
			rightCharacterTable[2] = (short)(157 + leg);
			rightCharacterTable[3] = (short)(161 + spriteID2);
			return rightCharacterTable[0];
		}  else if(text.charAt(5) == 'T'){
			int frontPos = 0;
			switch (text.charAt(8)) {
			case 'F':
				frontPos = 0; break;
			case 'R':
				frontPos = 1; break;
			default:
				frontPos = 2; break;
			}
			int leg2 = 0;
			switch (text.charAt(9)) {
			case 'F':
				leg2 = 0; break;
			case 'R':
				leg2 = 1; break;
			case 'S':
				leg2 = 2; break;
			default:
				leg2 = 3; break;
			}
			rightCharacterTable[0] = 335;
			rightCharacterTable[1] = (short)(336 + face);
			rightCharacterTable[2] = (short)(328 + frontPos);
			rightCharacterTable[3] = (short)(331 + leg2);
			return rightCharacterTable[0];

		} else {
			rightCharacterTable[0] = 186;
			rightCharacterTable[1] = (short)(187 + face);
			rightCharacterTable[2] = (short)(178 + leg);
			rightCharacterTable[3] = (short)(182 + spriteID2);
			return rightCharacterTable[0];
		}
	}

	/**
	 * Walks stages and levels in order, counting levels until it reaches the packed position; with
	 * five levels per stage, (1 << 16) + 2 gives 7. It returns -1 when the position does not
	 * exist, and the level part is read with & 0xff.
	 */
	int getLevelNum(int gotoLevel){

		int levelNo = 0;

		for (int stageCount = 0; stageCount < stageLevelNames.length; stageCount++)
			for (int levelCount = 0; levelCount < stageLevelNames[stageCount].length; levelCount++)
			{

				if(stageCount == gotoLevel>>16 && levelCount == (gotoLevel&0xff))
					return levelNo;

				levelNo++;
			}
		return -1;
	}

	void consumeKeyClicked()
	{
		// Clears the pending action and, on touch screens, the pointer state, so one press cannot
		// trigger two screens.
		keyClicked = ACTION_NONE;
		// consume also mouse interactions
		if( touchScreenOn )
		{
			TouchScreen.getInstance().resetState();
		}
	}

	void onStateEnd()
	{
		// Input is cleared and the medium font is dropped; loadFonts loads it again when a panel
		// needs it.
		consumeKeyClicked();

		gFonts[FONT_MEDIUM] = null;

		switch (mState)
		{
		case STATE_INTRO:
			GameResourceMgr.destroyImages();
			break;
		case STATE_LANGUAGE:
		case STATE_MAIN_MENU:
			mMainMenu = null;
			break;
		case STATE_RUNWAY:
			mLevelRunway.destroy();
			mLevelRunway = null;
			GameResourceMgr.destroyImages();
			break;
		default:
			mRoot = new GameObject();
			mRoot.focus(true);
			break;
		}
		// Whatever the old state was, the level object is released and mRoot replaced, so no
		// widgets of the old state remain.
		mLevelRunway = null;

		mRoot = new GameObject();
		mRoot.focus(true);

		gc();
	}

	boolean onStateLoading()
	{
		// Returns true when the state is ready; returning false lets onLoading move to the next
		// step until the cap is hit.
		mMaxLoadingStep = 10;

		switch (mState)
		{
		case STATE_INTRO:
			switch (mLoadingStep)
			{
			case 1:
			{
				GameResourceMgr.loadBBox("bbox.bin");
				break;
			}
			case 2:
			{
				GameResourceMgr.loadImages(new short[] { 192 });
				break;
			}
			case 3:
			{
				loadFonts();
				break;
			}
			case 4:
			{
				loadStages("stages.bin");
				break;
			}
			case 5:
			{
				loadRms();
				break;
			}
			case 6:
			{
				loadSounds();
				break;
			}

			case 7:
			{
				return true;
			}
			default:
				break;
			}
			break;
		case STATE_MAIN_MENU:
		case STATE_SELECT_LEVEL:
		{
			// The menu and level select load the background at step 0 and the logo at step 2, and
			// report ready once the logo image is loaded.
			if (!GameResourceMgr.isLoaded((short) (301 + whichLogo)))
			{
				if (mLoadingStep == 0)
					GameResourceMgr.loadImage((short) 15);
				else if (mLoadingStep == 2)
					GameResourceMgr.loadImage((short) (301 + whichLogo));
				break;
			}
			return true;
		}
		case STATE_RUNWAY:
		{
			switch (mLoadingStep)
			{
			// Step 0 frees cached images and creates the level from its stage file name; each
			// later step loads one more part, and the state never reports ready itself, so loading
			// ends at the step cap.
			case 0:
				GameResourceMgr.destroyImages();
				mLevelRunway = new LevelRunway(this, stageLevelNames[levelToLoad >> 16][levelToLoad & 0xff]);
				break;
				// Each Sprites image is a Load step
			default:
				mLevelRunway.loadNext();
				break;
			}
			break;
		}
		default:
			// Any other state is ready at once, so it begins in the same frame as the switch.
			return true;
		}
		return false;
	}

	void onStateUpdate()
	{
		mStateTime = System.currentTimeMillis() - mStateStartTime;

		// Music runs only while not paused. With the loop fix, the countdown starts at 0, so the
		// first update starts the track once and a looped track sets the countdown from
		// SOUND_LENGTH; otherwise playMusic is tried each frame and only starts a track that is
		// not already playing.
		if (mMusicToPlay > -1 && mPausedObject == null)
		{
			// Once the countdown is below -1 it stops dropping, so it cannot run on without limit.
			if (mMusicTime >= -1)
				mMusicTime -= mFrameTime;
			if (Boxal.bInfSoundLoopfix) {
				if ((soundOn) && (Boxal.bInfMusicOn) && (mMusicTime <= 0))
				{
					stopSound();
					Boxal.play(gSounds[mMusicToPlay], 1);
					if (mLoopMusic)
						mMusicTime = SOUND_LENGTH[gSounds[mMusicToPlay]] * 1000;
					else
						mMusicToPlay = -1;
				}
			} else {
				playMusic(mMusicToPlay, mLoopMusic);
				if( !mLoopMusic )
					mMusicToPlay = -1;
			}
		}
		switch (mState)
		{
		case STATE_INIT:
			gotoState(STATE_INTRO);
			break;

		case STATE_INTRO:
		{
			GameObject[] objects = getRoot().getChildArray();
			// For two seconds the intro image is kept visible, then the language state is
			// requested.
			if (mStateTime > 2000)
				gotoState(STATE_LANGUAGE);
			else
				objects[0].visible(true);
			break;
		}

		case STATE_LANGUAGE:
			// With a single language there is no chooser, and the state is left on the next update.
			if (mMainMenu == null)
				break;
			// The chooser menu is the child with hash name 27 made by makeSimpleMenu; the
			// highlighted language switches the softkey label and French softkeys while the user
			// browses.
			GameObject lstMenu = mMainMenu.getChildByHashName((byte) 27);
			tempLang = (byte)MenuSelector.getMenuSelector(lstMenu).getCurrentPosition(lstMenu);
			if (tempLang >= 0) {
				Boxal.setFrenchSoftkeys(languages_available[tempLang] == 1);
				setSoftkeys(babble_szSource[1][languages_available[tempLang]], null);
			}

			if( touchScreenOn )
			{
				// No menu key, yet
				setLeftSoftkey(null);
			}
			break;

		case STATE_MAIN_MENU:
			onMainMenuUpdate();
			break;

		case STATE_HELP:
			break;

		case STATE_CREDITS:
			// One of two cheat codes reported by the canvas toggles the matching unlock flag and
			// resets the code.
			if (mCanvas.cheatCode == 338174)
			{
				mCanvas.cheatCode = 0;
				CHEAT_UNLOCK_LEVELS = !CHEAT_UNLOCK_LEVELS;
			}
			else if (mCanvas.cheatCode == 338175)
			{
				mCanvas.cheatCode = 0;
				CHEAT_UNLOCK_POWERUPS = !CHEAT_UNLOCK_POWERUPS;
			}
			break;

		case STATE_RUNWAY:
			mLevelRunway.onUpdate();
			break;

		case STATE_OUTRO:
			// The outro screen stays three seconds before the application quits.
			if (mStateTime > 3000)
				mCanvas.quit();

			break;

		default:
			break;
		}

		switch (mSubState)
		{
		case STATE_NULL:
			break;
		}
	}

	void onStatePostUpdate()
	{
		switch (mState)
		{
		case STATE_RUNWAY:
			if (mLevelRunway != null)
				mLevelRunway.onPostUpdate();
			break;
		}
	}

	void onStatePaint(Graphics g)
	{
		switch (mState)
		{
		case STATE_RUNWAY:
			mLevelRunway.onPaint(g);
			break;
		}
	}

	/**
	 * Scans every level in order and leaves levelToLoad at the last one shouldEnable opens, packed
	 * as stage << 16 plus level; isAlsoEnd stays true only if all levels are open. After a win
	 * with everything open and the last level of the last stage just played, it goes to the main
	 * menu and returns false; otherwise it opens level select and returns true. With two stages of
	 * five levels, all open, and (1 << 16) + 4 played, it returns false.
	 */
	boolean nextLevel(boolean toSelectLvl)
	{
		int originalLevel = levelToLoad;
		boolean isAlsoEnd = true;
		for (int i1 = 0; i1 < stageLevelNames.length; i1++)
			for (int i2 = 0; i2 < stageLevelNames[i1].length; i2++)
			{
				if (shouldEnable(i1, i2)){
					levelToLoad = (i1 << 16) + i2;
				}
				else
				{
					isAlsoEnd = false;
				}
			}
		if(toSelectLvl && isAlsoEnd && (originalLevel>>16)==stageLevelNames.length-1 && (originalLevel&0xff)==stageLevelNames[stageLevelNames.length-1].length-1)
		{
			gotoState(STATE_MAIN_MENU);
			return false;
		}
		else
			gotoState(STATE_SELECT_LEVEL);

		return true;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Keys
	//////////////////////////////////////////////////////////////////////////////

	void onTouched( int key, int ptrX, int ptrY)
	{
		// If direct touches are enabled
		if( touchScreenOn )
		{
			// Ignore touches while loading
			if(mIsLoading )
				return;

			// Special case: when intro was touched, just go on
			if( mState == STATE_LOGO )
			{
				// Touches are ignored while loading; a tap on the logo screen goes to the main
				// menu unless paused, and a tap on the intro acts like fire.
				if (!mIsPaused)
				{
					gotoState(STATE_MAIN_MENU);
				}
			}
			else if( mState == STATE_INTRO )
			{
				onKeyClicked( ACTION_FIRE );
			}
		} // touchscreen
	}

	/**
	 * Dispatches one action to the pause screen or the current state. While paused, back returns
	 * from options or exit to the pause menu and fire on the exit box resumes and leaves to the
	 * main menu; all other keys are dropped.
	 */
	void onKeyClicked(int key)
	{
		if (mIsLoading)
			return;

		if (mIsPaused)
		{
			if (key == ACTION_BACK)
			{
				switch (mPauseState)
				{
				case STATE_OPTIONS:
					gotoPauseState(STATE_INIT);
					break;
				case STATE_EXIT:
					gotoPauseState(STATE_INIT);
					break;
				}
			}
			else if (key == ACTION_FIRE)
			{
				switch (mPauseState)
				{
				case STATE_EXIT:
					onResume();

					// leave the game and return to the main menu
					gotoState(STATE_MAIN_MENU);
					break;
				}
			}
			return;
		}

		Tools.println("action ");
		Tools.println(key);
		switch (mState)
		{
		case STATE_INTRO:
			gotoState(STATE_LANGUAGE);
			break;

		// Fire turns sound on and back turns it off before the logo.
		case STATE_SOUND:
			if (key == ACTION_BACK)
			{
				soundOn = false;
				gotoState(STATE_LOGO);
			}
			else if (key == ACTION_FIRE)
			{
				soundOn = true;
				gotoState(STATE_LOGO);
			}
			break;

		// On touch screens keys are ignored on the logo screen; taps go through onTouched instead.
		case STATE_LOGO:
			// Exclude menu
			if( touchScreenOn )
				break;
			gotoState(STATE_MAIN_MENU);
			break;

		case STATE_MAIN_MENU:
			if (key == ACTION_BACK)
				gotoState(STATE_EXIT);
			break;

		case STATE_HELP:
		case STATE_OPTIONS:
			if (key == ACTION_BACK)
				gotoState(STATE_MAIN_MENU);
			break;

		case STATE_CREDITS:
			if (key == ACTION_BACK)
				gotoState(STATE_MAIN_MENU);
			break;

		// Fire confirms leaving through the outro; back returns to the main menu.
		case STATE_EXIT:
			if (key == ACTION_FIRE)
				gotoState(STATE_OUTRO);

			if (key == ACTION_BACK)
				gotoState(STATE_MAIN_MENU);
			break;

		case STATE_SELECT_LEVEL:
			if (key == ACTION_BACK)
				gotoState(STATE_MAIN_MENU);
			break;

		case STATE_RUNWAY:
			mLevelRunway.onKeyClicked(key);
			break;

		case STATE_LEVEL_WIN:
		{
			if(key == ACTION_FIRE){
				// End of a week: step through the dialog
				if(!((whichLevel + 1) % 5 != 0)){
					// The scene groups are found by the hash names 43, 49 and 50 given in
					// onStateBegin.
					GameObject leftCharacters = getRoot().getChildByHashName((byte) 43);
					GameObject rightCharacters = getRoot().getChildByHashName((byte) 49);
					GameObject speechBubbles = getRoot().getChildByHashName((byte) 50);

					GameObject[] leftLines = leftCharacters.getChildArray();
					GameObject[] rightLines = rightCharacters.getChildArray();
					GameObject[] bubbleLines = speechBubbles.getChildArray();

					// go through all the objects
					for(int focusedLine = 0; focusedLine < bubbleLines.length; focusedLine++){
						// Advancing from the focused line: focus moves to the next line, and on
						// the last line the dialog ends with nextLevel instead.
						if(bubbleLines[focusedLine].hasFocus()){
							bubbleLines[focusedLine].focus(false);
							leftLines[focusedLine].focus(false);
							rightLines[focusedLine].focus(false);
							// Advancing from the focused line needs line focusedLine + 1, so on the
							// last line the dialog ends instead of moving on.
							if(!(focusedLine < bubbleLines.length-1)){ // if last dialog in set
								nextLevel(true);
								break;
							}
							bubbleLines[focusedLine+1].focus(true);
							leftLines[focusedLine+1].focus(true);
							rightLines[focusedLine+1].focus(true);
							// The bubble group holds one ObjectExtension at a time, so the current
							// one is destroyed before the new target is added.
							speechBubbles.getPropertyByHashType(ObjectExtension.HASH_TYPE).destroy();
							// After an even line the group moves left by one and one sixth screen
							// widths to bring the odd bubble in, after an odd line back to 0.
							// Characters whose speaker changed slide at speed 10, the others at
							// speed 1.
							if(focusedLine %2 == 0){ // Modulo dictates what side it should show on this time
								speechBubbles.addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,1));
								// left character changed
								if(changeLeft[focusedLine+1]){
									leftLines[focusedLine].addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,10));
								}
								else{
									leftLines[focusedLine].addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,1));
									leftLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,1));
								}
								// right character changed
								if(changeRight[focusedLine+1]){
									rightLines[focusedLine].addProperty(new ObjectExtension(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0,10));
									rightLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,10));
								}
								else{
									rightLines[focusedLine].addProperty(new ObjectExtension(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0,1));
									rightLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,1));
								}

							}else{
								speechBubbles.addProperty(new ObjectExtension(0,0,1));
								if(changeLeft[focusedLine+1]){
									leftLines[focusedLine].addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,10));
									leftLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,10));
								}
								else{
									leftLines[focusedLine].addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,1));
									leftLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,1));
								}
								if(changeRight[focusedLine+1]){
									rightLines[focusedLine].addProperty(new ObjectExtension(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0,10));
								}
								else{
									rightLines[focusedLine].addProperty(new ObjectExtension(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0,1));
									rightLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,1));
								}
							}

							// The new line is shown, the line being left stays visible while it
							// slides out, and the one before that is hidden.
							bubbleLines[focusedLine + 1].enableAndVisible(true);
							leftLines[focusedLine + 1].enableAndVisible(true);
							rightLines[focusedLine + 1].enableAndVisible(true);

							if(focusedLine >0){
								bubbleLines[focusedLine-1].enableAndVisible(false);
							}
							if(focusedLine >0){
								rightLines[focusedLine-1].enableAndVisible(false);
							}
							if(focusedLine >0){
								leftLines[focusedLine-1].enableAndVisible(false);
							}
							break;
						}
					}

				}
				else{
					// A win without a week-end scene moves on straight away.
					nextLevel(true);
					break;
				}
			}
			// Back on the win screen replays the level.
			if (key == ACTION_BACK)
				gotoState(STATE_RUNWAY);
		}
		break;

		case STATE_LEVEL_LOSE:
			// Fire retries the lost level; back gives up to the main menu.
			if (key == ACTION_FIRE)
			{
				gotoState(STATE_RUNWAY);
				break;
			}
			if (key == ACTION_BACK)
				gotoState(STATE_MAIN_MENU);
			break;

		case STATE_WEEK_INTRO:
		{
			// Fire continues to the level intro, back returns to level select.
			if (key == ACTION_FIRE)
			{
				gotoState(STATE_SHOW_INTRO);
				break;
			}
			else if (key == ACTION_BACK)
			{
				gotoState(STATE_SELECT_LEVEL);
				break;
			}

			break;
		}

		case STATE_SHOW_INTRO:
			if (key == ACTION_FIRE)
			{
				// Same advance as the week-end dialog, but the last line starts the level, and
				// back returns to whichever state came before the intro.
				GameObject leftCharacters = getRoot().getChildByHashName((byte) 43);
				GameObject rightCharacters = getRoot().getChildByHashName((byte) 49);
				GameObject speechBubbles = getRoot().getChildByHashName((byte) 50);

				GameObject[] leftLines = leftCharacters.getChildArray();
				GameObject[] rightLines = rightCharacters.getChildArray();
				GameObject[] bubbleLines = speechBubbles.getChildArray();

				for(int focusedLine = 0; focusedLine < bubbleLines.length; focusedLine++){
					if(bubbleLines[focusedLine].hasFocus()){
						bubbleLines[focusedLine].focus(false);
						leftLines[focusedLine].focus(false);
						rightLines[focusedLine].focus(false);
						if(!(focusedLine < bubbleLines.length-1)){ // if last dialog in set
							System.out.println("STATE_RUNWAY");
							gotoState(STATE_RUNWAY);
							break;
						}
						bubbleLines[focusedLine+1].focus(true);
						leftLines[focusedLine+1].focus(true);
						rightLines[focusedLine+1].focus(true);
						speechBubbles.getPropertyByHashType(ObjectExtension.HASH_TYPE).destroy();
						if(focusedLine %2 == 0){ // Modulo dictates what side it should show on this time
							speechBubbles.addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,1));
							// left character changed
							if(changeLeft[focusedLine+1]){
								leftLines[focusedLine].addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,10));
							}
							else{
								leftLines[focusedLine].addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,1));
								leftLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,1));
							}
							// right character changed
							if(changeRight[focusedLine+1]){
								rightLines[focusedLine].addProperty(new ObjectExtension(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0,10));
								rightLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,10));
							}
							else{
								rightLines[focusedLine].addProperty(new ObjectExtension(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0,1));
								rightLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,1));
							}

						}else{
							speechBubbles.addProperty(new ObjectExtension(0,0,1));
							if(changeLeft[focusedLine+1]){
								leftLines[focusedLine].addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,10));
								leftLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,10));
							}
							else{
								leftLines[focusedLine].addProperty(new ObjectExtension(-(GameCanvas.WIDTH + GameCanvas.WIDTH/6),0,1));
								leftLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,1));
							}
							if(changeRight[focusedLine+1]){
								rightLines[focusedLine].addProperty(new ObjectExtension(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0,10));
							}
							else{
								rightLines[focusedLine].addProperty(new ObjectExtension(GameCanvas.WIDTH + GameCanvas.WIDTH/6,0,1));
								rightLines[focusedLine + 1].addProperty(new ObjectExtension(0,0,1));
							}
						}

						bubbleLines[focusedLine + 1].enableAndVisible(true);
						leftLines[focusedLine + 1].enableAndVisible(true);
						rightLines[focusedLine + 1].enableAndVisible(true);

						if(focusedLine >0){
							bubbleLines[focusedLine-1].enableAndVisible(false);
						}
						if(focusedLine >0){
							rightLines[focusedLine-1].enableAndVisible(false);
						}
						if(focusedLine >0){
							leftLines[focusedLine-1].enableAndVisible(false);
						}
						break;
					}
				}
				break;
			}
			else if (key == ACTION_BACK)
			{
				gotoState(mLastState);
				break;
			}

			break;

		case STATE_END_GAME:
			if (key == ACTION_FIRE)
				gotoState(STATE_MAIN_MENU);
			break;

		case STATE_OUTRO:
		case STATE_MORE_GAMES:
		case STATE_DEMO_END:
			// Fire opens the buy link, by storing it on the midlet and quitting, only where the
			// buy button is enabled for that screen.
			if (key == ACTION_FIRE)
				if ((mBuyMoreMenu && (mState == STATE_MORE_GAMES || mState == STATE_DEMO_END) || (mBuyMoreExit && mState == STATE_OUTRO)))
				{
					// Open URL
					mCanvas.mMidlet.mGotoUrl = mBuyMoreUrl;
					mCanvas.quit();
				}
			// Back quits from the outro only when the buy button is enabled for exit, always quits
			// from the demo end, and returns to the previous state from the more-games screen.
			if (key == ACTION_BACK)
				if (mState == STATE_OUTRO)
				{
					if (mBuyMoreExit)
						mCanvas.quit();
				}
				else if (mState == STATE_DEMO_END)
				{
					mCanvas.quit();
				}
				else
					gotoState(mLastState);
			break;
		}
	}

	/**
	 * Stacks slices of image 193 from y = 20 down while a slice still ends above HEIGHT - 40, then
	 * puts the header image on top; with 50 pixel slices on a 320 pixel screen that gives five
	 * slices at 20, 70, 120, 170 and 220. Anchor 17 is Graphics TOP | HCENTER.
	 */
	GameObject makeFWD()
	{
		GameObject o = new GameObject();

		int h = GameResourceMgr.getHeight((short) 193);

		int x = GameCanvas.WIDTH_2;

		for (int y = 0; ((y + 1) * h) < (GameCanvas.HEIGHT - 40); y++)
			o.addProperty(new GameSprite((short) 193, 0, 17, x, 20 + (y * h)));

		o.addProperty(new GameSprite((short) 194, 0, 17, x, 20));

		return o;
	}

	/**
	 * Mode 0 adds the background and the logo, at the top on screens up to 240 pixels wide and
	 * centred otherwise; mode 1 adds both with the logo at the top; mode 2 adds no logo. On
	 * screens up to 240 wide a background is added first in every mode.
	 */
	GameObject makeMainMenuLogo(int mode)
	{
		Tools.println("makeMainMenuLogo");
		GameObject menu = new GameObject();

		// 240x320 bg
		if(GameCanvas.WIDTH <= 240){
			// Anchor 36 is Graphics BOTTOM | LEFT, with x = WIDTH - 240, so a 176 pixel wide
			// screen draws it at -64.
			menu.addChild(Helper.createSimpleImage((short) 15, GameCanvas.WIDTH  - 240, GameCanvas.HEIGHT, 36, 0));
		}

		if (mode == 0) {
			menu.addChild(Helper.createSimpleImage((short) 15, GameCanvas.WIDTH - 240, GameCanvas.HEIGHT, 36, 0));
			if(GameCanvas.WIDTH <= 240){
				menu.addChild(Helper.createSimpleImage((short) (301 + whichLogo), GameCanvas.WIDTH_2, 0, 17, 0));
			} else{
				menu.addChild(Helper.createSimpleImage((short) (301 + whichLogo), GameCanvas.WIDTH_2, GameCanvas.HEIGHT_2, 3, 0));
			}
		} else if(mode == 2) {
			// don't add the logo yet
		} else {
			menu.addChild(Helper.createSimpleImage((short) 15, GameCanvas.WIDTH - 240, GameCanvas.HEIGHT, 36, 0));
			// logo at the top
			menu.addChild(Helper.createSimpleImage((short) (301 + whichLogo), GameCanvas.WIDTH_2, 0, 17, 0));
		}

		Tools.println("makeMainMenuLogo end");
		return menu;
	}

	GameObject makeSimpleMenu(
		String [] labels,
		byte[] kinds,
		int menuY,
		boolean vcenter)
	{
		return makeSimpleMenu(labels, kinds, menuY, vcenter, this);
	}

	/**
	 * Returns a container with two hidden scroll arrows and a menu object with hash name 27
	 * holding a vertical MenuSelector and one button per kind; each button's hash name is its
	 * kind, which onMessage matches. Each row is the button image's height plus a thirtieth of the
	 * screen height. With a 280 pixel area, 50 pixel rows and four items the list is 200 tall, so
	 * centring adds 40 and the menu is placed at menuY + 140 + 40.
	 */
	GameObject makeSimpleMenu(
		String [] labels,
		byte[] kinds,
		int menuY,
		boolean vcenter,
		UiListener uiListener)
	{
		GameObject modal = new GameObject();

		GameObject menu = new GameObject((byte) 27);

		// Make MenuSelector property
		int tempHeight = GameCanvas.GAME_HEIGHT - menuY;
		int elementSize = GameResourceMgr.loadImage((short) 59).getHeight()+GameCanvas.HEIGHT/30;
		MenuSelector menuSelector = new MenuSelector(MenuSelector.TYPE_VERTICAL, tempHeight, GameResourceMgr.loadImage((short) 59).getWidth(), elementSize);
		// On touch screens items are not highlighted.
		if( touchScreenOn )
		{
			menuSelector.mDontHighlight = true;
		}
		menuSelector.reverse();

		menu.addProperty(menuSelector);
		menu.setLocalX(GameCanvas.WIDTH_2);

		int menuStartY = 0;
		if (vcenter)
		{
			int menuEnd = elementSize * kinds.length;

			if (menuEnd < tempHeight)
				menuStartY = (tempHeight - menuEnd) / 2;
		}

		menu.setLocalY(menuY + (tempHeight/2) + menuStartY);

		// Add menu arrows
		modal.addChild( Helper.createSimpleImage((short) 14, GameCanvas.WIDTH, menuY, 24, 0, (byte) 41).visible(false) );
		modal.addChild( Helper.createSimpleImage((short) 11, GameCanvas.WIDTH, menuY+tempHeight, 40, 0, (byte) 42).visible(false) );

		int menuHeight = GameCanvas.GAME_HEIGHT - menuY;

		int d = menuHeight/(kinds.length+1);

		// create buttons
		for (int i = 0; i < kinds.length; i++)
		{
			GameObject button = Helper.makeButton(
				labels[i],
				kinds[i],
				0, 0,
				new short[]{59, 61, 60},
				uiListener,
				3,
				FONT_BIG);

			menu.addChild(button);

			GameObject textobj = button.getChildByHashName(Helper.HASH_TEXT);
			if (textobj != null)
			{
				GameText gt = GameText.getGameText(textobj);
				// Labels are seven eighths of the button width and scroll sideways when longer.
				gt.setWidth(GameResourceMgr.getWidth((short) 59) - GameResourceMgr.getWidth((short) 59) / 8);
				gt.setScrollX(true);
			}
		}
		menu.focus(true);
		modal.addChild(menu);
		modal.focus(true);

		return modal;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Main Menu
	//////////////////////////////////////////////////////////////////////////////

	void onMainMenuBegin()
	{
		// Main Menu

		mClearColor = 0xffffff;
		// Item kinds 1, 6, 7, 8 and, when the buy button is on, 47 are the hash names onMessage
		// uses to choose new game, options, help, credits and more games.
		mMainMenu = new GameObject();
		mMainMenu.focus(true);
		mMainMenu.addChild(makeMainMenuLogo(1));

		String[] lbl;
		byte[] kinds;
		if(mBuyMoreMenu)
		{
			lbl = new String[]{getText(3), getText(4), getText(5), getText(6), mBuyMoreText};
			kinds = new byte[]{1, 6, 7, 8, 47};
		}
		else
		{
			lbl = new String[]{getText(3), getText(4), getText(5), getText(6)};
			kinds = new byte[]{1, 6, 7, 8};
		}

		mMainMenu.addChild(makeSimpleMenu( lbl,kinds,100,true));

		if(mIsDemo)
		{
			// The demo shows text 54 blinking in the top right corner.
			GameObject infoText = Helper.makeLabel(getText(54), (byte) 0, GameCanvas.WIDTH,  1,24, FONT_BIG);
			infoText.addProperty(new BlinkOnFocus(true));
			mMainMenu.addChild(infoText);
		}

		getRoot().addChild(mMainMenu);

		if (touchScreenOn) {
			// No menu key
			setLeftSoftkey(null);
		}
	}


	void onMainMenuUpdate()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Level stuff
	//////////////////////////////////////////////////////////////////////////////

	boolean loadStages(String name)
	{
		// The stage file is a signed byte stage count, then per stage a signed byte level count
		// followed by that many UTF level names; scores and stars start at 0 until loadRms fills
		// them. On a read error it logs and returns false, leaving the arrays as far as they were
		// filled.
		DataInputStream is = GameResourceMgr.loadBin(name);
		try
		{
			short stages = is.readByte();

			stageLevelNames = new String[stages][];
			stageLevelScores = new short[stages][];
			stageLevelStars = new byte[stages][];

			for (int s = 0; s < stages; s++)
			{
				short levels = is.readByte();

				stageLevelNames[s] = new String[levels];
				stageLevelScores[s] = new short[levels];
				stageLevelStars[s] = new byte[levels];

				for (int l = 0; l < levels; l++)
				{
					stageLevelNames[s][l] = is.readUTF();
					stageLevelScores[s][l] = 0;
					stageLevelStars[s][l] = 0;
				}
			}

			is.close();
			is = null;

			return true;
		}
		catch (Exception ex)
		{
			Tools.println("Error load stages:");
			Tools.println(name);
			return false;
		}
	}

	boolean shouldEnable(int stage, int level)
	{
		// Out-of-range positions are closed. The first level of the first stage is always open,
		// the first level of a later stage needs 3 or more stars on the last level of the stage
		// before, and any other level needs 3 or more on the level before it; with stars[0][2] =
		// 3, level (0, 3) is open.
		if(CHEAT_UNLOCK_LEVELS)
			return true;

		if(stage >= stageLevelStars.length)
			return false;
		else{
			if(level >= stageLevelStars[stage].length)
				return false;
		}

		if(level == 0){
			if(stage == 0)
				return true;
			else{
				if(stageLevelStars[stage -1][stageLevelStars[stage -1].length-1] >= 3)
					return true;
				else
					return false;
			}
		}else{
			if(stageLevelStars[stage][level-1] >= 3)
				return true;
			else
				return false;
		}
	}

	String getStars(int num)
	{
		// Zero or a negative count gives an empty string.
		String stars = new String();

		for (int i = 0; i < num; i++)
			stars += "*";
		return stars;
	}

	/**
	 * Builds level select: a row of stage pictures in a horizontal selector, and one page per
	 * stage holding a vertical list of level buttons, with a lock shown on closed stages and
	 * levels. Each open button shows text 309 plus the flat level index, its stars and ten times
	 * the stored score, and stores its packed level under "level" for onMessage. The stage and
	 * level of levelToLoad start selected.
	 */
	void onSelectLevelBegin()
	{
		Tools.println("onSelectLevelBegin");

		int panelHeight = GameResourceMgr.getHeight((short) 73) / 2;

		GameObject modal = new GameObject();
		modal.focus(true);
		getRoot().addChild(modal);

		// Stage menus
		GameObject pageContainer = new GameObject();
		pageContainer.focus(true);

		MenuSelector pageMenuSelector = new MenuSelector(MenuSelector.TYPE_HORIZONTAL, GameCanvas.WIDTH, GameCanvas.WIDTH, GameCanvas.WIDTH);
		pageContainer.addProperty(pageMenuSelector);

		// Stage pictures row
		GameObject buttonsContainer = new GameObject();
		buttonsContainer.focus(true);

		MenuSelector buttonsMenuSelector = new MenuSelector(MenuSelector.TYPE_HORIZONTAL, GameCanvas.WIDTH, GameCanvas.WIDTH, GameResourceMgr.getWidth((short) 73));
		buttonsContainer.addProperty(buttonsMenuSelector);
		buttonsContainer.setLocalXY(GameCanvas.WIDTH_2, panelHeight);

		// The panel height moves below the stage pictures: half the picture height doubled, plus a
		// fifteenth of the screen height.
		panelHeight = panelHeight + (panelHeight) + (GameCanvas.HEIGHT / 15);

		// Arrows
		{
			GameObject buttonsArrowsContainer = new GameObject();
			buttonsArrowsContainer.setLocalXY(GameCanvas.WIDTH_2, panelHeight);

			GameObject leftArrow = Helper.createSimpleImage((short) 12, -GameCanvas.WIDTH_2, 0, 6, 0, (byte) 41).visible(false);
			GameObject rightArrow = Helper.createSimpleImage((short) 13, GameCanvas.WIDTH_2, 0, 10, 0, (byte) 42).visible(false);

			buttonsArrowsContainer.addChild(leftArrow);
			buttonsArrowsContainer.addChild(rightArrow);

			buttonsMenuSelector.setArrows(leftArrow, rightArrow, true);

			modal.addChild(buttonsArrowsContainer);
		}

		modal.addChild(buttonsContainer);

		panelHeight = panelHeight + (GameCanvas.HEIGHT / 15);

		// Menu scroll arrows

		int softkeyHeight = GameCanvas.GAME_HEIGHT - panelHeight;

		GameObject leftArrow = Helper.createSimpleImage((short) 14, GameCanvas.WIDTH, panelHeight, 24, 0, (byte) 41).visible(false);
		GameObject rightArrow = Helper.createSimpleImage((short) 11, GameCanvas.WIDTH, panelHeight + softkeyHeight, 40, 0, (byte) 42).visible(false);

		modal.addChild(leftArrow);
		modal.addChild(rightArrow);

		int panelStartHeight = panelHeight + softkeyHeight/2;
		pageContainer.setLocalXY(GameCanvas.WIDTH_2, panelStartHeight);

		// Sub-stages Menu Properties
		int totalLevel = 0;

		for (int i1 = 0; i1 < stageLevelNames.length; i1++)
		{
			// Stage Menu
			GameObject stageMenu = new GameObject();
			MenuSelector stageMenuSelector = new MenuSelector(MenuSelector.TYPE_VERTICAL, softkeyHeight, GameResourceMgr.loadImage((short) 59).getWidth(), GameResourceMgr.loadImage((short) 59).getHeight()+5);
			if( touchScreenOn )
			{
				stageMenuSelector.mDontHighlight = true;
			}
			stageMenuSelector.setArrows(leftArrow, rightArrow, true);
			stageMenuSelector.reverse();
			stageMenu.addProperty(stageMenuSelector);

			// Name of Stage
			stageMenu.addProperty(new GameText(getText(347 + i1), FONT_BIG, 0, 65, 0, -panelStartHeight + GameResourceMgr.getHeight((short) 73) + gFonts[FONT_BIG].getHeight()));

			pageContainer.addChild(stageMenu);

			// Add Buttons to stage menu and set default positions

			GameObject buttonDescription = Helper.createSimpleImage((short) (73 + i1), 0, 0, 3, 0);
			// A closed stage gets the lock image over its picture and its page is disabled.
			if (!shouldEnable(i1,0))
			{
				//Draws lock on top of button image
				buttonDescription.addProperty(new GameSprite((short) 191));
			}

			buttonsContainer.addChild(buttonDescription);

			// select the stage of the current level
			if( (levelToLoad >> 16) == i1 )
			{
				buttonsMenuSelector.setCurrent(buttonDescription);
				pageMenuSelector.setCurrent(stageMenu);
			}

			if (!shouldEnable(i1,0))
			{
				stageMenu.enable(false);
				buttonDescription.enable(false);
			}

			// Add Level Buttons to Stage menu
			for (int i2 = 0; i2 < stageLevelNames[i1].length; i2++)
			{
				// Closed levels get an empty label, then the disabled button images and a lock
				// below.
				GameObject button = Helper.makeButton(
					shouldEnable(i1,i2) ? (getText(309 + totalLevel) + "\n" + getStars(stageLevelStars[i1][i2]) + " " + stageLevelScores[i1][i2]*10) : "",
				    (byte) 40, 0, 0,
						this,
						FONT_BIG);

				GameObject textobj = button.getChildByHashName(Helper.HASH_TEXT);
				if (textobj != null)
				{
					GameText gt = GameText.getGameText(textobj);
					textobj.setLocalXY(0, 2);
					gt.setWidth(GameResourceMgr.getWidth((short) 59) - GameResourceMgr.getWidth((short) 59) / 8);
					gt.setScrollX(true);
				}

				stageMenu.addChild(button);

				// Force repositioning
				modal.onUpdate(this);

				if (!shouldEnable(i1,i2))
				{
					Helper.changeButtonImages(button, new short[]{ 58, 58, 58 });

					GameObject star = new GameObject();
					star.addProperty(new GameSprite((short) 191));

					button.addChild(star);
					button.enable(false);
				}

				// If this is the button then select it
				if( (levelToLoad >> 16) == i1 && (levelToLoad & 0xff) == i2 )
				{
					stageMenuSelector.setCurrent(button);
				}

				DataTable.setInteger(button, "level", (i1<<16) + i2);

				totalLevel++;
			}
		}

		modal.addChild(pageContainer);

		if( touchScreenOn )
		{
			// No menu key
			setLeftSoftkey(null);
		}

		Tools.println("onSelectLevelBegin end");
	}

	void drawLevelStars(Graphics g, int x, int y, int starsNum, int score)
	{
		// Draw empty stars
		g.drawImage(GameResourceMgr.loadImage((short) 247), x, y, Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(x-(GameResourceMgr.loadImage((short) 247).getWidth()>>1), y-(GameResourceMgr.loadImage((short) 247).getHeight()>>1), (starsNum > 0 ? 5 : 0) + (starsNum * 22) + (starsNum >= 5 ? 5 : 0), GameResourceMgr.loadImage((short) 247).getHeight());

		g.drawImage(GameResourceMgr.loadImage((short) 248), x, y, Graphics.HCENTER | Graphics.VCENTER);

		// set clip reset
		g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);

		if (score >= 0)
		{
			// Draw score
			gFonts[FONT_BIG].drawString(g, score+"", x, y + 22, Graphics.HCENTER | Graphics.VCENTER);
		}
	}


	void drawLevelStarsBig(Graphics g, int x, int y, int starsNum, int score)
	{
		// Draw empty stars
		g.drawImage(GameResourceMgr.loadImage((short) 246), x, y, Graphics.HCENTER | Graphics.VCENTER);

		// Same as drawLevelStars with larger images and 40 pixels per star: 5 stars reveal 5 + 200
		// + 5 = 210 pixels, and the score sits 35 pixels below.
		int startX = (starsNum > 0 ? 5 : 0);
		int scalar = (starsNum * 40);
		int endX = (starsNum >= 5 ? 5 : 0);
		g.setClip(x-(GameResourceMgr.loadImage((short) 246).getWidth()>>1), y-(GameResourceMgr.loadImage((short) 246).getHeight()>>1), startX + scalar + endX, GameResourceMgr.loadImage((short) 246).getHeight());

		g.drawImage(GameResourceMgr.loadImage((short) 245), x, y, Graphics.HCENTER | Graphics.VCENTER);

		// set clip reset
		g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);

		if (score >= 0)
		{
			// Draw score
			gFonts[FONT_BIG].drawString(g, score+"", x, y + 35, Graphics.HCENTER | Graphics.VCENTER);
		}
	}


	void drawModelScore(Graphics g, int x, int y, int starsNum, int score)
	{
		// The clip is reset straight away, so only the score is drawn.
		g.setClip(x-(GameResourceMgr.loadImage((short) 247).getWidth()>>1), y-(GameResourceMgr.loadImage((short) 247).getHeight()>>1), (starsNum > 0 ? 5 : 0) + (starsNum * 22) + (starsNum >= 5 ? 5 : 0), GameResourceMgr.loadImage((short) 247).getHeight());

		// set clip reset
		g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);

		if (score >= 0)
		{
			// Draw score
			gFonts[FONT_BIG].drawString(g, score+"", x, y + 22, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	// UiListener
	public void onMessage(GameObject o, int msg)
	{
		Tools.println("onMesage ");
		Tools.println(msg);

		// While paused, menu button hash names 45, 6, 9 and 39 resume, open options, open the exit
		// box and switch sound; input is cleared so the same press does not also reach the state.
		if( mIsPaused )
		{
			switch (msg) {
			case Helper.MESSAGE_FIRE:
				if (o.mHashName == 45)
					onResume();

				else if (o.mHashName == 6)
					gotoPauseState(STATE_OPTIONS);

				else if (o.mHashName == 9)
					gotoPauseState(STATE_EXIT);

				else if (o.mHashName == 39)
				{
					Tools.println("sound");
					switchSound(o);
				}

				break;

			default:
				break;
			}
			consumeKeyClicked();
			return;
		}

		switch (mState)
		{
		case STATE_LANGUAGE :

			// The chooser's hash name is a babble_languages index, so that dictionary is loaded
			// directly; index 1 selects logo offset 2, index 3 offset 1, any other 0.
			loadLanguage("/language", babble_languages[o.mHashName], -1);

			// switch softkeys
			Boxal.setFrenchSoftkeys(GameState.babdialect == 1);

			Tools.println("init lang");
			if(o.mHashName==1) {
				whichLogo = 2;
			} else if( o.mHashName==3) {
				whichLogo = 1;
			} else {
				whichLogo = 0;
			}
			gotoState(STATE_SOUND);

			break;

		case STATE_MAIN_MENU :
			switch (msg)
			{
			case 5 :
				// The menu is disabled so no second choice is taken before the new state begins;
				// the hash name picks the next state, and an unknown one reloads the main menu.
				mMainMenu.enable(false);
				Tools.println("onMesage fire");
				Tools.println(msg);
				// NEW GAME

				if (o.mHashName == 1)
				{
					Tools.println("new game");
					nextLevel(false);
				}
				else if (o.mHashName == 9) {
					Tools.println("exit");
					mCanvas.quit();
				}
				else if (o.mHashName == 7) {
					Tools.println("help");
					gotoState(STATE_HELP);
				}
				else if (o.mHashName == 8) {
					Tools.println("credits");
					gotoState(STATE_CREDITS);
				}
				else if (o.mHashName == 6) {
					Tools.println("options");
					gotoState(STATE_OPTIONS);
				}
				else if (o.mHashName == 47) {
					Tools.println("options");
					gotoState(STATE_MORE_GAMES);
				}
				else
					gotoState(STATE_MAIN_MENU);
				break;

			default :
				break;
			}
			break;

		case STATE_OPTIONS:
			if(o.mHashName == 39 && msg == Helper.MESSAGE_FIRE ) {
				Tools.println("sound msg");
				switchSound(o);
				consumeKeyClicked();
			}
			break;

		case STATE_SELECT_LEVEL:
		{
			if( o.mHashName == 40 )
			{
				// Level buttons carry hash name 40 and their packed level. In the demo only packed
				// values up to 1 play, which are the first two levels of the first stage, since
				// any later stage is at least 65536.
				levelToLoad = DataTable.getInteger(o, "level", -1);
				if (mIsDemo && levelToLoad > 1)
				{
					gotoState(STATE_DEMO_END);
				}
				else
				{
					if((levelToLoad&0xff) == 0)
						gotoState(STATE_SHOW_INTRO);
					else
						gotoState(STATE_SHOW_INTRO);
				}
			}
			break;
		}
		}
	}

	void setSoftkeys(int s)
	{
		// Looks up the state's row in gSoftkeysTable: STATE_OPTIONS, 6, reads entries 12 and 13,
		// giving 1 and 12.
		setSoftkeys(gSoftkeysTable[s<<1], gSoftkeysTable[(s<<1)+1]);
	}

	void setLeftSoftkey(String v)
	{
		// Passing null hides the left softkey but keeps its old text.
		if( v == null )
			mSoftkeyVisible[0] = false;
		else
		{
			mSoftkeyVisible[0] = true;
			mSoftkeyText[0] = v;
		}
	}

	void setSoftkeys(int lTextId, int rTextId)
	{
		Tools.println("left:");
		Tools.println(lTextId);
		Tools.println("right:");
		Tools.println(rTextId);
		// A negative id, such as the -1 and -2 entries of the table, hides that softkey.
		setSoftkeys((lTextId >=0)?getText(lTextId):null,(rTextId >=0)?getText(rTextId):null);
	}

	void setSoftkeys(String left, String right)
	{
		if (left == null)
			mSoftkeyVisible[0] = false;
		else
		{
			mSoftkeyVisible[0] = true;

			// With Boxal.bInfPandQ set the labels carry key hints: the left one as "(hint) label"
			// and the right one as "label (hint)", with hints from getSoftkeyText.
			if (Boxal.bInfPandQ) {
				mSoftkeyText[0] = "("+getSoftkeyText(48) +") " + left;
			} else {
				mSoftkeyText[0] = left;
			}
		}

		if (right == null)
			mSoftkeyVisible[1] = false;
		else
		{
			mSoftkeyVisible[1] = true;
			if (Boxal.bInfPandQ) {
				mSoftkeyText[1] = right + " ("+ getSoftkeyText(49) +")";
			} else {
				mSoftkeyText[1] = right;
			}

		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// Resources
	//////////////////////////////////////////////////////////////////////////////

	public void loadFonts()
	{
		byte[] fnts =
		{
			FONT_SMALL,
			FONT_BIG,
			FONT_MEDIUM
		};

		// Each font is loaded only if its slot is empty; onStateEnd empties the medium one, so it
		// is reloaded here when needed.
		for (int i = 0; i < fnts.length; i++)
		{
		    if( gFonts[fnts[i]] != null )
		        gFonts[i] = gFonts[fnts[i]];
		    else {
		        Tools.println("Load font ");
		        Tools.println(FONT_NAMES[i]);
		        gFonts[i] = new HFont(FONT_NAMES[i]);
		        gFonts[i].setCharSpacing(-1);
		    }
		}
	}

	public void loadSounds()
	{
		byte[] fs = new byte [SOUND_MAX];
		fs[0] = SOUND_MENU;
		fs[1] = SOUND_GAME;
		fs[2] = SOUND_WIN;
		fs[3] = SOUND_LOSE;
		fs[4] = SOUND_SELECT;
		fs[5] = SOUND_ITEM_SELECT;

		// With a single music track, the game, win and lose ids are pointed at the menu theme.
		if (Boxal.bInfOneMusic) {
			// reuse music indices
			fs[SOUND_GAME] = SOUND_MENU;
			fs[SOUND_WIN] = SOUND_MENU;
			fs[SOUND_LOSE] = SOUND_MENU;
		}
		String[] filenames = new String[fs.length];
		boolean[] types = new boolean[fs.length];
		for (int i = 0; i < fs.length; i++) {
			// self reference for music
			gSounds[i] = fs[i];
			// Only ids that map to themselves get a file name; aliased ids keep a null entry and
			// play the sound they point to.
			if (fs[i] == i) {
				// load sounds only if self reference
				filenames[i] = SOUND_NAMES[i];
				types[i] = SOUND_TYPE[i];
			}
		}
		Boxal.initSound(filenames, types);
	}

	static String getText(int id)
	{
		// Reads the cache filled by bab_init when string caching is on, otherwise parses the
		// dictionary through bab.
		if (Boxal.bInfCacheStrings) {
			return gCachedText[id];
		} else {
			getInstance();
			return bab(id);
		}
	}

	public void setMusic(int which, boolean loop)
	{
		// Does nothing when music is disabled for the device. A different track stops all sound
		// and zeroes the countdown so the next update starts it; the same track keeps playing.
		if (Boxal.bInfMusicOn)
		{
			// A different music resets the music time
			if (mMusicToPlay != which )
			{
				stopSound();
				mMusicTime = 0;
			}

			mMusicToPlay = which;
			mLoopMusic = loop;
		}
	}

	public void playMusic(int id, boolean loop) {
		// Plays only if sound is on, music is enabled for the device and the mapped sound is not
		// already playing; a count of -1 asks Boxal to loop.
		if ((soundOn) && (Boxal.bInfMusicOn) && !Boxal.isPlaying(gSounds[id]))
		{
			Boxal.play(gSounds[id], loop ? -1 : 1);
		}
	}
	public void playSfx(int id) {
		if ((soundOn) && (Boxal.bInfSFXOn) && !Boxal.isPlaying(gSounds[id]))
		{
			Boxal.play(gSounds[id], 1);
		}
	}

	public void stopSound()
	{
		// Zeroing the countdown means looped music starts again on the next unpaused update.
		mMusicTime = 0;
		Boxal.stopAll();
	}


	void saveRms()
	{
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(writer);
		try
		{
			// Record layout: version byte, stage count byte, then per stage a level count byte
			// followed by a short score and a byte of stars for each level. Errors are only
			// printed.
			dos.writeByte(RMS_VERSION);
			dos.writeByte(stageLevelScores.length);
			for (byte s = 0; s < stageLevelScores.length; s++)
			{
				dos.writeByte(stageLevelScores[s].length);
				for (byte l = 0; l < stageLevelScores[s].length; l++)
				{
					dos.writeShort(stageLevelScores[s][l]);
					dos.writeByte(stageLevelStars[s][l]);
				}
			}
			GameResourceMgr.saveRecord("jojo3rms", writer);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void loadRms()
	{
		// A missing record, a different version or a different stage count leaves the defaults
		// from loadStages; a stage whose level count differs stops the read there, keeping the
		// stages read before it. It needs the stage arrays, so it runs after loadStages.
		DataInputStream di = GameResourceMgr.openRecord("jojo3rms");
		if (di == null)
			return;

		try
		{
			Tools.println("load rms");
			byte rmsVer = di.readByte();
			if (rmsVer != RMS_VERSION)
			{
				di = null;
				return;
			}

			if (di.readByte() == stageLevelScores.length)
			{
				for (byte s = 0; s < stageLevelScores.length; s++)
				{
					if (di.readByte() != stageLevelScores[s].length)
						break;
					for (byte l = 0; l < stageLevelScores[s].length; l++)
					{
						stageLevelScores[s][l] = di.readShort();
						stageLevelStars[s][l] = di.readByte();
					}
				}
			}
			di.close();
			di = null;
		}
		catch (Exception ex)
		{
			return;
		}
	}

	String addKeyText(String s, int textId) {
		// Joins labels with "/ ", so an existing "A" followed by a text "B" gives "A/ B".
		String r = "";
		if (s != null) {
			r = s + "/ ";
		}
		r += getText(textId);
		return r;
	}

  String getSoftkeyText(int textId) {
      String r = "";
      // Once a dictionary is loaded, 48 gives text 2 or 48 and any other id gives text 50 or 49,
      // depending on Boxal.bInfPandQ. Before that only the left hint in P-and-Q mode is available,
      // from built-in row 2 for the highlighted language; anything else gives "".
      if (babdialect >= 0) {
          // babble is inited
          switch (textId) {
            case 48:
                r = getText(Boxal.bInfPandQ ? 2 : 48);
                break;
            default:
                r = getText(Boxal.bInfPandQ ? 50 : 49);
                break;
          }

      } else {
          // babble is NOT inited
          if (Boxal.bInfPandQ) {
              if (textId == 48) {
                  // language select, only LSK
                  r = babble_szSource[2][languages_available[tempLang]];
              }
          }
      }
      return r;
  }

	String getKeyText(int keyCode) {
		String r = null;

		// special handling for certain keys
    if (keyCode == 45) {
        r = getSoftkeyText(48);
        if (Boxal.bInfCNK) {
            r = addKeyText(r, 46);
        }
        if (Boxal.bInfOkKey) {
            r = addKeyText(r, 45);
        }
        if (Boxal.bInfNumKeys) {
            r = addKeyText(r, 47);
        }
    } else if (keyCode == 49) {
        r = getSoftkeyText(49);
    } else {
        // Navigation keys: the text ids follow the key codes
        if (Boxal.bInfNavKeys) {
            r = addKeyText(r, keyCode);
        }
        if (Boxal.bInfNumKeys) {
            // numeric key texts come 4 ids later
            r = addKeyText(r, keyCode + 4);
        }
    }
    if (r == null) {
        // indicate that something is wrong if null!
        r = "NULL!! SET KEYS IN BOXGEN!";
    }
		return r;
	}

	String getHowToPlayText() {
    // add all the above keys to the help text (convert string)
    final String[] keytokens = {"{left}", "{right}", "{up}", "{down}", "{ok}", "{rsk}"};
    final int[] keycodes = { 37, 38, 39, 40, 45, 49 };
    // Touch screens use help text 84, others 36; each key token is replaced by that key's
    // description.
    String helptxt = getText(touchScreenOn ? 84 : 36);
    for (int i = 0; i < keytokens.length; i++) {
        // Create replacement text for this key
        helptxt = convertString(keytokens[i], getKeyText(keycodes[i]), helptxt);
    }

    return helptxt;
  }

  static String convertString(String string, String replace, String buffer) {
      int i;

      // Replaces every occurrence, searching again from the start after each replacement.
      while ((i = buffer.indexOf(string)) >= 0) {
          buffer = buffer.substring(0, i) + replace + buffer.substring(i + string.length());
      }

      return buffer;
  }

	private int[] setupLangs() {
		// Reads a comma-separated list of language codes; with no property, or when nothing
		// matches, every language is allowed. Each en-US entry is rewritten as en-GB first, and an
		// entry matches any language code it contains, so "fr-FR,en-US" gives [1, 0].
		String langs = ((MIDlet)mCanvas.mMidlet).getAppProperty( "C2M-LangList");
		if( langs == null ) { // no property, select all languages
			int[] languages_available = new int[babble_languages.length];
			for (int i = 0; i < languages_available.length; i++)
				languages_available[i] = i;
			return languages_available;
		}
		String[] splitQuery = split(langs, ",");
		// en-US is mapped to en-GB
		for (int i = 0; i < splitQuery.length; i++) {
			if (splitQuery[i].indexOf("en-US") >= 0) {
				Tools.println("found EN-US");
				Tools.println("babble_languages.length:");
				Tools.println(babble_languages.length);

				splitQuery[i] = "en-GB";
				bLangSwap = true;
			}
		}

		Vector vector= new Vector();
		for (int i = 0; i < splitQuery.length; i++) {
			for (int j = 0; j < babble_languages.length; j++) {
				if (splitQuery[i].indexOf(babble_languages[j]) >= 0) {
					vector.addElement(Integer.toString(j));
				}
			}
		}
		if (vector.size() == 0) {
			int[] languages_available = new int[babble_languages.length];
			for (int i = 0; i < languages_available.length; i++)
				languages_available[i] = i;
			return languages_available;
		} else {
			int[] languages_available = new int[vector.size()];
			for (int i = 0; i < languages_available.length; i++)
				languages_available[i] = Integer.parseInt((String)vector.elementAt(i));
			return languages_available;
		}
	}

	/**
	 * Splits on each separator; the text after the last one always becomes the final element, so
	 * "a,b," gives "a", "b" and "", and an empty string gives one empty element.
	 */
	private String[] split(String original, String separator) {
		Vector nodes= new Vector();

		// Parse nodes into vector
		int index = original.indexOf(separator);
		while(index>=0) {
			nodes.addElement( original.substring(0, index) );
			original = original.substring(index+separator.length());
			index = original.indexOf(separator);
		}
		//Get the last node
		nodes.addElement( original );

		// Create splitted string array
		String[] result = new String[ nodes.size() ];
		if( nodes.size()>0 ) {
			for(int loop=0; loop<nodes.size(); loop++)
			{
				result[loop] = (String)nodes.elementAt(loop);
			}
		}
		return result;
	}

	public boolean isDemoVersion()
	{
		// A missing or empty property means demo; the full version is chosen only when the trimmed
		// value's hash code equals one fixed constant.
		final String str = appProperty("C2M-Demo");
		if (str == null || str.length() == 0)
			return true;

	  	// full version
	  	if (str.trim().hashCode() == -1657742682)
		{
		   return false;
		}

	  	// default to demo
	  	return true;
	}

	public String getBuyLabel()
	{
		String str = appProperty("C2M-Label-" + babble_languages[GameState.babdialect]);
		if (str == null || str.length() == 0)
		{
			if (mIsDemo)
			{
				return bab(522);
			}
			else
			{
				return bab(523);
			}
		}
		else
		{
			if (str.indexOf("\\u") >= 0)
			{
				StringBuffer buffer = new StringBuffer(str);
				int i = 0;
				char readBuff[] = new char[4];
				do
				{
					if (buffer.charAt(i++) == '\\' && buffer.charAt(i) == 'u')
					{
						buffer.getChars(i + 1, i + 5, readBuff, 0);
						buffer.setCharAt(i - 1, (char) Integer.parseInt(new String(readBuff),16));
						buffer.delete(i, i+5);
					}

				} while (i < buffer.length());

				str = buffer.toString();
				int strLength = str.length();
				str = str.substring(0, strLength < 16 ? strLength : 16);
			}
			else
			{
				int strLength = str.length();
				str = str.substring(0, strLength < 16 ? strLength : 16);
				return str;
			}
		}
		return str;
	}

	public String getBuyURL()
	{
		// Per-language link property; empty counts as missing and gives null.
		String str = appProperty("C2M-URL-" + babble_languages[GameState.babdialect]);
		if (str == null || str.length() == 0)
			return null;
		return str;
	}

	private boolean showBuyButton(boolean menu)
	{
		// The buy button needs both the setup property and a link for the current language; for
		// the menu the setup must contain "menu", for the exit screen "exit".
		String setup = appProperty("C2M-BuySetup");
		String url = appProperty("C2M-URL-" + babble_languages[GameState.babdialect]);
		if (setup == null || setup.length() == 0)
			return false;
		if (url == null || url.length() == 0)
			return false;
		if (menu)
			return setup.indexOf("menu") > -1;
		return setup.indexOf("exit") > -1;
	}

	public String appProperty(String property)
	{
    	return ((MIDlet)mCanvas.mMidlet).getAppProperty(property);
	}

	public void loadLanguage(String path, String preferredLocale, int preferredDialect) {
    // Loads the dictionary for the given locale, then sets French softkeys when dialect 1 was
    // chosen.
    bab_init(path, preferredLocale, preferredDialect );
    Boxal.setFrenchSoftkeys( GameState.babdialect == 1 );
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	protected static DataInputStream babdis;

	/**
	 * Language codes used both as dictionary file suffixes and for locale matching; an index here
	 * is a dialect number.
	 */
	public static final String[] babble_languages = {"en-GB","fr-FR","de-DE","es-ES","pt-PT"}; // language settings file extensions
	/**
	 * Whole dictionary in memory; babdis parses it, and onStateBegin waits for it before setting
	 * table softkeys.
	 */
	static byte[] babdata;
	/**
	 * Stays -1 until bab_init runs; getSoftkeyText checks this to tell whether a dictionary is
	 * loaded.
	 */
	static byte babdialect = -1; // language and dialect index
	static String[] babble_szUntranslated = {}; // untranslated strings
	/**
	 * Text ids 0 to 2 come from here instead of the dictionary, one column per dialect: language
	 * names, the select label and the P-and-Q left key hint.
	 */
	static final String[][] babble_szSource = { // translated strings
		{"ENGLISH","FRAN\u00c7AIS","DEUTSCH","ESPA\u00d1OL","PORTUGU\u00caS"},
		{"Select","S\u00e9lectionner","Ausw\u00e4hlen","Seleccionar","Seleccionar"},
		{"Q","A","Q","Q","Q"}
	};

	/**
	 * Id ranges for the built-in tables; ids above babble_source_end are read from the dictionary.
	 */
	public static final int babble_untranslated_start = 0;
	public static final int babble_untranslated_end = -1; // end of szUntranslated
	public static final int babble_source_start = 0;
	public static final int babble_source_end = 2; // end of szSource

	// initialize using locale name
	public static void bab_init ( String file, String locale, int preferredDialect ) {
		// The dialect comes from matching the locale, or from preferredDialect when it is not
		// negative. A partial match carries bit 0x8000, removed by the mask, so "fr-CA" gives
		// 0x8001 and then 1. The file is an int length followed by that many bytes, read until
		// complete; IOExceptions are swallowed.
		try {
			int dialect = -1;
			if (preferredDialect < 0) {
				dialect = bab_locale(locale);
				if (dialect == -1 ) dialect = 0; // locale not available
			}
			else {
				dialect = preferredDialect;
			}
			babdialect = (byte)(dialect & 0x7FFF);
			file += "." + babble_languages[babdialect];

			// read dictionary

			InputStream fis = GameState.class.getResourceAsStream ( file );
			DataInputStream fdis = new DataInputStream ( fis );
			int len = fdis.readInt();
			babdata = new byte[ len ];
			int tda=0;
			do {
				tda += fdis.read ( babdata , tda , len-tda );
			}
			while ( tda < len );
			fdis.close();
		}

		catch ( IOException e ) { }

		// read names table
		babdis = new DataInputStream ( new ByteArrayInputStream(babdata) ); // parser
		gc();

		// With caching on, all 526 strings are read once and the parser is closed and dropped, so
		// later lookups go through gCachedText.
		if (Boxal.bInfCacheStrings) { // cache strings
			gCachedText = new String[526];
			for (int i=0;i<gCachedText.length;i++) {
				gCachedText[i] = bab(i);
			}
			try {
				babdis.close();
			}
			catch ( Exception e ) { }
			babdis = null;
		}
	}

	// get string by index
	public static String bab ( int s ) {
		try {
		   // Ids up to 2 come from the built-in table. Other ids are counted from 0 after them;
		   // the dictionary starts with 4-byte offsets, and each is counted from the end of its
		   // own entry. Id 5 is entry 2: skip 8 bytes, read the offset, skip it and 2 more bytes,
		   // then read the UTF string; on an IOException null is returned.
		   if ( s <= babble_source_end ) {
				return babble_szSource[s-babble_source_start][babdialect];
		   }
		   else {

				s -= babble_source_end + 1;

				babdis.reset();
				babdis.skip ( s << 2 );
				babdis.skip ( babdis.readInt() );
				babdis.skip ( 2 );
				return babdis.readUTF();

		   }
		}
		catch ( IOException e ) {
		}
		return null;
	}

	// get index for locale substring
	public static int bab_locale ( String locale ) {
		// A null locale is taken from the "microedition.locale" system property. An exact match,
		// ignoring case, returns the index; otherwise a match on the first two letters returns the
		// index with bit 0x8000 set, and no match returns -1.
		if ( locale == null ) {
			try {
				locale = System.getProperty("microedition.locale");
			}
			catch ( Exception e ) {
			}
		}
		int r = -1;
		if ( locale != null ) {
			for ( int i = 0; i < babble_languages.length ; i++ ) {
				if ( babble_languages[i].toLowerCase().compareTo ( locale.toLowerCase() ) == 0 ) {
					r=i;
					break;
				}
			}
			if ( ( r == -1 ) ) {
				for ( int i = 0; i < babble_languages.length ; i++ ) {
					if ( babble_languages[i].toLowerCase().substring(0,2).compareTo ( locale.toLowerCase().substring(0,2) ) == 0 ) {
						return i | 0x8000; // return 0x8000 partial match
					}
				}
			}
		}
		return r;
	}

}
