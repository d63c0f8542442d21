package jp.dorrevex.casual.bamboohunting;

/**
 * SETTING_ names are element and attribute names in the downloaded settings XML, so they must
 * match that file exactly.
 */
public interface Const extends jp.dorrevex.Const {

	/**
	 * SP_ keys name SharedPreferences entries; renaming one leaves values saved under the old name
	 * unread.
	 */
	String SP_NAME = "bhm_data";///< SharedPreferences名
	String SP_HISCORE = "hiScore1";///< ハイスコア
	/**
	 * Read by Main for its label and tweet, defaulting to 0 when absent.
	 */
	String SP_CHALLENGE_COUNT = "challengeCount";///< チャレンジ回数
	String SP_LAUNCH_COUNT = "launchCount";///< 起動回数
	String SP_REVIEW_WROTE = "review";///< レビュー済みフラグ
	
	/** 設定 - 広告 */
	String SETTING_AD = "ad";
	/** 設定 - 自社アプリ */
	String SETTING_AD_APPS = "apps";
	/** 設定 - バナー広告 */
	String SETTING_AD_BANNERS = "banners";
	/** 設定 - 大きい広告 */
	String SETTING_AD_BIGS = "bigs";
	/** 設定 - アイコン広告 */
	String SETTING_AD_ICONS = "icons";
	/** 設定 - その他広告 */
	String SETTING_AD_OTHER = "other";
	/** 設定 - その他広告2 */
	String SETTING_AD_OTHER2 = "other2";
	/** 設定 - その他広告3 */
	String SETTING_AD_OTHER3 = "other3";
	/** 設定 - アイテム。複数ある要素で使用する */
	String SETTING_ITEM = "item";
	/** 設定 - メッセージ */
	String SETTING_MESSAGES = "messages";
	/** 設定 - メッセージ - 表示回数 */
	String SETTING_MSG_COUNT = "count";
	/** 設定 - メッセージ - 表示する開始バージョン */
	String SETTING_MSG_FROM_VERSION = "from_version";
	/** 設定 - メッセージ - 表示する最大バージョン */
	String SETTING_MSG_TO_VERSION = "to_version";
	/** 設定 - メッセージ - リンク。「OK」ボタンを押したときに開くURL */
	String SETTING_MSG_OK_LINK = "link";
	/** 設定 - メッセージ - 表示する開始日時 */
	String SETTING_MSG_FROM_DATE = "from_date";
	/** 設定 - メッセージ - 表示する終了日時 */
	String SETTING_MSG_TO_DATE = "to_date";
	
	/** サウンドの設定 */
	String SP_SOUND = "isSound";
	/** バイブの設定 */
	String SP_VIB = "isVib";
	/** ユニークID */
	String SP_UNIQUE_ID = "uniqueId";

	/** エクストラ - スコア */
	String EXT_SCORE = "score";
	/** エクストラ - 伐採数 */
	String EXT_LIST_CUT = "listCut";
	/** エクストラ - スコア結果 */
	String EXT_LIST_SCORE = "listScore";
	/** エクストラ - チャレンジレベル */
	String EXT_LEVEL = "level";
}
