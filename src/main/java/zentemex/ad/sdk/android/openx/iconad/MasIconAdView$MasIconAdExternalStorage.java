package zentemex.ad.sdk.android.openx.iconad;

import android.os.Environment;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the ad server's cookie string in a file on external storage, so it outlives the WebView.
 */
class MasIconAdView$MasIconAdExternalStorage {
	final MasIconAdView adView;

	/** Set once reading or writing the storage failed. */
	private boolean kslException;

	MasIconAdView$MasIconAdExternalStorage(MasIconAdView adView, byte unused) {
		this.adView = adView;
	}

	private File getFile() {
		File dir = adView.context.getExternalFilesDir(null);
		if (dir == null) {
			dir = Environment.getExternalStorageDirectory();
		}
		return new File(dir, "mas_icon_ad_cookie");
	}

	String getCookie(String url) {
		return CookieManager.getInstance().getCookie(url);
	}

	void setCookie(String url, String cookie) {
		if (cookie == null) {
			return;
		}
		for (String one : cookie.split(";")) {
			if (one.trim().length() > 0) {
				CookieManager.getInstance().setCookie(url, one.trim());
			}
		}
	}

	boolean hasKSLException() {
		return kslException;
	}

	boolean isExists() {
		return getFile().exists();
	}

	void writeSDcard(String cookie) {
		if (cookie == null) {
			return;
		}
		File file = getFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(cookie.getBytes("UTF-8"));
		} catch (IOException e) {
			kslException = true;
		}
	}

	String readSDcard() {
		File file = getFile();
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			kslException = true;
			return null;
		}
	}
}
