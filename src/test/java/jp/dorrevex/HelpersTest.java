/*
 * Checks the shared helpers through their public calls under Robolectric: number words, padding
 * and clock strings, geometry hit tests, XML parsing, HTTP reads and installed-app lookups. The
 * network test calls MakerServers.start() before reading from the example hosts, and builds a Main
 * activity for its display density and connectivity service. Broken XML is parsed on a daemon
 * thread through parsed(), whose two-second wait turns a hanging parse into a failure instead of a
 * stuck run.
 */
package jp.dorrevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.dorrevex.casual.bamboohunting.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import servers.MakerServers;

/** Util, MathUtil and XmlData, as the app and other games call them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void kanjiAndOrdinalNumbers() {
		// Digits are grouped in fours: 1200 gives 千 and 二百, and the 一 is dropped before 千, 百 and 十
		// but kept before 万.
		assertEquals("千二百", Util.getKanjiNumber(1200));
		assertEquals("一万", Util.getKanjiNumber(10000));
		// 万 and 億 go in when any digit of their group is non-zero.
		assertEquals("十万", Util.getKanjiNumber(100000));
		assertEquals("三百五十万", Util.getKanjiNumber(3500000));
		assertEquals("十億", Util.getKanjiNumber(1000000000));
		assertEquals("十二万", Util.getKanjiNumber(120000));
		assertEquals("二千二十四", Util.getKanjiNumber(2024));
		assertEquals("二十一", Util.getKanjiNumber(21));
		assertEquals("百十", Util.getKanjiNumber(110));
		// Zero alone gives 〇, while zero digits inside a number are skipped, as 二千二十四 for 2024
		// shows.
		assertEquals("〇", Util.getKanjiNumber(0));
		String[] ordinals = new String[14];
		// Index 0 stays null so that ordinals[i] holds the ordinal of i.
		for (int i = 1; i <= 13; i++) {
			ordinals[i] = Util.getEngNumber(i);
		}
		// 11, 12 and 13 take th although they end in 1, 2 and 3; 21 takes st again and 112 takes
		// th, so the teen rule looks at the last two digits.
		assertEquals(Arrays.asList("1st", "2nd", "3rd", "4th", "10th", "11th", "12th", "13th"),
				Arrays.asList(ordinals[1], ordinals[2], ordinals[3], ordinals[4], ordinals[10], ordinals[11],
						ordinals[12], ordinals[13]));
		assertEquals("21st", Util.getEngNumber(21));
		assertEquals("112th", Util.getEngNumber(112));
	}

	@Test
	public void paddingAndTimeStrings() {
		// Padding fills up to the width, and a longer value such as 1234 comes back whole, not
		// cut.
		assertEquals("007", Util.fillHead("7", '0', 3));
		assertEquals("1234", Util.fillHead(1234, '0', 3));
		assertEquals("7--", Util.fillFoot(7, '-', 3));
		// 3723456 ms is 1 h 2 min 3.456 s, which gives "01:02" here and "03" for the seconds.
		assertEquals("01:02", Util.getTimeStr(3723456));
		assertEquals("03", Util.getSecondStr(3723456));
		assertEquals("005", Util.getMilliSecondStr(5));
		// 360000000 ms is 100 hours, so the hour string grows past two digits.
		assertEquals("100", Util.getHourStr(360000000));
	}

	@Test
	public void dipNetworkAndHttpReads() throws Exception {
		MakerServers.start();
		Activity activity = Robolectric.buildActivity(Main.class).get();
		// getDip scales by the display density and drops the fraction, as the int cast on the
		// expected value does.
		assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density), Util.getDip(50, activity));
		// Only the shape of the time string is checked, since its value changes with each read.
		assertTrue(Util.readHttpString("http://time.example/time.php").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		Bitmap banner = Util.readHttpBitmap("http://appli.example/appli_ad/banner.png");
		assertEquals(320, banner.getWidth());
		assertEquals("setting", XmlData.getInstance("http://adserver.example/appli_ad/setting/bamboohunting.xml", "Shift-JIS").getName());
		// A document the server lacks gives null rather than an exception.
		assertNull(XmlData.getInstance("http://appli.example/appli_ad/none.xml", "Shift-JIS"));
		// The AssertionError is thrown outside any matching catch, so a read that succeeds fails
		// the test.
		try {
			Util.readHttp("http://nowhere.invalid/");
			throw new AssertionError("read from nowhere");
		} catch (IOException expected) {
		}
		try {
			// A string with no scheme fails as MalformedURLException, before any connection is
			// tried.
			Util.readHttp("nowhere");
			throw new AssertionError("read a bad URL");
		} catch (MalformedURLException expected) {
		}
		assertTrue(Util.isNetworkConnected(activity));
		// With no active network info, isNetworkConnected turns false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Util.isNetworkConnected(activity));
	}

	@Test
	public void launchesAppsAndListsInstalledOnes() {
		Activity activity = Robolectric.buildActivity(Main.class).get();
		Util util = new Util(activity);
		HashMap<String, Object> params = new HashMap<>();
		params.put("score", 12);
		params.put("name", "bamboo");
		// The int and String entries of the map come back as extras of the same type on the
		// started intent.
		util.raiseApp("jp.example.other", "jp.example.other.Main", 3, params);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		assertEquals("jp.example.other.Main", started.intent.getComponent().getClassName());
		assertEquals(12, started.intent.getIntExtra("score", 0));
		assertEquals("bamboo", started.intent.getStringExtra("name"));
		assertTrue(Arrays.asList(util.getInstallAppliPackages()).contains(activity.getPackageName()));
		assertTrue(util.isInstalledApplication(activity.getPackageName()));
		assertFalse(util.isInstalledApplication("jp.example.other"));
		// With no package given, the version code is this app's own; for a package that isn't
		// installed, the name is null and the code is -1.
		assertEquals(1, util.getAppVersionCode());
		assertNull(util.getAppVersionName("jp.example.other"));
		assertEquals(-1, util.getAppVersionCode("jp.example.other"));
	}

	@Test
	public void rangesAnglesAndHits() {
		assertEquals(5f, MathUtil.getRange(0, 0, 3, 4), 0f);
		// With the origin as the last pair, (10,0) lies at 0 degrees and (0,10) at 90.
		assertEquals(0f, MathUtil.getAngle(10, 0, 0, 0), 0f);
		assertEquals(90f, MathUtil.getAngle(0, 10, 0, 0), 0f);
		// From 170 to -170 the gap comes out as 340, not the short way round of 20.
		assertEquals(340f, MathUtil.getAngleGap(170, -170), 0f);
		// A step of 10 at angle 0 moves toward negative x, and at 90 toward negative y.
		assertEquals(-10f, MathUtil.getAddX(10, 0), 0.001f);
		assertEquals(-10f, MathUtil.getAddY(10, 90), 0.001f);
		assertTrue(MathUtil.isHitCircleAndPoint(10, 0, 0, 0, 10));
		assertFalse(MathUtil.isHitCircleAndPoint(11, 0, 0, 0, 10));
		assertTrue(MathUtil.isHitPointAndLine(5, 5, 0, 0, 10, 10));
		assertFalse(MathUtil.isHitPointAndLine(11, 11, 0, 0, 10, 10));
		// On a vertical segment, too, a point counts only between the ends.
		assertTrue(MathUtil.isHitPointAndLine(5, 7, 5, 0, 5, 10));
		assertFalse(MathUtil.isHitPointAndLine(5, 11, 5, 0, 5, 10));
		// Crossing diagonals cross; parallel segments don't.
		assertTrue(MathUtil.isCrossLine(0, 0, 10, 10, 0, 10, 10, 0));
		assertFalse(MathUtil.isCrossLine(0, 0, 10, 0, 0, 5, 10, 5));
		// Touching end points don't cross.
		assertFalse(MathUtil.isCrossLine(0, 0, 10, 0, 10, 0, 10, 10));
	}

	@Test
	public void rectAndLineCrossings() {
		// The rectangle is x, y, width, height, then the segment's ends: a line through it hits,
		// and a segment inside that touches no edge does not.
		assertTrue(MathUtil.isHitRectAndLine(10, 10, 20, 20, 0, 20, 40, 20));
		assertTrue(MathUtil.isHitRectAndLine(10, 10, 20, 20, 10, 0, 10, 5 + 10));
		assertFalse(MathUtil.isHitRectAndLine(10, 10, 20, 20, 12, 12, 18, 18));
		// The diagonals meet at (5,5); parallel segments give null.
		assertEquals(new Point(5, 5), MathUtil.getCrossLinePoint(0, 0, 10, 10, 0, 10, 10, 0));
		assertNull(MathUtil.getCrossLinePoint(0, 0, 10, 0, 0, 5, 10, 5));
		Point[] points = MathUtil.getCrossPointRectAndLine(10, 10, 20, 20, 0, 20, 40, 20);
		// Here the right edge's crossing (30,20) comes before the left edge's (10,20).
		assertArrayEquals(new Point[] {new Point(30, 20), new Point(10, 20)}, points);
		assertNull(MathUtil.getCrossPointRectAndLine(10, 10, 20, 20, 0, 0, 5, 5));
		// An end on an edge hits whichever way the segment runs; one on an edge's line outside
		// the rectangle doesn't.
		assertTrue(MathUtil.isHitRectAndLine(20, 20, 40, 30, 0, 10, 20, 40));
		assertTrue(MathUtil.isHitRectAndLine(20, 20, 40, 30, 20, 40, 0, 10));
		assertFalse(MathUtil.isHitRectAndLine(20, 20, 40, 30, 20, 0, -30, 60));
		// The rectangle spans x 20..60 and y 20..50, so the end (20,40) is the crossing on the
		// left edge.
		assertEquals(20, MathUtil.getCrossPointRectAndLine(20, 20, 40, 30, 20, 40, 0, 10)[0].x);
		assertNull(MathUtil.getCrossPointRectAndLine(20, 20, 40, 30, 20, 0, -30, 60));
	}

	/**
	 * One root attribute, two item children (one with text, one empty), and an unrelated child.
	 */
	private static final String XML = "<root a=\"1\"><item n=\"x\">one</item><item n=\"y\" /><other /></root>";

	@Test
	public void xmlDataInBothPackages() {
		XmlData root = XmlData.getInstance(XML);
		assertEquals("root", root.getName());
		assertEquals("1", root.getAttribute("a"));
		assertNull(root.getAttribute("b"));
		assertEquals("2", root.getAttribute("b", "2"));
		// Lookups go by tag name, so other is skipped and index 1 is the second item.
		assertEquals(2, root.getChildrenCount("item"));
		assertEquals("one", root.getChildFirst("item").getText());
		assertEquals("y", root.getChild("item", 1).getAttribute("n"));
		// A missing tag gives null from the child getters but 0 from the count.
		assertNull(root.getChildFirst("missing"));
		assertNull(root.getChildren("missing"));
		assertEquals(0, root.getChildrenCount("missing"));

		// The icon package's XmlData answers the same lookups on the same string.
		jp.dorrevex.icon.XmlData icon = jp.dorrevex.icon.XmlData.getInstance(XML);
		assertEquals("one", icon.getChildFirst("item").getText());
		assertEquals("y", icon.getChild("item", 1).getAttribute("n"));
		assertEquals("2", icon.getAttribute("b", "2"));
		assertNull(icon.getChildFirst("missing"));
		assertEquals(0, icon.getChildrenCount("missing"));
	}

	/** Parses on a worker thread and gives up after two seconds, so a parse that hangs fails. */
	private static Object parsed(Callable<Object> parse) throws Exception {
		FutureTask<Object> task = new FutureTask<>(parse);
		Thread thread = new Thread(task);
		// As a daemon, a hung parse thread can't keep the JVM alive after the run.
		thread.setDaemon(true);
		thread.start();
		// After two seconds get throws TimeoutException, failing the test; an exception from the
		// parse is rethrown wrapped.
		return task.get(2, TimeUnit.SECONDS);
	}

	/** Broken XML, before the root or inside an element, ends the parse with null in both packages. */
	@Test
	public void brokenXmlGivesNull() throws Exception {
		// One input isn't XML at all; the other closes the root while item is still open.
		for (String broken : new String[] {"not xml at all", "<root><item></root>"}) {
			// The input string is the assertion message, so a failure names its case.
			assertNull(broken, parsed(() -> XmlData.getInstance(broken)));
			assertNull(broken, parsed(() -> jp.dorrevex.icon.XmlData.getInstance(broken)));
		}
	}
}
