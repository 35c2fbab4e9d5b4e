/*
 * Checks resource and record store handling: image sizes come from the box table before any image
 * loads, and scores and stars survive a save and load. Records with an older version or a
 * different stage count are ignored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ResourceTest
{
	@Test
	public void sizesComeFromTheBoxTableBeforeAnyImageIsLoaded()
	{
		GameResourceMgr.destroyImages();
		GameResourceMgr.loadBBox("bbox.bin");
		assertFalse(GameResourceMgr.isLoaded((short) 44));
		// These sizes come from bbox.bin alone, since image 44 stays unloaded before and after
		// they are read.
		assertEquals(240, GameResourceMgr.getWidth((short) 15));
		assertEquals(320, GameResourceMgr.getHeight((short) 15));
		assertEquals(60, GameResourceMgr.getWidth((short) 44));
		assertEquals(150, GameResourceMgr.getHeight((short) 44));
		assertFalse(GameResourceMgr.isLoaded((short) 44));
	}

	void clearScores(GameState game)
	{
		for (int s = 0; s < game.stageLevelScores.length; s++)
			for (int l = 0; l < game.stageLevelScores[s].length; l++)
			{
				game.stageLevelScores[s][l] = 0;
				game.stageLevelStars[s][l] = 0;
			}
	}

	/**
	 * Writes a record in the layout the test expects loadRms to read: version byte, stage count
	 * byte, then for each stage a level count of 5 and five pairs of a short score of 77 and a
	 * stars byte of 2.
	 */
	void saveRecord(int version, int stages) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(version);
		out.writeByte(stages);
		for (int s = 0; s < stages; s++)
		{
			out.writeByte(5);
			for (int l = 0; l < 5; l++)
			{
				out.writeShort(77);
				out.writeByte(2);
			}
		}
		GameResourceMgr.saveRecord("jojo3rms", bytes);
	}

	@Test
	public void scoresAndStarsAreKeptInTheRecordStoreAndOtherRecordsIgnored() throws Exception
	{
		GameState game = Emulator.toMainMenu();
		clearScores(game);
		game.stageLevelScores[0][0] = 321;
		game.stageLevelStars[0][0] = 4;
		game.stageLevelStars[5][4] = 1;
		game.saveRms();
		clearScores(game);
		game.loadRms();
		assertEquals(321, game.stageLevelScores[0][0]);
		assertEquals(4, game.stageLevelStars[0][0]);
		assertEquals(1, game.stageLevelStars[5][4]);
		clearScores(game);
		// A version one below RMS_VERSION is ignored, so the cleared scores stay at 0.
		saveRecord(GameState.RMS_VERSION - 1, 6);
		game.loadRms();
		assertEquals(0, game.stageLevelScores[0][0]);
		// The right version with five stages is ignored too, since the game keeps six.
		saveRecord(GameState.RMS_VERSION, 5);
		game.loadRms();
		assertEquals(0, game.stageLevelScores[0][0]);
		// The right version with six stages loads, so every level reads 77, for example stage 2,
		// level 3.
		saveRecord(GameState.RMS_VERSION, 6);
		game.loadRms();
		assertEquals(77, game.stageLevelScores[2][3]);
	}
}
