/*
 * Builds icon-style ad views for several networks from one XML block and starts or stops their
 * loading together. The constructor reads each network's ids from the id child and prepares the
 * shared loaders. createIconView picks a builder by an item's type attribute and falls back to
 * other networks when that one can't be built. Each view it returns is recorded in views. start
 * and stop toggle isRun and drive each loader, catching each network's exceptions separately so
 * one failure doesn't skip the rest.
 */
package jp.dorrevex.ad;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatIconAdLoader;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;
import jp.co.imobile.android.AdIconView;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;
import jp.dorrevex.Util;
import jp.dorrevex.XmlData;
import jp.dorrevex.icon.IconView;

import zentemex.ad.sdk.android.openx.iconad.MasIconAdView;

public class AdIconController implements AdConst{

	/**
	 * Settings XML used for self icons when the item has no url attribute.
	 */
	private final static String DORREVEX_APPLI_XML = "http://appli.example/appli_ad/appli.xml";
	/**
	 * Refresh interval in seconds for the astr, gamefeat and jp.dorrevex.icon loaders until
	 * setInterval changes it.
	 */
	private final static int DEFAULT_INTERVAL = 60;	
	
	private Activity activity;
	
	/**
	 * Null when the astr id is empty; createAstrView then refuses, and start and stop land in
	 * their catch blocks.
	 */
	private IconLoader<Integer> astrLoader;
	private GameFeatIconAdLoader gameFeatLoader;
	private int imobileMediaId;
	private int imobileSpotId;
	private String zentemexId;

	/**
	 * Each holds the one view built by its create method, and a non-null value makes a second
	 * create call throw.
	 */
	private AdIconView imobileView;
	private MasIconAdView zentemex;
	
	private boolean isRun;
	private ArrayList<View> views = new ArrayList<View>();
	
	/**
	 * Requires id children for imobile, astr and zentemex, and media_id and spot_id must parse as
	 * integers or NumberFormatException escapes. The jp.dorrevex.icon.IconLoader interval is set
	 * through a static call, not on an instance.
	 */
	public AdIconController(Activity activity, XmlData adData) {
		this.activity = activity;

		XmlData id = adData.getChildFirst("id");
		ArrayList<XmlData> items = adData.getChildren("item");
		for (int i = 0; i < items.size(); i++){
			
		}

		imobileMediaId = Integer.parseInt(id.getChildFirst(IMOBILE).getAttribute("media_id"));	
		imobileSpotId = Integer.parseInt(id.getChildFirst(IMOBILE).getAttribute("spot_id"));			
		String astrId = id.getChildFirst(ASTR).getAttribute("id");
		if (!Util.isEmpty(astrId)){
			astrLoader = new IconLoader<Integer>(astrId, activity);
			astrLoader.setRefreshInterval(DEFAULT_INTERVAL);
		}
		gameFeatLoader = new GameFeatIconAdLoader();
		gameFeatLoader.setRefreshInterval(DEFAULT_INTERVAL);		
		zentemexId = id.getChildFirst(ZENTEMEX).getAttribute("id");
		
		jp.dorrevex.icon.IconLoader.setRefreshInterval(DEFAULT_INTERVAL);
	}
	
	
	/**
	 * Fetches iconUrl synchronously on the calling thread through Util.readHttpBitmap. A missing
	 * resource or an I/O error leaves the ImageView blank. url is kept as the view's tag, and
	 * listener receives that view on click.
	 */
	public static ImageView createIconView(String url, String iconUrl, Activity activity, View.OnClickListener listener){
		ImageView iv = new ImageView(activity);
		if (!Util.isEmpty(iconUrl)){
			try{
				Bitmap icon = Util.readHttpBitmap(iconUrl);
				iv.setImageBitmap(icon);
			}catch(Resources.NotFoundException e){
			}catch(IOException e){
			}
		}
		iv.setTag(url);
		iv.setOnClickListener(listener);
		return iv;
	}
	
	/**
	 * Applies sec to each loader that exists and skips astrLoader when it was never made.
	 */
	public void setInterval(int sec){
		if (astrLoader != null){
			astrLoader.setRefreshInterval(sec);
		}
		if (gameFeatLoader != null){
			gameFeatLoader.setRefreshInterval(sec);
		}
		jp.dorrevex.icon.IconLoader.setRefreshInterval(sec);
	}
	
	/**
	 * Each call returns a new IconCell, bottom-aligned and filling its parent, registered on the
	 * one shared astrLoader.
	 */
	public IconCell createAstrView() throws CanNotCreateException {
		if (astrLoader == null) {
			throw new CanNotCreateException();
		}
		IconCell aic = new IconCell(activity, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.BOTTOM;
		aic.setLayoutParams(params);
		aic.addToIconLoader(astrLoader);
		return aic;
	}
	
	/**
	 * Refuses when either id is 0 or when a view was already made, so at most one imobile icon
	 * view exists per controller.
	 */
	public View createImobileView() throws CanNotCreateException {
		if (imobileMediaId == 0 || imobileSpotId == 0){
			throw new CanNotCreateException();
		}
		if (imobileView != null){
			throw new CanNotCreateException();
		}
		imobileView = AdIconView.create_3(activity, imobileMediaId, imobileSpotId, 1);
		return imobileView;
	}
	
	/**
	 * Has no refusal check: each call makes another view attached to the shared gameFeatLoader.
	 */
	public GameFeatIconView createGameFeatView(){
		GameFeatIconView view = new GameFeatIconView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.BOTTOM;	
		view.setLayoutParams(params);
		view.addLoader(gameFeatLoader);
		return view;
	}
	
	public MasIconAdView createZentemexView(){
		// CanNotCreateException must be unchecked, since this method declares no throws. Only one
		// zentemex view is made, and only when Util.getOsVersion() is above 4.
		if (Util.isEmpty(zentemexId) || zentemex != null){
			throw new CanNotCreateException();
		}
		if (Util.getOsVersion() <= 4){
			throw new CanNotCreateException();
		}
		zentemex = new MasIconAdView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;	
		zentemex.setLayoutParams(params);	
		zentemex.setSid(zentemexId);
		zentemex.setIconCount(1);
		return zentemex;
	}
	
	/**
	 * For type self, url, encoding and skip_installed default to DORREVEX_APPLI_XML, Shift-JIS and
	 * true. A successful view is added to views and returned at once. A self loader that can't be
	 * created, a refused type or an unknown type falls through to the fallback chain below.
	 */
	public View createIconView(XmlData xmlData){
		View view = null;
		String typeName = xmlData.getAttribute("type");
		if (SELF.equals(typeName)){
			try{
				String url = xmlData.getAttribute("url", DORREVEX_APPLI_XML);
				String encoding = xmlData.getAttribute("encoding", "Shift-JIS");
				boolean isSkipInstalled = Boolean.parseBoolean(xmlData.getAttribute("skip_installed", "true"));
				IconView iconView = new IconView(activity);
				view = iconView;
				jp.dorrevex.icon.IconLoader loader = jp.dorrevex.icon.IconLoader.create(url, encoding, isSkipInstalled, activity);
				loader.addIconView(iconView);
				views.add(view);
				return view;
			}catch(jp.dorrevex.icon.CanNotCreateException e){
			}
		}
		if (ASTR.equals(typeName)){
			try{
				view = createAstrView();
				views.add(view);
				return view;
			}catch(CanNotCreateException e){
			}
		}
		if (IMOBILE.equals(typeName)){
			try{
				view = createImobileView();
				views.add(view);
				return view;
			}catch(CanNotCreateException e){
			}
		}
		if (GAMEFEAT.equals(typeName)){
			try{
				view = createGameFeatView();
				views.add(view);
				return view;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if (ZENTEMEX.equals(typeName)){
			try{
				view = createZentemexView();
				views.add(view);
				return view;
			}catch (Exception e){
			}
		}
		
		// If the requested type can't be built, the fallback order is astr, then gamefeat, then
		// zentemex, then imobile. CanNotCreateException is thrown only when all of them fail.
		if (astrLoader != null){
			try{
				view = createAstrView();
				views.add(view);
				return view;
			}catch(CanNotCreateException e){
			}			
		}
		
		// Reached only when astr is missing or refused.
		try{
			view = createGameFeatView();
			views.add(view);
		}catch (Exception e){
			try{
				view = createZentemexView();
				views.add(view);
			}catch (Exception e1){
				try{
					view = createImobileView();
					views.add(view);
				}catch (CanNotCreateException e2){
					throw new CanNotCreateException();
				}
			}
		}
		
		return view;
	}

	public boolean isRun(){
		return isRun;
	}
	
	/**
	 * Runs only when isRun goes from false to true, so repeated calls don't restart loaders. A
	 * null astrLoader throws into its catch, and imobile and zentemex start only if their views
	 * were created.
	 */
	public void start() {
		if (!isRun){
			isRun = true;		
			try {
				astrLoader.startLoading();
			} catch (Exception e) {
			}
			try{
				jp.dorrevex.icon.IconLoader.start();
			}catch(Exception e){
			}
			if (imobileView != null){
				try{
					imobileView.start();
				}catch(Exception e){
				}
			}
			try{
				gameFeatLoader.loadAd(activity);
			}catch(Exception e){
			}
			if (zentemex != null){
				try{
					zentemex.start();
				}catch(Exception e){
					
				}
			}
		}
	}

	/**
	 * Reverse of start, gated on isRun being true, with each network stopped in its own try.
	 */
	public void stop() {
		if (isRun){
			isRun = false;		
			try {
				astrLoader.stopLoading();
			} catch (Exception e) {
			}
			try{
				jp.dorrevex.icon.IconLoader.stop();
			}catch(Exception e){
			}
			if (imobileView != null){
				try{
					imobileView.stop();
				}catch(Exception e){
				}
			}
			try{
				gameFeatLoader.stopAd();
			}catch (Exception e){
			}
			if (zentemex != null){
				try{
					zentemex.stop();
				}catch(Exception e){
				}
			}
		}
	}
}
