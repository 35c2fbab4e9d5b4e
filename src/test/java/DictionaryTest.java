/*
 * Loads the English and then the French dictionary and checks each in turn: every text id from 3
 * to 528 is present and not blank, no brace is left once the known tokens are removed, and the two
 * dialogue scripts have the layout their scenes expect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DictionaryTest
{
	/**
	 * One count per scene of the dialogue that starts at text 353: how many lines that scene has.
	 */
	static final int[] INTRO_LINES = {7, 5, 4, 5, 5, 5, 4, 6, 7, 4, 5, 4, 5, 4, 4, 5, 5, 4, 6, 4, 6, 3, 3, 3, 4, 4, 4, 4, 5, 8};
	static final int[] WEEK_LINES = {4, 2, 2, 3, 2, 4};

	void checkDialogue(int first, int[] counts)
	{
		for (int scene = 0; scene < counts.length; scene++)
		{
			String line = GameState.getText(first);
			// A scene's first line holds its line count as a digit at index 11, so a count of 7
			// expects '7' there and a count must stay below 10.
			assertEquals(line, '0' + counts[scene], line.charAt(11));
			for (int i = 0; i < counts[scene]; i++)
			{
				line = GameState.getText(first + i);
				assertTrue(line, "LKT".indexOf(line.charAt(0)) >= 0 && "<>".indexOf(line.charAt(10)) >= 0);
				assertTrue(line, line.length() > 12);
			}
			first += counts[scene];
		}
	}

	void checkLanguage(String locale, String play, String yes) throws Exception
	{
		new GameState(null).loadLanguage("/language", locale, -1);
		assertEquals(play, GameState.getText(3));
		assertEquals(yes, GameState.getText(8));
		for (int id = 3; id <= 528; id++)
		{
			String text = GameState.getText(id);
			assertNotNull("id " + id, text);
			assertTrue("id " + id, text.trim().length() > 0);
			// only the tokens that the screens fill in
			String rest = text;
			String[] tokens = {"{moregames}", "{ver}", "{left}", "{right}", "{up}", "{down}", "{ok}", "{rsk}", "{more}"};
			for (int t = 0; t < tokens.length; t++)
				rest = GameState.convertString(tokens[t], "", rest);
			assertEquals("id " + id, -1, rest.indexOf('{'));
		}
		checkDialogue(353, INTRO_LINES);
		checkDialogue(501, WEEK_LINES);
		for (int id = 495; id <= 500; id++)
			assertTrue(GameState.getText(id).length() > 12);
	}

	@Test
	public void bothDictionariesHoldEveryText() throws Exception
	{
		checkLanguage("en-GB", "Play", "Yes");
		checkLanguage("fr-FR", "Jouer", "Oui");
		assertEquals(1, GameState.babdialect);
		assertTrue(Boxal.frenchSoftkeys);
	}
}
