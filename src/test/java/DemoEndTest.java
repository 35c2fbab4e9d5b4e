import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DemoEndTest
{
	@Test
	public void aLevelPastTheDemosTwoShowsTheDemoEnd() throws Exception
	{
		GameState game = Emulator.toMainMenu();
		// the credits cheat opens every level
		Emulator.mainMenuEntry(3, GameState.STATE_CREDITS);
		// The digits go to the number keys while the credits screen shows.
		Emulator.type("338174");
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
		Emulator.keys(Emulator.UP, 3);
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_SELECT_LEVEL);
		// with every level open, the last one is selected: back to the first stage's third level
		Emulator.keys(Emulator.LEFT, 5);
		Emulator.keys(Emulator.UP, 4);
		Emulator.keys(Emulator.DOWN, 2);
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_DEMO_END);
		// levelToLoad counts from 0, so the third level is 2.
		assertEquals(2, game.levelToLoad);
		assertEquals(GameState.getText(520), Emulator.boxText());
		assertEquals("Buy", game.mSoftkeyText[0]);
		// Here the right softkey is Exit: it ends the game without any address to open.
		assertEquals("Exit", game.mSoftkeyText[1]);
		GameMidlet midlet = game.mCanvas.mMidlet;
		Emulator.key(Emulator.RSK);
		assertNull(GameState.getInstance());
		assertNull(midlet.mGotoUrl);
	}
}
