/*
 * Application subclass that holds the app's XML setting, fetched from the setting_url resource as
 * Shift-JIS text and shared with every activity through getSetting.
 */
package jp.dorrevex.casual.bamboohunting;

import android.app.Application;
import android.content.Context;

import jp.dorrevex.Util;
import jp.dorrevex.XmlData;

/** グローバル設定 */
public class Globals extends Application {
	/** アプリの設定 */
	private XmlData setting;

	/**
	 * 設定を読み込んで保持する。<br/>
	 * 未読込かつネットワーク接続時のみ読み込む。
	 */
	public void createSetting(Context context) {
		// Fetches only while nothing is held and a network is up, so an offline start leaves null
		// and a later call can retry.
		if (setting == null && Util.isNetworkConnected(context)) {
			setting = XmlData.getInstance(context.getString(R.string.setting_url), "Shift-JIS");
		}
	}

	/**
	 * アプリの設定情報を取得します。<br/>
	 * 設定情報が取得できていない場合はnullを返します。<br/>
	 * 設定情報が取得できていない場合はアプリを作成し直すか、#createSettingを呼んでください。
	 */
	public XmlData getSetting() {
		return setting;
	}
}
