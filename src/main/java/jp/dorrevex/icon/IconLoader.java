package jp.dorrevex.icon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * アイコン切り替え制御クラス.
 * このクラス内のstaticメソッドを使用
 * してIconViewの表示/非表示を制御する.
 * メモリ解放などは行わないため,
 * 起動して以降のメモリ管理が重要となる.<br>
 * 
 * 使う場合は<cnpo id="idname" xml="applist.xml" encoding="utf-8" /><br>
 * や, プログラム上でクリエイトして<br>
 * 
 * IconView iv1  = (IconView) findViewById(R.id.cnpo1);<br>
 * IconView iv2  = (IconView) findViewById(R.id.cnpo2);<br>
 * iconLoader   = IconLoader.create( uri1, "utf-8", true, this );<br>
 * iconLoader.addIconView(iv1);<br>
 * iconLoader.addIconView(iv2);<br>
 * <br>
 * とすればよい. <br>
 * <br>
 * なお interval 30sec で設定した場合でも,
 * setVisible() や setIndex() を行っている場合,
 * その瞬間には画像はロードされないので注意.<br>
 * 
 * @see IconView
 */
public class IconLoader {
	/**
	 * loaders and ids are parallel lists, so ids.get(i) is the key of loaders.get(i). Nothing is
	 * ever removed, so each loader lives as long as the process.
	 */
	private static ArrayList<IconLoader>	loaders	= new ArrayList<IconLoader>();
	private static ArrayList<String>		ids		= new ArrayList<String>();
	private static Timer					timer	= null;
	/**
	 * Read only by start(), so a change made after start() takes effect at the next start().
	 */
	private static int						interval= 30;

	private ArrayList<AppliData>	appAll;
	private ArrayList<AppliData>	appNotInstalled;
	private ArrayList<IconView>		icons;
	private boolean					isSkipInstalled;
	private	int						index;
	private Context					context;

	private IconLoader( String uri, String encoding, Context context ) throws CanNotCreateException {
		appAll = new ArrayList<AppliData>();
		appNotInstalled = new ArrayList<AppliData>();
		icons = new ArrayList<IconView>();
		this.context  = context;

		XmlData appConfig = XmlData.getInstance(uri, encoding);
		if ( appConfig == null ) {
			throw new CanNotCreateException();
		}
		// Apps needing a newer OS than the device are dropped from both lists. Install state is
		// checked once here, so an app installed later still counts as not installed.
		ArrayList<XmlData> apps = appConfig.getChildren("app");
		for ( int i = 0; i < apps.size(); i++ ) {
			AppliData app = new AppliData(apps.get(i));
			if ( Util.getOsVersion() >= app.getSdk() ) {	// 端末のOSバージョンがアプリの要求sdk以上の場合のみ追加
				appAll.add( app );
				if ( !isInstalled(app.getPackageName() )) {
					appNotInstalled.add( app );
				}
			}
		}
	}

	/**
	 * IconLoaderを作成する. インスタンスは既存の該当があれば
	 * そのインスタンスを, 無ければ新規作成して返す.
	 * 同じIDのものを複数作成しない場合作成時の引数isSkipInstalledは注意.<br>
	 * <br>
	 * XMLが取得できない場合は
	 * CanNotCreateExceptionを投げる.
	 * 
	 * @param xmlUrl
	 * @param encoding
	 * @param isSkipInstalled
	 * @param context
	 * @return
	 * @throws CanNotCreateException
	 */
	public static IconLoader create( String xmlUrl, String encoding, boolean isSkipInstalled, Context context ) throws CanNotCreateException {
		// The key is the URL with the flag appended, e.g. "a.xml" and true give "a.xmltrue".
		// Encoding and context are not in the key, so a later call with another encoding returns
		// the cached loader.
		String id = xmlUrl + isSkipInstalled;
		int idx = ids.indexOf(id);
		if ( idx == -1 ) {
			idx = loaders.size();
			// If the constructor throws, nothing is cached and a later call tries again.
			IconLoader loader = new IconLoader( xmlUrl, encoding, context );
			// setSkipInstalled resets index to 0, so the flag is set before the loader is cached.
			loader.setSkipInstalled(isSkipInstalled);
			loaders.add( loader );
			ids.add( id );
		}
		return loaders.get( idx );
	}

	/**
	 * 画像更新間隔を設定する. 
	 * 0 以下の設定なら 定期更新しない.
	 * @param sec
	 */
	public static void setRefreshInterval( int sec ) {
		IconLoader.interval = sec;
	}

	/**
	 * アイコン表示のための更新をスタートする
	 * (リンク設定・表示)
	 * 
	 * @return なし
	 */
	public static void start() {
		if ( IconLoader.interval > 0 ) {
			TimerTask task = new TimerTask() {				
				@Override
				public void run() {
					for ( int i = 0; i < loaders.size(); i++ ) {
						loaders.get(i).setLinks();
						loaders.get(i).setVisible(true);
					}
				}
			};
			// A daemon timer does not keep the process alive. Each start() replaces the timer of
			// the one before.
			if ( timer != null ) {
				timer.cancel();
			}
			timer = new Timer( true );
			// The first run is immediate; seconds become milliseconds, e.g. 30 gives 30000.
			timer.scheduleAtFixedRate( task, 0, IconLoader.interval * 1000 );
		} else {
			// With no timer, links are set once but views stay hidden until the caller calls
			// setVisible(true).
			for ( int i = 0; i < loaders.size(); i++ ) {
				loaders.get(i).setLinks();
			}			
		}
	}

	/**
	 * アイコン表示を中止する
	 * TimerTaskを取り消す
	 * 
	 * @return なし
	 */
	public static void stop() {
		// Visibility is cleared only if a timer was ever started; after a start() with interval <=
		// 0, this does nothing.
		if ( timer != null ) {
			timer.cancel();
			for ( int i = 0; i < loaders.size(); i++ ) {
				loaders.get(i).setVisible(false);
			}
		}
	}

	/**
	 * インストールアプリをアイコンに含めるかどうか.
	 * @return trueのとき表示しない.
	 */
	public boolean isSkipInstalled() {
		return this.isSkipInstalled;
	}

	/**
	 * インストールアプリをアイコンに含めるかどうか設定する.
	 * @param isSkip trueのとき表示しない(ただしインデックスはクリアされるので注意).
	 */
	public void setSkipInstalled( boolean isSkip ) {
		this.isSkipInstalled = isSkip;
		index = 0;
	}

	/**
	 * 設定されているアプリケーションのうち
	 * 何番目から設定されるかを指定する
	 * 
	 * @param index 0以上 (選択されているリストのサイズで剰余を取る)
	 */
	public void setIndex( int index ) {
		// An empty list forces 0 to avoid division by zero; otherwise the modulo wraps, e.g. 7
		// with 5 apps gives 2.
		if ( getAppliCount() == 0 ) {
			this.index = 0;
		} else {
			this.index = index % getAppliCount();
		}
	}

	/**
	 * 利用可能なアプリ数を取得する
	 * 
	 * @return appNotInstalled 等のリストサイズ
	 */
	public int getAppliCount() {
		return getAppliData() == null ? 0 : getAppliData().size();
	}

	/**
	 * 利用可能な AppNotInstalled もしくは AppAll のいずれかの参照を返す。<br>
	 * このクラスのユーザーは IconLoaderの SkipInstalled 設定を参照し,
	 * AppNotInstalled か AppAll かを選択する必要がある。
	 * 勿論取得したものはread only.
	 * 
	 * @see #setSkipInstalled( boolean )
	 * @see #isSkipInstalled()
	 * @return appNotInstalled もしくは appAll いずれかの参照(read only)
	 */
	public ArrayList<AppliData> getAppliData() {
		return isSkipInstalled() ? appNotInstalled : appAll;
	}

	/**
	 * 表示パターンを追加　ここでloaderとviewとの対応付けを行う.<br>
	 * getAppliCountを超えて追加しようとするとCanNotCreateExceptionが発生する.
	 * 
	 * @param icon
	 */
	public void addIconView( IconView icon ) throws CanNotCreateException {
		// A view count no larger than the app count of the current list keeps the apps within one
		// setLinks pass distinct.
		if ( icons.size() >= getAppliCount() ) {
			throw new CanNotCreateException();
		}
		this.icons.add(icon);
	}

	/**
	 * iconsへリンクURL設定だけを行う.<br>
	 * <br>
	 * setVisibleするのは本メソッド外なので注意.
	 */
	synchronized public void setLinks() {
		// Synchronized because the timer thread and start() both advance index. An empty list
		// returns early rather than calling get on it.
		if ( getAppliCount() == 0 ) {
			return;
		}

		// Views take consecutive apps from index, wrapping at the end, and index carries over to
		// the next call. E.g. 5 apps, 2 views, index 4: the views get apps 4 and 0, and index ends
		// at 1.
		for ( int i = 0; i < icons.size(); i++ ) {	// 全IconViewに
			AppliData data = getAppliData().get(index);	// リストのData1つ選んで
			String name = data.getName();
			String link = Const.REDIRECT_URL + "?in=" + context.getPackageName() + "&out=" + data.getPackageName();
			String icon = data.getAdIconUrl();
			icons.get(i).setLink( name, link, icon );
			
			if ( ++index >= getAppliCount() ) {	// indexを進める
				index = 0;
			}
		}
	}

	/**
	 * 紐づくIconViewの表示/非表示を切り替えるメソッド
	 * @param isVisible
	 */
	public void setVisible( boolean isVisible ) {
		for ( int i = 0; i < icons.size(); i++ ) {
			icons.get(i).setVisible(isVisible);
		}
	}

	/**
	 * ランチャーから起動できるアプリとしてインストール済みかどうかを判定
	 */
	private boolean isInstalled( String packageName ) {
		// Only apps with a launcher activity count as installed. The full launcher list is queried
		// again for every app.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> applications = context.getPackageManager().queryIntentActivities(mainIntent, 0);
		for ( int i = 0; i < applications.size(); i++ ) {
			if ( packageName.equals( applications.get(i).activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

}
