package zentemex.ad.sdk.android.openx.iconad;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Restores cookies from the SD card before loading and opens clicked URLs.
 */
class MasIconAdView$ZentemexWebViewClient extends WebViewClient {
	final MasIconAdView adView;

	MasIconAdView$ZentemexWebViewClient(MasIconAdView adView) {
		this.adView = adView;
	}

	// Activityが起動された場合は、起動元をWebviewでフックする
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean status = false;
		if (MasIconAdView.externalStorage != null && MasIconAdView.externalStorage.isExists()) {
			// SDカードのキャッシュを読み込み
			String cookieStr = MasIconAdView.externalStorage.readSDcard();
			// キャッシュを設定
			MasIconAdView.externalStorage.setCookie(url, cookieStr);
		}

		if(url.indexOf("https://adc.medibaad.com/sadr/1.0/")<0){
			if(url.equals("http://medibaad.com/sp/privacy/index.html") ) {
				Intent intent = new Intent(adView.context, MasIconAdClickWebview.class);
				intent.putExtra("url", url);
				if (adView.adListener != null) {
					adView.adListener.onInternalBrowserOpen();
				}

				adView.context.startActivity(intent);
				// リクエストをキャンセルする
				status = true;

			} else if(url.indexOf("https://adc.medibaad.com/sadr/1.0/")<0) {
				// その他の場合はデフォルトブラウザを起動
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					adView.context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app takes this link, e.g. a store link without the store.
					Log.d("MasIconAdView", "WebViewClient:no activity for " + url);
				}

				// リクエストをキャンセルする
				status = true;
			} else {
				try {
					view.stopLoading();
				}catch(Exception ex) {
					Log.d("MasIconAdView", "WebViewClient:stopLoading failed.");
				}
			}
		}

		return status;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (adView.stopped) {
			view.stopLoading();
			return;
		}
		adView.checkNetwork();
	}

	/**
	 * <p>
	 * This method treats a page whose title contains "404" as a failed ad load.
	 * </p>
	 *
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		final String bodyText = view.getTitle();
		int index = -1;
		if (bodyText != null) {
			index = bodyText.indexOf("404");
		}

		if (index != -1) {
			adView.adDisplayed = 0;
			if (adView.getVisibility() != View.GONE) {
				adView.setVisibility(View.GONE);
			}
			adView.handleFailure();
		}
	}

	/**
	 * MasAdView will retry requesting an ad depending on the retryLimit.
	 *
	 * @param view
	 *            The WebView that is initiating the callback.
	 * @param errorCode
	 *            The error code corresponding to an ErrorCode.
	 * @param description
	 *            The String that describes the error that occurred.
	 * @param failingUrl
	 *            The url that failed to load.
	 */
	//onReceivedError ネットワークエラー
	//onPageFinished   404等のエラー
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		adView.adDisplayed = 0;
		if (adView.getVisibility() != View.GONE) {
			adView.setVisibility(View.GONE);
		}
		adView.handleFailure();
	}
}
