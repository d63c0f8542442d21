/*
 * A vertical layout that shows an app icon on top and a shrinking name label beneath it. The view
 * starts hidden. When inflated with an "xml" attribute, it registers itself with a loader shared
 * per XML URL. setLink clears the view on the UI side, downloads the icon in the background and
 * only then shows the image and name and stores the link in the tag. A click opens the tag as a
 * URI.
 */
package jp.dorrevex.icon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class IconView extends LinearLayout implements View.OnClickListener {
	private	ImageView				imageView;
	private FitTextView				textView;
	private Bitmap					src;

	public IconView(Context context) {
		super(context);
		init(context);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// A null namespace reads plain attributes such as xml="..." and encoding="..." on the
		// layout element.
		String xml = attrs.getAttributeValue(null, "xml");
		String encoding = attrs.getAttributeValue(null, "encoding");
		// A missing or empty encoding falls back to Shift-JIS.
		if ( encoding == null || "".equals(encoding)) {
			encoding = Const.SJIS;
		}
		if ( xml != null ) {
			try {
				// Passing true means installed apps are skipped; every view naming the same XML
				// URL gets the same loader instance.
				IconLoader loader = IconLoader.create(xml, encoding, true, context);
				loader.addIconView(this);
			} catch ( CanNotCreateException e ) {
				// Reached when the XML cannot be loaded, or when the loader already has one view
				// per available app; the view is then removed from layout.
				setVisibility(LinearLayout.GONE);
			}
		}
	}

	private void init( Context context ) {
		setOrientation( LinearLayout.VERTICAL);
		setGravity( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
		imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		// A height of 0 with weights splits the vertical space 0.8 to 0.2 between image and label.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, 0 );
		imgParams.weight = 0.8f;
		addView( imageView, imgParams );
		textView = new FitTextView(context);
		LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, 0 );
		txtParams.weight = 0.2f;
		// Converts 5 dp to pixels; for example, density 2.0 gives a 10 px margin on each side.
		txtParams.leftMargin = (int) (5 * getResources().getDisplayMetrics().density);
		txtParams.rightMargin = (int) (5 * getResources().getDisplayMetrics().density);
		textView.setBackgroundColor(Color.argb(150, 255, 255, 255));
		textView.setTextSize(10);
		textView.setTextColor(Color.BLACK);
		textView.setText("");
		textView.setGravity(Gravity.CENTER);
		addView( textView, txtParams );
		this.setOnClickListener(this);
		// Kept hidden until a loader makes it visible.
		setVisible(false);
	}
	
	/**
	 * The final parameter lets the anonymous UIHandler read the flag when its run() executes after
	 * post().
	 */
	public void setVisible( final boolean isVisible ) {
		new UIHandler(){
			@Override
			public void run() {
				if ( isVisible ) {
					setVisibility(LinearLayout.VISIBLE);
				} else {
					setVisibility(LinearLayout.GONE);
				}
			}
		}.post();
	}

	//============================================
	// アプリアイコン本体の更新処理
	// 本体(本クラス)とデータ(AppliData)
	// は分けて, ここでイメージ更新
	//============================================
	public void setLink( 
			final String	name,
			final String	linkUrl,
			final String	iconUrl ) {
		// Skips reloading when the same name and link are already shown. After a failed load the
		// text and tag stay null, so the same values are retried.
		if ( name.equals( textView.getText()) && linkUrl.equals( getTag() )) {
			return;
		}
		
		// 初期化など, setVisible( false ) 的な何か
		// ... icon解放も行う
		// 空状態をUIに通知(viewに反映する)
		new UIHandler() {
			@Override
			public void run() {
				// とりあえずアイコンを空にする
				// アイコンクリック時に tag からURLを拾うので, 準備が出来るまでは クリック自体を不能にしておく
				setTag(null);
				imageView.setImageBitmap(null);
				imageView.setImageDrawable(null);
				textView.setText(null);
				if ( src != null ) {
					if ( src.isRecycled() == false ) {
						src.recycle();
					}
					src = null;
				}

				// アイコン画像を読み込み, 読み込めた場合のみ表示とリンクを設定する
				AsyncTask<Void, Object, Void> d = new AsyncTask<Void, Object, Void> () {
					@Override
					protected Void doInBackground(Void... params) {
						InputStream is = null;
						try {
							is = new URL(iconUrl).openStream();
							// BitmapFactory returns null for data it cannot decode; in that case
							// the name and link are still set, with no image.
							Bitmap icon = BitmapFactory.decodeStream(is);
							// Index 0 carries the bitmap. The link passed at index 1 is not read,
							// because onProgressUpdate uses the captured linkUrl.
							publishProgress( icon, linkUrl );
						} catch ( MalformedURLException e ) {
							// Failures are only logged; the view stays empty and unclickable until
							// another setLink succeeds.
							Log.d("IconView","setLinks()", e );
						} catch ( IOException e ) {
							Log.d("IconView","setLinks()", e );
						} finally {
							if ( is != null ) try { is.close(); } catch( IOException e ) {}
						}
						return null;
					}
					@Override
					protected void onProgressUpdate( Object... values ) {
						Bitmap icon = (Bitmap) values[0];
						imageView.setImageBitmap(icon);
						textView.setText(name);
						// Called after the new text is set, so the shrink uses the new name's
						// width.
						textView.resize();
						setTag( linkUrl );
					}
				};
				// AsyncTask requires execute to be called on the UI thread, which is why it is
				// started inside the posted run().
				d.execute();
			}}.post();
	}

	@Override
	public void onClick(View v) {
		try {
			// A null or empty tag means no link has loaded yet.
			if (( v.getTag() == null )) {
				return;
			}
			if ( v.getTag().toString().equals( "" )) {
				return;
			}
			String tag = v.getTag().toString();
			// Any failure, such as no activity able to handle the URI, is swallowed, so the click
			// does nothing.
			getContext().startActivity( new Intent( Intent.ACTION_VIEW ).setData(Uri.parse(tag))); 
		} catch ( Exception e ) {
		}
	}

	/**
	 * 幅に合わせて文字サイズを縮めるtextviewオブジェクト
	 */
	public class FitTextView extends TextView {
		/**
		 * Guards against re-entry, because setTextSize inside resize triggers a new measure and
		 * layout, and both call resize again.
		 */
		private boolean isResizing = false;
		/**
		 * A floor in pixels, compared against getTextSize(), which also returns pixels.
		 */
		private final static float MIN_TEXT_SIZE = 10f;

		public FitTextView(Context context) {
			super(context);
		}

		public FitTextView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			resize();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			resize();
		}

		/**
		 * Resize the font so the specified text fits in the text box
		 * assuming the text box is the specified width.
		 */
		public void resize() {
			// The shrink starts from the current size, so the text never grows back; a shorter
			// name shown later keeps the smaller size.
			if ( isResizing ) { return; }
			isResizing = true;		// 再帰呼び出しの抑止(すでにon)			
			
			Paint paint = new Paint();		// サイズ value get
			// Before layout the width is 0, so any non-empty text shrinks straight down to the
			// floor.
			int viewWidth = getWidth();
			float textSize = getTextSize();
			paint.setTextSize(textSize);
			float textWidth= paint.measureText( getText().toString() );
			
			// For example, a 100 px wide view whose text measures 130 px at 20 px size drops one
			// pixel per pass until it fits or hits 10.
			while( viewWidth < textWidth ) {	// textWidthがviewWidthを超える限り見直し
				// A starting size at or below 10 px is set to exactly 10, even if the text still
				// overflows.
				if ( MIN_TEXT_SIZE >= textSize ) {	// MIN_TEXT_SIZE以下にはならない
					textSize = MIN_TEXT_SIZE;
					break;
				}

				textSize--;
				paint.setTextSize(textSize);
				textWidth = paint.measureText( getText().toString() );
			}

			// Pixel units match getTextSize(); setting the size in sp would scale the value again
			// by the font density.
			setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize ); // 実サイズ(pixel)で指定
			isResizing = false;	// 抑止解除(off)
		}
	}

}
