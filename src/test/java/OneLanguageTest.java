import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Runs in a JVM of its own, so that the emulator starts with a JAD that lists one language. */
public class OneLanguageTest
{
	@Test
	public void withOneLanguageTheChooserIsSkippedAndThatLanguageIsLoaded() throws Exception
	{
		// The JAD lists French only, so no chooser shows and dialect 1 is loaded before the sound
		// question.
		Emulator.start("src/test/resources/french-only.jad");
		Emulator.waitState(GameState.STATE_SOUND);
		assertEquals(1, GameState.babdialect);
		assertEquals("Voulez-vous le son ?", Emulator.boxText());
	}
}
