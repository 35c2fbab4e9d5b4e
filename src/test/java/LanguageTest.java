/*
 * Plays the game from its start with emulated keys. The second entry of the language chooser loads
 * French, so the sound question and its Oui and Non softkeys come in French. The left softkey
 * answers yes and turns sound on. The title then holds until any key, and the main menu opens with
 * Jouer as its first entry and Quitter on the right softkey.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest
{
	@Test
	public void frenchIsChosenThenTheSoundQuestionAndTheTitleLeadToTheMenu() throws Exception
	{
		GameState game = Emulator.start();
		Emulator.waitState(GameState.STATE_LANGUAGE);
		// From the first language, DOWN reaches the second, which the babdialect check below
		// expects at index 1.
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_SOUND);
		assertEquals(1, GameState.babdialect);
		assertEquals("Voulez-vous le son ?", Emulator.boxText());
		assertEquals("Oui", game.mSoftkeyText[0]);
		assertEquals("Non", game.mSoftkeyText[1]);
		Emulator.key(Emulator.LSK);
		Emulator.waitState(GameState.STATE_LOGO);
		assertTrue(game.soundOn);
		// the title waits for any key
		Emulator.frames(5);
		assertEquals(GameState.STATE_LOGO, game.mState);
		Emulator.key('x');
		Emulator.waitState(GameState.STATE_MAIN_MENU);
		GameObject menu = game.mMainMenu.getChildArray()[1].getChildByHashName((byte) 27);
		assertEquals("Jouer", GameText.getGameText(menu.getChildArray()[0].getChildByHashName((byte) 5)).mText);
		assertEquals("Quitter", game.mSoftkeyText[1]);
	}
}
