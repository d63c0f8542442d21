package jp.dorrevex.casual.bamboohunting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;
import jp.dorrevex.XmlData;
import jp.dorrevex.ad.AdBanner;
import jp.dorrevex.ad.AdIconController;
import jp.dorrevex.icon.IconView;
import zentemex.ad.sdk.android.openx.iconad.MasIconAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Banner ads and icon ads, against the server and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private static final String IDS = "<id><imobile media_id=\"0\" spot_id=\"0\" /><astr id=\"\" /><zentemex id=\"sid\" /></id>";
	private final Phone phone = new Phone();

	@After
	public void leave() {
		phone.close();
	}

	/** The title banner ends on the server's image (nend fails offline); a tap opens its link. */
	@Test
	public void titleBannerShowsTheServerImageAndOpensItsLink() {
		Main main = phone.open(Main.class, null);
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.ad_banner);
		phone.waitFor(() -> banner.getChildCount() == 1 && banner.getChildAt(0) instanceof ImageView, 5000);
		phone.run(500);
		assertEquals(1, banner.getChildCount());
		ImageView image = (ImageView) banner.getChildAt(0);
		assertEquals(320, image.getDrawable().getIntrinsicWidth());
		phone.click(image);
		assertEquals("http://adserver.example/appli_ad/apps/apps.php?from=banner", phone.external.get(0).getDataString());
	}

	/** A network that reports a failed load is removed and the next item is tried. */
	@Test
	public void bannerFallsThroughAFailedNetwork() {
		ReflectionHelpers.setStaticField(AdBanner.class, "setting", XmlData.getInstance("<setting><ad><banners>"
				+ "<id><nend id=\"1\" key=\"k\" /></id><item type=\"nend\" per=\"100\" />"
				+ "<item type=\"web\" per=\"100\" link=\"http://appli.example/appli_ad/big.html\" />"
				+ "</banners></ad></setting>"));
		Main main = phone.open(Main.class, null);
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.ad_banner);
		phone.waitFor(() -> banner.getChildCount() == 1 && banner.getChildAt(0) instanceof android.webkit.WebView, 5000);
		phone.run(500);
		assertEquals(1, banner.getChildCount());
	}

	/** When the roll passes every item's weight, no network is chosen, so pausing drives none. */
	@Test
	public void bannerWithNoItemChosenShowsNothing() {
		ReflectionHelpers.setStaticField(AdBanner.class, "setting", XmlData.getInstance("<setting><ad><banners>"
				+ "<id><imobile media_id=\"0\" spot_id=\"0\" /></id><item type=\"imobile\" per=\"0\" />"
				+ "</banners></ad></setting>"));
		phone.open(Main.class, null);
		phone.run(1000);
		phone.leave();
		phone.comeBack();
	}

	private List<IconView> icons(ViewGroup row) {
		List<IconView> out = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof IconView) {
				out.add((IconView) row.getChildAt(i));
			}
		}
		return out;
	}

	/**
	 * Self icons show name and image; a tap opens the redirect; stop hides and start shows.
	 * The zentemex icon requests its ad with the settings' sid.
	 */
	@Test
	public void selfIconsOpenTheRedirectAndFollowStartAndStop() {
		Main main = phone.open(Main.class, null);
		ViewGroup row = (ViewGroup) main.findViewById(R.id.viewHomeIconBanners);
		phone.waitFor(() -> icons(row).size() == 2 && icons(row).get(0).getTag() != null && row.getChildCount() == 4, 5000);
		WebView ad = (WebView) ((MasIconAdView) row.getChildAt(3)).getChildAt(0);
		phone.waitFor(() -> shadowOf(ad).getLastLoadedUrl() != null, 5000);
		assertTrue(shadowOf(ad).getLastLoadedUrl(), shadowOf(ad).getLastLoadedUrl().contains("?&auid=bamboo-sid&"));
		List<IconView> icons = icons(row);
		phone.click(icons.get(0));
		assertEquals("http://adlog.example/appli_ad/adlog.php?in=jp.dorrevex.casual.bamboohunting&out=jp.dorrevex.casual.moonrabbit",
				phone.external.get(0).getDataString());
		phone.leave();
		assertEquals(View.GONE, icons.get(1).getVisibility());
		phone.comeBack();
		assertEquals(View.VISIBLE, icons.get(1).getVisibility());
	}

	private static String name(IconView icon) {
		return ((TextView) icon.getChildAt(1)).getText().toString();
	}

	/** With installed apps kept, three apps rotate through two icons at each refresh. */
	@Test
	public void selfIconsRotateOnEachRefresh() {
		String item = "<item type=\"self\" url=\"http://appli.example/appli_ad/appli.xml\" skip_installed=\"false\" />";
		AdIconController controller = new AdIconController(host(),
				XmlData.getInstance("<icons>" + IDS + item + item + "</icons>"));
		IconView first = (IconView) controller.createIconView(XmlData.getInstance(item));
		IconView second = (IconView) controller.createIconView(XmlData.getInstance(item));
		// Each start() runs the refresh task at once: the links move on by two of the three apps.
		controller.start();
		phone.waitFor(() -> name(first).equals("Moon Rabbit") && name(second).equals("Fireflies"), 5000);
		controller.stop();
		controller.start();
		phone.waitFor(() -> name(first).equals("Bamboo Hunting") && name(second).equals("Moon Rabbit"), 5000);
		controller.stop();
	}

	/** An activity of the app's with no icons of its own, to hold the icons under test. */
	private android.app.Activity host() {
		return phone.open(Ranking.class, null);
	}

	/** A type that can't be built falls back; zentemex gives its icon view once. */
	@Test
	public void iconTypesFallBackInOrder() {
		AdIconController controller = new AdIconController(host(), XmlData.getInstance("<icons>" + IDS + "<item type=\"astr\" /></icons>"));
		assertTrue(controller.createIconView(XmlData.getInstance("<item type=\"astr\" />")) instanceof GameFeatIconView);
		assertTrue(controller.createIconView(XmlData.getInstance("<item type=\"imobile\" />")) instanceof GameFeatIconView);
		assertTrue(controller.createIconView(XmlData.getInstance("<item type=\"zentemex\" />")) instanceof MasIconAdView);
		assertTrue(controller.createIconView(XmlData.getInstance("<item type=\"zentemex\" />")) instanceof GameFeatIconView);
		assertTrue(controller.createIconView(XmlData.getInstance("<item type=\"self\" url=\"http://appli.example/none.xml\" />"))
				instanceof GameFeatIconView);
	}
}
