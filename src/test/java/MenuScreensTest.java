/*
 * Checks the menu screens through emulated keys: the main menu entries and its exit question, the
 * options sound switch, the help text and its scrolling, and the credits cheat. It also checks the
 * pause menu opened from a running level. Each test starts at the main menu, and all but the last
 * return to it with the right softkey. The last leaves the level through the pause menu's Quit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuScreensTest
{
	/**
	 * Reads the text of the button's child named 5, which holds its label.
	 */
	String label(GameObject button)
	{
		return GameText.getGameText(button.getChildByHashName((byte) 5)).mText;
	}

	@Test
	public void mainMenuOffersItsEntriesAndExitAsksFirst() throws Exception
	{
		GameState game = Emulator.toMainMenu();
		GameObject menu = game.mMainMenu.getChildArray()[1].getChildByHashName((byte) 27);
		GameObject[] entries = menu.getChildArray();
		assertEquals(5, entries.length);
		String[] labels = {"Play", "Options", "Help", "Credits", "Buy"};
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], label(entries[i]));
		assertEquals("Exit", game.mSoftkeyText[1]);
		Emulator.key(Emulator.RSK);
		// The right softkey on the main menu asks before leaving, and the right softkey again
		// declines and returns to the menu.
		Emulator.waitState(GameState.STATE_EXIT);
		assertEquals("Do you really want to leave the game?", Emulator.boxText());
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
	}

	@Test
	public void optionsSwitchTheSoundAndItsText() throws Exception
	{
		GameState game = Emulator.toMainMenu();
		// Index 1 is the second main menu entry, Options.
		Emulator.mainMenuEntry(1, GameState.STATE_OPTIONS);
		boolean before = game.soundOn;
		GameObject button = game.getRoot().getChildArray()[0].getChildByHashName((byte) 27).getChildArray()[0];
		Emulator.key(Emulator.FIRE);
		assertEquals(!before, game.soundOn);
		// The label shows the state after the switch: if sound was off, FIRE turns it on and the
		// label reads Sound: On.
		assertEquals("Sound: " + (before ? "Off" : "On"), label(button));
		Emulator.key(Emulator.FIRE);
		assertEquals(before, game.soundOn);
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
	}

	@Test
	public void helpNamesTheKeysAndScrolls() throws Exception
	{
		GameState game = Emulator.toMainMenu();
		Emulator.mainMenuEntry(2, GameState.STATE_HELP);
		String text = Emulator.boxText();
		assertTrue(text, text.indexOf("Left/ 4 / Right/ 6") >= 0);
		assertTrue(text, text.indexOf("Left softkey/ Centre key/ 5") >= 0);
		assertTrue(text, text.indexOf("Right softkey: pause") >= 0);
		assertTrue(text, text.indexOf("Get the full game with Buy in the main menu!") >= 0);
		// No brace is left in the shown text, so every placeholder in the help has been filled in.
		assertEquals(-1, text.indexOf('{'));
		GameText box = GameText.getGameText(game.getRoot().getChildByHashName((byte) 37));
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.DOWN);
		// Two DOWNs scroll the box down two lines and one UP scrolls it back one, so the first
		// shown line goes 0, 2, then 1.
		assertEquals(2, box.mFirstLine);
		Emulator.key(Emulator.UP);
		assertEquals(1, box.mFirstLine);
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
	}

	@Test
	public void creditsShowTheVersionAndTheCheatSwitchesTheLevelLock() throws Exception
	{
		GameState game = Emulator.toMainMenu();
		Emulator.mainMenuEntry(3, GameState.STATE_CREDITS);
		assertTrue(Emulator.boxText().endsWith("Version 1.0.0 DEMO"));
		// Typing the same digits twice switches the level lock on and then off again.
		Emulator.type("338174");
		assertTrue(game.CHEAT_UNLOCK_LEVELS);
		Emulator.type("338174");
		assertFalse(game.CHEAT_UNLOCK_LEVELS);
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
	}

	@Test
	public void theRightSoftkeyPausesALevelAndQuitGoesBackToTheMenu() throws Exception
	{
		GameState game = Emulator.toMainMenu();
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_SELECT_LEVEL);
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_SHOW_INTRO);
		// Seven FIREs step through the seven intro lines, and the level starts after the last one.
		Emulator.keys(Emulator.FIRE, 7);
		Emulator.waitState(GameState.STATE_RUNWAY);
		Emulator.key(Emulator.RSK);
		assertTrue(game.mIsPaused);
		GameObject menu = game.mPausedObject.getChildArray()[0].getChildByHashName((byte) 27);
		String[] labels = {"Resume", "Options", "Quit"};
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], label(menu.getChildArray()[i]));
		// Options switch the sound, BACK returns to the pause menu
		boolean sound = game.soundOn;
		// DOWN then FIRE opens Options inside the pause. That sets mPauseState, while the level
		// stays in its own state.
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		assertEquals(GameState.STATE_OPTIONS, game.mPauseState);
		Emulator.key(Emulator.FIRE);
		assertEquals(!sound, game.soundOn);
		Emulator.key(Emulator.RSK);
		// BACK from the pause options returns mPauseState to STATE_INIT, which the pause menu uses
		// for its main list.
		assertEquals(GameState.STATE_INIT, game.mPauseState);
		// Resume goes on with the level
		Emulator.key(Emulator.FIRE);
		assertFalse(game.mIsPaused);
		assertEquals(GameState.STATE_RUNWAY, game.mState);
		Emulator.key(Emulator.RSK);
		// From Resume, two DOWNs reach Quit, which asks first. The left softkey then confirms and
		// leaves the level.
		Emulator.keys(Emulator.DOWN, 2);
		Emulator.key(Emulator.FIRE);
		assertEquals(GameState.STATE_EXIT, game.mPauseState);
		assertEquals("Leave this level and go back to the main menu?", GameText.getGameText(game.mPausedObject.getChildArray()[0]).mText);
		Emulator.key(Emulator.LSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
		assertFalse(game.mIsPaused);
	}
}
