/*
 * Runs whole level flows through the emulator with key presses. The flows are dressing and sending
 * models, moving and wearing rack pieces, the level select pages, the intro dialog, running out of
 * time, and ending a level at its score screen. Some tests stop the game loop to set up a stage or
 * a score directly, then resume it so that keys act on that state. Each test starts from the main
 * menu and leaves through quitLevel, the right softkey or the pause menu, so that the next test
 * can start from the menu again. Scores, stars and unlocks are kept in GameState, which is why the
 * win test must run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level jobs, played with keys. The win comes last: it opens the second level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest
{
	/**
	 * Set at the start of each test from Emulator.toMainMenu, so the helpers below read the same
	 * game that the test drives.
	 */
	GameState game;

	String text(GameObject o)
	{
		return GameText.getGameText(o).mText;
	}

	GameObject pages()
	{
		// Follows a fixed child path from the root to the object whose children are the level
		// select pages, one page per stage.
		return game.getRoot().getChildArray()[0].getChildArray()[4];
	}

	/** Dresses a stage's model in a T-shirt, jeans and trainers. */
	GameObject dress(LevelRunway level, int stageIndex)
	{
		// Fills the model, the child named 11 of the chosen stage, and updateStage then refreshes
		// the stage from what the model now wears.
		GameObject stage = level.mStages.getChildArray()[stageIndex];
		GameObject model = stage.getChildByHashName((byte) 11);
		int[] outfit = {400, 420, 440};
		for (int i = 0; i < outfit.length; i++)
			level.exChangeItem(model, level.createItem(Cloth.getClothById(outfit[i]), false));
		level.updateStage(stage);
		return model;
	}

	@Test
	public void aDressedModelIsSentAndScoredOnTheRunway() throws Exception
	{
		game = Emulator.toMainMenu();
		LevelRunway level = Emulator.toDressingRoom();
		// With the loop stopped, no frame runs between the dressing calls and the score read, so
		// the score taken below is the one before sending.
		Emulator.stopLoop();
		// the first stage's model is casual
		GameObject model = dress(level, 0);
		GameObject stage = model.mParent;
		int score = level.levelScore;
		Emulator.resumeLoop();
		// UP then FIRE sends the ready model, and the test expects the runway to open at once.
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.FIRE);
		assertEquals(LevelRunway.STATE_RUNWAY, level.mState);
		assertTrue(level.mRunway.isFlag(GameObject.FLAG_VISIBLE));
		assertSame(model, level.mRunwayModel.getChildByHashName((byte) 11));
		// top 200, bottom 300, shoes 150 and the Denim and Casual combo 100
		assertEquals(200, level.lastModelScore[1]);
		assertEquals(300, level.lastModelScore[2]);
		assertEquals(150, level.lastModelScore[3]);
		assertEquals("750", text(level.mRunwayModel.getChildByHashName((byte) 5)));
		assertEquals(score + 750, level.levelScore);
		int time = level.levelTime;
		Emulator.key(Emulator.FIRE);
		assertEquals(LevelRunway.STATE_DRESSING_ROOM, level.mState);
		// the time bonus of a model that leaves, less the frames since
		assertEquals(Math.min(time + level.levelModelTimeBonus, level.levelMaxTime), level.levelTime, 1000);
		// A model that has walked the runway does not come back, so the stage holds a different
		// model object.
		assertNotSame(model, stage.getChildByHashName((byte) 11));
		Emulator.quitLevel();
	}

	@Test
	public void aPieceIsTriedOnMovedPutBackAndWorn() throws Exception
	{
		game = Emulator.toMainMenu();
		LevelRunway level = Emulator.toDressingRoom();
		// Counts the rack items before the piece is taken, so that putting it back can be checked
		// against the same count.
		int onRack = level.getRackItemsAction(level.mRail, 1, -1);
		Emulator.key(Emulator.RIGHT);
		GameObject hanger = MenuSelector.getMenuSelector(level.mRail).getCurrent();
		assertSame(level.mRail.getChildArray()[1], hanger);
		Emulator.key(Emulator.FIRE);
		GameObject item = level.highlightedItem;
		assertNotNull(item);
		// The hanger is disabled while its piece is held, and is enabled again once the piece goes
		// back.
		assertFalse(hanger.isEnabled());
		GameObject first = item.mParent.mParent;
		Emulator.key(Emulator.RIGHT);
		// RIGHT while trying moves the held piece to another stage, so its grandparent changes.
		assertNotSame(first, item.mParent.mParent);
		// DOWN returns the piece to the rack: nothing is highlighted, and the rack count is as it
		// was.
		Emulator.key(Emulator.DOWN);
		assertNull(level.highlightedItem);
		assertEquals(onRack, level.getRackItemsAction(level.mRail, 1, -1));
		assertTrue(hanger.isEnabled());
		Emulator.key(Emulator.FIRE);
		item = level.highlightedItem;
		// The second FIRE wears the highlighted piece. It then hangs under its model as the child
		// named 12, inside a slot whose hash name comes from getHashForType for its type.
		Emulator.key(Emulator.FIRE);
		assertNull(level.highlightedItem);
		ClothingItem worn = (ClothingItem) item.getPropertyByHashType((byte) 12);
		assertEquals(ClothingItem.STATE_WORN, worn.mState);
		assertSame(item, item.mParent.getChildByHashName((byte) 12));
		assertEquals(level.getHashForType(worn.mType), item.mParent.mHashName);
		Emulator.quitLevel();
	}

	@Test
	public void levelSelectShowsStagesWithTheirLevelsLockedOrWithStarsAndScore() throws Exception
	{
		game = Emulator.toMainMenu();
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_SELECT_LEVEL);
		GameObject[] stages = pages().getChildArray();
		// Six stage pages, and only the first is enabled while nothing has been won.
		assertEquals(6, stages.length);
		assertEquals("First Steps", GameText.getGameText(stages[0]).mText);
		assertFalse(stages[1].isEnabled());
		GameObject[] levels = stages[0].getChildArray();
		assertEquals(5, levels.length);
		// The first level shows its name with no stars and a score of 0, and a locked level shows
		// an empty label.
		assertEquals("First Day\n 0", text(levels[0].getChildByHashName((byte) 5)));
		assertTrue(levels[0].hasFocus());
		assertFalse(levels[1].isEnabled());
		assertEquals("", text(levels[1].getChildByHashName((byte) 5)));
		// the other stages are locked, so the pages stay
		Emulator.key(Emulator.RIGHT);
		assertSame(stages[0], MenuSelector.getMenuSelector(pages()).getCurrent());
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
	}

	@Test
	public void theIntroStepsLineByLineAndBackLeavesIt() throws Exception
	{
		game = Emulator.toMainMenu();
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_SELECT_LEVEL);
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_SHOW_INTRO);
		// Seven dialog lines; only the focused one is enabled at first, and each FIRE enables and
		// focuses the next.
		assertEquals(7, game.numDialogs);
		GameObject[] lines = game.getRoot().getChildByHashName((byte) 50).getChildArray();
		assertTrue(lines[0].isEnabled() && lines[0].hasFocus());
		assertFalse(lines[1].isEnabled());
		Emulator.key(Emulator.FIRE);
		assertTrue(lines[1].isEnabled() && lines[1].hasFocus());
		assertFalse(lines[0].hasFocus());
		String said = GameText.getGameText(lines[1].getChildByHashName((byte) 37)).mText;
		assertEquals("And I'm Kate. I run this show, so listen closely.", said);
		// BACK leaves the intro at any line and returns to level select.
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_SELECT_LEVEL);
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
	}

	void runOutOfTime(LevelRunway level) throws Exception
	{
		// Sets the time so low that four frames are enough to run it out. The time-out box then
		// asks for OK before the lose screen.
		level.levelTime = 100;
		Emulator.frames(4);
		assertTrue(level.timeOut);
		assertNotNull(level.mLevel.getChildByHashName((byte) 48));
		assertEquals("OK", game.mSoftkeyText[0]);
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_LEVEL_LOSE);
	}

	@Test
	public void sendingTwoReadyModelsTogetherWalksBothAndAddsTheChainBonus() throws Exception
	{
		game = Emulator.toMainMenu();
		LevelRunway level = Emulator.toDressingRoom();
		Emulator.stopLoop();
		GameObject first = dress(level, 0), second = dress(level, 1);
		int score = level.levelScore;
		Emulator.resumeLoop();
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.FIRE);
		GameObject box = level.mLevel.getChildByHashName((byte) 37);
		// With two ready models, FIRE first opens a choice box whose first entry is Send all. The
		// state stays the dressing room until that entry is chosen.
		assertEquals("Send all", text(box.getChildArray()[0].getChildByHashName((byte) 5)));
		assertEquals(LevelRunway.STATE_DRESSING_ROOM, level.mState);
		Emulator.key(Emulator.FIRE);
		assertEquals(LevelRunway.STATE_RUNWAY, level.mState);
		assertSame(first, level.mRunwayModel.getChildByHashName((byte) 11));
		assertTrue(level.levelScore > score);
		score = level.levelScore;
		// Each FIRE on the runway brings the next model, and each model adds to the score.
		Emulator.key(Emulator.FIRE);
		assertSame(second, level.mRunwayModel.getChildByHashName((byte) 11));
		assertTrue(level.levelScore > score);
		score = level.levelScore;
		Emulator.key(Emulator.FIRE);
		// After the second model, one more FIRE adds the chain bonus: 250 for two models sent
		// together.
		assertEquals(score + 250, level.levelScore);
		Emulator.key(Emulator.FIRE);
		assertEquals(LevelRunway.STATE_DRESSING_ROOM, level.mState);
		Emulator.quitLevel();
	}

	@Test
	public void timeUpEndsTheLevelAndTheLoseScreenRetriesOrLeaves() throws Exception
	{
		game = Emulator.toMainMenu();
		LevelRunway level = Emulator.toDressingRoom();
		// A time of 15000 is low enough to start the warning, in which the current stage's board
		// gets a blink property.
		level.levelTime = 15000;
		Emulator.frames(2);
		// the warning: the current stage's board blinks
		assertNotNull(BlinkOnFocus.getBlinkOnFocus(level.getCurrentStage().getChildByHashName((byte) 24)));
		runOutOfTime(level);
		String line = GameText.getGameText(game.getRoot().getChildByHashName((byte) 50).getChildArray()[0].getChildByHashName((byte) 37)).mText;
		// The lose screen's first dialog line is text 495 with its first twelve characters left
		// off.
		assertEquals(GameState.getText(495).substring(12), line);
		assertEquals("Replay", game.mSoftkeyText[0]);
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_RUNWAY);
		level = game.mLevelRunway;
		assertFalse(level.timeOut);
		// One FIRE for each entry of levelStylesToShow plus one more, before the time is cut again
		// on the replayed level.
		Emulator.keys(Emulator.FIRE, level.levelStylesToShow.length + 1);
		runOutOfTime(level);
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
		// with fewer than three stars the last score screen offers Pause, not Replay
		endLevel(1000);
		assertEquals("Pause", game.mSoftkeyText[1]);
		Emulator.key(Emulator.RSK);
		assertTrue(game.mIsPaused);
		Emulator.quitPausedLevel();
	}

	/** Ends the level at its last score screen with the given score. */
	LevelRunway endLevel(int score) throws Exception
	{
		// Sets the score and the last style with the loop stopped, so no frame runs before the
		// score state takes over. Two FIREs then bring the score screen to mScoreState 2.
		LevelRunway level = Emulator.toDressingRoom();
		Emulator.stopLoop();
		level.levelScore = score;
		level.updateLevelScore();
		// A currentStyle equal to the number of style boards marks the level's last style, so the
		// score screen is the level's final one.
		level.currentStyle = (short) level.levelStyleBoardId.length;
		level.setState(LevelRunway.STATE_SCORE);
		Emulator.resumeLoop();
		Emulator.keys(Emulator.FIRE, 2);
		assertEquals(2, level.mScoreState);
		return level;
	}

	/** Ends the level with a score worth five stars. */
	LevelRunway winLevel() throws Exception
	{
		// 5000 is past every star threshold, so the level ends with five stars and Replay on the
		// right softkey.
		LevelRunway level = endLevel(5000);
		assertEquals("Replay", game.mSoftkeyText[1]);
		return level;
	}

	@Test
	public void winningWithThreeStarsOpensTheNextLevelOrReplays() throws Exception
	{
		game = Emulator.toMainMenu();
		winLevel();
		Emulator.key(Emulator.FIRE);
		Emulator.waitState(GameState.STATE_SELECT_LEVEL);
		// The winning score of 5000 is kept as 500, and the label shows it as 5000 again, so a
		// tenth of the score is stored.
		assertEquals(5, game.stageLevelStars[0][0]);
		assertEquals(500, game.stageLevelScores[0][0]);
		GameObject[] levels = pages().getChildArray()[0].getChildArray();
		assertEquals("First Day\n***** 5000", text(levels[0].getChildByHashName((byte) 5)));
		// The win unlocks the second level and moves the focus onto it.
		assertTrue(levels[1].isEnabled());
		assertTrue(levels[1].hasFocus());
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_MAIN_MENU);
		// With the focus on the second level, this second win is played on level index 1.
		LevelRunway first = winLevel();
		assertEquals(1, game.levelToLoad);
		// Replay builds a new LevelRunway for the same level index instead of moving on.
		Emulator.key(Emulator.RSK);
		Emulator.waitState(GameState.STATE_RUNWAY);
		assertNotSame(first, game.mLevelRunway);
		assertEquals(1, game.levelToLoad);
		Emulator.keys(Emulator.FIRE, game.mLevelRunway.levelStylesToShow.length);
		Emulator.quitLevel();
	}
}
