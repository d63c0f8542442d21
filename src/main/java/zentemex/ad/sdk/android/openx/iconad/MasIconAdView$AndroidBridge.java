package zentemex.ad.sdk.android.openx.iconad;

import android.content.res.Resources;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

class MasIconAdView$AndroidBridge {
	final MasIconAdView adView;

	MasIconAdView$AndroidBridge(MasIconAdView adView) {
		this.adView = adView;
	}

	@JavascriptInterface
	public void adFirstResult() {
		adView.adDisplayed = 1;
		if (adView.adListener != null) {
			adView.handler.post(new Runnable() {
				@Override
				public void run() {
					adView.adListener.onAdLoaded();
				}
			});
		}

		// 広告読み込み成功時のコールバック
		if (MasIconAdView.externalStorage != null) {
			// Cookieを読み込みSDカードに書き込む
			String cookieStr = MasIconAdView.externalStorage.getCookie("https://adc.medibaad.com/sadr/1.0/");
			MasIconAdView.externalStorage.writeSDcard(cookieStr);
		}

		// 広告表示フラグをONにする
		adView.adReceived = true;

		if (adView.timer != null) {
			adView.timer.cancel();
			adView.timer = null;
		}

		// 端末のCookieを同期させる
		CookieSyncManager.getInstance().sync();
	}

	@JavascriptInterface
	public void adRefreshResult(int readyFlag) {
		if (readyFlag == 1) {
			adView.adDisplayed = 1;
			if (adView.adListener != null) {
				adView.handler.post(new Runnable() {
					@Override
					public void run() {
						adView.adListener.onAdLoaded();
					}
				});
			}

			// 広告読み込み成功時のコールバック
			if (MasIconAdView.externalStorage != null) {
				// Cookieを読み込みSDカードに書き込む
				String cookieStr = MasIconAdView.externalStorage.getCookie("https://adc.medibaad.com/sadr/1.0/");
				MasIconAdView.externalStorage.writeSDcard(cookieStr);
			}
		} else {
			if (adView.adListener != null) {
				adView.handler.post(new Runnable() {
					@Override
					public void run() {
						adView.adListener.onFailedToReceiveAd();
					}
				});
			}
		}
	}

	@JavascriptInterface
	public String getAdViewScale() {
		// Web用にAppSideからデバイスの情報を引き渡す
		Resources res = adView.context.getResources();

		// 画面の幅・高さ取得
		int dw = res.getDisplayMetrics().widthPixels;
		int dh = res.getDisplayMetrics().heightPixels;

		// Configration
		int orientation = res.getConfiguration().orientation;

		// DisplayMetricsから解像度比率を計算
		float density = res.getDisplayMetrics().density;
		float devidePixels = 320.0f;

		// Web用パラメータに追加
		float scaleX = dw / density / devidePixels;
		float scaleY = dh / density / devidePixels;

		return orientation + "," + scaleX + "," + scaleY;
	}
}
