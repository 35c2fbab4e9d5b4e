/*
 * Yes to the exit question shows the outro with Buy and Exit softkeys. Left alone for three and a
 * half seconds, the game ends, leaving no GameState instance and no URL set on the midlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OutroTest
{
	@Test
	public void yesToExitShowsTheOutroWithTheBuyLinkAndQuits() throws Exception
	{
		GameState game = Emulator.toMainMenu();
		GameMidlet midlet = game.mCanvas.mMidlet;
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_EXIT);
		Emulator.key(Emulator.LSK);
		Emulator.waitState(GameState.STATE_OUTRO);
		assertEquals("Buy", game.mSoftkeyText[0]);
		assertEquals("Exit", game.mSoftkeyText[1]);
		Thread.sleep(3500);
		assertNull(GameState.getInstance());
		assertNull(midlet.mGotoUrl);
	}
}
