/*
 * Loads a drawable resource into a bitmap pre-scaled for the display and draws it onto a Canvas.
 * Flipped and rotated variants are built on first use and cached per flip mode. getWidth and
 * getHeight report the logical size, the source size times scale, whatever the display scale. The
 * display scale is static and read only in the constructor. The rectangles and MATRIX are static
 * and shared by every instance.
 */
package jp.dorrevex.game.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class Image {

	/** Variable of source rectangle. */
	private final static Rect srcRect = new Rect();
	/** Variable of destination rectangle. */
	private final static Rect dispRect = new Rect();
	/** Variable of matrix (using image flip, extension, rotation, etc). */
	private final static Matrix MATRIX = new Matrix();

	/** Variable of bitmap. */
	private Bitmap[] bitmaps;
	/** Variable of alpha (0 - 255). */
	private int alpha;
	/** Variable of image width. */
	private int width;
	/** Variable of image height. */
	private int height;
	/** Variable of image scale when drawing. */
	private float drawScale;

	/** Variable of display scale (x-axis). */
	private static float dispScaleX = 1;
	/** Variable of display scale (y-axis). */
	private static float dispScaleY = 1;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param resId 画像のリソースID
	 * @param scale 拡大値
	 */
	public Image(Context context, int resId, float scale) {
		// Slot 0 holds the unflipped bitmap. Slots 1 to 7 are filled on first use and indexed by
		// the Graphics FLIP_ constants.
		bitmaps = new Bitmap[8];
		drawScale = 1;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		width = (int)(bmp.getWidth() * scale);
		height = (int)(bmp.getHeight() * scale);
		alpha = 255;

		float sx = scale * dispScaleX;
		float sy = scale * dispScaleY;
		// When enlarging, the stored bitmap is scaled to at most source resolution and drawScale
		// holds the rest. E.g. scale 1 with display scale 2 and 1.5 gives drawScale 2 and a bitmap
		// of 1 by 0.75, drawn at twice that.
		if(sx > 1 || sy > 1) {
			drawScale = Math.max(sx, sy);
			sx /= drawScale;
			sy /= drawScale;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		bitmaps[0] = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		// createBitmap can return the same object when nothing changes, so bmp is recycled only
		// when a new bitmap was made.
		if(!bitmaps[0].equals(bmp)) {
			bmp.recycle();
		}
	}

	/**
	 * Only images built after this call use the new scale.
	 */
	public static void setDispScale(float x, float y) {
		dispScaleX = x;
		dispScaleY = y;
	}

	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	/**
	 * Size of the stored bitmap, which can differ from getWidth once drawScale is applied.
	 */
	public int getSrcWidth() {
		return bitmaps[0].getWidth();
	}
	public int getSrcHeight() {
		return bitmaps[0].getHeight();
	}
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void draw(Canvas c, int x, int y, Paint p, int flipMode) {
		// Natural draw size, the stored bitmap size times drawScale.
		int width = (int)(bitmaps[0].getWidth() * drawScale);
		int height = (int)(bitmaps[0].getHeight() * drawScale);
		draw(c, x, y, width, height, 0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight(), p, flipMode);
	}
	public void draw(Canvas c, int x, int y, int w, int h, Paint p, int flipMode) {
		draw(c, x, y, w, h, 0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight(), p, flipMode);
	}
	public void draw(Canvas c, int x, int y, int dispW, int dispH, int inX, int inY, int w, int h, Paint p, int flipMode) {
		if(bitmaps[flipMode] == null) {
			createFlipBitmap(flipMode);
		}

		Bitmap bitmap = bitmaps[flipMode];
		// The four quarter-turn modes swap the cached bitmap's axes. Source and destination widths
		// and heights are swapped to match, e.g. a 40 by 20 image rotated right is drawn 20 by 40.
		if(flipMode == Graphics.FLIP_ROTATE_LEFT || flipMode == Graphics.FLIP_ROTATE_RIGHT ||
				flipMode == Graphics.FLIP_ROTATE_RIGHT_HORIZONTAL || flipMode == Graphics.FLIP_ROTATE_RIGHT_VERTICAL) {
			int tmp = w;
			w = h;
			h = tmp;
			tmp = dispW;
			dispW = dispH;
			dispH = tmp;
		}

		srcRect.set(inX, inY, inX + w, inY + h);
		dispRect.set(x, y, x + dispW, y + dispH);
		// The paint's alpha is reset to 255 afterwards, so any alpha set through Graphics.setColor
		// is lost after an image draw.
		p.setAlpha(alpha);
		c.drawBitmap(bitmap, srcRect, dispRect, p);
		p.setAlpha(255);
	}

	public void draw(Canvas c, int x, int y, int dispW, int dispH, float baseX, float baseY, Paint p, int flipMode, int angle) {
		if(bitmaps[flipMode] == null) {
			createFlipBitmap(flipMode);
		}

		Bitmap bitmap = bitmaps[flipMode];
		float sx = (float)dispW / (float)bitmap.getWidth();
		float sy = (float)dispH / (float)bitmap.getHeight();

		MATRIX.reset();
		// Rotates about baseX, baseY in bitmap pixels, then scales to the display size, then moves
		// to x, y.
		MATRIX.postRotate(angle, baseX, baseY);
		MATRIX.postScale(sx, sy);
		MATRIX.postTranslate(x, y);
		p.setAlpha(alpha);
		c.drawBitmap(bitmap, MATRIX, p);
		p.setAlpha(255);
	}

	public void close() {
		for(int i = 0; i < bitmaps.length; i++) {
			if(bitmaps[i] != null) {
				if(!bitmaps[i].isRecycled()) {
					bitmaps[i].recycle();
				}
				// Slots are cleared as well, so a flipped variant requested later would be rebuilt
				// from slot 0.
				bitmaps[i] = null;
			}
		}
	}

	private void createFlipBitmap(int flipMode) {
		// Builds the matrix for a single flip mode, applied to slot 0; FLIP_NONE leaves it as the
		// identity.
		MATRIX.reset();
		if(flipMode == Graphics.FLIP_HORIZONTAL) {
			MATRIX.postScale(-1, 1);
			MATRIX.postTranslate(bitmaps[0].getWidth(), 0);
		}
		if(flipMode == Graphics.FLIP_VERTICAL) {
			MATRIX.postScale(1, -1);
			MATRIX.postTranslate(0, bitmaps[0].getHeight());
		}
		if(flipMode == Graphics.FLIP_ROTATE) {
			MATRIX.postRotate(180, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getWidth(), bitmaps[0].getHeight());
		}
		if(flipMode == Graphics.FLIP_ROTATE_LEFT) {
			MATRIX.postRotate(270, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getHeight(), bitmaps[0].getWidth());
		}
		if(flipMode == Graphics.FLIP_ROTATE_RIGHT) {
			MATRIX.postRotate(90, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getHeight(), bitmaps[0].getWidth());
		}
		if(flipMode == Graphics.FLIP_ROTATE_RIGHT_HORIZONTAL) {
			MATRIX.postRotate(90, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getHeight(), bitmaps[0].getWidth());
			MATRIX.postScale(-1, 1);
			MATRIX.postTranslate(bitmaps[0].getHeight(), 0);
		}
		if(flipMode == Graphics.FLIP_ROTATE_RIGHT_VERTICAL) {
			MATRIX.postRotate(90, 0, 0);
			MATRIX.postTranslate(bitmaps[0].getHeight(), bitmaps[0].getWidth());
			MATRIX.postScale(1, -1);
			MATRIX.postTranslate(0, bitmaps[0].getWidth());
		}

		// filter is false, so the flipped copy is not smoothed.
		bitmaps[flipMode] = Bitmap.createBitmap(bitmaps[0], 0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight(), MATRIX, false);
	}
}
