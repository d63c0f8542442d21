/*
 * Title-screen activity: it loads the button sound, shows the high score and challenge count kept
 * in preferences, and wires buttons for sound and vibration toggles, help, game start, ranking,
 * posting, other ads and exit. During onCreate a UITask reads a server time string and the Globals
 * setting; when the setting is present, readMiniIcons fills the icon row and showMessages opens
 * the configured notices whose version, date and count limits pass. The loading spinner is
 * dismissed on the no-setting path, when there is no network, or after the icons are added. One
 * preferences object and its editor, made in onCreate, back every getter and setter, and all
 * buttons share one btTime debounce.
 */
package jp.dorrevex.casual.bamboohunting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.dorrevex.Help;
import jp.dorrevex.UIHandler;
import jp.dorrevex.UITask;
import jp.dorrevex.Util;
import jp.dorrevex.XmlData;
import jp.dorrevex.ad.AdBanner;
import jp.dorrevex.ad.AdIconController;
import jp.dorrevex.ad.AdUtil;

/** 初期画面 */
public class Main extends Activity {
	/** タブがActiveのときの色 */
	public static final int TAB_ACTIVE = Color.argb(0x88, 0x00, 0x00, 0x88);
	/** タブの背景色 */
	public static final int TAB_BACK = Color.argb(0x88, 0x55, 0x55, 0x88);

	/** サウンドプール */
	private SoundPool soundPool;
	/** サウンドID */
	private int soundId;
	
	/** 広告アイコンコントローラ */
	private AdIconController adIcon;
	/** サウンドボタン - on画像 */
	private Bitmap soundOn;
	/** サウンドボタン - off画像 */
	private Bitmap soundOff;
	/** バイブボタン - on画像 */
	private Bitmap vibOn;
	/** バイブボタン - off画像 */
	private Bitmap vibOff;
	
	/** 効果音 - ボタン */
	public static final int SE_BUTTON = 0;
	
	/** BGM - ゲーム */
	public static final int BGM_GAME = 0;

	/** ボタンを押してから次に押せるまでの時間 */
	private static final int BT_WAIT = 500;
	/** 時間。ボタン用 */
	private long btTime;
	
	/**
	 * Setting copied from Globals in the background task; null when it could not be loaded, which
	 * makes showMessages and the icon reading do nothing.
	 */
	private XmlData setting;
	/** The time server's answer, read in the background for showMessages; null if it failed. */
	private String serverTime;
	/**
	 * Loading spinner; set to null once dismissed so later paths skip it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Preferences under SP_NAME holding scores, toggles and the per-message display counts.
	 */
	private SharedPreferences sp;
	/**
	 * Single editor reused by every writer; each write commits at once.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Posts label updates onto the main thread; it must exist before the first updateLabels call.
	 */
	private Handler handler;
	
	public static void playBgm(int bgmNum) {
	}
	
	public static void stopAllSounds() {
	}
	
	public static void playSe(int seNum) {
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created first because the background task, the listeners and playSe all use it.
		util = new Util(this);

		// Makes the hardware volume keys adjust the music stream that the sound pool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// サウンドプールを読み込み
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous, so the returned id is not yet playable.
		soundId = soundPool.load(this, R.raw.button, 1);
		int streamId = 0;
		// 読み込み完了まで無音で再生を試みる
		while (true) {
			try {
				// Volume 0 on both channels keeps each try silent; play returns 0 until the sample
				// is loaded, and the loop then sleeps 10 between tries.
				streamId = soundPool.play(soundId, 0, 0, 1, 0, 1.0f);
				if (streamId == 0) {
					Thread.sleep(10);
				} else {
					break;
				}
			} catch (Exception e) {
				// Any exception, including an interrupt during the sleep, gives up waiting rather
				// than looping forever.
				break;
			}
		}
		// Only a successful silent play left a stream running that needs stopping.
		if (streamId > 0) {
			soundPool.stop(streamId);
		}
		// The title bar must be removed before setContentView, which the platform requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// layoutセット
		setContentView(R.layout.title);
		// The spinner cannot be cancelled, so it stays up until one of the loading paths dismisses
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.msg_loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The preferences and editor must be set before updateLabels and initEvents read or write
		// them.
		sp = getSharedPreferences(Const.SP_NAME, MODE_PRIVATE);
		editor = sp.edit();
		handler = new Handler();
		
		updateLabels();
		
		// The bitmaps are decoded before initEvents, which picks the on or off image from them.
		soundOn = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sound_on);
		soundOff = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sound_off);
		vibOn = BitmapFactory.decodeResource(getResources(), R.drawable.icon_vib_on);
		vibOff = BitmapFactory.decodeResource(getResources(), R.drawable.icon_vib_off);
	
		new UITask() {
			/** {@inheritDoc}*/
			@Override
			public void onBackground() {
				try {
					// A failure leaves serverTime null, and showMessages then falls back to the
					// device clock.
					serverTime = Util.readHttpString("http://time.example/time.php");
				} catch (Exception e) {
				}
				try {
					((Globals)getApplication()).createSetting(Main.this);
					// Reads the setting back from Globals, so a setting loaded by an earlier
					// activity is reused.
					setting = ((Globals)getApplication()).getSetting();
					if (setting != null) {
						// Any exception while reading or applying these elements lands in the
						// catch below, which hides the self-apps view.
						otherAppli = setting.getChildFirst(Const.SETTING_AD).getChildFirst(Const.SETTING_AD_OTHER).getAttribute("type");
						util.setSelfApps(R.id.selfApps, setting.getChildFirst(Const.SETTING_AD).getChildFirst(Const.SETTING_AD_APPS).getAttribute("src"));
					} else {
						// The hide is posted through UIHandler rather than done directly from this
						// background method.
						new UIHandler() {
							public void run() {
								findViewById(R.id.selfApps).setVisibility(View.GONE);
							}
						}.post();
					}
				} catch (Exception e) {
					new UIHandler() {
						public void run() {
							findViewById(R.id.selfApps).setVisibility(View.GONE);
						}
					}.post();
				}
			}
			/** {@inheritDoc}*/
			@Override
			public void onUpdate() {
				// Without a setting there are no icons or messages, so the spinner ends here;
				// otherwise readMiniIcons dismisses it.
				if (setting == null) {
					if (Main.this.progressDialog != null) {
						Main.this.progressDialog.dismiss();
						Main.this.progressDialog = null;
					}
				} else {
					readMiniIcons();
					showMessages();
				}
			}
		}.start();
		initEvents();
		
		// 評価のお願い
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				util.showReviewAskDialog(getSharedPreferences(Const.SP_NAME, MODE_PRIVATE), Const.SP_REVIEW_WROTE,
						Const.SP_LAUNCH_COUNT, 5);
			}
		}, 500);
	}
	
	/** {@inheritDoc}*/
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the labels so that preference values written while the screen was away are
		// shown.
		updateLabels();
		// adIcon stays null until readMiniIcons builds it, so an early resume skips it.
		if (adIcon != null) {
			adIcon.start();
		}
		((AdBanner)findViewById(R.id.ad_banner)).onResume();
	}
		
	/** {@inheritDoc}*/
	@Override
	protected void onPause() {
		((AdBanner)findViewById(R.id.ad_banner)).onPause();
		if (adIcon != null) {
			adIcon.stop();
		}
		super.onPause();
	}

	/** {@inheritDoc}*/
	@Override
	protected void onDestroy() {
		// Recycles the sound bitmaps, then ends the whole process, taking the sound pool and other
		// state with it.
		super.onDestroy();
		if (soundOn != null) {
			soundOn.recycle();
			soundOn = null;
		}
		if (soundOff != null) {
			soundOff.recycle();
			soundOff = null;
		}
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
	}

	/**{@inheritDoc}*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the score labels when a started activity returns a result.
		updateLabels();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**ラベル表示を更新*/
	public void updateLabels() {
		// Posted to run on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				((TextView)findViewById(R.id.txtChallengeCount)).setText(getString(R.string.challenge_title)
						+ ": " + getChallengeCount() + " " + getString(R.string.unit_challenge));
				((TextView)findViewById(R.id.txtHiScore)).setText(getString(R.string.hiscore_title)
						+ ": " + getHiScore() + " " + getString(R.string.unit_score));
			}
		});
	}
	
	/**
	 * サウンドのONOFF状態を取得します。<br/>
	 * ON:true/OFF:false
	 */
	public boolean isSound() {
		return sp.getBoolean(Const.SP_SOUND, true);
	}
	
	/**
	 * サウンドのONOFF状態を設定します。<br/>
	 * ON:true/OFF:false
	 */
	public void setSound(boolean isSound) {
		editor.putBoolean(Const.SP_SOUND, isSound);
		editor.commit();
	}
	
	/**
	 * ソフトのバイブ状態を取得します。<br/>
	 * ON:true/OFF:false
	 */
	public boolean isVib() {
		return sp.getBoolean(Const.SP_VIB, true);
	}
	
	/**
	 * ソフトのバイブ状態を設定します。<br/>
	 * ON:true/OFF:false
	 */
	public void setVib(boolean isVib) {
		editor.putBoolean(Const.SP_VIB, isVib);
		editor.commit();		
	}
	
	/** {@inheritDoc}*/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed (true) on both down and up, but the exit dialog opens only on down, so
		// one press shows one dialog.
		boolean result = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exit();
			}
			break;
		default:
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/** ハイスコアを取得します。*/
	private int getHiScore() {
		return sp.getInt(Const.SP_HISCORE, 0);
	}
	
	/** チャレンジ回数を取得します。*/
	private int getChallengeCount() {
		return sp.getInt(Const.SP_CHALLENGE_COUNT, 0);
	}

	/** 終了確認ダイアログを表示します。*/
	public void exit() {
		// Cancelable confirmation: Yes finishes this activity (and onDestroy ends the process); No
		// only closes the dialog.
		new AlertDialog.Builder(this).setCancelable(true)
				.setMessage(getString(R.string.msg_exit))
				.setPositiveButton(getString(R.string.bt_yes_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
								Main.this.finish();
							}
						})
				.setNegativeButton(getString(R.string.bt_no_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int which) {
							}
						}).create().show();

	}
	
	/**
	 * ボタンイベントを登録します。<br/>
	 * ・ボタン表示、クリックリスナ<br/>
	 * ・ゲームボタン
	 */
	private void initEvents() {
		final ImageView btSound = (ImageView)findViewById(R.id.btnSound);
		btSound.setImageBitmap(isSound() ? soundOn : soundOff);
		btSound.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc}*/
			@Override
			public void onClick(View v) {
				// Debounce shared through btTime with every button: a tap at 1000 followed by
				// another at 1300 on any button is ignored, since 300 < BT_WAIT (500).
				if (System.currentTimeMillis() - btTime >= BT_WAIT) {
					btTime = System.currentTimeMillis();
					// Toggles before playSe, so turning sound off is silent and turning it on
					// plays the click.
					setSound(!isSound());
					btSound.setImageBitmap(isSound() ? soundOn : soundOff);
					playSe();
				}
			}
		});

		final ImageView btVib = (ImageView)findViewById(R.id.btnVib);
		btVib.setImageBitmap(isVib() ? vibOn : vibOff);
		btVib.setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc}*/
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - btTime >= BT_WAIT) {
					btTime = System.currentTimeMillis();
					// As with sound, the new vibration state is saved first, so playSe already
					// uses it.
					setVib(!isVib());
					btVib.setImageBitmap(isVib() ? vibOn : vibOff);
					playSe();
				}
			}
		});

		findViewById(R.id.followMe).setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc}*/
			@Override
			public void onClick(View view) {
				if (System.currentTimeMillis() - btTime >= BT_WAIT) {
					btTime = System.currentTimeMillis();
					playSe();
					// Opens a fixed web page in an external viewer.
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse("http://twitter.com/sample_account")));
				}
			}
		});

		findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc}*/
			@Override
			public void onClick(View view) {
				if (System.currentTimeMillis() - btTime >= BT_WAIT) {
					btTime = System.currentTimeMillis();
					playSe();
					Intent intent = new Intent(getApplication(), Help.class);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.btnTwitter).setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc}*/
			@Override
			public void onClick(View view) {
				if (System.currentTimeMillis() - btTime >= BT_WAIT) {
					btTime = System.currentTimeMillis();
					playSe();
					// Builds the post text from the high score, challenge count, app name and the
					// store page of this package.
					String tweet = "[" + getString(R.string.hiscore_title) + ":" + getHiScore() + getString(R.string.unit_score) + "]"
						+ "[" + getString(R.string.challenge_title) + ":" + getChallengeCount() + getString(R.string.unit_challenge) + "]"
						+ getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName();
					try {
						// URL-encodes the text for the query string; if the encoding is
						// unsupported, the raw text is used.
						tweet = URLEncoder.encode(tweet, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse("http://twitter.com/intent/tweet?text=" + tweet)));
				}
			}
		});

		findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc}*/
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - btTime >= BT_WAIT) {
					btTime = System.currentTimeMillis();
					playSe();
					Intent intent = new Intent(getApplication(), Game.class);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.btnRanking).setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc}*/
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - btTime >= BT_WAIT) {
					btTime = System.currentTimeMillis();
					playSe();
					Intent intent = new Intent(getApplication(), Ranking.class);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.btnOther).setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc}*/
			@Override
			public void onClick(View view) {
				// Checked before the debounce, so the error dialog shows even on rapid taps and
				// does not update btTime; otherAppli stays null when the setting failed to load.
				if (!util.isNetworkConnected() || Util.isEmpty(otherAppli)) {
					new AlertDialog.Builder(Main.this).setCancelable(true)
							.setMessage(getString(R.string.msg_connect_faild))
							.setPositiveButton(getString(R.string.bt_ok_label),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dlg, int which) {
										}
									}).create().show();
				} else {
					if (System.currentTimeMillis() - btTime >= BT_WAIT) {
						btTime = System.currentTimeMillis();
						playSe();
						// Hands the configured value to AdUtil, which opens it as an ad URL or
						// app.
						AdUtil.showAdUrl(otherAppli, Main.this);
					}
				}
			}
		});
		findViewById(R.id.btnEnd).setOnClickListener(new View.OnClickListener() {
			/** {@inheritDoc}*/
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - btTime >= BT_WAIT) {
					btTime = System.currentTimeMillis();
					playSe();
					exit();
				}
			}
		});
	}

	private void playSe() {
		if (isSound()) {
			// Full volume on both channels with no loop; it needs the sample that onCreate waited
			// to load.
			soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
		if (isVib()) {
			// Vibration is independent of the sound toggle, so both can fire on one tap.
			util.vib(100);
		}
	}

	/** アイコン広告読込 */
	private void readMiniIcons() {
		// Width 0 with weight 1 splits the row equally: four icons each get a quarter.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.weight = 1f;

		new AsyncTask<Void, Object, Void>() {
			/** {@inheritDoc}*/
			@Override
			protected Void doInBackground(Void... params) {
				// The network check runs in the background; with no connection, only the spinner
				// is dismissed.
				if (util.isNetworkConnected()) {
					new UIHandler() {
						/** {@inheritDoc}*/
						@Override
						public void run() {
							// Reads the icons element under the ad element and builds the
							// controller that creates and rotates the icon views.
							if (setting != null) {
								XmlData data = setting.getChild(Const.SETTING_AD, 0).getChild(Const.SETTING_AD_ICONS, 0);
								adIcon = new AdIconController(Main.this, data);
								ArrayList<XmlData> list = data.getChildren(Const.SETTING_ITEM);
								for (int i = 0; i < list.size(); i++) {
									try {
										// A RuntimeException from one item skips only that icon;
										// each created view goes through publishProgress to be
										// added to the row.
										View iv = adIcon.createIconView(list.get(i));
										publishProgress(iv);
									} catch (RuntimeException e) {
									}
								}
								// Starts only after every item has been tried; onResume and
								// onPause start and stop the same controller later.
								adIcon.start();
								if (Main.this.progressDialog != null) {
									Main.this.progressDialog.dismiss();
									Main.this.progressDialog = null;
								}
							}
						}
					}.post();
				} else {
					if (Main.this.progressDialog != null) {
						Main.this.progressDialog.dismiss();
						Main.this.progressDialog = null;
					}
				}
				return null;
			}

			/** {@inheritDoc}*/
			@Override
			protected void onProgressUpdate(Object... values) {
				// Each progress value is one icon view, appended to the row with the equal-weight
				// parameters.
				View iv = (View)values[0];
				ViewGroup vg = (ViewGroup)findViewById(R.id.viewHomeIconBanners);
				vg.addView(iv, layoutParams);
			}
		}.execute();
	}

	/** メッセージ表示 */
	private void showMessages() {
		if (setting == null) {
			return;
		}
		ArrayList<XmlData> messages;
		// Messages are the item children of the messages element; no list means nothing to show.
		messages = setting.getChild(Const.SETTING_MESSAGES, 0).getChildren(Const.SETTING_ITEM);
		if (messages == null) {
			return;
		}

		// This pattern parses the server time and every from/to date, so they all share one
		// format.
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = null;
		try {
			String dateStr = serverTime;
			// A null or unparseable serverTime throws here and falls back to the device's current
			// time.
			date = formatter.parse(dateStr);
		} catch (Exception e) {
			date = new Date();
		}
		for (int i = 0; i < messages.size(); i++) {
			final XmlData message = messages.get(i);
			String text = message.getText();
			String count = message.getAttribute(Const.SETTING_MSG_COUNT);
			final String link = message.getAttribute(Const.SETTING_MSG_OK_LINK);
			String fromVersion = message.getAttribute(Const.SETTING_MSG_FROM_VERSION);
			String toVersion = message.getAttribute(Const.SETTING_MSG_TO_VERSION);
			String fromDate = message.getAttribute(Const.SETTING_MSG_FROM_DATE);
			String toDate = message.getAttribute(Const.SETTING_MSG_TO_DATE);
			// バージョンチェック
			if (!Util.isEmpty(fromVersion)) {
				// The version bounds are inclusive: from 3 and to 5 show on codes 3 to 5 and skip
				// code 6; a non-numeric bound is ignored.
				try {
					int fVer = Integer.parseInt(fromVersion);
					if (util.getAppVersionCode() < fVer) {
						continue;
					}
				} catch (NumberFormatException e) {
				}
			}
			if (!Util.isEmpty(toVersion)) {
				try {
					int tVer = Integer.parseInt(toVersion);
					if (util.getAppVersionCode() > tVer) {
						continue;
					}
				} catch (NumberFormatException e) {
				}
			}
			// 日時チェック
			if (!Util.isEmpty(fromDate)) {
				// The date window is inclusive as well; an unparseable date drops only that check.
				try {
					Date dt = formatter.parse(fromDate);
					if (date.compareTo(dt) < 0) {
						continue;
					}
				} catch (ParseException e) {
				}
			}
			if (!Util.isEmpty(toDate)) {
				try {
					Date dt = formatter.parse(toDate);
					if (date.compareTo(dt) > 0) {
						continue;
					}
				} catch (ParseException e) {
				}
			}
			// カウンターチェック
			if (!Util.isEmpty(count)) {
				// The counter key is the message text itself, so editing the text restarts its
				// count; a non-numeric count means no limit.
				try {
					int cnt = Integer.parseInt(count);
					// With count 2, the first two qualifying runs show the message and raise the
					// stored value to 2, after which it is skipped.
					if (sp.getInt(text, 0) >= cnt) {
						continue;
					} else {
						editor.putInt(text, sp.getInt(text, 0) + 1);
						editor.commit();
					}
				} catch (NumberFormatException e) {
				}
			}
			
			// The dialog cannot be cancelled, so it closes only through its buttons; each message
			// that passes opens its own dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(text);
			// The OK button appears only when a link is set and opens it; otherwise only the
			// return button is shown.
			if (!Util.isEmpty(link)) {
				builder.setPositiveButton(getString(R.string.bt_ok_label), new DialogInterface.OnClickListener() {
					/** {@inheritDoc}*/
					@Override
					public void onClick(DialogInterface dlg, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link)));
					}
				});
			}
			builder.setNegativeButton(getString(R.string.bt_return_label), new DialogInterface.OnClickListener() {
				/** {@inheritDoc}*/
				@Override
				public void onClick(DialogInterface dlg, int which) {
				}
			});
			builder.create();
			builder.show();
		}
	}

	/** ユーティリティ */
	private Util util;
	/** その他の広告に飛ぶときのURL。もしくは起動するアプリの名前 */
	private String otherAppli;
	
}
