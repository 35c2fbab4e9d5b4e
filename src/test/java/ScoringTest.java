/*
 * Tests the scoring and dressing rules on one LevelRunway shared by all tests. The level is loaded
 * once and the loop stopped, so only direct calls change it. The tests cover item and combo
 * scores, the climax bonus, star thresholds, swapping a dress and a bottom, and dealing the
 * clothes bag. The tests add to levelScore and move models and rack items, so each reads the
 * values it needs just before acting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scoring and dressing rules, on the first level as the game loaded it, with the loop stopped. */
public class ScoringTest
{
	/**
	 * Shared by every test and set up once, so scores and rack contents carry over from test to
	 * test.
	 */
	static LevelRunway level;

	@BeforeClass
	public static void intoTheFirstLevel() throws Exception
	{
		level = Emulator.toDressingRoom();
		Emulator.stopLoop();
	}

	GameObject dressed(int[] clothIds)
	{
		// Builds a fresh model not placed on any stage and puts each piece on it.
		GameObject model = level.makeModel((short) 140);
		for (int i = 0; i < clothIds.length; i++)
			level.exChangeItem(model, level.createItem(Cloth.getClothById(clothIds[i]), false));
		return model;
	}

	@Test
	public void itemsScoreTheirMatchedAttributesAndNothingWhenTheyCancelTheStyle()
	{
		StringBuffer names = new StringBuffer();
		// casual weighs Casual 3, Denim 2, Comfy 1: jeans have all three
		assertEquals(300, level.getItemScore(0, Cloth.getClothById(420), names));
		assertEquals("Casual\nDenim\nComfy", names.toString());
		assertEquals(100, level.getItemScore(2, Cloth.getClothById(400), null));
		// A negative result marks an item that cancels the style: -2 for this top, and -1 when
		// there is no cloth.
		assertEquals(-2, level.getItemScore(1, Cloth.getClothById(402), null));
		assertEquals(-1, level.getItemScore(0, null, null));
	}

	@Test
	public void everyComboCountsTheFirstOneIncluded()
	{
		int score = level.levelScore;
		StringBuffer names = new StringBuffer();
		// The first combo already counts: Leather and Black give 150, and the addition goes into
		// levelScore as well.
		assertEquals(150, level.addComboScore(dressed(new int[] {403, 443}), names));
		assertEquals("Leather\nBlack", names.toString());
		assertEquals(score + 150, level.levelScore);
		assertEquals(200, level.addComboScore(dressed(new int[] {407, 441}), new StringBuffer()));
		// A pair that forms no combo adds 0, so the total rises by 150 plus 200, which is 350.
		assertEquals(0, level.addComboScore(dressed(new int[] {402, 442}), new StringBuffer()));
		assertEquals(score + 350, level.levelScore);
	}

	@Test
	public void theClimaxDoublesTheOutfitScore()
	{
		// Clears the last model score so that only the values set below count.
		level.updateModelScore(null);
		int score = level.levelScore;
		level.lastModelScoreOverall = 300;
		level.climaxTime = 1000;
		// While climaxTime is above 0, the outfit score of 300 is added again and the label shows
		// 600. At 0 nothing is added.
		assertEquals(300, level.addClimaxScore(null));
		assertEquals("600", GameText.getGameText(level.mRunwayModel.getChildByHashName((byte) 5)).mText);
		level.climaxTime = 0;
		assertEquals(0, level.addClimaxScore(null));
		assertEquals(score + 300, level.levelScore);
	}

	@Test
	public void starsFollowTheThresholdsAndNeverGoDown()
	{
		// the first level's thresholds are 400, 1000, 1600, 2500 and 3500
		level.levelStars = 0;
		// 1599 passes 400 and 1000 but not 1600, so two stars. Exactly 1600 gives three.
		level.levelScore = 1599;
		level.updateLevelScore();
		assertEquals(2, level.levelStars);
		level.levelScore = 1600;
		level.updateLevelScore();
		assertEquals(3, level.levelStars);
		// A lower score leaves the stars at three.
		level.levelScore = 100;
		level.updateLevelScore();
		assertEquals(3, level.levelStars);
	}

	GameObject hangerWith(int clothId)
	{
		GameObject hanger = level.addHanger(level.mRail);
		level.addItem(hanger, level.createItem(Cloth.getClothById(clothId), true));
		return hanger;
	}

	void wear(GameObject model, int clothId)
	{
		GameObject hanger = hangerWith(clothId);
		GameObject item = hanger.getChildByHashName((byte) 12);
		// Marks the item as the one changing on this model, then wears it, as the dressing room
		// does.
		level.itemToChange(model, item, hanger);
		level.wearCloth(item);
	}

	boolean onRail(int clothId)
	{
		GameObject[] hangers = level.mRail.getChildArray();
		for (int i = 0; i < hangers.length; i++)
			if (level.getClothingItem(hangers[i]) != null && level.getClothingItem(hangers[i]).mClothId == clothId)
				return true;
		return false;
	}

	@Test
	public void aDressSendsTheBottomBackAndABottomSendsTheDressBack()
	{
		GameObject model = level.mStages.getChildArray()[1].getChildByHashName((byte) 11);
		level.putClothesOnRack(model, true);
		// Clears the rail so that onRail only finds the pieces that wearing sends back.
		level.mRail.destroyAllChildrenNow();
		wear(model, 420);
		wear(model, 443);
		// The bottom fills the model's slot named 19, and the dress below empties it.
		assertNotNull(model.getChildByHashName((byte) 19).mChild);
		wear(model, 406);
		assertTrue(level.hasDress(model));
		assertNull(model.getChildByHashName((byte) 19).mChild);
		assertTrue(onRail(420));
		// a dress and shoes make her ready
		assertTrue(level.isStageModelReady(model.mParent));
		wear(model, 421);
		// Wearing a bottom empties slot 18 and returns the dress to the rail. Without the dress,
		// the model is no longer ready.
		assertNull(model.getChildByHashName((byte) 18).mChild);
		assertTrue(onRail(406));
		assertTrue(!level.isStageModelReady(model.mParent));
	}

	@Test
	public void theBagDealsEveryRackIdBeforeAnyRepeats()
	{
		short[] bag = level.levelRackAllClothesBag[1];
		// Marks every bag slot -1 before dealing, so that the first round begins from a full
		// refill.
		for (int i = 0; i < bag.length; i++)
			bag[i] = -1;
		Hashtable seen = new Hashtable();
		for (int round = 0; round < 2; round++)
		{
			seen.clear();
			for (int i = 0; i < bag.length; i++)
			{
				// Refreshing before each grab lets the bag refill once it is empty, so a round of
				// bag.length grabs sees each id once.
				level.refreshBag(1);
				seen.put(new Short(level.grabFromBag(1).id), "");
			}
			// tops 400, 402, 403, 405 and 406, each once a round
			assertEquals(5, seen.size());
			// Each round ends with the bag emptied.
			assertEquals(0, level.getBagNum(1));
		}
	}
}
