/*
 * Unit tests for the scene graph built on a bare GameState with no canvas. They cover child order
 * and reparenting, deferred destroy, a moving property, and menu selectors that skip disabled
 * entries and scroll. They also cover how focus decides which entry, page, clothing item, hanger
 * or button takes a key. Keys are fed through update, and the buttons and properties report to a
 * shared listener that records each sender's hash name and message in order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The rules of the scene graph that every screen rests on. */
public class SceneGraphTest
{
	GameState gs;
	Vector messages = new Vector();
	/**
	 * Records each message as hashName:message, so a test can compare the whole sequence as one
	 * string.
	 */
	UiListener listener = new UiListener()
	{
		public void onMessage(GameObject sender, int message)
		{
			messages.addElement(sender.mHashName + ":" + message);
		}
	};

	@Before
	public void setUp()
	{
		gs = new GameState(null);
	}

	void update(GameObject o, int key)
	{
		// The key counts for a single update and is cleared afterwards, so a later update sees no
		// leftover press.
		gs.keyClicked = key;
		o.onUpdate(gs);
		gs.keyClicked = GameState.ACTION_NONE;
	}

	@Test
	public void addChildMovesAChildToTheEndOrBeforeAnother()
	{
		GameObject a = new GameObject(), b = new GameObject();
		GameObject x = new GameObject((byte) 1), y = new GameObject((byte) 2), z = new GameObject((byte) 3);
		a.addChild(x);
		a.addChild(y);
		// Adding a child that is already there moves it to the end instead of adding it twice.
		a.addChild(x);
		assertArrayEquals(new GameObject[] {y, x}, a.getChildArray());
		// With an object as the third argument, z is put before x.
		a.addChild(z, false, x);
		assertArrayEquals(new GameObject[] {y, z, x}, a.getChildArray());
		// Adding z to b also removes it from a, and z's parent becomes b.
		b.addChild(z);
		assertArrayEquals(new GameObject[] {y, x}, a.getChildArray());
		assertSame(b, z.mParent);
		assertSame(y, a.getPrevChild(x));
		assertEquals(1, a.getChildPosition(x));
		assertTrue(x.isOnParentsTree(a));
		assertFalse(a.isOnParentsTree(x));
		assertEquals(0, new GameObject().getChildArray().length);
	}

	@Test
	public void destroyDuringAnUpdateRemovesTheObjectAfterIt()
	{
		final GameObject parent = new GameObject();
		final GameObject first = new GameObject((byte) 1), second = new GameObject((byte) 2);
		final int[] seen = new int[1];
		first.addProperty(new BaseObject()
		{
			void onUpdate(GameState g)
			{
				second.destroy();
				// The count taken during the update is still 2: destroy only marks second, and it
				// is removed after the update ends.
				seen[0] = parent.getChildArray().length;
			}
		});
		parent.addChild(first);
		parent.addChild(second);
		parent.onUpdate(gs);
		assertEquals(2, seen[0]);
		assertArrayEquals(new GameObject[] {first}, parent.getChildArray());
		// a destroyed property is gone after the update too
		BlinkOnFocus blink = new BlinkOnFocus(true);
		first.addProperty(blink);
		blink.destroy();
		assertNull(BlinkOnFocus.getBlinkOnFocus(first));
	}

	@Test
	public void objectExtensionReachesItsPlaceStaysAndIsReplaced()
	{
		// Starting 240 to the left, sixty updates are enough for the extension to bring the object
		// to 0, 10 and keep it there.
		GameObject o = new GameObject().setLocalXY(-240, 0);
		o.addProperty(new ObjectExtension(0, 10, 10));
		for (int i = 0; i < 60; i++)
			o.onUpdate(gs);
		assertEquals(0, o.getLocalX());
		assertEquals(10, o.getLocalY());
		BaseObject first = o.getPropertyByHashType((byte) 44);
		assertNotNull(first);
		// A second extension replaces the first instead of stacking, and with its last argument at
		// 1 a single update puts the object at -280.
		o.addProperty(new ObjectExtension(-280, 0, 1));
		assertEquals(1, o.mProperties.size());
		o.onUpdate(gs);
		assertEquals(-280, o.getLocalX());
	}

	GameObject menu(int entries, MenuSelector selector)
	{
		GameObject menu = new GameObject((byte) 27).focus(true);
		// Vertical selectors are reversed here, so that entries read from top to bottom.
		if (selector.mType == MenuSelector.TYPE_VERTICAL)
			selector.reverse();
		menu.addProperty(selector);
		for (int i = 0; i < entries; i++)
			menu.addChild(Helper.makeButton("entry", (byte) (i + 1), 0, 0, listener, (byte) 1));
		return menu;
	}

	@Test
	public void selectorSkipsDisabledEntriesAndKeepsTheCurrentOneInView()
	{
		MenuSelector selector = new MenuSelector((byte) 3, 100, 100, 50);
		GameObject modal = new GameObject().focus(true);
		GameObject up = new GameObject((byte) 41), down = new GameObject((byte) 42);
		modal.addChild(up);
		modal.addChild(down);
		GameObject menu = menu(5, selector);
		modal.addChild(menu);
		GameObject[] entries = menu.getChildArray();
		// With entry 1 disabled, DOWN from entry 0 goes straight to entry 2.
		entries[1].enable(false);
		update(modal, GameState.ACTION_NONE);
		assertSame(entries[0], selector.getCurrent());
		// At the top, object 41 is hidden and object 42 shown. After the scroll, 41 shows as well.
		assertFalse(up.isFlag(GameObject.FLAG_VISIBLE));
		assertTrue(down.isFlag(GameObject.FLAG_VISIBLE));
		update(modal, GameState.ACTION_DOWN);
		assertSame(entries[2], selector.getCurrent());
		// two fit: the list scrolled so that entry 2 is the lower one, read top to bottom
		assertFalse(entries[0].isFlag(GameObject.FLAG_VISIBLE));
		assertTrue(entries[1].isFlag(GameObject.FLAG_VISIBLE));
		assertTrue(entries[2].isFlag(GameObject.FLAG_VISIBLE));
		assertTrue(entries[2].getLocalY() > entries[1].getLocalY());
		assertTrue(up.isFlag(GameObject.FLAG_VISIBLE));
		update(modal, GameState.ACTION_UP);
		assertSame(entries[0], selector.getCurrent());
		// UP on the first entry stays there and does not wrap.
		update(modal, GameState.ACTION_UP);
		assertSame(entries[0], selector.getCurrent());
		assertEquals(0, selector.getCurrentPosition(menu));
	}

	@Test
	public void onlyTheFocusedEntryOfTheFocusedPageFires()
	{
		GameObject pages = new GameObject().focus(true);
		MenuSelector pageSelector = new MenuSelector((byte) 1, 240, 240, 240);
		pages.addProperty(pageSelector);
		GameObject page0 = menu(3, new MenuSelector((byte) 3, 200, 100, 40));
		GameObject page1 = menu(3, new MenuSelector((byte) 3, 200, 100, 40));
		pages.addChild(page0);
		pages.addChild(page1);
		// RIGHT moves the page selector to page1 and hides page0.
		update(pages, GameState.ACTION_RIGHT);
		assertSame(page1, pageSelector.getCurrent());
		assertFalse(page0.isFlag(GameObject.FLAG_VISIBLE));
		update(pages, GameState.ACTION_DOWN);
		update(pages, GameState.ACTION_FIRE);
		// Only the focused entry of the shown page fires: entry 2 of page1 sends message 5.
		assertEquals("[2:5]", messages.toString());
		assertTrue(page1.getChildArray()[1].hasFocus());
		assertFalse(page0.getChildArray()[0].hasFocus());
		// a group out of focus takes no keys and no entry of it has focus
		pages.focus(false);
		update(pages, GameState.ACTION_FIRE);
		assertEquals(1, messages.size());
		assertFalse(page1.getChildArray()[1].hasFocus());
	}

	@Test
	public void anItemBeingTriedOnTakesFireAndDownUnderUnfocusedStages()
	{
		// The stage has no focus, but the item under it does, so the item still takes keys once it
		// is being tried on.
		GameObject stage = new GameObject((byte) 23);
		GameObject item = new GameObject((byte) 12).focus(true);
		ClothingItem clothing = new ClothingItem(1, (short) 400).setListener(listener);
		item.addProperty(clothing);
		stage.addChild(item);
		// While not being tried on, the item sends nothing on FIRE.
		update(stage, GameState.ACTION_FIRE);
		assertEquals(0, messages.size());
		clothing.setState(item, ClothingItem.STATE_TRYING);
		update(stage, GameState.ACTION_FIRE);
		update(stage, GameState.ACTION_DOWN);
		update(stage, GameState.ACTION_LEFT);
		// While trying, FIRE sends 5 and DOWN sends 4, and LEFT sends nothing.
		assertEquals("[12:5, 12:4]", messages.toString());
		// A disabled item takes no keys, so the count stays at two.
		item.enable(false);
		update(stage, GameState.ACTION_FIRE);
		assertEquals(2, messages.size());
	}

	@Test
	public void theRailAndTheSendButtonsTakeKeysOnlyWhileFocused()
	{
		GameObject rail = new GameObject((byte) 21).focus(true);
		rail.addProperty(new MenuSelector((byte) 1, 200, 320, 50));
		for (int i = 0; i < 3; i++)
		{
			GameObject hanger = new GameObject((byte) 10);
			hanger.addProperty(new Hanger().setListener(listener));
			rail.addChild(hanger);
		}
		GameObject buttons = new GameObject();
		buttons.addProperty(new MenuSelector((byte) 0));
		for (int i = 0; i < 3; i++)
			buttons.addChild(Helper.makeButton(null, (byte) 26, i * 80, 0, new short[] {62, 62, 62}, listener, 24, (byte) 1));
		GameObject room = new GameObject().addChild(rail);
		room.addChild(buttons);
		// Only the focused group acts: RIGHT and FIRE move the rail to its second hanger and fire
		// it, while the unfocused buttons do nothing.
		update(room, GameState.ACTION_RIGHT);
		update(room, GameState.ACTION_FIRE);
		assertEquals("[10:5]", messages.toString());
		assertTrue(rail.getChildArray()[1].hasFocus());
		assertFalse(buttons.getChildArray()[0].hasFocus());
		rail.focus(false);
		// Swapping focus makes the same keys act on the buttons, and the rail's hanger loses its
		// focus.
		buttons.focus(true);
		update(room, GameState.ACTION_RIGHT);
		update(room, GameState.ACTION_FIRE);
		assertEquals("[10:5, 26:5]", messages.toString());
		assertTrue(buttons.getChildArray()[1].hasFocus());
		assertFalse(rail.getChildArray()[1].hasFocus());
	}
}
