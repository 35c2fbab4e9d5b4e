import java.util.Random;

/** Debug output and random numbers. */
public class Tools
{
	/** Debug output is called every frame in some states, so it prints only when this is on. */
	public static boolean DEBUG = false;

	static Random random = new Random();

	public static void println(String s)
	{
		if (DEBUG)
			System.out.println(s);
	}

	public static void println(int i)
	{
		println(String.valueOf(i));
	}

	public static void println(short s)
	{
		println(String.valueOf(s));
	}

	public static void println(byte b)
	{
		println(String.valueOf(b));
	}

	/** A number from min to max - 1. */
	public static int getRandom(int min, int max)
	{
		if (max <= min)
			return min;
		// >>> 1 clears the sign bit, so the remainder is never negative.
		return min + (random.nextInt() >>> 1) % (max - min);
	}
}
