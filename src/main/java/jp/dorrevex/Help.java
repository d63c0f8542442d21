/*
 * Full-screen translucent activity that pages through help images named in the app's "help"
 * metadata entry. The user can swipe, tap arrow buttons, or close. Surface callbacks drive a
 * render thread: surfaceCreated starts run, surfaceChanged stores the size and calls refreshSize,
 * and surfaceDestroyed nulls the thread so its loop ends. onTouchEvent on the UI thread and run
 * share scroll, scrollSpeed, addScroll and isMove. run loads the images and frees them;
 * refreshSize and each frame's drawing both lock the activity.
 */
package jp.dorrevex;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class Help extends Activity implements SurfaceHolder.Callback, Runnable {
	
	/**
	 * Margin percentages: top and bottom are of the height, left and right of the width;
	 * refreshSize turns them into the pixel fields below.
	 */
	private final static int MARGIN_PER_TOP = 10;
	private final static int MARGIN_PER_BOTTOM = 20;
	private final static int MARGIN_PER_LEFT = 5;
	private final static int MARGIN_PER_RIGHT = 5;
	
	private int marginTop;
	private int marginBottom;
	private int marginLeft;
	private int marginRight;
	
	private String closeText;
	
	private SurfaceHolder holder;
	/**
	 * Only the thread stored here keeps run's loop going; surfaceCreated replaces it and
	 * surfaceDestroyed nulls it.
	 */
	private volatile Thread thread;
	/**
	 * True while a run is past its startup wait; a newer run sleeps in 10 ms steps until the older
	 * one has freed its images and cleared it.
	 */
	private volatile boolean isRun;
	private int width;
	private int height;
	
	private ApplicationInfo appInfo;
	
	/**
	 * Pages in display order; scales[i] is the draw-time enlargement, 1 for a page already shrunk
	 * to fit.
	 */
	private Bitmap[] helpImgs;
	private float[] scales;
	/**
	 * Horizontal offset in pixels, from 0 on the first page down to -(n-1)*width on the last; page
	 * i rests at -i*width.
	 */
	private int scroll;
	private int leftX;
	private int rightX;
	private int materSize;
	private int materX;
	private int materY;
	/**
	 * Radius of the inner arrow circles; btY is the button row's centre, leftX and rightX the
	 * arrow centres.
	 */
	private int btSize;
	private int btY;
	
	/**
	 * Drag state: startX is where the finger went down and endX its latest x. addScroll is the
	 * drag offset drawn over scroll until release. scrollSpeed is the pixel step run applies per
	 * frame.
	 */
	private boolean isMove;
	private int startX;
	private int endX;
	private int addScroll;
	private int scrollSpeed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Window features and flags are set before any content view, as the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		ViewGroup.LayoutParams rp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		RelativeLayout rl = new RelativeLayout(this);
		// A transparent layout, a translucent surface format and a top Z-order let the screen
		// beneath show through the grey overlay run draws.
		rl.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		SurfaceView sv = new SurfaceView(this);
		sv.setFocusable(true);
		sv.setBackgroundDrawable(null);
		sv.setZOrderOnTop(true);
		holder = sv.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		rl.addView(sv, rp);
		setContentView(rl, rp);

        if(Util.isJapan()) {
        	closeText = "閉じる";
        } else {
        	closeText = "close";
        }
        
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			
			// 押下位置がヘルプ画像の領域ならスワイプ開始
			if(event.getY() < height - marginBottom) {
				isMove = true;
				startX = x;
				endX = x;
				addScroll = 0;
				scrollSpeed = 0;
			} else {
				// This hit box matches the outer close bar drawn in run (btSize*1.2*0.9 above and
				// below btY).
				int rangeX1 = leftX + btSize + btSize;
				int rangeX2 = rightX - btSize - btSize;
				int rangeY1 = (int)(btY - btSize * 1.2F * 0.9F);
				int rangeY2 = (int)(btY + btSize * 1.2F * 0.9F);
				
				// 閉じるボタン
				if(x >= rangeX1 && x <= rangeX2 && y >= rangeY1 && y <= rangeY2) {
					new Util(this).vib(100);
					finish();
					return true;
				}
				
				// 戻るボタン
				if(MathUtil.isHitCircleAndPoint(x, y, leftX, btY, btSize)) {
					// Positive speed moves toward page 0, and run keeps stepping until a boundary.
					// Width 1000, scroll -2000: this step gives -1900, and run stops at -1000.
					scrollSpeed = width / 10;
					scroll = Math.min(Math.max(scroll + scrollSpeed, -(helpImgs.length - 1) * width), 0);
					return true;
				}
				// 進むボタン
				if(MathUtil.isHitCircleAndPoint(x, y, rightX, btY, btSize)) {
					scrollSpeed = -width / 10;
					scroll = Math.min(Math.max(scroll + scrollSpeed, -(helpImgs.length - 1) * width), 0);
					return true;
				}
			}
		}
		
		// Move and up events count only after a down inside the picture area; a down on the button
		// strip leaves isMove false.
		if(isMove) {
			
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				// スワイプによる移動
				scrollSpeed = x - endX;
				// The last move's delta is kept in scrollSpeed so a quick release carries on in
				// that direction.
				endX = x;
				addScroll = endX - startX;
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP) {
				// On release the whole drag is committed to scroll, clamped to the valid page
				// range.
				addScroll = x - startX;
				// スワイプ終了
				scroll = Math.min(Math.max(scroll + addScroll, -(helpImgs.length - 1) * width), 0);
				
				// スクロールスピードの補正
				if(Math.abs(scrollSpeed) < width / 30) {
					// Reached when the last delta was below width/30 either way. It snaps back
					// when less than half a page past a page start, else on to the next
					// page. Width 900, scroll -1200: -300 > -450, so speed +90 back toward -900.
					if(scroll % width > -width / 2) {
						scrollSpeed = width / 10;
					} else {
						scrollSpeed = -width / 10;
					}
				}
				
				// A last delta of at least width/30 kept its own value and sign, so run flings
				// that way to the next page boundary.
				addScroll = 0;
				startX = 0;
				endX = 0;
				isMove = false;
			}
		}
		
		// The event also goes to the Activity's default handling, whose result is returned.
		ret = super.onTouchEvent(event);
		return ret;
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	
    	// Back is consumed and only its press-down acts; other keys, such as volume, go on.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    		finish();
    	}
    	
    	// Back is reported handled on both down and up, so the default handling never gets its
    	// key-up.
    	return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }
    
	@Override
	public void run() {
		
		// Waits for an earlier run to finish its cleanup before loading new images.
		while(isRun) {
			try {Thread.sleep(10);} catch(InterruptedException e) {}
		}
		isRun = true;
		
		try {
			// metaData is filled only when GET_META_DATA is requested.
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch(NameNotFoundException e) {
		}
		
		if(appInfo != null) {
			// The value is a comma-separated list of drawable names, trimmed; "a, b" gives two
			// pages.
			String helpName = appInfo.metaData == null ? null : appInfo.metaData.getString("help");
			// A missing or empty list closes the activity before anything is drawn.
			if(Util.isEmpty(helpName)) {
				finish();
				return;
			}
	        String[] helps = helpName.split(",");
	        Bitmap[] imgs = new Bitmap[helps.length];
	        scales = new float[helps.length];
	        // ヘルプ画像の取得
	        for(int i = 0;i < helps.length;i ++) {
	            int resId = getResources().getIdentifier(helps[i].trim(), "drawable", getPackageName());
	            // Decoded at resource size; refreshSize shrinks pages that do not fit.
	            imgs[i] = BitmapFactory.decodeResource(getResources(), resId);
	        }
	        // Published only once every page is loaded, so surfaceChanged's refreshSize on the UI
	        // thread never meets a half-filled array.
	        helpImgs = imgs;
			
	        // surfaceChanged may already have called refreshSize while helpImgs was null, which
	        // makes it return early, so it is repeated here once the pages exist.
	        refreshSize();
			
		}
		
		// Paint and rectangles are reused every frame instead of being allocated per frame.
		Paint pe = new Paint();pe.setAntiAlias(true);
		
		Rect src = new Rect();
		Rect dst = new Rect();
		RectF rectf = new RectF();
		
		// Only the thread last started draws; an older one still running ends here.
		while(thread == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			
			// Moves one step per frame and stops on a page boundary. Width 1000, scroll -1050,
			// speed +100: scr -950 crosses -1000 (ri -50 > rp -950), so scr -= 1000 - 950 and
			// lands on -1000. While a finger drags, scrollSpeed holds its last move and the pages
			// follow the finger alone.
			if(scrollSpeed != 0 && !isMove) {
				int scr = Math.min(Math.max(scroll + scrollSpeed, -(helpImgs.length - 1) * width), 0);
				// Java's % keeps the dividend's sign, so both remainders lie in (-width, 0]; a
				// jump between them marks a crossed boundary.
				int ri = scroll % width;
				int rp = scr % width;
				if(scrollSpeed > 0 && ri > rp) {
					scr -= width + (scr % width);
					scrollSpeed = 0;
				}
				// Moving forward, passing from below -width/2 to above it means the next page
				// start was crossed; subtracting the remainder lands exactly on it.
				if(scrollSpeed < 0 && ri < -width / 2 && rp > -width / 2) {
					scr -= scr % width;
					scrollSpeed = 0;
				}
				// No change means the clamp held scroll at the first or last page, so movement
				// stops.
				if(scroll == scr) {
					scrollSpeed = 0;
				}
				scroll = scr;
			}
			
			// lockCanvas returns null once the surface is gone; that frame is then skipped.
			// Drawing holds the lock that refreshSize takes, so the UI thread never rescales the
			// pages mid-frame.
			Canvas cv = holder.lockCanvas();
			if(cv != null) synchronized(this) {
				// Clears to full transparency first, so nothing from an earlier frame shows under
				// the overlay.
				cv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				// 背景のグレーアウト
				pe.setColor(Color.argb(180, 0, 0, 0));
				cv.drawRect(0, 0, width, height, pe);
				
				// ヘルプ画像の描画
				for(int i = 0;i < helpImgs.length;i ++) {
					int addX = width * i;
					// The drag offset is added and clamped, so a drag cannot move past the first
					// or last page.
					int sc = scroll + addScroll;
					sc = Math.min(Math.max(sc, -(helpImgs.length - 1) * width), 0);
					addX = addX + sc;
					
					// srcの設定
					src.left = 0;
					src.top = 0;
					src.right = helpImgs[i].getWidth();
					src.bottom = helpImgs[i].getHeight();
					// Shrunk pages have scale 1 and draw at their new pixel size; smaller pages
					// are enlarged here to fill the margins.
					int w = (int)(helpImgs[i].getWidth() * scales[i]);
					int h = (int)(helpImgs[i].getHeight() * scales[i]);
					// dstの設定
					dst.left = marginLeft + addX + (width - marginLeft - marginRight - w) / 2;
					dst.top = marginTop + (height - marginTop - marginBottom - h) / 2;
					dst.right = dst.left + w;
					dst.bottom = dst.top + h;
					cv.drawBitmap(helpImgs[i], src, dst, null);
					
					// Materialの描画
					if(scroll % width == 0 && i == -scroll / width) {
						pe.setColor(Color.rgb(80, 200, 80));
						pe.setStrokeWidth(0);
						pe.setStyle(Style.FILL_AND_STROKE);
						cv.drawCircle(materX + materSize * 3 * i, materY, materSize, pe);
					}
					// Every dot gets a white ring, spaced 3*materSize apart from materX.
					pe.setColor(Color.rgb(255, 255, 255));
					pe.setStrokeWidth(materSize / 2F);
					pe.setStyle(Style.STROKE);
					cv.drawCircle(materX + materSize * 3 * i, materY, materSize, pe);
				}
				
				// 機能ボタンの描画
				pe.setStyle(Style.FILL_AND_STROKE);
				pe.setStrokeWidth(0);
				pe.setColor(Color.rgb(80, 200, 80));
				// A darker outer layer 1.2 times btSize is drawn first, then a lighter inner layer
				// of btSize on top.
				float larbt = btSize * 1.2F;
				cv.drawCircle(leftX, btY, larbt, pe);
				cv.drawCircle(rightX, btY, larbt, pe);
				rectf.left = leftX + btSize + btSize;
				rectf.right = rightX - btSize - btSize;
				rectf.top = btY - larbt * 0.9F;
				rectf.bottom = btY + larbt * 0.9F;
				cv.drawRoundRect(rectf, 10, 10, pe);
				
				pe.setColor(Color.rgb(150, 255, 100));
				cv.drawCircle(leftX, btY, btSize, pe);
				cv.drawCircle(rightX, btY, btSize, pe);
				rectf.left = leftX + btSize + larbt;
				rectf.right = rightX - btSize - larbt;
				rectf.top = btY - btSize * 0.9F;
				rectf.bottom = btY + btSize * 0.9F;
				cv.drawRoundRect(rectf, 10, 10, pe);
				
				// 機能ボタンの文字列描画
				pe.setTextSize(btSize * 0.8F);
				pe.setTextAlign(Align.CENTER);
				FontMetrics fm = pe.getFontMetrics();
				// Black stroked text under white filled text gives the labels an outline.
				pe.setColor(Color.BLACK);
				pe.setStyle(Style.FILL_AND_STROKE);
				pe.setStrokeWidth(btSize / 10);
				// ascent is negative and descent positive, so subtracting half their sum centres
				// the text vertically on btY.
				float paddingY = (fm.ascent + fm.descent) / 2;
				cv.drawText("←", leftX, btY - paddingY, pe);
				cv.drawText("→", rightX, btY - paddingY, pe);
				cv.drawText(closeText, width / 2, btY - paddingY, pe);
				
				pe.setColor(Color.WHITE);
				pe.setStyle(Style.FILL);
				pe.setStrokeWidth(0);
				cv.drawText("←", leftX, btY - paddingY, pe);
				cv.drawText("→", rightX, btY - paddingY, pe);
				cv.drawText(closeText, width / 2, btY - paddingY, pe);
				
				holder.unlockCanvasAndPost(cv);
			}
			
			// Targets about 50 ms per frame and sleeps only the part of it not spent drawing.
			long frame = 50 - (System.currentTimeMillis() - start);
			if(frame > 0) {
				try {Thread.sleep(frame);} catch (InterruptedException e) {}
			}
		}
		
		// Pages are recycled under the same lock as drawing and refreshSize, so neither touches a
		// freed bitmap.
		if(helpImgs != null) synchronized(this) {
			for(int i = 0;i < helpImgs.length;i ++) {
				if(!helpImgs[i].isRecycled()) helpImgs[i].recycle();
				helpImgs[i] = null;
			}
			helpImgs = null;
		}
		
		scales = null;
		
		// Clearing this lets a newer run that is waiting go on to load its images.
		isRun = false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		width = w;
		height = h;

		// Before run has loaded the pages this returns at once; run calls refreshSize itself
		// afterwards.
		refreshSize();
        
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread starts on every surface creation; its run waits on isRun for any older one.
		thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// run's loop compares this field to its own thread, so nulling it ends drawing after the
		// current frame.
		thread = null;
	}
	
	private synchronized void refreshSize() {
		if(width == 0 || height == 0 || helpImgs == null) return;
		
		// Height 1000 gives a 100 px top and 200 px bottom margin; width 600 gives 30 px on each
		// side.
		marginTop = height * MARGIN_PER_TOP / 100;
		marginBottom = height * MARGIN_PER_BOTTOM / 100;
		marginLeft = width * MARGIN_PER_LEFT / 100;
		marginRight = width * MARGIN_PER_RIGHT / 100;
		
		int w = width - marginLeft - marginRight;
		int h = height - marginTop - marginBottom;
		// ヘルプイメージのリサイズ
		for(int i = 0;i < helpImgs.length;i ++) {
			Bitmap b = helpImgs[i];
			float scalex = (float)w / (float)b.getWidth();
			float scaley = (float)h / (float)b.getHeight();
			// The smaller ratio fits both sides. Area 900x700 and image 1800x1000 give 0.5, so a
			// 900x500 copy replaces it with scale 1; a smaller image keeps its pixels and its
			// ratio above 1.
			float scale = Math.min(scalex, scaley);
			if(scale < 1F) {
				Matrix mat = new Matrix();
				mat.postScale(scale, scale);
				helpImgs[i] = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
				// createBitmap can return the source itself, which must then stay unrecycled.
				if(!helpImgs[i].equals(b)) {
					b.recycle();
				}
				scales[i] = 1;
			} else {
				scales[i] = scale;
			}
		}
		// 下部ボタンの位置設定
		btSize = height * 10 / 100 / 2;
		btY = (int)(height - marginBottom / 2.5F);
		leftX = btSize + 30;
		rightX = width - btSize - 30;

        // ページ表示の位置設定
        materSize = btSize / 5;
		// Centres the n dots, whose centres span 3*materSize*(n-1), across the width.
		materX = (width - (materSize * 3 * (helpImgs.length - 1))) / 2;
		// Dots sit midway between the top of the arrow circles and the bottom of the picture area.
		materY = (((btY - btSize) + (height - marginBottom)) / 2);
		
	}

}
