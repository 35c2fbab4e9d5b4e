import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsAndReachesTheLanguageMenu() throws Exception
	{
		GameState game = Emulator.start();
		Emulator.waitState(GameState.STATE_LANGUAGE);
		// The screen is fixed at 240 by 320 once the language menu shows, and softkey zero starts
		// as Select.
		assertEquals(240, GameCanvas.WIDTH);
		assertEquals(320, GameCanvas.HEIGHT);
		assertTrue(game.mSoftkeyVisible[0]);
		assertEquals("Select", game.mSoftkeyText[0]);
		// DOWN moves to the second language, and the softkey word follows it
		Emulator.key(Emulator.DOWN);
		assertEquals(1, game.tempLang);
		assertEquals("S\u00e9lectionner", game.mSoftkeyText[0]);
	}
}
