/*
 * Runs one level of a dress-up game as a state machine held in mState, which only setState
 * changes. loadNext reads styles, combos, clothes and the level file one step per call. load then
 * builds three stages, each with a model and a style board, above a rail of hangers filled from
 * per-type bags. The player moves items from hangers onto models, and a finished model can be sent
 * to the runway. There each piece is scored against the model's style, and the model is filed for
 * the score screen. onUpdate runs the timers, onMessage and onKeyClicked route input, and entering
 * STATE_END_LEVEL saves the result.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class LevelRunway
  implements UiListener, GameDefs, BabbleDefs
{
  /**
   * Set by onBegin. Until then onPostUpdate returns at once, so touches recorded before the level
   * starts are not acted on.
   */
  boolean initialized;
  GameState mGameState;
  GameObject mDressingRoom;
  GameObject mLevel;
  GameObject mLevelModel;
  GameObject mScore;
  GameObject mScoreModel;
  GameObject ania;
  GameObject timer;
  /**
   * Index into the children of mStages. getCurrentStage wraps it back into range before every use,
   * so it may briefly hold -1 or the child count.
   */
  int currentStage = 0;
  GameObject mRail;
  GameObject changeItem;
  GameObject gamePlayfield;
  GameObject mStages;
  GameObject mScoreLabel;
  GameObject mTimerLabel;
  GameObject mRunway;
  GameObject mRunwayModel;
  GameObject mRunwayData;
  GameObject mSendButtons;
  GameObject mModelsLeft;
  GameObject mStylesToShow;
  /**
   * Set by onTimeUp once levelTime reaches zero. From then the dressing room stops counting time,
   * STATE_RUNWAY only shows a popup, and FIRE in the dressing room ends the level.
   */
  boolean timeOut = false;
  GameObject mMatchingObject;
  GameObject mClimaxLabel;
  GameObject mDoubleTimeLabel;
  GameObject mPointer;
  /**
   * Holds, for each send button, whether it had focus in the previous frame. createStage rebuilds
   * the array after every button it adds, so it ends up as long as the send button list.
   */
  boolean[] sendButtonFocused;
  /**
   * Recorded by onMessage when a sprite reports a touch, then handled and cleared in onPostUpdate,
   * outside the message dispatch.
   */
  GameObject mTouchedObject;
  public static final int STATE_DRESSING_ROOM = 1;
  public static final int STATE_RUNWAY = 2;
  public static final int STATE_END_LEVEL = 3;
  public static final int STATE_SHOW_STYLES = 4;
  public static final int STATE_HELP = 5;
  public static final int STATE_GET_MATCHING = 6;
  public static final int STATE_SWAP_STYLE = 7;
  public static final int STATE_SWAP_STYLE_CHANGE = 8;
  public static final int STATE_SCORE = 9;
  public static final int RUNWAY_STATE_START = 1;
  public static final int RUNWAY_STATE_TOP = 2;
  public static final int RUNWAY_STATE_BOTTOM = 3;
  public static final int RUNWAY_STATE_SHOES = 4;
  public static final int RUNWAY_STATE_BONUS = 5;
  public static final int RUNWAY_STATE_END = 6;
  public static final int RUNWAY_STATE_MODEL_CHAIN = 7;
  public static final int RUNWAY_STATE_STYLE_CHAIN = 8;
  /**
   * Index in modelsToGo of the model being scored on the runway, set by nextModelToCheck.
   */
  int mRunwayCurrentModel;
  int mState;
  /**
   * Runway step for the current model. calcScore advances it only while it is RUNWAY_STATE_TOP,
   * and leaving STATE_RUNWAY puts it back to that value.
   */
  int mRunwayState = RUNWAY_STATE_TOP;
  int mScoreState;
  int loading;
  /**
   * Bonus for sending more than one model at once. It is set when the runway starts and paid in
   * RUNWAY_STATE_MODEL_CHAIN after the last model.
   */
  short mModelChainBonus;
  int levelScore;
  int displayLevelScore;
  /**
   * Remaining dressing-room time in milliseconds. It is reduced by the frame time each update and
   * topped up per model by resetTimer.
   */
  int levelTime;
  /**
   * Milliseconds left of climax time, set from the style board when a model with a climax value
   * comes onto a stage. While it is above zero, addClimaxScore doubles a model's points.
   */
  int climaxTime;
  /**
   * Milliseconds left of double time, set like climaxTime. While it is above zero, resetTimer
   * gives a fixed long timer.
   */
  int doubleTime;
  /**
   * Starts at -1 because nextStyleToShow increments it before use, so the first call shows entry 0
   * of levelStylesToShow.
   */
  int currentStyleToShow = -1;
  int levelStageStartY;
  /**
   * Models going to the runway in this send, in scoring order. A null entry is skipped, and each
   * scored model is set to null.
   */
  GameObject[] modelsToGo = new GameObject[3];
  /**
   * Per stage position, the model that is ready to send or null. updateSendButton rebuilds it.
   */
  GameObject[] modelsToSend = new GameObject[3];
  /**
   * Points per cloth type 1 to 3 for the model on the runway. -1 marks a missing piece, -2 a piece
   * that cancels the style, and -10 a slot calcScore did not score, such as index 0.
   */
  int[] lastModelScore = new int[4];
  int lastModelScoreAll;
  /**
   * Newline-separated names of the style attributes each piece matched, filled by getItemScore and
   * shown by addInfo.
   */
  StringBuffer[] lastModelScoreAttributes = new StringBuffer[4];
  /**
   * Running total for the model on the runway: piece scores plus the combo bonus. updateModelScore
   * shows it, and addClimaxScore doubles it.
   */
  int lastModelScoreOverall = 0;
  public static final int kPowerUp_None = -1;
  public static final int kPowerUp_SuperModel = 0;
  public static final int kPowerUp_ShuffleTops = 1;
  public static final int kPowerUp_ShuffleBottoms = 2;
  public static final int kPowerUp_ShuffleShoes = 3;
  public static final int kPowerUp_ShuffleAll = 4;
  public static final int kPowerUp_Dazzle = 5;
  public static final int kPowerUp_GetMatching = 6;
  public static final int kPowerUp_Highlight = 7;
  public static final int kPowerUp_SwapStyle = 8;
  public static final int kPowerUp_RackScroll = 9;
  /**
   * Focus targets for key control. Entry 0 is the rail and entry 1 the send button group, and
   * currentFocus indexes it.
   */
  public GameObject[] focusArray;
  int currentFocus = 0;
  /**
   * Indexed by style id: attribute ids, their weights at the same positions, and sample item ids,
   * all read by loadStyles.
   */
  short[][] stylesAttributes;
  byte[][] stylesAttributesWeight;
  short[][] stylesSampleItems;
  /**
   * Style id of the run of consecutive models sent with the same style, or -1 when there is no
   * run.
   */
  int styleChainId = -1;
  int styleChainNum = 0;
  /**
   * True while the current runway model lacks a piece. Its scores then count as zero and the bonus
   * steps are skipped.
   */
  boolean noScores;
  String levelName;
  /**
   * Vertical offset of hanger views on screens at least 320 pixels high. It is set during loading
   * before any item is created.
   */
  public static int gHangerPositionY;
  /**
   * Stage index used to place the per-model score that onPaint draws on the runway.
   */
  int whichStage;
  /**
   * Fifteen containers that keep sent models for the score screen. scoreModelsTable holds the
   * points of each slot, with -1 for an empty one, and scoreModelIndex is the slot of the latest
   * model.
   */
  public static GameObject[] scoreModels = new GameObject[15];
  int[] scoreModelsTable = new int[15];
  int scoreModelIndex;
  /**
   * Copy of levelScore, taken while the displayed score counts up. onPaint uses it for the runway
   * model score.
   */
  int tempLevelScore;
  /**
   * levelScore when the dressing room was last entered. onPaint subtracts it to show only the
   * points won since then.
   */
  int dressingRoomStartScore;

  /**
   * Item being tried on a model before it is worn, and the hanger it came from. Both are null when
   * nothing is being tried.
   */
  GameObject highlightedItem = null;

  GameObject highlightedRack = null;

  /**
   * Per combo, the attribute ids that must all appear in a worn outfit, and the bonus it pays at
   * the same index.
   */
  short[][] levelComboAttributes;
  short[] levelComboAttributesBonus;
  byte levelNumDressingRooms;
  int levelStartTime;
  /**
   * Upper limit for levelTime when resetTimer adds the per-model bonus.
   */
  int levelMaxTime;
  short levelAccessoryAppearPt;
  int levelModelTimeBonus;
  String levelLeftChar;
  String levelRightChar;
  short levelBG;
  short[] levelOutfitStarPoints;
  short[] levelStarPoints;
  byte[] levelStyleBoardClimax;
  byte[] levelStyleBoardDoubleTime;
  short[] levelStyleBoardId;
  byte[] levelStyleBoardFlag;
  /**
   * Number of items the rail is kept filled to by updateRacks.
   */
  byte levelRackAllClothesSlotsNum;
  short[] levelRackAllClothesId;
  byte[] levelRackAllClothesFrequency;
  /**
   * Per cloth type, a bag of item ids still to draw. -1 marks an id already drawn, and
   * levelRackAllClothesBagTypes lists the types that have a bag.
   */
  short[][] levelRackAllClothesBag;
  byte[] levelRackAllClothesBagTypes;
  /**
   * Style ids whose samples are shown before play, and each distinct style id of the style board
   * in first-seen order.
   */
  short[] levelStylesToShow;
  short[] levelStyleUsedStyles;
  /**
   * Index of the next style board entry to put on a stage, advanced by advanceStyleBoard.
   */
  short currentStyle;
  int saveCurrentStage;
  /**
   * Stage whose style is being swapped, kept between STATE_SWAP_STYLE and STATE_SWAP_STYLE_CHANGE.
   */
  int selectedStage;
  public static final int FOCUS_NEXT = 1;

  public static final int FOCUS_PREV = 2;

  public static final int FOCUS_RESET = 3;

  public static final int FOCUS_SET = 4;
  /**
   * Stars reached so far, from updateLevelScore. Three or more count as a win at the end of the
   * level.
   */
  byte levelStars = 0;

  /**
   * Only records its arguments. The data and the object tree are built later by loadNext, with the
   * level file named by levelName.
   */
  LevelRunway(GameState gameState, String levelName)
  {
    this.mGameState = gameState;
    this.loading = 0;
    this.mState = STATE_DRESSING_ROOM;
    this.levelName = levelName;
    this.levelStageStartY = 40;
  }

  /**
   * Does one loading step per call and returns true once every step has run. The order matters:
   * load builds the rail and stages from the style board, the bags and gHangerPositionY, so the
   * level and clothes must be read, and the hanger offset set, before step 5.
   */
  boolean loadNext()
  {
    switch (this.loading)
    {
    case 0:
      loadStyles("styles.bin");
      break;
    case 1:
      loadCombo("combo.bin");
      break;
    case 2:
      // On taller screens the hanger sits at half the rack height. For a height of 400 and a rail
      // height of 300, (400 - 300) >> 1 gives 50.
      if (GameCanvas.HEIGHT < 320)
        gHangerPositionY = 4;
      else
        gHangerPositionY = GameCanvas.HEIGHT - getRailHeight() >> 1;
      break;
    case 3:
      loadClothes();
      break;
    case 4:
      loadLevel(this.levelName);
      Tools.println("level loaded");
      break;
    case 5:
      // The argument is only printed by load.
      load("a");
      break;
    case 6:
      GameResourceMgr.loadImage((short)247);
      GameResourceMgr.loadImage((short)248);
      break;
    case 7:
      break;
    default:
      GameState.gc();
      return true;
    }
    // Each step ends with a garbage collection before moving on to the next one.
    GameState.gc();
    this.loading += 1;
    return false;
  }

  /**
   * Returns the first hanger on the rail with no item whose last item type equals clothType. If
   * there is none, it tries again with any empty hanger, and a negative clothType accepts any
   * empty hanger straight away. It returns null when every hanger holds an item.
   */
  GameObject getFreeHanger(GameObject rail, int clothType)
  {
    GameObject[] hangers = rail.getChildArray();
    if (hangers != null)
    {
      for (int i = 0; i < hangers.length; i++)
        if (hangers[i].getChildTreeByHashName((byte)12) == null)
        {
          if (clothType < 0)
            return hangers[i];
          Hanger hanger = (Hanger)hangers[i].getPropertyByHashType(Hanger.HASH_TYPE);
          if (hanger.mClothType == clothType)
            return hangers[i];
        }
    }
    // Second pass with -1, so a typed request still reuses an empty hanger of another type.
    if (clothType >= 0)
      return getFreeHanger(rail, -1);
    return null;
  }

  GameObject getFreeHanger(GameObject rail)
  {
    return getFreeHanger(rail, -1);
  }

  /**
   * A hanger reports its events to this object. onMessage receives FIRE from it with hash name 10
   * and queues it in changeItem.
   */
  public GameObject addHanger(GameObject rail)
  {
    GameObject hangerObject = new GameObject((byte)10);
    Hanger hanger = new Hanger();
    hangerObject.addProperty(hanger);
    hangerObject.addProperty(new BlinkOnFocus());
    hanger.setListener(this);
    rail.addChild(hangerObject);
    return hangerObject;
  }

  /**
   * Builds an item with a ClothingItem property and a worn sprite. With withHanger it also gets a
   * half-size hanger sprite whose touch box reports to this object, which is how a touch selects a
   * hanger.
   */
  public GameObject createItem(Cloth cloth, boolean withHanger)
  {
    Tools.println("createItem :1");
    short hangerSpriteId = cloth.id;
    short wornSpriteId = cloth.id;
    int type = Cloth.getType(cloth.id);
    GameObject item = new GameObject((byte)12);
    item.focus(true);
    ClothingItem clothingItem = new ClothingItem(type, cloth.id);
    item.addProperty(clothingItem.setListener(this));
    if (withHanger)
    {
      Tools.println("createItem :8");
      GameObject hangerView = new GameObject((byte)28);
      hangerView.focus(true);
      int anchor = 3;
      // Small screens place the hanger sprite with a different anchor and no offset. Larger ones
      // push the view down by gHangerPositionY, and the touch box starts that far above to cover
      // the hanger.
      if (GameCanvas.HEIGHT < 320)
      {
        anchor = 17;
      }
      else
      {
        hangerView.setLocalY(gHangerPositionY);
      }
      GameSprite hangerSprite = new GameSprite(hangerSpriteId, 0, anchor);
      hangerSprite.setFlag(GameSprite.FLAG_HALF_SIZE);
      hangerSprite.reposition();
      int offsetX = 0;
      int touchY = -gHangerPositionY;
      if (GameCanvas.HEIGHT < 320)
      {
        touchY = 0;
      }
      // The touch box is a fifth of the screen wide, centred, and half the screen tall. With a
      // width of 240 and a height of 320 it spans x -24 to 24, height 160.
      hangerSprite.setTouchListener(this).setBBox(-GameCanvas.WIDTH / 10 - offsetX, touchY, GameCanvas.WIDTH / 5, GameCanvas.HEIGHT / 2);
      hangerView.addProperty(hangerSprite);
      item.addChild(hangerView);
    }
    Tools.println("createItem :8a");
    GameObject wornView = new GameObject((byte)29);
    wornView.focus(true);
    GameSprite wornSprite = new GameSprite(wornSpriteId, 0, 20);
    wornView.addProperty(wornSprite);
    item.addChild(wornView);
    return item;
  }

  /**
   * Records the item's type on the hanger so getFreeHanger can later find an empty hanger of that
   * type, then enables the hanger.
   */
  void addItem(GameObject hangerObject, GameObject item)
  {
    ClothingItem clothingItem = (ClothingItem)item.getPropertyByHashType(ClothingItem.HASH_TYPE);
    byte type = clothingItem.getType();
    Hanger hanger = (Hanger)hangerObject.getPropertyByHashType(Hanger.HASH_TYPE);
    hanger.mClothType = type;
    hangerObject.addChild(item);
    hangerObject.enable(true);
  }

  /**
   * Builds a model with a touchable body sprite and slots for top, shoes, bottom and head. The top
   * and bottom slots carry an underwear sprite, shown until a piece covers it. adjustLayers later
   * reorders the clothing slots by layer.
   */
  GameObject makeModel(short hairSpriteId)
  {
    GameObject model = new GameObject((byte)11);
    model.addProperty(new GameSprite((short)44, 0, 20).setTouchListener(this));
    GameObject head = new GameObject((byte)15);
    head.addChild(new GameObject((byte)16));
    GameObject hair = new GameObject((byte)17);
    GameSprite hairSprite = new GameSprite(hairSpriteId, 0, 20);
    hair.addProperty(hairSprite);
    head.addChild(hair);
    GameObject shoes = new GameObject((byte)20);
    GameObject bottom = new GameObject((byte)19);
    GameSprite bottomUnderwear = new GameSprite((short)198, 0, 20);
    bottom.addProperty(bottomUnderwear);
    GameObject top = new GameObject((byte)18);
    GameSprite topUnderwear = new GameSprite((short)199, 0, 20);
    top.addProperty(topUnderwear);
    model.addChild(top);
    model.addChild(shoes);
    model.addChild(bottom);
    model.addChild(head);
    return model;
  }

  /**
   * Returns the index of the next style board entry and moves past it, or -1 once every entry is
   * used.
   */
  int advanceStyleBoard()
  {
    if (this.currentStyle >= this.levelStyleBoardId.length)
      return -1;
    return this.currentStyle++;
  }

  /**
   * Returns the first stage with no model on it, or null when all three hold one.
   */
  GameObject getFreeStage()
  {
    GameObject[] stages = this.mStages.getChildArray();
    for (int i = 0; i < stages.length; i++)
      if ((stages[i] != null) && (stages[i].getChildByHashName((byte)11) == null))
        return stages[i];
    return null;
  }

  /**
   * Returns the index of the first stage holding a model, or -1 when every stage is empty.
   * setState uses -1 to go to the score screen after time runs out.
   */
  int getFirstStage()
  {
    GameObject[] stages = this.mStages.getChildArray();
    for (int i = 0; i < stages.length; i++)
      if ((stages[i] != null) && (stages[i].getChildByHashName((byte)11) != null))
        return i;
    return -1;
  }

  /**
   * Called after each runway model. It adds the per-model bonus to what is left, at least zero,
   * and caps it at levelMaxTime. With 5000 left, a 6000 bonus and a 36600 cap, the result is
   * 11000. While double time runs, the result is replaced by 25500.
   */
  void resetTimer()
  {
    if (this.levelTime < 0)
      this.levelTime = 0;
    this.levelTime += this.levelModelTimeBonus;
    this.levelTime = Math.min(this.levelTime, this.levelMaxTime);
    Tools.println("levelTime= ");
    Tools.println(this.levelTime);
    if (this.doubleTime > 0)
    {
      this.levelTime = 25500;
      Tools.println("doublelevelTime= ");
      Tools.println(this.levelTime);
    }
  }

  /**
   * Puts a model on every free stage the board can still supply, then refreshes every stage.
   * Stages with a model update their send button, and empty ones are hidden and disabled. It
   * returns true when no stage has a model, which callers treat as the level being done.
   */
  boolean fillAllStages(boolean advanceStage)
  {
    Tools.println("fillAllStages");
    int filled = 0;
    for (int i = 0; i < 3; i++)
      if (fillFreeStage())
        filled++;
    int modelsOnStages = 0;
    GameObject[] stages = this.mStages.getChildArray();
    for (int i = 0; i < stages.length; i++)
    {
      // Stops any time-warning blink on the style board, since the stage may now hold a new model.
      if (BlinkOnFocus.getBlinkOnFocus(stages[i].getChildByHashName((byte)24)) != null)
        BlinkOnFocus.getBlinkOnFocus(stages[i].getChildByHashName((byte)24)).destroy();
      if (stages[i].getChildByHashName((byte)11) != null)
      {
        updateStage(stages[i]);
        modelsOnStages++;
      }
      else
      {
        changeStageButton(stages[i], false);
        this.mSendButtons.getChildArray()[i].visible(false);
        stages[i].enable(false);
        stages[i].visible(false);
      }
    }
    // Models left counts those on stages plus unused board entries. With 2 on stages, a board of
    // 10 and currentStyle at 7, it shows 5.
    Helper.changeText(this.mModelsLeft, "" + (modelsOnStages + this.levelStyleBoardId.length - this.currentStyle));
    Tools.println("Models left ");
    Tools.println(modelsOnStages);
    if (modelsOnStages == 0)
      return true;
    // Moves currentStage to the next enabled stage. nextStage needs at least one enabled stage,
    // which holds here because a model is on a stage.
    if (advanceStage)
      nextStage(true);
    return false;
  }

  short getHair(int stage)
  {
    return 140;
  }

  /**
   * Returns true when there is no free stage or one was filled, and false only when the style
   * board is used up. The new model stores its board index and its stage index as data, which
   * scoring, touches and style swaps read back.
   */
  boolean fillFreeStage()
  {
    Tools.println("fillFreeStage");
    GameObject freeStage = getFreeStage();
    if (freeStage == null)
      return true;
    int styleIndex = advanceStyleBoard();
    if (styleIndex < 0)
      return false;
    String styleName = getShortStyleNameById(this.levelStyleBoardId[styleIndex]);
    short stage = (short)DataTable.getInteger(freeStage, "stage", -1);
    GameObject model = makeModel(getHair(stage));
    DataTable.setInteger(model, "styleId", styleIndex);
    DataTable.setInteger(model, "stage", stage);
    model.setLocalXY(0, 41);
    freeStage.addChild(model);
    // Shows the style name on the stage's board label, and keeps the send button off until the
    // outfit is complete.
    Helper.changeText(freeStage.getChildByHashName((byte)24).getChildByHashName((byte)5), styleName);
    changeStageButton(freeStage, false);
    // Board values are in seconds. A climax or double-time value of 20 gives 20000 ms, replacing
    // what was left.
    if (this.levelStyleBoardClimax[styleIndex] > 0)
      this.climaxTime = (this.levelStyleBoardClimax[styleIndex] * 1000);
    if (this.levelStyleBoardDoubleTime[styleIndex] > 0)
      this.doubleTime = (this.levelStyleBoardDoubleTime[styleIndex] * 1000);
    return true;
  }

  /**
   * Places stage stageIndex across the screen and gives it a style board, a scrolling label and a
   * send button. The button goes into mSendButtons at the same index and carries the stage index.
   * For a width of 240 and boards 60 wide, gap = 20 and step = 80, so x = 80 * index + 10, giving
   * 10, 90 and 170.
   */
  GameObject createStage(int stageIndex)
  {
    int width = GameResourceMgr.loadImage((short)117).getWidth();
    int gap = (GameCanvas.WIDTH - 3 * width) / 3;
    int step = width + gap;
    int x = (GameCanvas.WIDTH - step) / 2 * stageIndex;
    int y = this.levelStageStartY;
    x += (gap >> 1);
    GameObject stage = new GameObject((byte)23);
    stage.setLocalXY(x, y);
    GameObject board = new GameObject((byte)24);
    board.addProperty(new GameSprite((short)117, 0, 20, 0, 4));
    int boardWidth = GameResourceMgr.getWidth((short)117);
    int labelWidth = boardWidth - boardWidth / 12;
    stage.addChild(board);
    GameObject label = Helper.makeLabel("lala", (byte)5, 39, 13, 3, GameState.FONT_SMALL, labelWidth, -1, false);
    GameText labelText = GameText.getGameText(label);
    labelText.setScrollX(true);
    board.addChild(label);
    stage.addProperty(new ListenerProperty(this));
    DataTable.setInteger(stage, "stage", stageIndex);
    // The send button is placed relative to the stage's own x and y, and starts disabled until a
    // model is ready.
    GameObject sendButton = Helper.makeButton(null, (byte)26, x + 77, y + 20, new short[] { 63, 63, 63 }, this, 24, GameState.FONT_BIG);
    sendButton.addProperty(new BlinkOnFocus(false));
    DataTable.setInteger(sendButton, "stage", stageIndex);
    sendButton.enable(false);
    this.mSendButtons.addChild(sendButton);
    this.sendButtonFocused = new boolean[this.mSendButtons.getChildArray().length];
    changeStageButton(stage, false);
    return stage;
  }

  /**
   * Y where the rail area begins: the larger of the space left above the bottom band and the board
   * height below the top bar.
   */
  public int getRailHeight()
  {
    return Math.max(GameCanvas.HEIGHT - this.mGameState.calcHeight(85), GameResourceMgr.getHeight((short)117) + this.levelStageStartY);
  }

  /**
   * Fills the three horizontal bands: the top bar strip, the stage area down to the rail, and the
   * rack area to the bottom of the screen.
   */
  void addLevelBackground(GameObject parent)
  {
    int stageColor = 12962264;
    int rackColor = 12239062;
    parent.addChild(new GameObject().addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, this.levelStageStartY, 0, true)));
    parent.addChild(new GameObject().setLocalXY(0, this.levelStageStartY).addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, getRailHeight(), stageColor, true)));
    parent.addChild(new GameObject().setLocalXY(0, getRailHeight()).addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT - getRailHeight(), rackColor, true)));
  }

  /**
   * Builds the whole dressing room, the runway and the score screen, and hangs them on the root.
   * It needs the data from the earlier loadNext steps: the rail is filled by updateRacks and the
   * stages by fillAllStages. It returns true.
   */
  public boolean load(String name)
  {
    System.out.println("name " + name);
    Tools.println("load start");
    this.mLevel = new GameObject();
    this.mLevel.focus(true);
    this.mDressingRoom = new GameObject();
    this.mDressingRoom.focus(true);
    this.gamePlayfield = new GameObject();
    this.gamePlayfield.focus(true);
    this.gamePlayfield.setLocalXY(0, 0);
    this.mDressingRoom.addChild(this.gamePlayfield);
    this.mPointer = new GameObject();
    this.mPointer.addChild(Helper.createSimpleImage((short)225, 0, 0, 20, 0, false));
    this.mPointer.visible(false);
    this.mDressingRoom.addChild(this.mPointer);
    addLevelBackground(this.gamePlayfield);
    Tools.println("mStages");
    this.mStages = new GameObject((byte)22);
    this.mSendButtons = new GameObject();
    this.mSendButtons.addProperty(new MenuSelector(MenuSelector.TYPE_GROUP));
    this.mSendButtons.enable(false);
    this.gamePlayfield.addChild(this.mSendButtons);
    // The stages are inserted relative to the send buttons. Leaving a stage-choosing state inserts
    // them the same way again.
    this.gamePlayfield.addChild(this.mStages, false, this.mSendButtons);
    for (int i = 0; i < 3; i++)
      this.mStages.addChild(createStage(i));
    this.mRail = new GameObject((byte)21);
    this.mRail.setLocalXY(GameCanvas.WIDTH_2, getRailHeight());
    // The pointer starts centred over the rack, the spot it goes back to whenever focus returns to
    // the rail.
    this.mPointer.setLocalXY(GameCanvas.WIDTH_2, getRailHeight() + getRackHeight() / 2);
    this.gamePlayfield.addChild(this.mRail);
    // The rail's selector is horizontal, with the screen width minus a tenth and entries a fifth
    // of the screen wide.
    this.mRail.addProperty(new MenuSelector(MenuSelector.TYPE_HORIZONTAL, GameCanvas.WIDTH - GameCanvas.WIDTH / 10, GameCanvas.HEIGHT, GameCanvas.WIDTH / 5));
    updateRacks();
    Tools.println("timeLabel");
    GameObject topBar = new GameObject();
    this.timer = new GameObject((byte)51);
    GameSprite timerSprite = new GameSprite((short)300, 0, 20);
    this.timer.addProperty(timerSprite);
    this.timer.addProperty(new BlinkOnFocus());
    topBar.addProperty(new GameSprite((short)304, 0, 20, 0, 0));
    topBar.addProperty(new GameSprite((short)240, 0, 24, GameCanvas.WIDTH, 0));
    topBar.addChild(this.timer);
    this.gamePlayfield.addChild(topBar);
    // The timer label shows whole seconds, so 73800 ms appears as 73.
    this.levelTime = this.levelStartTime;
    this.mTimerLabel = new GameObject();
    this.mTimerLabel.setLocalXY(55, 21);
    GameText timerText = new GameText("" + this.levelTime / 1000, GameState.FONT_BIG);
    this.mTimerLabel.addProperty(timerText);
    topBar.addChild(this.mTimerLabel);
    this.mModelsLeft = new GameObject();
    this.mModelsLeft.setLocalXY(188, 21);
    GameText modelsLeftText = new GameText("0", GameState.FONT_BIG);
    this.mModelsLeft.addProperty(modelsLeftText);
    topBar.addChild(this.mModelsLeft);
    int timerWidth = GameResourceMgr.getWidth((short)300);
    int timerInnerWidth = timerWidth - timerWidth / 5;
    this.mClimaxLabel = new GameObject();
    this.mClimaxLabel.setLocalXY(GameCanvas.WIDTH_2, 32);
    this.mClimaxLabel.addProperty(new GameText(GameState.getText(33), GameState.FONT_BIG));
    this.mDoubleTimeLabel = new GameObject();
    this.mDoubleTimeLabel.setLocalXY(GameCanvas.WIDTH_2, 32);
    this.mDoubleTimeLabel.addProperty(new GameText(GameState.getText(51), GameState.FONT_BIG));
    this.gamePlayfield.addChild(this.mClimaxLabel);
    this.gamePlayfield.addChild(this.mDoubleTimeLabel);
    this.mClimaxLabel.visible(false);
    this.mDoubleTimeLabel.visible(false);
    this.mLevelModel = new GameObject();
    this.mGameState.getRoot().addChild(this.mLevelModel);
    this.mLevelModel.enableAndVisible(false);
    Tools.println("mRunway");
    this.mRunway = new GameObject();
    this.mRunwayModel = new GameObject();
    this.mRunway.addChild(this.mRunwayModel);
    this.mRunwayData = new GameObject();
    this.mRunway.addChild(this.mRunwayData);
    this.mGameState.getRoot().addChild(this.mRunway);
    this.mRunway.enable(false);
    this.mRunway.visible(false);
    // Fills the stages without moving currentStage, before the first update.
    fillAllStages(false);
    Tools.println("mScore");
    this.mScore = new GameObject();
    this.mScore.addChild(Helper.createSimpleImage((short)15, 0, 0, 20, 0, false));
    this.mScoreModel = new GameObject();
    this.mScore.addChild(this.mScoreModel);
    // Clears the fifteen shared score slots. They are static, so this also drops what a previous
    // level filed.
    for (int i = 0; i < scoreModels.length; i++)
    {
      scoreModels[i] = new GameObject();
      scoreModels[i].setLocalXY(GameCanvas.WIDTH / 4, GameCanvas.HEIGHT / 5);
      scoreModels[i].enableAndVisible(false);
      this.scoreModelsTable[i] = -1;
    }
    this.mGameState.getRoot().addChild(this.mScore);
    this.mScore.enableAndVisible(false);
    Tools.println("focusArray");
    // Focus starts on the rail, index 0.
    this.focusArray = new GameObject[] { this.mRail, this.mSendButtons };
    this.focusArray[0].focus(true);
    this.mLevel.addChild(this.mDressingRoom);
    this.mGameState.getRoot().addChild(this.mLevel);
    Tools.println("load end");
    return true;
  }

  /**
   * Returns the model on the nearest enabled stage before or after the one holding item, or null
   * when there is none in that direction. It does not wrap around. item must sit under one of the
   * stages.
   */
  GameObject currentHighlightedModel(boolean previous, GameObject item)
  {
    GameObject stage = this.mStages.mChild;
    GameObject found = null;
    // find the stage that currently holds the item
    for (; !item.isOnParentsTree(stage); stage = stage.mNext);
    do
    {
      if (previous)
        stage = this.mStages.getPrevChild(stage);
      else
        stage = stage.mNext;
      if ((stage != null) && (stage.isFlag(GameObject.FLAG_ENABLED)))
      {
        found = stage;
        break;
      }
    }
    while (stage != null);
    if (found != null)
      return found.getChildByHashName((byte)11);
    return null;
  }

  /**
   * Tells whether the item would clash with what the stage's model wears. A dress clashes with any
   * worn dress, top or bottom. A top or bottom clashes with a worn dress. Other types clash only
   * with an item in their own slot.
   */
  boolean hasClothOfType(GameObject stage, int type, ClothingItem clothingItem)
  {
    GameObject model = stage.getChildByHashName((byte)11);
    if ((clothingItem != null) && (clothingItem.isDress()))
    {
      if (hasDress(model))
        return true;
      if (model.getChildTreeByHashName(getHashForType(1)).getChildByHashName((byte)12) != null)
        return true;
      if (model.getChildTreeByHashName(getHashForType(2)).getChildByHashName((byte)12) != null)
        return true;
      return false;
    }
    if (((type == 1) || (type == 2)) && (hasDress(model)))
      return true;
    GameObject slot = model.getChildTreeByHashName(getHashForType(type));
    if (slot.getChildByHashName((byte)12) != null)
      return true;
    return false;
  }

  /**
   * Picks the model that should get item: the first enabled stage, middle first, whose model has
   * no clashing piece. With no item, or an item of type 0 or below, the first enabled stage wins.
   */
  GameObject currentModel(GameObject item)
  {
    byte type = 0;
    ClothingItem clothingItem = null;
    if (item != null)
    {
      clothingItem = (ClothingItem)item.getPropertyByHashType(ClothingItem.HASH_TYPE);
      if (clothingItem != null)
        type = clothingItem.getType();
      Tools.println("type to find");
      Tools.println(type);
    }
    GameObject[] stages = this.mStages.getChildArray();
    GameObject found = null;
    // middle stage is preferred when there are three
    int[] order;
    if (stages.length > 2)
    {
      order = new int[] { 1, 0, 2 };
    }
    else
    {
      order = new int[] { 0, 1 };
    }
    for (int i = 0; i < stages.length; i++)
    {
      int index = order[i];
      if ((index >= stages.length) || (stages[index] == null) || (!stages[index].isFlag(GameObject.FLAG_ENABLED)))
        continue;
      if (type <= 0)
      {
        found = stages[index];
        break;
      }
      if (!hasClothOfType(stages[index], type, clothingItem))
      {
        Tools.println("found type");
        Tools.println(type);
        found = stages[index];
        break;
      }
    }
    if (found != null)
      return found.getChildByHashName((byte)11);
    // When every enabled stage clashes, it falls back to the first enabled stage regardless of
    // what it wears.
    if (type > 0)
      return currentModel(null);
    return null;
  }

  /**
   * Drops the shared cloth table built by loadClothes. It returns true.
   */
  public boolean destroy()
  {
    Cloth.clothes = (Cloth[][][])null;
    return true;
  }

  /**
   * Shows the stage's send button, enabled with image 62 or disabled with image 63. The button is
   * found through the stage index stored by createStage. The button group is then enabled only if
   * at least one button is enabled, so key focus cannot land on a group where no button can be
   * pressed.
   */
  void changeStageButton(GameObject stage, boolean enabled)
  {
    int stageIndex = DataTable.getInteger(stage, "stage", -1);
    GameObject[] buttons = this.mSendButtons.getChildArray();
    GameObject button = buttons[stageIndex];
    if (button != null)
    {
      int image = 62;
      if (!enabled)
        image = 63;
      button.enable(enabled);
      button.visible(true);
      Helper.changeButtonImages(button, new short[] { (short)image, (short)image, (short)image });
    }
    MenuSelector.getMenuSelector(this.mSendButtons).reset();
    this.mSendButtons.enable(false);
    for (int i = 0; i < buttons.length; i++)
      if (buttons[i].isFlag(GameObject.FLAG_ENABLED))
        this.mSendButtons.enable(true);
  }

  /**
   * Refills modelsToSend by stage order: the stage's model when its outfit is ready, null
   * otherwise. sendModels and sendModelsRequest read the result.
   */
  void updateSendButton()
  {
    GameObject[] stages = this.mStages.getChildArray();
    int readyCount = 0;
    int index = 0;
    for (int i = 0; i < stages.length; i++)
      if (stages[i].mHashName == 23)
      {
        if (isStageModelReady(stages[i]))
        {
          this.modelsToSend[(index++)] = stages[i].getChildByHashName((byte)11);
          readyCount++;
        }
        else
        {
          this.modelsToSend[(index++)] = null;
        }
      }
  }

  /**
   * A model is ready with items in all three slots, or with a dress in the top slot plus shoes.
   */
  boolean isStageModelReady(GameObject stage)
  {
    GameObject model = stage.getChildByHashName((byte)11);
    if (model != null)
    {
      if ((model.getChildByHashName((byte)19).mChild != null) && (model.getChildByHashName((byte)18).mChild != null) && (model.getChildByHashName((byte)20).mChild != null))
        return true;
      if ((hasDress(model)) && (model.getChildByHashName((byte)20).mChild != null))
        return true;
    }
    return false;
  }

  void updateStage(GameObject stage)
  {
    if (isStageModelReady(stage))
      changeStageButton(stage, true);
    else
      changeStageButton(stage, false);
    updateSendButton();
  }

  /**
   * Wraps currentStage into range and returns that stage. Past the end it goes to 0, and below 0
   * to the last stage.
   */
  GameObject getCurrentStage()
  {
    GameObject[] stages = this.mStages.getChildArray();
    if (this.currentStage >= stages.length)
      this.currentStage = 0;
    if (this.currentStage < 0)
      this.currentStage = (stages.length - 1);
    return stages[this.currentStage];
  }

  /**
   * Steps currentStage in the given direction, wrapping, until it reaches an enabled stage. The
   * loop ends only if some stage is enabled.
   */
  void nextStage(boolean forward)
  {
    do
    {
      if (forward)
        this.currentStage += 1;
      else
        this.currentStage -= 1;
    }
    while (!getCurrentStage().isFlag(GameObject.FLAG_ENABLED));
  }

  /**
   * With warningOnly, starts a blink on the current stage's style board and on the timer. The
   * blink is added only when the board is not blinking yet. Otherwise it marks the level timed out
   * and enters STATE_RUNWAY, which shows the time-out popup.
   */
  void onTimeUp(boolean warningOnly)
  {
    if (getCurrentStage() == null)
      return;
    if (warningOnly)
    {
      if (BlinkOnFocus.getBlinkOnFocus(getCurrentStage().getChildByHashName((byte)24)) == null)
      {
        getCurrentStage().getChildByHashName((byte)24).addProperty(new BlinkOnFocus(true));
        this.timer.addProperty(new BlinkOnFocus(true));
      }
    }
    else
    {
      this.timeOut = true;
      setState(STATE_RUNWAY);
    }
  }

  /**
   * Handles a touch recorded during the frame. In the dressing room, touching a model tries the
   * rail's selected item on it and wears it at once. Touching a hanger view selects that hanger on
   * the rail. While choosing a stage, touching a model picks its stage.
   */
  public void onPostUpdate()
  {
    if (!this.initialized)
      return;
    if (this.mTouchedObject != null)
    {
      if (this.mState == STATE_DRESSING_ROOM)
      {
        if (this.mTouchedObject.mHashName == 11)
        {
          int stageIndex = DataTable.getInteger(this.mTouchedObject, "stage", -1);
          GameObject model = this.mStages.getChildArray()[stageIndex].getChildByHashName((byte)11);
          // The selected hanger's item is taken off it, so the hanger must hold one when a model
          // is touched.
          GameObject item = hangerGetHighlightedItem(this.mRail).getChildByHashName((byte)12);
          itemToChange(model, item, hangerGetHighlightedItem(this.mRail));
          wearCloth(item);
        }
        else if (this.mTouchedObject.mHashName == 28)
        {
          // The hanger view's parent is the item and its grandparent the hanger, which is the rail
          // selector's entry.
          MenuSelector.getMenuSelector(this.mRail).setCurrent(this.mTouchedObject.mParent.mParent);
          MenuSelector.getMenuSelector(this.mRail).current.focus(true);
          TouchScreen.getInstance().resetState();
        }
      }
      else if (((this.mState == STATE_GET_MATCHING) || (this.mState == STATE_SWAP_STYLE)) && (this.mTouchedObject.mHashName == 11))
      {
        selectStage(DataTable.getInteger(this.mTouchedObject, "stage", -1));
      }
      this.mTouchedObject = null;
    }
  }

  /**
   * Runs each frame: counts the shown score up, runs the dressing-room clocks and the pointer,
   * sets the score-screen softkeys, and moves an item queued by a hanger press onto a model.
   */
  public void onUpdate()
  {
    // count the displayed score up towards the real one
    if (this.displayLevelScore < this.levelScore)
    {
      // The shown score rises 40 per frame and stops at the real one. From 1000 to 1100 it shows
      // 1040, 1080 and then 1100.
      this.displayLevelScore += 40;
      if (this.displayLevelScore > this.levelScore)
        this.displayLevelScore = this.levelScore;
      this.tempLevelScore = this.levelScore;
    }
    switch (this.mState)
    {
    case STATE_DRESSING_ROOM:
      if (this.timeOut)
      {
        this.mGameState.setSoftkeys(21, 10);
      }
      else if (this.mDressingRoom.isFlag(GameObject.FLAG_ENABLED))
      {
        int previousTime = this.levelTime;
        // All three clocks drop by the frame time, but only while the dressing room is enabled, so
        // open message boxes pause them.
        this.levelTime = (int)(this.levelTime - this.mGameState.mFrameTime);
        this.climaxTime = (int)(this.climaxTime - this.mGameState.mFrameTime);
        this.doubleTime = (int)(this.doubleTime - this.mGameState.mFrameTime);
        if (this.climaxTime <= 0)
        {
          if (BlinkOnFocus.getBlinkOnFocus(this.mClimaxLabel) != null)
            BlinkOnFocus.getBlinkOnFocus(this.mClimaxLabel).destroy();
          this.climaxTime = 0;
          this.mClimaxLabel.visible(false);
        }
        else
        {
          this.mClimaxLabel.visible(true);
          if (BlinkOnFocus.getBlinkOnFocus(this.mClimaxLabel) == null)
            this.mClimaxLabel.addProperty(new BlinkOnFocus(true));
        }
        if (this.doubleTime <= 0)
        {
          if (BlinkOnFocus.getBlinkOnFocus(this.mDoubleTimeLabel) != null)
            BlinkOnFocus.getBlinkOnFocus(this.mDoubleTimeLabel).destroy();
          this.doubleTime = 0;
          this.mDoubleTimeLabel.visible(false);
        }
        else if (this.doubleTime <= 10000)
        {
          this.mDoubleTimeLabel.visible(true);
          if (BlinkOnFocus.getBlinkOnFocus(this.mDoubleTimeLabel) == null)
            this.mDoubleTimeLabel.addProperty(new BlinkOnFocus(true));
        }
        else
        {
          this.mDoubleTimeLabel.visible(true);
        }
        // Below 15 seconds the stage and timer start blinking. At zero the level times out.
        if (this.levelTime <= 15000)
          onTimeUp(true);
        if (this.levelTime <= 0)
        {
          this.levelTime = 0;
          onTimeUp(false);
        }
        // The label is rewritten only when the whole-second value changes. 15001 to 14980 ms
        // changes it, 15999 to 15001 does not.
        if (this.levelTime / 1000 != previousTime / 1000)
          Helper.changeText(this.mTimerLabel, "" + this.levelTime / 1000);
        // While the send buttons have focus, the pointer slides next to the button that just
        // gained focus, and whichStage follows it.
        if (this.currentFocus == 1)
        {
          GameObject[] buttons = this.mSendButtons.getChildArray();
          if (buttons != null)
          {
            for (int i = 0; i < buttons.length; i++)
            {
              // sendButtonFocused holds each button's focus from the last frame. The pointer moves only on
              // the frame a button gains focus.
              if ((buttons[i].hasFocus()) && (!this.sendButtonFocused[i]))
              {
                this.mPointer.addProperty(new ObjectExtension(buttons[i].getLocalX() - GameResourceMgr.getHeight((short)62) / 2, buttons[i].getLocalY() + GameResourceMgr.getHeight((short)62) * 2 / 3, 5));
                this.whichStage = i;
                System.out.println("________________________________whichStage= " + this.whichStage);
              }
              this.sendButtonFocused[i] = buttons[i].hasFocus();
            }
          }
          break;
        }
        // Focus is on the rail, so the flags are cleared, and the next time a button gains focus
        // it moves the pointer again.
        GameObject[] buttons = this.mSendButtons.getChildArray();
        if (buttons != null)
        {
          for (int i = 0; i < buttons.length; i++)
            this.sendButtonFocused[i] = false;
        }
      }
      break;
    // On the last score page with at least three stars, the right softkey changes, matching the
    // replay handling in onKeyClicked.
    case STATE_SCORE:
      if ((this.mScoreState == 2) && (this.levelStars >= 3))
        this.mGameState.setSoftkeys(21, 24);
      else
        this.mGameState.setSoftkeys(21, 10);
      break;
    default:
      break;
    }
    // A hanger pressed by key is queued in changeItem by onMessage and handled here: its item goes
    // to the model that currentModel picks, to be tried on.
    if (this.changeItem != null)
    {
      GameObject item = this.changeItem.getChildByHashName((byte)12);
      if (item != null)
        itemToChange(currentModel(item), item, this.changeItem);
      this.changeItem = null;
    }
  }

  /**
   * Cancels a try-on. A new item of the same cloth goes back on the hanger it came from, the
   * hanger is enabled again, and the tried item is destroyed.
   */
  void putClothBackOnHanger()
  {
    if (this.highlightedItem == null)
      return;
    GameObject item = createItem(getCloth(this.highlightedItem), true);
    this.highlightedRack.addChild(item);
    this.highlightedRack.enable(true);
    this.highlightedItem.destroyNow();
    this.highlightedRack = null;
    this.highlightedItem = null;
  }

  /**
   * Moves each model whose style continues the current style chain to the front, keeping the order
   * of the others. With [A, B, C] and only C matching, the result is [C, A, B]. Without a chain it
   * does nothing.
   */
  void sortModelsToSend()
  {
    if (this.styleChainId == -1)
      return;
    // models continuing the style chain go first
    for (int i = 0; i < this.modelsToSend.length; i++)
      if (this.modelsToSend[i] != null)
      {
        int styleIndex = DataTable.getInteger(this.modelsToSend[i], "styleId", -1);
        if (this.levelStyleBoardId[styleIndex] == this.styleChainId)
          for (int j = i; j > 0; j--)
          {
            GameObject model = this.modelsToSend[(j - 1)];
            this.modelsToSend[(j - 1)] = this.modelsToSend[j];
            this.modelsToSend[j] = model;
          }
      }
  }

  /**
   * With all set, sends every ready model, chain models first. Otherwise it sends only what
   * sendModelsRequest put in modelsToGo. A pending try-on is undone before the runway starts.
   */
  void sendModels(boolean all)
  {
    if (all)
    {
      sortModelsToSend();
      for (int i = 0; i < this.modelsToGo.length; i++)
        this.modelsToGo[i] = this.modelsToSend[i];
    }
    for (int i = 0; i < this.modelsToGo.length; i++)
      if ((this.modelsToGo[i] != null) && (this.highlightedItem != null))
        putClothBackOnHanger();
    setState(STATE_RUNWAY);
  }

  /**
   * Shows or removes a message box over the dressing room. The dressing room is disabled while the
   * box is up, which also pauses its clocks.
   */
  void showMessageBox(GameObject messageBox, boolean show)
  {
    if (show)
    {
      this.mDressingRoom.enable(false);
      this.mLevel.addChild(messageBox);
      messageBox.focus(true);
      if (this.mGameState.touchScreenOn)
        this.mGameState.setSoftkeys(1, 10);
      GameState.getInstance().consumeKeyClicked();
    }
    else
    {
      messageBox.destroy();
      this.mDressingRoom.enable(true);
    }
  }

  /**
   * Same as showMessageBox, for the runway.
   */
  void showRunwayMessageBox(GameObject messageBox, boolean show)
  {
    if (show)
    {
      this.mRunway.enable(false);
      this.mGameState.getRoot().addChild(messageBox);
      messageBox.focus(true);
      GameState.getInstance().consumeKeyClicked();
    }
    else
    {
      messageBox.destroy();
      this.mRunway.enable(true);
    }
  }

  /**
   * Clears modelsToGo and puts only this stage's model in slot 0. Without force the model is sent
   * only if it is ready, and with more than one model ready a box asks whether to send them all.
   */
  void sendModelsRequest(GameObject stage, boolean force)
  {
    for (int i = 0; i < this.modelsToGo.length; i++)
      this.modelsToGo[i] = null;
    if (force)
    {
      this.modelsToGo[0] = stage.getChildByHashName((byte)11);
      this.whichStage = this.mStages.getChildPosition(stage);
      System.out.println("________________________________whichStage= " + this.whichStage);
      sendModels(false);
    }
    else
    {
      // readyCount comes from modelsToSend as last built by updateSendButton. If it counts more
      // than one ready model, the player is asked whether to send them all.
      int readyCount = 0;
      for (int i = 0; i < this.modelsToSend.length; i++)
        if (this.modelsToSend[i] != null)
          readyCount++;
      this.modelsToGo[0] = stage.getChildByHashName((byte)11);
      if (isStageModelReady(stage))
      {
        this.whichStage = this.mStages.getChildPosition(stage);
        System.out.println("________________________________whichStage= " + this.whichStage);
        if (readyCount > 1)
          showMessageBox(makeSendMessageBox(), true);
        else
          sendModels(false);
      }
    }
  }

  /**
   * Asks whether to send every ready model (button 33) or only the one in modelsToGo[0] (button
   * 34). The question sits at the top and the buttons, one over the other, below it.
   */
  GameObject makeSendMessageBox()
  {
    String text = GameState.getText(526);
    int width = GameCanvas.WIDTH - 16;
    int buttonSize = GameResourceMgr.getHeight((short)59) + 4;
    // The box is twice the text height plus one button slot, so the text and both buttons fit.
    int height = 2 * (Helper.getMessageBoxHeight(text, (byte)1, 6, width, GameCanvas.GAME_HEIGHT / 2) + buttonSize);
    GameObject box = Helper.makeMessageBox(text, -1, -1, (byte)37, this, GameState.FONT_BIG, 6, width, height, 16729234, 14737632, 17);
    box.setLocalXY(GameCanvas.WIDTH_2, GameCanvas.GAME_HEIGHT / 2);
    MenuSelector menuSelector = new MenuSelector(MenuSelector.TYPE_VERTICAL, 2 * buttonSize, width, buttonSize);
    menuSelector.reverse();
    box.addProperty(menuSelector);
    box.addChild(Helper.makeButton(GameState.getText(527), (byte)33, 0, 0, this, GameState.FONT_BIG));
    box.addChild(Helper.makeButton(GameState.getText(528), (byte)34, 0, 0, this, GameState.FONT_BIG));
    return box;
  }

  /**
   * Routes messages from buttons, hangers, items, menus and sprites by sender hash name. In
   * STATE_SWAP_STYLE_CHANGE, only FIRE from the style menu is handled.
   */
  public void onMessage(GameObject sender, int message)
  {
    System.out.println("________________________________________________LevelRunway-> onMessage()");
    if (this.mState == STATE_SWAP_STYLE_CHANGE)
    {
      if (message == Helper.MESSAGE_FIRE)
      {
        Tools.println("1");
        GameObject[] stages = this.mStages.getChildArray();
        Tools.println("2");
        GameObject model = stages[this.selectedStage].getChildByHashName((byte)11);
        Tools.println("3");
        // setState builds the style menu with ids 0 to n-1, so the sender's hash name indexes
        // levelStyleUsedStyles. The chosen style overwrites the model's style board entry, which
        // later scoring reads.
        this.levelStyleBoardId[DataTable.getInteger(model, "styleId", -1)] = this.levelStyleUsedStyles[sender.mHashName];
        Tools.println("4");
        String styleName = getShortStyleNameById(this.levelStyleBoardId[DataTable.getInteger(model, "styleId", -1)]);
        Helper.changeText(stages[this.selectedStage].getChildByHashName((byte)24).getChildByHashName((byte)5), styleName);
        Tools.println("5");
        GameState.getInstance().consumeKeyClicked();
        setState(STATE_DRESSING_ROOM);
      }
      return;
    }
    switch (message)
    {
    // In key mode, DOWN on an item being tried puts it back and returns focus to the rail.
    case GameState.ACTION_DOWN:
      if ((!this.mGameState.touchScreenOn) && (sender.mHashName == 12))
      {
        putClothBackOnHanger();
        this.currentFocus = focus(this.focusArray, FOCUS_SET, this.currentFocus, getObjectNum(this.focusArray, this.mRail));
        this.mPointer.addProperty(new ObjectExtension(GameCanvas.WIDTH_2, getRailHeight() + getRackHeight() / 2, 5));
        GameState.getInstance().consumeKeyClicked();
      }
      break;
    case Helper.MESSAGE_FIRE:
      if (sender.mHashName == 1)
      {
        Tools.println("new game");
      }
      else if (sender.mHashName == 10)
      {
        if (!this.mGameState.touchScreenOn)
          this.changeItem = sender;
      }
      else if ((sender.mHashName == 26) && (this.mState == STATE_DRESSING_ROOM))
      {
        sendModelsRequest(this.mStages.getChildArray()[DataTable.getInteger(sender, "stage", -1)], false);
        this.mPointer.addProperty(new ObjectExtension(GameCanvas.WIDTH_2, getRailHeight() + getRackHeight() / 2, 5));
      }
      // OK on a popup closes it and re-enables the runway.
      if ((sender.mHashName == Helper.HASH_POPUP_OK) && (sender.mParent.mHashName == Helper.HASH_POPUP))
        showRunwayMessageBox(Helper.getMessageBox(sender), false);
      // Buttons 33 and 34 come from the box built by makeSendMessageBox: send all ready models, or
      // only the pressed stage's model.
      if (sender.mHashName == 33)
      {
        if (sender.mParent.mHashName == 37)
        {
          sendModels(true);
          showMessageBox(Helper.getMessageBox(sender), false);
        }
      }
      else if (sender.mHashName == 34)
      {
        if (sender.mParent.mHashName == 37)
        {
          sendModels(false);
          showMessageBox(Helper.getMessageBox(sender), false);
        }
      }
      else
      {
        // Any other sender leaves without consuming the key. Only an item's FIRE reaches the wear
        // step below, and only in key mode.
        if (sender.mHashName != 12)
          break;
        if (!this.mGameState.touchScreenOn)
        {
          wearCloth(sender);
          this.mPointer.addProperty(new ObjectExtension(GameCanvas.WIDTH_2, getRailHeight() + getRackHeight() / 2, 5));
        }
      }
      GameState.getInstance().consumeKeyClicked();
      Tools.println("sender.mHashName");
      Tools.println(sender.mHashName);
      Tools.println("stage ");
      Tools.println(23);
      break;
    case ListenerProperty.MESSAGE:
      if (sender.mHashName == 23)
      {
      }
      break;
    // Touches are stored and handled in onPostUpdate.
    case GameSprite.MESSAGE_TOUCHED:
      this.mTouchedObject = sender;
      break;
    default:
      break;
    }
  }

  /**
   * Swaps two positions in both parallel arrays, so keys and objects stay paired.
   */
  void swap(int[] keys, GameObject[] objects, int first, int second)
  {
    GameObject object = objects[first];
    int key = keys[first];
    objects[first] = objects[second];
    keys[first] = keys[second];
    objects[second] = object;
    keys[second] = key;
  }

  /**
   * Bubble sort of keys in ascending order, moving objects along. Only a strictly greater key
   * moves, so equal keys keep their order.
   */
  void sort(int[] keys, GameObject[] objects)
  {
    int swapped;
    do
    {
      swapped = 0;
      for (int i = 0; i < keys.length - 1; i++)
        if (keys[i] > keys[(i + 1)])
        {
          swap(keys, objects, i, i + 1);
          swapped = 1;
        }
    }
    while (swapped != 0);
  }

  /**
   * Reorders the three clothing slots by the layer of the cloth they hold, 0 for an empty slot,
   * and puts the head last. With top layer 3, bottom 1 and shoes 2, the order becomes bottom,
   * shoes, top, head.
   */
  void adjustLayers(GameObject model)
  {
    GameObject[] slots = new GameObject[3];
    slots[0] = model.getChildByHashName((byte)18);
    slots[1] = model.getChildByHashName((byte)19);
    slots[2] = model.getChildByHashName((byte)20);
    int[] layers = new int[3];
    for (int i = 0; i < 3; i++)
      if (getCloth(slots[i]) != null)
        layers[i] = getCloth(slots[i]).layer;
      else
        layers[i] = 0;
    sort(layers, slots);
    // re-adding children puts them on top in layer order, head last
    for (int i = 0; i < 3; i++)
      model.addChild(slots[i]);
    model.addChild(model.getChildByHashName((byte)15));
  }

  /**
   * True when the top slot holds an item marked as a dress. A dress is kept in the top slot and
   * also covers the bottom.
   */
  public boolean hasDress(GameObject model)
  {
    GameObject topSlot = model.getChildTreeByHashName(getHashForType(1));
    if (topSlot != null)
    {
      GameObject item = topSlot.getChildByHashName((byte)12);
      if (item != null)
      {
        ClothingItem clothingItem = (ClothingItem)item.getPropertyByHashType(ClothingItem.HASH_TYPE);
        return clothingItem.isDress();
      }
    }
    return false;
  }

  /**
   * Makes an item being tried the worn item in its slot. Its parent is the slot and the slot's
   * parent the model. A dress sends the bottom back to the rack, and a bottom sends a worn dress
   * back. Any item already worn there goes onto the hanger the new one came from. If none was
   * worn, that hanger is destroyed.
   */
  public void wearCloth(GameObject item)
  {
    this.mGameState.playSfx(GameState.SOUND_ITEM_SELECT);
    GameObject model = item.mParent.mParent;
    ClothingItem clothingItem = (ClothingItem)item.getPropertyByHashType(ClothingItem.HASH_TYPE);
    if ((clothingItem.mType == 1) && (clothingItem.isDress()))
    {
      putClothOnRack(model, 2);
    }
    else if ((clothingItem.mType == 2) && (hasDress(model)))
    {
      putClothOnRack(model, 1);
    }
    GameObject slot = model.getChildTreeByHashName(getHashForType(clothingItem.mType));
    BaseObject underwear = slot.getPropertyByHashType(GameSprite.HASH_TYPE);
    if (underwear != null)
      underwear.visible(false);
    GameObject worn = slot.getChildByHashName((byte)12);
    // The first item in the slot is the one worn before. Its cloth is copied onto the now empty
    // hanger and the old item removed, so the two items trade places.
    if (worn != item)
    {
      GameObject returned = createItem(getCloth(slot), true);
      this.highlightedRack.addChild(returned);
      this.highlightedRack.enable(true);
      slot.removeChild(worn);
    }
    else
    {
      this.highlightedRack.destroy();
      this.mRail.onUpdate(this.mGameState);
    }
    clothingItem.setState(item, ClothingItem.STATE_WORN);
    // Focus returns to the rail and the stage's send button is refreshed for the new outfit.
    this.currentFocus = focus(this.focusArray, FOCUS_RESET, this.currentFocus, -1);
    updateStage(model.mParent);
    this.highlightedItem = null;
    this.highlightedRack = null;
    adjustLayers(model);
  }

  /**
   * Starts a try-on: moves the item into the model's slot of its type, marks it as trying, and
   * disables its hanger. FOCUS_SET with -1 takes focus off both the rail and the send buttons
   * while the item is tried. A null model, such as no stage in that direction, does nothing.
   */
  public void itemToChange(GameObject model, GameObject highlightedItem, GameObject highlightedRack)
  {
    if (model == null)
      return;
    this.currentFocus = focus(this.focusArray, FOCUS_SET, this.currentFocus, -1);
    ClothingItem clothingItem = (ClothingItem)highlightedItem.getPropertyByHashType(ClothingItem.HASH_TYPE);
    GameObject slot = model.getChildTreeByHashName(getHashForType(clothingItem.mType));
    // A bottom tried over a dress, with the bottom slot empty, hides the bottom underwear sprite.
    if ((clothingItem.mType == 2) && (hasDress(model)) && (slot.mChild == null))
      showUnderwear(model, 2, false);
    slot.addChild(highlightedItem);
    clothingItem.setState(highlightedItem, ClothingItem.STATE_TRYING);
    // The pointer slides to where the item was before it is moved to the slot origin.
    this.mPointer.addProperty(new ObjectExtension(highlightedItem.getGlobalX() + GameResourceMgr.getWidth((short)44) / 2, highlightedItem.getGlobalY() + GameResourceMgr.getWidth((short)44) / 2, 5));
    highlightedItem.setLocalXY(0, 0);
    slot.getChildByHashName((byte)12);
    this.highlightedItem = highlightedItem;
    if (highlightedRack != null)
    {
      this.highlightedRack = highlightedRack;
      this.highlightedRack.enable(false);
    }
    model.addChild(slot);
  }

  /**
   * Moves the model's worn item of the hanger's last type back onto that hanger as a new item, and
   * empties the slot.
   */
  public void exChangeHangerItem(GameObject model, GameObject hangerObject)
  {
    Hanger hanger = (Hanger)hangerObject.getPropertyByHashType(Hanger.HASH_TYPE);
    byte hash = getHashForType(hanger.mClothType);
    GameObject slot = model.getChildTreeByHashName(hash);
    GameObject worn = slot.getChildByHashName((byte)12);
    if (worn != null)
    {
      GameObject item = createItem(getCloth(slot), true);
      hangerObject.addChild(item);
      slot.removeChild(worn);
    }
  }

  /**
   * Puts an item straight into its slot as worn, with no try-on step. A previously worn item moves
   * back to where the new one came from. makeStyleShowOutfit uses it to dress the sample model.
   */
  public void exChangeItem(GameObject model, GameObject item)
  {
    ClothingItem clothingItem = (ClothingItem)item.getPropertyByHashType(ClothingItem.HASH_TYPE);
    byte hash = getHashForType(clothingItem.mType);
    GameObject slot = model.getChildTreeByHashName(hash);
    BaseObject underwear = slot.getPropertyByHashType(GameSprite.HASH_TYPE);
    if (underwear != null)
      underwear.visible(false);
    GameObject parent = item.mParent;
    if (parent != null)
      parent.removeChild(item);
    GameObject worn = slot.getChildByHashName((byte)12);
    if (worn != null)
    {
      slot.removeChild(worn);
      if (parent != null)
        parent.addChild(worn);
      ((ClothingItem)worn.getPropertyByHashType(ClothingItem.HASH_TYPE)).setState(item, ClothingItem.STATE_RACK);
    }
    slot.addChild(item);
    clothingItem.setState(item, ClothingItem.STATE_WORN);
    item.setLocalXY(0, 0);
  }

  /**
   * Maps cloth type 1, 2 and 3 to the slot hash names of top, bottom and shoes. Any other type
   * gives -1, which callers skip by testing for a value of 0 or below.
   */
  byte getHashForType(int type)
  {
    switch (type)
    {
    case 3:
      return 20;
    case 2:
      return 19;
    case 1:
      return 18;
    }
    return -1;
  }

  /**
   * Reads a count byte, then for each combo a bonus short, an attribute count byte and that many
   * attribute shorts. With a count of 0 or less the arrays stay null. Any read error returns
   * false.
   */
  boolean loadCombo(String fileName)
  {
    DataInputStream stream = GameResourceMgr.loadBin(fileName);
    try
    {
      short comboCount = stream.readByte();
      if (comboCount > 0)
      {
        this.levelComboAttributes = new short[comboCount][];
        this.levelComboAttributesBonus = new short[comboCount];
        for (int i = 0; i < this.levelComboAttributes.length; i++)
        {
          this.levelComboAttributesBonus[i] = stream.readShort();
          byte attributeCount = stream.readByte();
          this.levelComboAttributes[i] = new short[attributeCount];
          for (int j = 0; j < attributeCount; j++)
            this.levelComboAttributes[i][j] = stream.readShort();
        }
      }
      stream.close();
      stream = null;
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }

  /**
   * Reads a style count, then per style its id, its attribute and weight pairs, and its sample
   * item ids. Ids index the arrays, so each must be below the count. Errors are logged and give
   * false.
   */
  boolean loadStyles(String fileName)
  {
    DataInputStream stream = GameResourceMgr.loadBin(fileName);
    try
    {
      short styleCount = stream.readShort();
      this.stylesAttributes = new short[styleCount][];
      this.stylesAttributesWeight = new byte[styleCount][];
      this.stylesSampleItems = new short[styleCount][];
      for (int i = 0; i < styleCount; i++)
      {
        short styleId = stream.readShort();
        byte attributeCount = stream.readByte();
        this.stylesAttributes[styleId] = new short[attributeCount];
        this.stylesAttributesWeight[styleId] = new byte[attributeCount];
        for (int j = 0; j < attributeCount; j++)
        {
          this.stylesAttributes[styleId][j] = stream.readShort();
          this.stylesAttributesWeight[styleId][j] = stream.readByte();
        }
        byte sampleCount = stream.readByte();
        this.stylesSampleItems[styleId] = new short[sampleCount];
        for (int j = 0; j < sampleCount; j++)
          this.stylesSampleItems[styleId][j] = stream.readShort();
      }
      stream.close();
      stream = null;
      return true;
    }
    catch (Exception e)
    {
      Tools.println("ERROR load styles: ");
      Tools.println(fileName);
    }
    return false;
  }

  /**
   * Reads the level file, section by section. Each section after the header is present only when
   * its flag byte is 1, and some are read only to skip them. Any read error returns false, leaving
   * the fields read so far.
   */
  boolean loadLevel(String name)
  {
    DataInputStream stream = GameResourceMgr.loadBin(name + ".bin");
    try
    {
      stream.readUTF();
      this.levelNumDressingRooms = stream.readByte();
      // Times are read in seconds, padded by 500 ms, and raised by a fifth, the start time also
      // tripled. A start byte of 20 gives (20500 * 3) = 61500, plus 12300 = 73800 ms. A max byte
      // of 30 gives 30500 + 6100 = 36600 ms.
      this.levelStartTime = ((stream.readByte() * 1000 + 500) * 3);
      this.levelMaxTime = (stream.readByte() * 1000 + 500);
      this.levelStartTime += this.levelStartTime / 5;
      this.levelMaxTime += this.levelMaxTime / 5;
      this.levelAccessoryAppearPt = stream.readShort();
      // A bonus byte of 5 gives 5000 + 1000 = 6000 ms per model.
      this.levelModelTimeBonus = (stream.readByte() * 1000);
      this.levelModelTimeBonus += this.levelModelTimeBonus / 5;
      this.levelLeftChar = stream.readUTF();
      this.levelRightChar = stream.readUTF();
      this.levelBG = stream.readShort();
      if (stream.readByte() == 1)
      {
        byte count = stream.readByte();
        this.levelOutfitStarPoints = new short[count];
        for (int i = 0; i < count; i++)
          this.levelOutfitStarPoints[i] = (short)(stream.readShort() * 10);
      }
      if (stream.readByte() == 1)
      {
        byte count = stream.readByte();
        this.levelStarPoints = new short[count];
        for (int i = 0; i < count; i++)
          this.levelStarPoints[i] = stream.readShort();
      }
      if (stream.readByte() == 1)
      {
        byte count = stream.readByte();
        for (int i = 0; i < count; i++)
          stream.readShort();
      }
      if (stream.readByte() == 1)
      {
        byte count = stream.readByte();
        for (int i = 0; i < count; i++)
          stream.readByte();
      }
      if (stream.readByte() == 1)
      {
        byte count = stream.readByte();
        for (int i = 0; i < count; i++)
          for (int j = 0; j < 4; j++)
            if (stream.readByte() == 1)
              stream.readShort();
      }
      // Style board: per entry an id, a flag byte, a skipped byte, and optional climax and
      // double-time seconds. Flag 0x10 marks climax, 0x20 double time, and 0x4 a style shown
      // before play.
      if (stream.readByte() == 1)
      {
        byte count = stream.readByte();
        this.levelStyleBoardId = new short[count];
        this.levelStyleBoardFlag = new byte[count];
        this.levelStyleBoardClimax = new byte[count];
        this.levelStyleBoardDoubleTime = new byte[count];
        this.currentStyle = 0;
        int toShowCount = 0;
        short[] usedStyles = new short[count];
        int usedCount = 0;
        for (int i = 0; i < count; i++)
        {
          this.levelStyleBoardId[i] = stream.readShort();
          this.levelStyleBoardFlag[i] = stream.readByte();
          stream.readByte();
          if ((this.levelStyleBoardFlag[i] & 0x10) != 0)
            this.levelStyleBoardClimax[i] = stream.readByte();
          if ((this.levelStyleBoardFlag[i] & 0x20) != 0)
            this.levelStyleBoardDoubleTime[i] = stream.readByte();
          if ((this.levelStyleBoardFlag[i] & 0x4) != 0)
            toShowCount++;
          // Distinct ids are kept in first-seen order. Board ids 3, 5, 3, 2 give 3, 5, 2, the
          // choices the style swap menu offers.
          int alreadyUsed = 0;
          for (int j = 0; j < usedCount; j++)
            if (usedStyles[j] == this.levelStyleBoardId[i])
              alreadyUsed = 1;
          if (alreadyUsed != 0)
            continue;
          usedStyles[(usedCount++)] = this.levelStyleBoardId[i];
        }
        this.levelStyleUsedStyles = new short[usedCount];
        for (int i = 0; i < usedCount; i++)
          this.levelStyleUsedStyles[i] = usedStyles[i];
        if (toShowCount > 0)
        {
          this.levelStylesToShow = new short[toShowCount];
          int index = 0;
          for (int i = 0; i < count; i++)
            if ((this.levelStyleBoardFlag[i] & 0x4) != 0)
              this.levelStylesToShow[(index++)] = this.levelStyleBoardId[i];
        }
      }
      // Rack section: the slot count, a skipped string, and the item ids with their frequencies,
      // followed by two skipped bytes.
      if (stream.readByte() == 1)
      {
        if (stream.readByte() == 1)
        {
          this.levelRackAllClothesSlotsNum = stream.readByte();
          stream.readUTF();
          byte count = stream.readByte();
          this.levelRackAllClothesId = new short[count];
          this.levelRackAllClothesFrequency = new byte[count];
          for (int i = 0; i < count; i++)
          {
            this.levelRackAllClothesId[i] = stream.readShort();
            this.levelRackAllClothesFrequency[i] = stream.readByte();
          }
          // Only types that have at least one item get a bag. levelRackAllClothesBagTypes lists
          // them in type order, and getCurrentFewestType picks from it.
          this.levelRackAllClothesBag = new short[4][];
          int typeCount = 0;
          Tools.println("maxtypes :");
          Tools.println(typeCount);
          for (int i = 0; i < 4; i++)
          {
            if (createBag(i) != null)
              typeCount++;
          }
          Tools.println("maxtypes :");
          Tools.println(typeCount);
          this.levelRackAllClothesBagTypes = new byte[typeCount];
          int index = 0;
          for (byte type = 0; type < 4; type++)
            if (this.levelRackAllClothesBag[type] != null)
              this.levelRackAllClothesBagTypes[(index++)] = type;
        }
        stream.readByte();
        stream.readByte();
      }
      stream.close();
      stream = null;
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }

  /**
   * Reads a count, then per cloth its id, layer, back index, attribute ids and cancel ids. The
   * cancel array stays null when its count is 0 or below. An error is logged and returns null.
   */
  Cloth[] loadClothes(String name)
  {
    DataInputStream stream = GameResourceMgr.loadBin(name + ".bin");
    Tools.println("loading clothes " + name);
    try
    {
      short count = stream.readShort();
      Tools.println("clothes size ");
      Tools.println(count);
      Cloth[] clothes = new Cloth[count];
      for (int i = 0; i < count; i++)
      {
        clothes[i] = new Cloth();
        clothes[i].id = stream.readShort();
        clothes[i].layer = stream.readByte();
        clothes[i].backIndex = stream.readByte();
        Tools.println(">  " + clothes[i].id);
        byte attributeCount = stream.readByte();
        clothes[i].attributes = new short[attributeCount];
        for (int j = 0; j < attributeCount; j++)
          clothes[i].attributes[j] = stream.readShort();
        byte cancelCount = stream.readByte();
        if (cancelCount <= 0)
          continue;
        clothes[i].cancels = new short[cancelCount];
        for (int j = 0; j < cancelCount; j++)
          clothes[i].cancels[j] = stream.readShort();
      }
      stream.close();
      stream = null;
      return clothes;
    }
    catch (Exception e)
    {
      Tools.println("ERROR loading clothes ");
      Tools.println(name);
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Only types 1 to 3 of set 0 are filled. Index 0 stays empty.
   */
  void loadClothes()
  {
    Cloth.clothes = new Cloth[1][4][];
    Cloth.clothes[0][1] = loadClothes("ClothingItems_Female_Shirts");
    Cloth.clothes[0][2] = loadClothes("ClothingItems_Female_Pants");
    Cloth.clothes[0][3] = loadClothes("ClothingItems_Female_Shoes");
  }

  /**
   * Action 0 counts hangers holding an item. Action 1 counts items of clothType, or every item
   * when clothType is -1. Other actions return 0.
   */
  int getRackItemsAction(GameObject rail, int action, int clothType)
  {
    int count = 0;
    GameObject[] hangers = rail.getChildArray();
    if (hangers != null)
      for (int i = 0; i < hangers.length; i++)
      {
        GameObject item = hangers[i].getChildTreeByHashName((byte)12);
        switch (action)
        {
        case 0:
          if (item != null)
            count++;
          break;
        case 1:
          if (item != null)
          {
            ClothingItem clothingItem = (ClothingItem)item.getPropertyByHashType(ClothingItem.HASH_TYPE);
            if ((clothingItem != null) && ((clothingItem.mType == clothType) || (clothType == -1)))
              count++;
          }
          break;
        default:
          break;
        }
      }
    return count;
  }

  /**
   * Returns the rail item of clothType that scores highest for style, the first one on ties. The
   * start value of -9999 lies below every result of getItemScore, so a cancelled item (-2) is
   * still returned when nothing better exists.
   */
  GameObject getBestScoreItem(int style, int clothType)
  {
    GameObject[] hangers = this.mRail.getChildArray();
    GameObject best = null;
    int maxScore = -9999;
    if (hangers != null)
    {
      for (int i = 0; i < hangers.length; i++)
      {
        GameObject item = hangers[i].getChildTreeByHashName((byte)12);
        if (item == null)
          continue;
        ClothingItem clothingItem = (ClothingItem)item.getPropertyByHashType(ClothingItem.HASH_TYPE);
        if ((clothingItem == null) || (clothingItem.mType != clothType))
          continue;
        int score = getItemScore(item, style, null);
        Tools.println("style=");
        Tools.println(style);
        Tools.println(" score = ");
        Tools.println(score);
        Tools.println(" max=");
        Tools.println(maxScore);
        if (score > maxScore)
        {
          best = item;
          maxScore = score;
        }
      }
    }
    return best;
  }

  /**
   * Starts from a random bag type, then switches to any type with strictly fewer items on the
   * rail. With counts 3, 1 and 1 and a random start on the first type, the second type wins.
   * Starting on the third keeps the third.
   */
  int getCurrentFewestType()
  {
    int fewest = 99999999;
    int fewestType = -1;
    int random = Tools.getRandom(0, this.levelRackAllClothesBagTypes.length);
    Tools.println("rand ");
    Tools.println(random);
    int type = this.levelRackAllClothesBagTypes[random];
    int count = getRackItemsAction(this.mRail, 1, type);
    for (int i = 0; i < this.levelRackAllClothesBagTypes.length; i++)
    {
      int candidate = this.levelRackAllClothesBagTypes[i];
      int candidateCount = getRackItemsAction(this.mRail, 1, candidate);
      if (candidateCount < count)
      {
        count = candidateCount;
        type = candidate;
      }
    }
    return type;
  }

  /**
   * Sizes the bag of one type to the number of level items of that type, all marked -1 until
   * fillBag runs. It returns null, leaving the bag null, when the level has none.
   */
  short[] createBag(int type)
  {
    int count = 0;
    for (int i = 0; i < this.levelRackAllClothesId.length; i++)
      if (Cloth.getType(this.levelRackAllClothesId[i]) == type)
        count++;
    if (count > 0)
    {
      this.levelRackAllClothesBag[type] = new short[count];
      for (int i = 0; i < this.levelRackAllClothesBag[type].length; i++)
        this.levelRackAllClothesBag[type][i] = -1;
      return this.levelRackAllClothesBag[type];
    }
    return null;
  }

  /**
   * Counts ids in the bag that are not yet drawn.
   */
  int getBagNum(int type)
  {
    int count = 0;
    for (int i = 0; i < this.levelRackAllClothesBag[type].length; i++)
      if (this.levelRackAllClothesBag[type][i] != -1)
        count++;
    return count;
  }

  /**
   * Puts every level item id of the type back in the bag, in level order.
   */
  void fillBag(int type)
  {
    int index = 0;
    for (int i = 0; i < this.levelRackAllClothesId.length; i++)
      if (Cloth.getType(this.levelRackAllClothesId[i]) == type)
        this.levelRackAllClothesBag[type][(index++)] = this.levelRackAllClothesId[i];
  }

  /**
   * Refills the bag only when every id has been drawn, so each item comes once before any repeats.
   */
  void refreshBag(int type)
  {
    if (getBagNum(type) > 0)
      return;
    fillBag(type);
  }

  /**
   * Takes the random-th remaining id, counting from zero, and marks it drawn. With the bag 5, -1,
   * 7, 9 and a random value of 1, it takes 7 and leaves 5, -1, -1, 9.
   */
  Cloth grabFromBag(int type)
  {
    int random = Tools.getRandom(0, getBagNum(type));
    Tools.println(" random num ");
    Tools.println(random);
    int index = 0;
    for (int i = 0; i < this.levelRackAllClothesBag[type].length; i++)
      if ((this.levelRackAllClothesBag[type][i] != -1) && (index++ == random))
      {
        short id = this.levelRackAllClothesBag[type][i];
        this.levelRackAllClothesBag[type][i] = -1;
        Tools.println(" grab id ");
        Tools.println(id);
        Tools.println(" i ");
        Tools.println(i);
        return Cloth.getClothById(id);
      }
    return null;
  }

  /**
   * Draws a cloth of the type from its bag and hangs it on the given hanger, or on a new one when
   * hanger is null.
   */
  void addNewItem(GameObject rail, int type, GameObject hanger)
  {
    Tools.println("type :");
    Tools.println(type);
    refreshBag(type);
    Cloth cloth = grabFromBag(type);
    if (hanger == null)
      hanger = addHanger(rail);
    Tools.println("addNewItem :a");
    addItem(hanger, createItem(cloth, true));
  }

  /**
   * Hangs a given cloth, used when a model's own pieces go back to the rack.
   */
  void addNewItem(GameObject rail, Cloth cloth, GameObject hanger)
  {
    if (hanger == null)
      hanger = addHanger(rail);
    Tools.println("addNewItem :b");
    addItem(hanger, createItem(cloth, true));
  }

  void addNewItem(GameObject rail)
  {
    addNewItem(rail, getCurrentFewestType(), null);
  }

  /**
   * Adds new items of the scarcest type until the rail holds levelRackAllClothesSlotsNum items.
   */
  void updateRacks()
  {
    while (getRackItemsAction(this.mRail, 1, -1) < this.levelRackAllClothesSlotsNum)
      addNewItem(this.mRail);
  }

  /**
   * Stops every board blink and makes all boards visible, then blinks only the board at
   * blinkingStage. -1 blinks none.
   */
  void stagesSetBlink(int blinkingStage)
  {
    GameObject[] stages = this.mStages.getChildArray();
    for (int i = 0; i < stages.length; i++)
    {
      GameObject board = stages[i].getChildByHashName((byte)24);
      BaseObject blink = BlinkOnFocus.getBlinkOnFocus(board);
      if (blink != null)
        blink.destroy();
      board.visible(true);
      if (i == blinkingStage)
        board.addProperty(new BlinkOnFocus(true));
    }
  }

  /**
   * In STATE_GET_MATCHING, puts the chosen model's clothes back and dresses it with the best rail
   * item of each type, then returns to the dressing room. In STATE_SWAP_STYLE, it remembers the
   * stage and opens the style menu.
   */
  void selectStage(int selectedStage)
  {
    stagesSetBlink(-1);
    if (this.mState == STATE_GET_MATCHING)
    {
      GameObject model = this.mStages.getChildArray()[selectedStage].getChildByHashName((byte)11);
      putClothesOnRack(model, true);
      for (int type = 1; type < 4; type++)
      {
        GameObject best = getBestScoreItem(this.levelStyleBoardId[DataTable.getInteger(model, "styleId", -1)], type);
        if (best == null)
          continue;
        itemToChange(model, best, best.mParent);
        wearCloth(best);
      }
      setState(STATE_DRESSING_ROOM);
    }
    else
    {
      this.selectedStage = selectedStage;
      setState(STATE_SWAP_STYLE_CHANGE);
    }
  }

  /**
   * Routes a key by state. BACK pauses the game from any state except the last score page.
   */
  void onKeyClicked(int keyAction)
  {
    System.out.println(" __onKeyClicked-> keyAction= " + keyAction + "  mState= " + this.mState);
    // BACK pauses, except on the last score screen where it is used for replay.
    if ((keyAction == GameState.ACTION_BACK) && (this.mScoreState != 2))
    {
      this.mGameState.onPause();
      return;
    }
    switch (this.mState)
    {
    case STATE_DRESSING_ROOM:
      // After time-out the dressing room only waits for FIRE to end the level.
      if ((this.timeOut) && (keyAction == GameState.ACTION_FIRE))
        setState(STATE_END_LEVEL);
      if ((!this.mGameState.touchScreenOn) && (this.mDressingRoom.isFlag(GameObject.FLAG_ENABLED)))
      {
        // While an item is being tried on, LEFT and RIGHT move it to the model on the previous or
        // next stage.
        if (this.highlightedItem != null)
        {
          if (keyAction == GameState.ACTION_LEFT)
            itemToChange(currentHighlightedModel(true, this.highlightedItem), this.highlightedItem, this.highlightedRack);
          else if (keyAction == GameState.ACTION_RIGHT)
            itemToChange(currentHighlightedModel(false, this.highlightedItem), this.highlightedItem, this.highlightedRack);
        }
        else
          switch (keyAction)
          {
          case GameState.ACTION_UP:
            this.currentFocus = focus(this.focusArray, FOCUS_NEXT, this.currentFocus, -1);
            if (this.currentFocus == 0)
              this.mPointer.addProperty(new ObjectExtension(GameCanvas.WIDTH_2, getRailHeight() + getRackHeight() / 2, 5));
            break;
          case GameState.ACTION_DOWN:
            this.currentFocus = focus(this.focusArray, FOCUS_PREV, this.currentFocus, -1);
            if (this.currentFocus == 0)
              this.mPointer.addProperty(new ObjectExtension(GameCanvas.WIDTH_2, getRailHeight() + getRackHeight() / 2, 5));
            break;
          default:
            break;
          }
      }
      break;
    // Each FIRE moves the runway to its next step.
    case STATE_RUNWAY:
      System.out.println("____________________________________________________ALA MA KOTA");
      if (keyAction == GameState.ACTION_FIRE)
        advanceRunwayState();
      break;
    case STATE_SHOW_STYLES:
      if (keyAction == GameState.ACTION_FIRE)
        nextStyleToShow();
      break;
    case STATE_HELP:
      if (keyAction == GameState.ACTION_FIRE)
        setState(STATE_DRESSING_ROOM);
      break;
    // LEFT and RIGHT step through enabled stages, blinking the current one, and FIRE selects it.
    // Only in key mode; touch selection goes through onPostUpdate.
    case STATE_GET_MATCHING:
    case STATE_SWAP_STYLE:
      if (!this.mGameState.touchScreenOn)
        if (keyAction == GameState.ACTION_LEFT)
        {
          nextStage(false);
          stagesSetBlink(this.currentStage);
        }
        else if (keyAction == GameState.ACTION_RIGHT)
        {
          nextStage(true);
          stagesSetBlink(this.currentStage);
        }
        else if (keyAction == GameState.ACTION_FIRE)
        {
          selectStage(this.currentStage);
        }
      break;
    // BACK reaches this case only on the last page, because the check above handles it elsewhere.
    // With three or more stars it marks a replay before moving on.
    case STATE_SCORE:
      if (keyAction == GameState.ACTION_FIRE)
      {
        advanceScoreState();
      }
      else if (keyAction == GameState.ACTION_BACK)
      {
        if (this.levelStars >= 3)
        {
          GameState.levelReplay = true;
          advanceScoreState();
        }
        else
        {
          this.mGameState.onPause();
          return;
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * From RUNWAY_STATE_TOP it runs top, bottom, shoes and bonus in one go, ending in the style
   * chain step. FIRE then files the model. After the model chain bonus, FIRE returns to the
   * dressing room.
   */
  void advanceRunwayState()
  {
    System.out.println("_________________________________________adavanceRunwayState()");
    switch (this.mRunwayState)
    {
    case RUNWAY_STATE_TOP:
      setStyleShowState(RUNWAY_STATE_TOP);
      setStyleShowState(RUNWAY_STATE_BOTTOM);
      setStyleShowState(RUNWAY_STATE_SHOES);
      setStyleShowState(RUNWAY_STATE_BONUS);
      break;
    case RUNWAY_STATE_MODEL_CHAIN:
      this.mRunwayState = RUNWAY_STATE_START;
      setState(STATE_DRESSING_ROOM);
      break;
    case RUNWAY_STATE_STYLE_CHAIN:
      setStyleShowState(RUNWAY_STATE_END);
      break;
    default:
      break;
    }
  }

  /**
   * Moves the score screen from page 0 to 1 to 2, then ends the level.
   */
  void advanceScoreState()
  {
    switch (this.mScoreState)
    {
    case 0:
      showScore(1);
      break;
    case 1:
      showScore(2);
      break;
    case 2:
      setState(STATE_END_LEVEL);
      break;
    default:
      break;
    }
  }

  /**
   * Shows score page scoreState. It first sorts the filed models by score, then attaches all
   * fifteen to the score screen. Page 0 shows the slot 0 model, page 1 one model from the filled
   * range, and page 2 six models in three rows of two.
   */
  void showScore(int scoreState)
  {
    this.mScoreState = scoreState;
    int count = 15;
    new GameObject();
    for (int i = 0; i < this.scoreModelsTable.length; i++)
      System.out.println("____________________przed_____________scoreModelTable[" + i + "]= " + this.scoreModelsTable[i]);
    // order the shown models by their score, empty slots stay behind
    for (int i = 0; i < count - 1; i++)
      for (int j = 0; j < count - 1 - 1; j++)
        if ((this.scoreModelsTable[j] > this.scoreModelsTable[(j + 1)]) && (this.scoreModelsTable[(j + 1)] != -1))
        {
          int score = this.scoreModelsTable[j];
          this.scoreModelsTable[j] = this.scoreModelsTable[(j + 1)];
          this.scoreModelsTable[(j + 1)] = score;
          GameObject model = scoreModels[j];
          scoreModels[j] = scoreModels[(j + 1)];
          scoreModels[(j + 1)] = model;
        }
    for (int i = 0; i < count; i++)
      this.mScore.addChild(scoreModels[i]);
    for (int i = 0; i < this.scoreModelsTable.length; i++)
      System.out.println("_______________po__________________scoreModelTable[" + i + "]= " + this.scoreModelsTable[i]);
    int random;
    int last;
    switch (this.mScoreState)
    {
    // The text is picked at random from seven entries starting at 61, and the four images are
    // drawn mirrored.
    case 0:
      this.mScoreModel.destroyAllChildrenNow();
      this.mScoreModel.addChild(this.mGameState.makeText(GameState.getText(59), GameCanvas.WIDTH_2));
      random = Tools.getRandom(0, 7);
      this.mScoreModel.addChild(this.mGameState.makeText(GameState.getText(61 + random), GameCanvas.WIDTH_2 + GameState.gFonts[GameState.FONT_BIG].getHeight() + GameState.gFonts[GameState.FONT_BIG].getHeight() / 2));
      GameSprite.flagMirror = true;
      this.mScoreModel.addChild(Helper.createSimpleImage((short)165, GameCanvas.WIDTH, GameCanvas.HEIGHT, 40, 0, true));
      this.mScoreModel.addChild(Helper.createSimpleImage((short)168, GameCanvas.WIDTH, GameCanvas.HEIGHT, 40, 0, true));
      this.mScoreModel.addChild(Helper.createSimpleImage((short)159, GameCanvas.WIDTH, GameCanvas.HEIGHT, 40, 0, true));
      this.mScoreModel.addChild(Helper.createSimpleImage((short)163, GameCanvas.WIDTH, GameCanvas.HEIGHT, 40, 0, true));
      GameSprite.flagMirror = false;
      scoreModels[0].enableAndVisible(true);
      break;
    case 1:
      this.mScoreModel.destroyAllChildrenNow();
      this.mScoreModel.addChild(this.mGameState.makeText(GameState.getText(60), GameCanvas.WIDTH_2));
      random = Tools.getRandom(0, 7);
      this.mScoreModel.addChild(this.mGameState.makeText(GameState.getText(68 + random), GameCanvas.WIDTH_2 + GameState.gFonts[GameState.FONT_BIG].getHeight() + GameState.gFonts[GameState.FONT_BIG].getHeight() / 2));
      GameSprite.flagMirror = true;
      this.mScoreModel.addChild(Helper.createSimpleImage((short)165, GameCanvas.WIDTH, GameCanvas.HEIGHT, 40, 0, true));
      this.mScoreModel.addChild(Helper.createSimpleImage((short)169, GameCanvas.WIDTH, GameCanvas.HEIGHT, 40, 0, true));
      this.mScoreModel.addChild(Helper.createSimpleImage((short)158, GameCanvas.WIDTH, GameCanvas.HEIGHT, 40, 0, true));
      this.mScoreModel.addChild(Helper.createSimpleImage((short)162, GameCanvas.WIDTH, GameCanvas.HEIGHT, 40, 0, true));
      GameSprite.flagMirror = false;
      scoreModels[0].enableAndVisible(false);
      // Page 1 shows the model just before the first empty slot from 6 on, slot 14 when slot 14 is
      // filled, or slot 5 otherwise.
      last = 5;
      for (int i = 6; i < this.scoreModelsTable.length; i++)
      {
        if (this.scoreModelsTable[i] == -1)
        {
          last = i - 1;
          break;
        }
        if (this.scoreModelsTable[14] != -1)
        {
          last = 14;
          break;
        }
      }
      scoreModels[last].visible(true);
      break;
    case 2:
      this.mScoreModel.destroyAllChildrenNow();
      this.mScoreModel.enableAndVisible(false);
      // last becomes the first empty slot from 6 on, 15 when slot 14 is filled, or 6. The six
      // slots before it are shown. With slots 0 to 8 filled, last = 9 and slots 3 to 8 appear.
      last = 6;
      for (int i = 6; i < this.scoreModelsTable.length; i++)
      {
        if (this.scoreModelsTable[i] == -1)
        {
          last = i;
          break;
        }
        if (this.scoreModelsTable[14] != -1)
        {
          last = 15;
          break;
        }
      }
      int first = last - 6;
      for (int i = 0; i < 6; i++)
        scoreModels[(i + first)].enableAndVisible(true);
      // three rows of two models
      for (int i = 0; i < 6; i++)
      {
        if ((i == 0) || (i == 1))
        {
          // For a width of 240 and a height of 320, the first row lands at x 140 and 40 with y 64.
          // The second row is at 120 and 0 with y 80, the third at 160 and 80 with y 106.
          scoreModels[(i + first)].setLocalXY(2 * GameCanvas.WIDTH / 3 - (i + 1) * GameCanvas.WIDTH / 12 - i * 4 * GameCanvas.WIDTH / 12, GameCanvas.HEIGHT / 5);
          scoreModels[(i + first)].enableAndVisible(true);
        }
        if ((i == 2) || (i == 3))
        {
          scoreModels[(i + first)].setLocalXY(2 * GameCanvas.WIDTH / 3 - (i - 1) * GameCanvas.WIDTH / 6 - (i - 2) * 4 * GameCanvas.WIDTH / 12, GameCanvas.HEIGHT / 4);
          scoreModels[(i + first)].enableAndVisible(true);
        }
        if ((i == 4) || (i == 5))
        {
          scoreModels[(i + first)].setLocalXY(2 * GameCanvas.WIDTH / 3 - 0 - (i - 4) * 4 * GameCanvas.WIDTH / 12, GameCanvas.HEIGHT / 3);
          scoreModels[(i + first)].enableAndVisible(true);
        }
      }
      // Three or more stars add a random closing text from the seven starting at 75.
      if (this.levelStars >= 3)
      {
        this.mGameState.setSoftkeys(21, 24);
        random = Tools.getRandom(0, 7);
        this.mScore.addChild(this.mGameState.makeText(GameState.getText(75 + random), GameCanvas.WIDTH_2 + GameState.gFonts[GameState.FONT_BIG].getHeight() + GameState.gFonts[GameState.FONT_BIG].getHeight() / 2));
      }
      break;
    default:
      break;
    }
  }

  /**
   * Runs one runway step for the current model. Top, bottom and shoes each show and add that
   * piece's score. Bonus adds the combo. The style chain step adds climax and chain bonuses. End
   * files the model and moves to the next. The model chain step pays the multi-send bonus.
   */
  void setStyleShowState(int runwayState)
  {
    this.mRunwayState = runwayState;
    switch (this.mRunwayState)
    {
    case RUNWAY_STATE_TOP:
      addInfo(this.modelsToGo[this.mRunwayCurrentModel], 1);
      break;
    case RUNWAY_STATE_BOTTOM:
      addInfo(this.modelsToGo[this.mRunwayCurrentModel], 2);
      break;
    case RUNWAY_STATE_SHOES:
      addInfo(this.modelsToGo[this.mRunwayCurrentModel], 3);
      break;
    // A model lacking a piece skips the bonuses and is filed at once, which breaks the style
    // chain.
    case RUNWAY_STATE_BONUS:
      if (this.noScores)
      {
        resetStyleChain();
        setStyleShowState(RUNWAY_STATE_END);
      }
      else
      {
        StringBuffer attributes = new StringBuffer();
        int comboScore = addComboScore(this.modelsToGo[this.mRunwayCurrentModel], attributes);
        if (comboScore != 0)
        {
          this.mRunwayData.destroyAllChildrenNow();
          addBonusInfo(this.mRunwayData, comboScore, GameState.getText(25), 100, 190, attributes.toString(), 3);
          setStyleShowState(RUNWAY_STATE_STYLE_CHAIN);
        }
        else
        {
          setStyleShowState(RUNWAY_STATE_STYLE_CHAIN);
        }
      }
      break;
    // Files the model into the next score slot. The slot's score is levelScore minus the earlier
    // slots. With earlier slots of 300 and 450 and a levelScore of 1200, it records 450.
    case RUNWAY_STATE_END:
    {
      Tools.println("RUNWAY_STATE_END");
      this.ania = this.modelsToGo[this.mRunwayCurrentModel];
      scoreModels[this.scoreModelIndex].addChild(this.ania);
      int previousScores = 0;
      if (this.scoreModelIndex - 1 > -1)
      {
        for (int i = 0; i < this.scoreModelIndex; i++)
          previousScores += this.scoreModelsTable[i];
        this.scoreModelsTable[this.scoreModelIndex] = (this.levelScore - previousScores);
      }
      else
      {
        this.scoreModelsTable[this.scoreModelIndex] = this.levelScore;
      }
      // Instead of returning the model's own clothes, new random items of each worn type are drawn
      // for the rail.
      putClothesOnRack(this.modelsToGo[this.mRunwayCurrentModel], false);
      if ((this.ania != null) && (hasDress(this.ania)))
      {
        showUnderwear(this.ania, 2, false);
        showUnderwear(this.ania, 1, false);
      }
      this.modelsToGo[this.mRunwayCurrentModel] = null;
      // The timer gets its per-model bonus before the next model is checked.
      resetTimer();
      nextModelToCheck();
      break;
    }
    // Shows the multi-send bonus once and clears it. The next FIRE returns to the dressing room.
    // With no bonus, the runway just goes back to its start state.
    case RUNWAY_STATE_MODEL_CHAIN:
      if (this.mModelChainBonus > 0)
      {
        this.levelScore += this.mModelChainBonus;
        updateLevelScore();
        this.mRunwayData.destroyAllChildrenNow();
        addBonusInfo(this.mRunwayData, this.mModelChainBonus, GameState.getText(25), 100, 190, GameState.getText(52), 3);
        this.mModelChainBonus = 0;
      }
      else
      {
        this.mRunwayState = RUNWAY_STATE_START;
      }
      break;
    // The climax score comes before the chain score. A text line is added for each bonus that
    // paid, and nothing is shown when neither did.
    case RUNWAY_STATE_STYLE_CHAIN:
    {
      Tools.println("modelsToGo[ mRunwayCurrentModel ]");
      Tools.println(" num: ");
      Tools.println(this.mRunwayCurrentModel);
      int climaxScore = addClimaxScore(this.modelsToGo[this.mRunwayCurrentModel]);
      int chainScore = addStyleChainScore(this.modelsToGo[this.mRunwayCurrentModel]);
      if ((chainScore > 0) || (climaxScore > 0))
      {
        this.mRunwayData.destroyAllChildrenNow();
        String text = null;
        if (chainScore > 0)
          text = GameState.getText(53);
        if (climaxScore > 0)
          text = (text != null ? text + "\n" : "") + GameState.getText(33);
        addBonusInfo(this.mRunwayData, chainScore + climaxScore, GameState.getText(25), 100, 190, text, 3);
      }
      break;
    }
    default:
      break;
    }
  }

  /**
   * Moves focus within objects and focuses only the chosen entry. NEXT and PREV stop at the ends
   * unless wrap is 999, RESET goes to 0, and SET goes to the index given in wrap. For NEXT or
   * PREV, a disabled target is skipped by a wrapping retry: with the rail at 0 and the send
   * buttons disabled, NEXT from 0 tries 1, then wraps to 0.
   */
  int focus(GameObject[] objects, int action, int current, int wrap)
  {
    int index = current;
    if (action == FOCUS_NEXT)
    {
      if (++index >= objects.length)
      {
        if (wrap == 999)
          index = 0;
        else
          index = objects.length - 1;
      }
    }
    else if (action == FOCUS_PREV)
    {
      if (--index < 0)
      {
        if (wrap == 999)
          index = objects.length - 1;
        else
          index = 0;
      }
    }
    else if (action == FOCUS_RESET)
    {
      index = 0;
    }
    else
    {
      if (action != FOCUS_SET)
        return index;
      // SET with -1 matches no entry, so every entry loses focus and -1 is returned.
      index = wrap;
    }
    for (int i = 0; i < objects.length; i++)
    {
      GameObject object = objects[i];
      if (object == null)
        continue;
      if (i == index)
        object.focus(true);
      else
        object.focus(false);
    }
    // skip disabled entries when moving, wrapping around
    if (((action != FOCUS_NEXT) && (action != FOCUS_PREV)) || (objects[index].isFlag(GameObject.FLAG_ENABLED)))
      return index;
    return focus(objects, action, index, 999);
  }

  /**
   * Leaves the current state, then enters the new one, consuming any pending key click first.
   * Setting the same state does nothing. Several cases call setState again while entering, so the
   * later state wins.
   */
  void setState(int state)
  {
    GameState.getInstance().consumeKeyClicked();
    System.out.println("____________________________________________________setStste-> ma zmienic na state= " + state);
    System.out.println("_____________________________________________________setStste-> byl state= " + this.mState);
    if (this.mState == state)
      return;
    switch (this.mState)
    {
    case STATE_DRESSING_ROOM:
      // Leaving the dressing room hides it. Entering the runway makes it visible again but keeps
      // it disabled.
      this.mLevel.enableAndVisible(false);
      break;
    case STATE_RUNWAY:
      System.out.println("_____________________________________________________wyszlo z STATE_RUNWAY");
      this.mRunway.enableAndVisible(false);
      this.mLevelModel.enableAndVisible(false);
      this.mRunwayModel.destroyAllChildrenNow();
      this.mRunwayState = RUNWAY_STATE_TOP;
      break;
    case STATE_SHOW_STYLES:
      Tools.println("remove styles show");
      this.mStylesToShow.destroyNow();
      this.mStylesToShow = null;
      break;
    case STATE_HELP:
      if (this.mStylesToShow != null)
        this.mStylesToShow.destroyNow();
      this.mStylesToShow = null;
      break;
    case STATE_GET_MATCHING:
    case STATE_SWAP_STYLE:
      // The stages go back into the dressing room and the earlier current stage is restored, since
      // entering this state moved both.
      this.currentStage = this.saveCurrentStage;
      this.gamePlayfield.addChild(this.mStages, false, this.mSendButtons);
      this.mMatchingObject.destroyNow();
      this.mMatchingObject = null;
      break;
    case STATE_SWAP_STYLE_CHANGE:
      this.mMatchingObject.destroyNow();
      this.mMatchingObject = null;
      break;
    case STATE_SCORE:
      this.mScore.enableAndVisible(false);
      this.mScoreState = 0;
      // The filed score models are destroyed and every slot is marked empty.
      if (this.ania != null)
        this.ania.destroyNow();
      for (int i = 0; i < this.scoreModelsTable.length; i++)
        this.scoreModelsTable[i] = -1;
      break;
    default:
      break;
    }
    this.mState = state;
    switch (state)
    {
    case STATE_DRESSING_ROOM:
      // With time left, it refills stages and goes to the score screen when none remain. After
      // time-out with no model on any stage, it also goes there. When timeOut is set, nothing is
      // shown.
      if (!this.timeOut)
      {
        this.mLevel.enableAndVisible(true);
        if (this.levelTime <= 0)
        {
          this.currentStage = getFirstStage();
          if (this.currentStage < 0)
            setState(STATE_SCORE);
        }
        else if (fillAllStages(true))
        {
          setState(STATE_SCORE);
        }
        this.currentFocus = focus(this.focusArray, FOCUS_RESET, this.currentFocus, -1);
        this.displayLevelScore = this.levelScore;
        this.dressingRoomStartScore = this.levelScore;
        this.mGameState.setSoftkeys(this.mGameState.touchScreenOn ? -1 : 1, 10);
      }
      break;
    // Starts the runway over the disabled dressing room. After time-out it only shows a popup and
    // returns at once. Otherwise it sets the multi-send bonus and puts the first model on.
    case STATE_RUNWAY:
      Tools.println("state = STATE_RUNWAY");
      System.out.println("________________________________________________________setState-> STATE_RUNWAY");
      this.mLevel.enable(false);
      this.mLevelModel.enableAndVisible(true);
      this.mLevel.visible(true);
      this.mGameState.getRoot().addChild(this.mRunway.enableAndVisible(true));
      if (this.timeOut)
      {
        this.mLevel.addChild(Helper.makePopup(GameState.getText(82), (byte)5, this, GameState.FONT_BIG, 0, 16729234, 14737632));
        setState(STATE_DRESSING_ROOM);
      }
      else
      {
        int sentCount = 0;
        this.mModelChainBonus = 0;
        // The bonus ends as the entry for the number of models sent: one model gives 0, two give
        // 250, three give 500.
        for (int i = 0; i < this.modelsToGo.length; i++)
          if (this.modelsToGo[i] != null)
            this.mModelChainBonus = (new short[] { 0, 250, 500 })[(sentCount++)];
        nextModelToCheck();
        this.mGameState.setSoftkeys(21, 10);
      }
      break;
    case STATE_END_LEVEL:
      this.mScore.destroyAllChildrenNow();
      // levelToLoad holds the first index from bit 16 up and the second in its low byte. 0x20003
      // selects [2][3]. The stored best score is levelScore / 10, replaced only when higher and
      // not timed out.
      if ((this.mGameState.stageLevelScores[(this.mGameState.levelToLoad >> 16)][(this.mGameState.levelToLoad & 0xFF)] < (short)(this.levelScore / 10)) && (!this.timeOut))
      {
        this.mGameState.stageLevelScores[(this.mGameState.levelToLoad >> 16)][(this.mGameState.levelToLoad & 0xFF)] = (short)(this.levelScore / 10);
        this.mGameState.stageLevelStars[(this.mGameState.levelToLoad >> 16)][(this.mGameState.levelToLoad & 0xFF)] = this.levelStars;
      }
      this.mGameState.saveRms();
      Tools.println("levelStars ");
      Tools.println(this.levelStars);
      Tools.println("levelScore ");
      Tools.println(this.levelScore);
      this.mGameState.lastLevelStars = this.levelStars;
      this.mGameState.lastLevelScore = (short)(this.levelScore / 10);
      if ((this.levelStars >= 3) && (!this.timeOut))
        GameState.getInstance().gotoState(GameState.STATE_LEVEL_WIN);
      else
        GameState.getInstance().gotoState(GameState.STATE_LEVEL_LOSE);
      break;
    // The styles screen is created once and shows its first style.
    case STATE_SHOW_STYLES:
      if (this.mStylesToShow == null)
      {
        this.mStylesToShow = new GameObject();
        this.mGameState.getRoot().addChild(this.mStylesToShow);
      }
      nextStyleToShow();
      this.mGameState.setSoftkeys(21, 10);
      break;
    // Help is drawn over one updated frame of the dressing room, which is then hidden behind a
    // full-screen shape.
    case STATE_HELP:
      this.mLevel.enableAndVisible(true);
      this.mLevel.onUpdate(this.mGameState);
      this.mLevel.enable(false);
      this.mStylesToShow = new GameObject();
      this.mStylesToShow.focus(true);
      this.mStylesToShow.addChild(Helper.makeMessageBox(this.mGameState.getHowToPlayText(), 21, 10, (byte)37, this, GameState.FONT_BIG, 3, 16729234, 14737632, 3).focus(true));
      this.mLevel.visible(false);
      this.mStylesToShow.addProperty(new GameShape(0, 20).setRect(GameCanvas.WIDTH, GameCanvas.HEIGHT, 0, true));
      this.mGameState.getRoot().addChild(this.mStylesToShow);
      break;
    // Undoes any try-on, starts on the first enabled stage, and shows the stages on their own
    // screen with a title for the chosen action.
    case STATE_GET_MATCHING:
    case STATE_SWAP_STYLE:
    {
      putClothBackOnHanger();
      this.saveCurrentStage = this.currentStage;
      GameObject[] stages = this.mStages.getChildArray();
      for (int i = 0; i < stages.length; i++)
        if (stages[i].isFlag(GameObject.FLAG_ENABLED))
        {
          this.currentStage = i;
          break;
        }
      stagesSetBlink(this.currentStage);
      this.mMatchingObject = new GameObject();
      addLevelBackground(this.mMatchingObject);
      String title;
      if (state == 6)
        title = GameState.getText(35);
      else
        title = GameState.getText(34);
      this.mMatchingObject.addChild(Helper.makeLabel(title, (byte)0, GameCanvas.WIDTH_2, this.levelStageStartY / 2, 3, GameState.FONT_BIG, GameCanvas.WIDTH, -1, false));
      this.mMatchingObject.addChild(this.mStages);
      this.mGameState.getRoot().addChild(this.mMatchingObject);
      break;
    }
    // Builds a menu of each distinct level style. Entry i has id i, which onMessage uses as the
    // index.
    case STATE_SWAP_STYLE_CHANGE:
    {
      String[] styleNames = new String[this.levelStyleUsedStyles.length];
      byte[] styleIds = new byte[this.levelStyleUsedStyles.length];
      for (int i = 0; i < styleIds.length; i++)
      {
        styleNames[i] = getShortStyleNameById(this.levelStyleUsedStyles[i]);
        styleIds[i] = (byte)i;
      }
      this.mMatchingObject = new GameObject();
      this.mMatchingObject.focus(true);
      this.mMatchingObject.addChild(Helper.makeLabel(GameState.getText(34), (byte)0, GameCanvas.WIDTH_2, this.levelStageStartY / 2, 3, GameState.FONT_BIG, GameCanvas.WIDTH, -1, false));
      this.mMatchingObject.addChild(this.mGameState.makeSimpleMenu(styleNames, styleIds, 20, true, this));
      this.mGameState.getRoot().addChild(this.mMatchingObject);
      break;
    }
    // Clears the dressing room and shows score page 0.
    case STATE_SCORE:
      Tools.println("state = STATE_SCORE");
      this.mLevel.destroyAllChildrenNow();
      this.mScore.enableAndVisible(true);
      GameState.levelReplay = false;
      showScore(0);
      this.mGameState.setSoftkeys(21, 10);
      break;
    default:
      break;
    }
  }

  /**
   * Sets levelStars to the highest star whose threshold, times ten, levelScore reaches. With
   * points 100, 200 and 300 and a score of 2500, it gives 2. When no threshold is reached,
   * levelStars keeps its value.
   */
  void updateLevelScore()
  {
    for (int i = this.levelStarPoints.length - 1; i >= 0; i--)
      if (this.levelScore >= this.levelStarPoints[i] * 10)
      {
        this.levelStars = ((byte)(i + 1));
        break;
      }
  }

  /**
   * Puts the first model left in modelsToGo on the runway and scores it, returning false. With
   * none left, it refreshes ready models and either shows the multi-send bonus or returns to the
   * dressing room, returning true.
   */
  boolean nextModelToCheck()
  {
    if (this.mRunwayModel != null)
      this.mRunwayModel.destroyAllChildrenNow();
    if (this.mRunwayData != null)
      this.mRunwayData.destroyAllChildrenNow();
    for (int i = 0; i < this.modelsToGo.length; i++)
      if (this.modelsToGo[i] != null)
      {
        Tools.println("modelsToGo= ");
        Tools.println(i);
        this.mRunwayModel.addChild(this.modelsToGo[i]);
        // The model is moved up if it would run past the bottom of the game area.
        int y = GameDefs.RUNWAY_MODEL_Y;
        if (y + modelHeight() > GameCanvas.GAME_HEIGHT)
          y = GameCanvas.GAME_HEIGHT - modelHeight();
        this.modelsToGo[i].setLocalXY(0, y);
        this.mRunwayCurrentModel = i;
        // scoreModelIndex starts at -1 in onBegin, so the first model sent is filed into score slot 0.
        this.scoreModelIndex += 1;
        // each model's results start from the first runway state
        this.mRunwayState = RUNWAY_STATE_TOP;
        calcScore(this.modelsToGo[i]);
        return false;
      }
    updateSendButton();
    if (this.mModelChainBonus > 0)
    {
      setStyleShowState(RUNWAY_STATE_MODEL_CHAIN);
      return true;
    }
    setState(STATE_DRESSING_ROOM);
    return true;
  }

  void goToRunway()
  {
  }

  void updateState()
  {
  }

  /**
   * Reads the ClothingItem of object's first item child, or of object itself when it has none, so
   * slots, hangers and items all work. Null gives null.
   */
  ClothingItem getClothingItem(GameObject object)
  {
    if (object != null)
    {
      GameObject item = object.getChildByHashName((byte)12);
      if (item == null)
        item = object;
      if (item != null)
      {
        ClothingItem clothingItem = (ClothingItem)item.getPropertyByHashType(ClothingItem.HASH_TYPE);
        return clothingItem;
      }
    }
    return null;
  }

  /**
   * Looks up the cloth record for the item found by getClothingItem.
   */
  Cloth getCloth(GameObject object)
  {
    ClothingItem clothingItem;
    if ((clothingItem = getClothingItem(object)) != null)
    {
      Cloth cloth = Cloth.getClothById(clothingItem.mClothId);
      return cloth;
    }
    return null;
  }

  int getItemScore(GameObject object, int style, StringBuffer attributes)
  {
    Cloth cloth = getCloth(object);
    return getItemScore(style, cloth, attributes);
  }

  /**
   * Returns the index of the first combo whose every attribute is carried by at least one worn
   * piece, or -1. For a combo of 4 and 9, a top with 4 and shoes with 9 give 2 matches, so that
   * combo is returned.
   */
  int addComboScores(GameObject model)
  {
    for (int i = 0; i < this.levelComboAttributes.length; i++)
    {
      int matched = 0;
      for (int j = 0; j < this.levelComboAttributes[i].length; j++)
      {
        for (int type = 1; type < 4; type++)
        {
          byte hash = getHashForType(type);
          if (hash <= 0)
            continue;
          Cloth cloth = getCloth(model.getChildByHashName(hash));
          if ((cloth == null) || (!cloth.hasAttribute(this.levelComboAttributes[i][j])))
            continue;
          matched++;
          break;
        }
      }
      if (matched >= this.levelComboAttributes[i].length)
      {
        Tools.println("add bonus[ ");
        Tools.println(i);
        Tools.println(" ] ");
        Tools.println(this.levelComboAttributesBonus[i]);
        return i;
      }
    }
    return -1;
  }

  /**
   * Style names are texts at 86 plus the style id.
   */
  String getStyleNameById(int styleId)
  {
    return GameState.getText(86 + styleId);
  }

  String getShortStyleNameById(int styleId)
  {
    return getStyleNameById(styleId);
  }

  /**
   * The third runway step's y: 250, or the game height when that is smaller.
   */
  int getStarBurstY()
  {
    return Math.min(250, GameCanvas.GAME_HEIGHT);
  }

  int modelHeight()
  {
    int height = GameResourceMgr.getHeight((short)44);
    return height;
  }

  /**
   * Shows text in a box right of x 100, centred vertically at 190. Its height comes from
   * getStarBurstY and is limited so the box stays inside the game area.
   */
  void addBonusInfo(GameObject parent, int score, String title, int x, int y, String text, int color)
  {
    int border = 0;
    int width = GameCanvas.WIDTH - 100 - border / 2;
    if (y + border / 2 > GameCanvas.GAME_HEIGHT)
    {
      int clampedY = GameCanvas.GAME_HEIGHT - border / 2;
    }
    if (text != null)
    {
      int height = getStarBurstY() - 130 + border;
      if (height / 2 + 190 > GameCanvas.GAME_HEIGHT)
        height = (GameCanvas.GAME_HEIGHT - 190) * 2;
      GameObject messageBox = Helper.makeMessageBox(text, -1, -1, (byte)0, null, GameState.FONT_SMALL, 5, width, height, 16777215, 0, color).setLocalXY(100 + border / 2 + width / 2, 190);
      parent.addChild(messageBox);
    }
  }

  /**
   * Shows lastModelScoreOverall in the runway model's label, creating the label the first time,
   * then recomputes the level stars.
   */
  void updateModelScore(GameObject model)
  {
    GameObject label = this.mRunwayModel.getChildByHashName((byte)5);
    if (label == null)
    {
      label = Helper.makeLabel("", (byte)5, GameCanvas.WIDTH_2, 60, 3, GameState.FONT_BIG);
      this.mRunwayModel.addChild(label);
    }
    Helper.changeText(label, "" + this.lastModelScoreOverall);
    int outfitStars = -1;
    for (int i = 0; i < this.levelOutfitStarPoints.length; i++)
      if (this.lastModelScoreOverall >= this.levelOutfitStarPoints[i])
        outfitStars = i;
    updateLevelScore();
  }

  /**
   * Shows one piece's result and adds its points to the level and the model. Negative results and
   * the noScores case add 0.
   */
  void addInfo(GameObject model, int type)
  {
    this.mRunwayData.destroyAllChildrenNow();
    int color = 0;
    int score;
    if (this.lastModelScore[type] > 0)
      score = this.lastModelScore[type];
    else
      score = 0;
    int y = 0;
    switch (type)
    {
    case 1:
      y = 130;
      color = 17;
      break;
    case 2:
      y = 190;
      color = 3;
      break;
    case 3:
      y = getStarBurstY();
      color = 33;
      break;
    default:
      break;
    }
    int width = GameCanvas.WIDTH - 100 - 0 / 2;
    String text;
    // A score of 0 or more shows the matched attribute names. -1, a missing piece, shows text 31.
    // Any other negative value shows text 32.
    if (this.lastModelScore[type] >= 0)
      text = this.lastModelScoreAttributes[type].toString();
    else if (this.lastModelScore[type] == -1)
      text = GameState.getText(31);
    else
      text = GameState.getText(32);
    if (this.noScores)
      score = 0;
    addBonusInfo(this.mRunwayData, score, null, 100, y, text, color);
    this.levelScore += score;
    this.lastModelScoreOverall += score;
    Tools.println("item score");
    Tools.println(score);
    updateModelScore(model);
  }

  /**
   * Scores the model's three pieces against its board style and shows the style name, then runs
   * the runway steps when starting from the top. With a dress, the bottom reuses the top's score,
   * so a dress counts twice.
   */
  void calcScore(GameObject model)
  {
    for (int i = 0; i < this.lastModelScore.length; i++)
    {
      this.lastModelScore[i] = -10;
      this.lastModelScoreAttributes[i] = new StringBuffer();
    }
    // The board index comes from the model data set by fillFreeStage. 2 is used when the model has
    // none.
    short style = this.levelStyleBoardId[DataTable.getInteger(model, "styleId", 2)];
    String styleName = getStyleNameById(style);
    this.lastModelScore[1] = getItemScore(model.getChildByHashName((byte)18), style, this.lastModelScoreAttributes[1]);
    if (hasDress(model))
      this.lastModelScore[2] = this.lastModelScore[1];
    else
      this.lastModelScore[2] = getItemScore(model.getChildByHashName((byte)19), style, this.lastModelScoreAttributes[2]);
    this.lastModelScore[3] = getItemScore(model.getChildByHashName((byte)20), style, this.lastModelScoreAttributes[3]);
    this.noScores = false;
    // Only -1, a missing piece, sets noScores. Index 0 holds -10 and never does.
    for (int i = 0; i < this.lastModelScore.length; i++)
      if (this.lastModelScore[i] == -1)
        this.noScores = true;
    this.mRunwayData.destroyAllChildrenNow();
    this.lastModelScoreOverall = 0;
    this.mRunwayModel.addChild(Helper.makeLabel(styleName, (byte)0, GameCanvas.WIDTH_2, 90, 3, GameState.FONT_BIG));
    this.mRunwayModel.addChild(Helper.createSimpleImage((short)246, GameCanvas.WIDTH_2, 50, 3, 0));
    if (this.mRunwayState == RUNWAY_STATE_TOP)
      advanceRunwayState();
  }

  /**
   * Adds the matched combo's bonus to the model and the level, listing its attribute names. -1
   * means no combo matched.
   */
  int addComboScore(GameObject model, StringBuffer attributes)
  {
    int combo = addComboScores(model);
    if (combo < 0)
      return 0;
    short bonus = this.levelComboAttributesBonus[combo];
    for (int i = 0; i < this.levelComboAttributes[combo].length; i++)
    {
      if (i != 0)
        attributes.append("\n");
      String name = getStyleAttributeName(this.levelComboAttributes[combo][i]);
      attributes.append(name);
    }
    Tools.println(" bonus score ");
    this.lastModelScoreOverall += bonus;
    this.levelScore += bonus;
    updateModelScore(model);
    return bonus;
  }

  /**
   * Adds the model's points again while climax time runs. With 400 points, it adds 400 and the
   * label shows 800.
   */
  int addClimaxScore(GameObject model)
  {
    int bonus = 0;
    // during climax time the outfit score counts twice
    if (this.climaxTime > 0)
    {
      Tools.println("add climax:");
      bonus += this.lastModelScoreOverall;
    }
    Helper.changeText(this.mRunwayModel.getChildByHashName((byte)5), "" + this.lastModelScoreOverall * (this.climaxTime > 0 ? 2 : 1));
    this.levelScore += bonus;
    updateLevelScore();
    return bonus;
  }

  /**
   * Ends the current style run.
   */
  void resetStyleChain()
  {
    this.styleChainNum = 0;
    this.styleChainId = -1;
    updateStyleChain();
  }

  void updateStyleChain()
  {
  }

  /**
   * Counts consecutive models sent with the same board style. A new style starts a run at 0, and a
   * model with a missing piece ends the run. The run length indexes the bonus table, held at its
   * last entry.
   */
  int addStyleChainScore(GameObject model)
  {
    int styleIndex = DataTable.getInteger(model, "styleId", 2);
    int bonus = 0;
    if (!this.noScores)
    {
      if (this.levelStyleBoardId[styleIndex] == this.styleChainId)
      {
        this.styleChainNum += 1;
      }
      else
      {
        this.styleChainNum = 0;
        this.styleChainId = this.levelStyleBoardId[styleIndex];
      }
    }
    else
      resetStyleChain();
    int[] chainBonuses = { 0, 0, 0, 0, 0, 0 };
    if (this.styleChainNum < chainBonuses.length)
    {
      bonus += chainBonuses[this.styleChainNum];
      Tools.println(" style chain bonus score ");
      Tools.println(chainBonuses[this.styleChainNum]);
    }
    else
    {
      bonus += chainBonuses[(chainBonuses.length - 1)];
      Tools.println(" style chain bonus score ");
      Tools.println(chainBonuses[(chainBonuses.length - 1)]);
    }
    this.levelScore += bonus;
    Tools.println("overall score ");
    Tools.println(bonus);
    Tools.println("level score ");
    Tools.println(this.levelScore);
    updateStyleChain();
    updateLevelScore();
    return bonus;
  }

  /**
   * Shows or hides the underwear sprite on the slot of the given type.
   */
  void showUnderwear(GameObject model, int type, boolean visible)
  {
    byte hash = getHashForType(type);
    GameObject slot = model.getChildByHashName(hash);
    BaseObject underwear = slot.getPropertyByHashType(GameSprite.HASH_TYPE);
    if (underwear != null)
      underwear.visible(visible);
  }

  /**
   * Returns the piece worn in one slot to the rail as a new hanger, clears the slot and shows its
   * underwear again. Removing a piece from a dressed model also shows the top and bottom
   * underwear. The rail selector is then reset and sorted.
   */
  void putClothOnRack(GameObject model, int type)
  {
    if (model == null)
      return;
    if (hasDress(model))
    {
      showUnderwear(model, 1, true);
      showUnderwear(model, 2, true);
    }
    byte hash = getHashForType(type);
    if (hash > 0)
    {
      GameObject slot = model.getChildByHashName(hash);
      ClothingItem clothingItem = getClothingItem(slot);
      if (clothingItem != null)
      {
        Cloth cloth = Cloth.getClothById(clothingItem.mClothId);
        addNewItem(this.mRail, cloth, null);
      }
      BaseObject underwear = slot.getPropertyByHashType(GameSprite.HASH_TYPE);
      if (underwear != null)
        underwear.visible(true);
      slot.destroyAllChildrenNow();
    }
    MenuSelector menuSelector = MenuSelector.getMenuSelector(this.mRail);
    if (menuSelector != null)
    {
      menuSelector.reset();
      menuSelector.sortItems(this.mRail);
    }
  }

  /**
   * Empties a model's outfit back to the rail. With sameClothes, the worn cloths themselves are
   * hung again. Otherwise one new random item is drawn per worn type. The model's slots are not
   * cleared here.
   */
  void putClothesOnRack(GameObject model, boolean sameClothes)
  {
    if (model == null)
      return;
    showUnderwear(model, 1, true);
    showUnderwear(model, 2, true);
    for (int type = 1; type < 4; type++)
    {
      byte hash = getHashForType(type);
      if (hash <= 0)
        continue;
      GameObject slot = model.getChildByHashName(hash);
      ClothingItem clothingItem = getClothingItem(slot);
      if (sameClothes)
      {
        if (clothingItem == null)
          continue;
        Cloth cloth = Cloth.getClothById(clothingItem.mClothId);
        addNewItem(this.mRail, cloth, null);
        continue;
      }
      if (clothingItem == null)
        continue;
      addNewItem(this.mRail, clothingItem.getType(), null);
    }
    MenuSelector menuSelector = MenuSelector.getMenuSelector(this.mRail);
    if (menuSelector != null)
    {
      menuSelector.reset();
      menuSelector.sortItems(this.mRail);
    }
  }

  /**
   * Attribute names are texts at 118 plus the attribute id.
   */
  String getStyleAttributeName(int attribute)
  {
    return GameState.getText(118 + attribute);
  }

  /**
   * Returns -1 for no cloth and -2 when the cloth cancels the style. Otherwise it adds 50 times
   * the weight of each style attribute the cloth has. Matches with weights 2 and 3 give 250, and
   * their names are appended one per line.
   */
  int getItemScore(int style, Cloth cloth, StringBuffer attributes)
  {
    if (cloth == null)
      return -1;
    if (cloth.hasCancels(style))
    {
      Tools.println("no matches!");
      Tools.println(style);
      System.out.println("no matches! -> styleId= " + style);
      return -2;
    }
    int score = 0;
    for (int i = 0; i < this.stylesAttributes[style].length; i++)
    {
      if (!cloth.hasAttribute(this.stylesAttributes[style][i]))
        continue;
      score += 50 * this.stylesAttributesWeight[style][i];
      if (attributes != null)
      {
        if (attributes.length() > 0)
          attributes.append("\n");
        attributes.append(getStyleAttributeName(this.stylesAttributes[style][i]));
      }
      else
      {
        Tools.println("null attr");
      }
    }
    return score;
  }

  /**
   * Replaces rail items with new draws from the bags on the same hangers. Type 0 replaces every
   * item with one of the same type, and any other type only items of that type.
   */
  void replaceItemsOfType(int type)
  {
    GameObject[] hangers = this.mRail.getChildArray();
    if (hangers != null)
      for (int i = 0; i < hangers.length; i++)
      {
        ClothingItem clothingItem = getClothingItem(hangers[i]);
        if (clothingItem != null)
        {
          GameObject item = hangers[i].getChildByHashName((byte)12);
          if (type == 0)
          {
            byte itemType = clothingItem.getType();
            item.destroyNow();
            addNewItem(this.mRail, itemType, hangers[i]);
            this.mRail.onUpdate(this.mGameState);
          }
          else if (clothingItem.getType() == type)
          {
            item.destroyNow();
            addNewItem(this.mRail, type, hangers[i]);
            this.mRail.onUpdate(this.mGameState);
          }
        }
      }
  }

  /**
   * Returns the position of object in objects by identity, or -1.
   */
  int getObjectNum(GameObject[] objects, GameObject object)
  {
    for (int i = 0; i < objects.length; i++)
      if (objects[i] == object)
        return i;
    return -1;
  }

  /**
   * Draws the stars and running score in the dressing room and on the runway, and the big stars on
   * score page 2. The runway model's points are drawn over its stage's column: for stage 1 and a
   * width of 240, that is x = 80 + 40 = 120.
   */
  void onPaint(Graphics graphics)
  {
    if ((this.mState == STATE_DRESSING_ROOM) || (this.mState == STATE_RUNWAY))
      this.mGameState.drawLevelStars(graphics, GameCanvas.WIDTH_2, 12, this.levelStars, this.displayLevelScore);
    if (this.mLevelModel.isEnabled())
    {
      if (this.timeOut)
        try
        {
          Thread.sleep(5000L);
        }
        catch (Exception e)
        {
        }
      else
        this.mGameState.drawModelScore(graphics, this.whichStage * GameCanvas.WIDTH / 3 + GameCanvas.WIDTH / 6, this.levelStageStartY + GameResourceMgr.getHeight((short)44) / 2, this.levelStars, this.tempLevelScore - this.dressingRoomStartScore);
    }
    if ((this.mScore.isEnabled()) && (!this.mScoreModel.isEnabled()))
      this.mGameState.drawLevelStarsBig(graphics, GameCanvas.WIDTH_2, 20, this.levelStars, this.displayLevelScore);
  }

  /**
   * Builds a model dressed in a style's sample items, skipping -1 entries, with slots in layer
   * order. Errors are printed and the partly dressed model is still returned.
   */
  GameObject makeStyleShowOutfit(int style)
  {
    GameObject model = makeModel(getHair(-1));
    try
    {
      for (int i = 0; i < this.stylesSampleItems[style].length; i++)
      {
        if (this.stylesSampleItems[style][i] == -1)
          continue;
        Cloth cloth = Cloth.getClothById(this.stylesSampleItems[style][i]);
        GameObject item = createItem(cloth, false);
        exChangeItem(model, item);
      }
      adjustLayers(model);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return model;
  }

  /**
   * Returns a full-height filled rectangle of the given width at x.
   */
  GameObject makeLine(int x, int width)
  {
    GameObject line = new GameObject();
    line.setLocalX(x);
    line.addProperty(new GameShape(0, 20).setRect(width, GameCanvas.HEIGHT, 685696, true));
    return line;
  }

  /**
   * Shows the next style to learn, with its name, a sample outfit and its attribute names. After
   * the last one, it frees the sample item table and moves to state 5 when levelToLoad is 0, or 1
   * otherwise.
   */
  void nextStyleToShow()
  {
    if (++this.currentStyleToShow >= this.levelStylesToShow.length)
    {
      this.stylesSampleItems = ((short[][])null);
      setState(this.mGameState.levelToLoad == 0 ? 5 : 1);
      return;
    }
    this.mStylesToShow.destroyAllChildrenNow();
    this.mStylesToShow.enableAndVisible(true);
    int boxWidth = GameCanvas.WIDTH - GameCanvas.WIDTH / 8;
    int margin = GameCanvas.WIDTH / 16;
    GameObject background = new GameObject();
    background.addProperty(new GameSprite((short)15, 0, 20));
    this.mStylesToShow.addChild(background);
    this.mStylesToShow.addChild(background);
    // The outfit is placed left of centre under a header four big-font lines tall, and the
    // attribute box sits to the right.
    int modelX = GameCanvas.WIDTH_2 - (boxWidth >> 1);
    int headerHeight = GameState.gFonts[GameState.FONT_BIG].getHeight() * 4;
    GameObject header = new GameObject();
    header.setLocalXY(GameCanvas.WIDTH_2, headerHeight / 2);
    int titleWidth = boxWidth - GameCanvas.WIDTH / 8;
    header.addProperty(new GameSprite((short)34, 0, 3));
    GameText title = new GameText(getStyleNameById(this.levelStylesToShow[this.currentStyleToShow]), GameState.FONT_BIG, 0, 3);
    title.setWidth(titleWidth);
    title.setScrollX(true);
    header.addProperty(title);
    this.mStylesToShow.addChild(header);
    GameObject outfit = makeStyleShowOutfit(this.levelStylesToShow[this.currentStyleToShow]).setLocalXY(modelX, headerHeight);
    this.mStylesToShow.addChild(outfit);
    StringBuffer attributes = new StringBuffer();
    for (int i = 0; i < this.stylesAttributes[this.levelStylesToShow[this.currentStyleToShow]].length; i++)
    {
      if (i != 0)
        attributes.append("\n");
      String name = getStyleAttributeName(this.stylesAttributes[this.levelStylesToShow[this.currentStyleToShow]][i]);
      attributes.append(name);
    }
    int messageHeight = GameCanvas.HEIGHT - 40 - headerHeight;
    GameObject messageBox = Helper.makeMessageBox(attributes.toString(), -1, -1, (byte)0, null, GameState.FONT_BIG, 5, boxWidth / 2 + 20, messageHeight, 16777215, 0, 6).setLocalXY(GameCanvas.WIDTH_2 + 40, headerHeight + (messageHeight >> 1));
    this.mStylesToShow.addChild(messageBox);
  }

  /**
   * Starts play. When the level has styles to show, they come first.
   */
  void onBegin()
  {
    if (this.levelStylesToShow != null)
      setState(STATE_SHOW_STYLES);
    this.scoreModelIndex = -1;
    this.initialized = true;
  }

  /**
   * Returns the rail selector's current entry, which is a hanger, or null when the rail has no
   * selector.
   */
  GameObject hangerGetHighlightedItem(GameObject rail)
  {
    MenuSelector menuSelector = MenuSelector.getMenuSelector(rail);
    if (menuSelector != null)
      return menuSelector.getCurrent();
    return null;
  }

  /**
   * Height of the rack area below the rail.
   */
  int getRackHeight()
  {
    return GameCanvas.HEIGHT - getRailHeight();
  }
}
