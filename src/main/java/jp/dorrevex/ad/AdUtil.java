/*
 * Static helpers that open SDK ad screens or plain links from one ad URL string, keeping a single
 * AppC instance.
 */
package jp.dorrevex.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.co.cayto.appc.sdk.android.AppC;

public class AdUtil {

	private static AppC mAppC;
	
	public final static int APPLI_LIST_NAME = 0;
	public final static int APPLI_LIST_PACKAGE = 1;
	public final static int APPLI_LIST_MINIICON = 2;
	public final static int APPLI_LIST_APPICON = 3;

	/**
	 * appc and gamefeat open those SDK screens; any other string is parsed as a URI and opened
	 * with ACTION_VIEW.
	 */
	public static void showAdUrl(String adUrl, Activity activity) {
		if (AdConst.APPC.equals(adUrl)) {
			showAppC(activity);
		} else if (AdConst.GAMEFEAT.equals(adUrl)) {
			showGameFeat(activity);
		} else {
			activity.startActivity(new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse(adUrl)));
		}
	}

	/**
	 * The AppC object is built from the first activity passed in and reused afterwards.
	 */
	public static void showAppC(Activity activity) {
		if (mAppC == null){
			mAppC = new AppC(activity);
		}
		mAppC.callWebActivity();
	}

	public static void showGameFeat(Activity activity) {
		GameFeatAppController.show(activity);
	}

}
