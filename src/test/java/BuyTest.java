/*
 * Opens main-menu entry 4 and checks its box text and its Buy and Back softkeys; the left softkey
 * then ends the game and hands the midlet a link.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BuyTest
{
	@Test
	public void moreGamesOffersTheFullGameAndBuyOpensTheLink() throws Exception
	{
		GameState game = Emulator.toMainMenu();
		GameMidlet midlet = game.mCanvas.mMidlet;
		Emulator.mainMenuEntry(4, GameState.STATE_MORE_GAMES);
		assertEquals(GameState.getText(520), Emulator.boxText());
		assertEquals("Buy", game.mSoftkeyText[0]);
		assertEquals("Back", game.mSoftkeyText[1]);
		Emulator.key(Emulator.LSK);
		// The instance is cleared once the game has closed.
		assertNull(GameState.getInstance());
		assertEquals("http://localhost/catwalk-dresser/buy/en-GB", midlet.mGotoUrl);
	}
}
