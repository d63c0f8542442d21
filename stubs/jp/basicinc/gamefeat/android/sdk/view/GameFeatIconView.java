/* Stand-in for the GameFeat SDK: no network, only the members the app calls. */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.view.View;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatIconAdLoader;

public class GameFeatIconView extends View {
	public GameFeatIconView(Context context) {
		super(context);
	}

	public void addLoader(GameFeatIconAdLoader loader) {
	}
}
