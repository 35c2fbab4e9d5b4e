/*
 * Plays the game through a whole session by pointer taps and drags alone, with the Boxal
 * navigation-key, number-key and no-touch flags cleared before start. The main test walks from the
 * language menu through sound, logo, main menu, level select and intro into the runway level,
 * dresses the model on each of three stages, then pauses and quits to the main menu. Each input is
 * followed by waitState or an assertion, so the next tap lands on the expected screen. dressByTaps
 * repeats the drag, pick and tap pattern for one clothing type.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A phone with a touch screen and no keys, played by the pointer alone. */
public class TouchTest
{
	/**
	 * Softkey tap points sit near the left and right ends of the bottom edge of the 240 by 320
	 * canvas.
	 */
	static final int LSK_X = 40, RSK_X = 200, SOFTKEY_Y = 310;

	/** Drags along the rack to a piece of the type, then taps the model to wear it. */
	static void dressByTaps(LevelRunway level, GameObject model, int type) throws Exception
	{
		MenuSelector rack = MenuSelector.getMenuSelector(level.mRail);
		for (int i = 0; i < 12 && level.getClothingItem(rack.getCurrent()).mType != type; i++)
			Emulator.drag(100, 280, 200, 280);
		GameObject item = rack.getCurrent().getChildByHashName((byte) 12);
		// Taps 30 right and 75 below the model's global origin, the same point the main test uses
		// to dress her.
		Emulator.tap(model.getGlobalX() + 30, model.getGlobalY() + 75);
		// A worn item sits two levels below the model, so its grandparent must be the model.
		assertSame(model, item.mParent.mParent);
	}

	@Test
	public void menusAndDressingArePlayedByTapsAndDrags() throws Exception
	{
		// These flags are cleared before start so the game comes up in touch mode, which also
		// hides the softkeys on the language screen.
		Boxal.bInfNavKeys = false;
		Boxal.bInfNumKeys = false;
		Boxal.bInfNoTouch = false;
		GameState game = Emulator.start();
		assertTrue(game.touchScreenOn);
		Emulator.waitState(GameState.STATE_LANGUAGE);
		assertFalse(game.mSoftkeyVisible[0]);
		GameObject menu = game.mMainMenu.getChildByHashName((byte) 27);
		Emulator.tap(menu.getChildArray()[0]);
		Emulator.waitState(GameState.STATE_SOUND);
		Emulator.tap(RSK_X, SOFTKEY_Y);
		Emulator.waitState(GameState.STATE_LOGO);
		assertFalse(game.soundOn);
		Emulator.tap(120, 160);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
		menu = game.mMainMenu.getChildArray()[1].getChildByHashName((byte) 27);
		Emulator.tap(menu.getChildArray()[0]);
		Emulator.waitState(GameState.STATE_SELECT_LEVEL);
		GameObject page = game.getRoot().getChildArray()[0].getChildArray()[4].getChildArray()[0];
		Emulator.tap(page.getChildArray()[0]);
		Emulator.waitState(GameState.STATE_SHOW_INTRO);
		// Seven left softkey taps step through the intro, and four more reach the dressing room.
		for (int i = 0; i < 7; i++)
			Emulator.tap(LSK_X, SOFTKEY_Y);
		Emulator.waitState(GameState.STATE_RUNWAY);
		LevelRunway level = game.mLevelRunway;
		for (int i = 0; i < 4; i++)
			Emulator.tap(LSK_X, SOFTKEY_Y);
		assertEquals(LevelRunway.STATE_DRESSING_ROOM, level.mState);
		// a drag moves along the rack, a tap picks a hanger, a tap on a model dresses her
		MenuSelector rack = MenuSelector.getMenuSelector(level.mRail);
		Emulator.drag(100, 280, 200, 280);
		assertSame(level.mRail.getChildArray()[1], rack.getCurrent());
		GameObject hanger = level.mRail.getChildArray()[2];
		GameObject item = hanger.getChildByHashName((byte) 12);
		// Tapping inside another hanger's item selects that hanger.
		Emulator.tap(item.getChildByHashName((byte) 28));
		assertSame(hanger, rack.getCurrent());
		GameObject model = level.mStages.getChildArray()[0].getChildByHashName((byte) 11);
		Emulator.tap(model.getGlobalX() + 30, model.getGlobalY() + 75);
		assertSame(model, item.mParent.mParent);
		assertEquals(ClothingItem.STATE_WORN, ((ClothingItem) item.getPropertyByHashType((byte) 12)).mState);
		// every model dressed by taps, and the rack still holds a piece
		GameObject[] stages = level.mStages.getChildArray();
		for (int s = 0; s < 3; s++)
		{
			model = stages[s].getChildByHashName((byte) 11);
			// Skips slots that are already filled, and skips type 2 when the model wears a dress.
			for (int type = 1; type <= 3; type++)
				if (model.getChildByHashName(level.getHashForType(type)).mChild == null && !(type == 2 && level.hasDress(model)))
					dressByTaps(level, model, type);
			assertTrue(level.isStageModelReady(stages[s]));
		}
		assertTrue(level.getRackItemsAction(level.mRail, 1, -1) > 0);
		// pause with the right softkey, then quit by taps
		Emulator.tap(RSK_X, SOFTKEY_Y);
		assertTrue(game.mIsPaused);
		GameObject pause = game.mPausedObject.getChildArray()[0].getChildByHashName((byte) 27);
		// The third pause entry opens the child with hash name 37, which the left softkey then
		// confirms.
		Emulator.tap(pause.getChildArray()[2]);
		assertNotNull(game.mPausedObject.getChildByHashName((byte) 37));
		Emulator.tap(LSK_X, SOFTKEY_Y);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
	}
}
