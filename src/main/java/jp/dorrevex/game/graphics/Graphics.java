/*
 * Wraps an Android Canvas in a virtual coordinate system. Every drawing call maps its coordinates
 * through x*scaleX+startX and y*scaleY+startY. Text sizes and measurements are scaled the same
 * way, so callers can work in unscaled units. setCanvas and setScale must be called before drawing
 * or measuring, since the scale fields start at 0. All calls share one Paint, so colour, style,
 * stroke width and text alignment set by one call carry over to the next. Image drawing is passed
 * to Image.draw with the current flip mode.
 */
package jp.dorrevex.game.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

public class Graphics {

	/** Variable of Paint object. */
	private Paint paint = new Paint();
	/** Variable of Point object. */
	private Point point = new Point();
	/** Variable of Rect object. */
	private Rect rect = new Rect();
	/** Variable of Path object. */
	private Path path = new Path();

	/** Variable of drawing start point (horizontal). */
	private int startX;
	/** Variable of drawing start point (vertical). */
	private int startY;

	/** Variable of drawing scale (x-axis). */
	private float scaleX;
	/** Variable of drawing scale (y-axis). */
	private float scaleY;

	/** Variable of drawing mode. */
	private int flipMode;

	/**
	 * Target canvas for every draw call; it is null until setCanvas is called.
	 */
	private Canvas c;

	/**
	 * Flip modes are also indices into Image's cache of eight bitmaps, so they must stay within 0
	 * to 7.
	 */
	public final static int FLIP_NONE = 0;
	public final static int FLIP_HORIZONTAL = 1;
	public final static int FLIP_VERTICAL = 2;
	public final static int FLIP_ROTATE = 3;
	public final static int FLIP_ROTATE_LEFT = 4;
	public final static int FLIP_ROTATE_RIGHT = 5;
	public final static int FLIP_ROTATE_RIGHT_HORIZONTAL = 6;
	public final static int FLIP_ROTATE_RIGHT_VERTICAL = 7;

	/**
	 * Alignment bits for drawString, combined with |. TOP wins over VERTICAL_CENTER and RIGHT wins
	 * over HORIZONTAL_CENTER. LEFT is never tested: left alignment is simply the fallback, and
	 * without a vertical bit y is the baseline.
	 */
	public final static int LEFT = 1 << 1;
	public final static int HORIZONTAL_CENTER = 1 << 0;
	public final static int RIGHT = 1 << 2;
	public final static int TOP = 1 << 4;
	public final static int VERTICAL_CENTER = 1 << 3;
	public final static int BOTTOM = 1 << 5;

	/**
	 * コンストラクタ
	 */
	public Graphics() {
		paint.setAntiAlias(true);
	}

	public int getStartX() {
		return startX;
	}
	public int getStartY() {
		return startY;
	}
	public void setStartPoint(int startX, int startY) {
		this.startX = startX;
		this.startY = startY;
	}

	public float getScaleX() {
		return scaleX;
	}
	public float getScaleY() {
		return scaleY;
	}
	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setCanvas(Canvas c) {
		this.c = c;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}
	public void setColor(int red, int green, int blue) {
		setColor(red, green, blue, 255);
	}
	public void setColor(int red, int green, int blue, int alpha) {
		setColor(Color.argb(alpha, red, green, blue));
	}

	public void drawString(String str, int x, int y) {
		// If the paint is fully transparent, nothing is drawn.
		if(paint.getAlpha() != 0) {
			Point loc = convertPoint(x, y);
			c.drawText(str, loc.x, loc.y, paint);
		}
	}
	public void drawString(String str, int x, int y, int flag) {
		if(paint.getAlpha() != 0) {
			if((flag & TOP) == TOP) {
				// ascent is negative, so this moves the baseline down by the ascent in virtual
				// units and puts the top of the text at y.
				y -= paint.ascent() / scaleY;
			} else if((flag & VERTICAL_CENTER) == VERTICAL_CENTER) {
				FontMetrics metrics = paint.getFontMetrics();
				float height = metrics.descent - metrics.ascent;
				// Puts the middle of the text at y, e.g. ascent -30, descent 8 and scale 1 give
				// height 38, so y grows by 19 - 8 = 11.
				y += (height / 2 - metrics.descent) / scaleY;
			}

			if((flag & RIGHT) == RIGHT) {
				// The alignment stays on the shared paint, so the three-argument drawString draws
				// with whatever was set last.
				paint.setTextAlign(Align.RIGHT);
			} else if((flag & HORIZONTAL_CENTER) == HORIZONTAL_CENTER) {
				paint.setTextAlign(Align.CENTER);
			} else {
				paint.setTextAlign(Align.LEFT);
			}

			Point loc = convertPoint(x, y);
			c.drawText(str, loc.x, loc.y, paint);
		}
	}
	/**
	 * The outline pass uses STROKE with borderWidth in canvas pixels, unscaled, unlike setFont.
	 * The fill pass then uses setFont(fontSize, 0), which leaves the paint in FILL with color.
	 */
	public void drawStringBorder(String str, int x, int y, int flag, float fontSize, float borderWidth, int color, int borderColor) {
		setColor(borderColor);
		if(paint.getAlpha() != 0) {
			paint.setTextSize(Math.max(scaleX, scaleY) * fontSize);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			drawString(str, x, y, flag);
		}

		setColor(color);
		if(paint.getAlpha() != 0) {
			setFont(fontSize, 0f);
			drawString(str, x, y, flag);
		}
	}
	/**
	 * Keeps the current text size and stroke width for the outline pass. After the fill pass it
	 * restores the stroke width but leaves the style FILL.
	 */
	public void drawStringBorder(String str, int x, int y, int flag, int color, int borderColor) {
		setColor(borderColor);
		if(paint.getAlpha() != 0) {
			paint.setStyle(Style.STROKE);
			drawString(str, x, y, flag);
		}

		setColor(color);
		if(paint.getAlpha() != 0) {
			paint.setStyle(Style.FILL);
			float width = paint.getStrokeWidth();
			paint.setStrokeWidth(0f);
			drawString(str, x, y, flag);
			paint.setStrokeWidth(width);
		}
	}

	public float stringWidths(String str) {
		// Divided by scaleX so the result is in virtual units, the same units callers use for
		// widths.
		return paint.measureText(str) / scaleX;
	}

	public float getFontHeight() {
		FontMetrics fontMetrics = paint.getFontMetrics();
		return (fontMetrics.descent - fontMetrics.ascent) / scaleY;
	}

	public void setFont(float fontSize, float border) {
		// Scales text by the larger axis, so the glyph proportions do not stretch when scaleX and
		// scaleY differ.
		float scale = Math.max(scaleX, scaleY);
		paint.setTextSize(fontSize * scale);
		if(border > 0.1f) {
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setStrokeWidth(border * scale);
		} else {
			paint.setStyle(Style.FILL);
			paint.setStrokeWidth(0);
		}
	}

	public int getFlipMode() {
		return flipMode;
	}
	public void setFlipMode(int flipMode) {
		this.flipMode = flipMode;
	}

	public void fillRect(int x, int y, int w, int h) {
		Rect r = convertRect(x, y, w, h);
		// Zero or negative sizes draw nothing, although the shared rect is still overwritten.
		if(w > 0 && h > 0) {
			paint.setStyle(Style.FILL);
			c.drawRect(r, paint);
		}
	}
	/**
	 * Covers the whole canvas, with no start point or scale applied.
	 */
	public void fillRect() {
		paint.setStyle(Style.FILL);
		c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);
	}
	public void drawRect(int x, int y, int w, int h) {
		Rect r = convertRect(x, y, w, h);
		// Shrinks the rectangle by one pixel so the stroke stays inside the w by h area.
		r.right--;
		r.bottom--;
		if(w > 0 && h > 0) {
			paint.setStyle(Style.STROKE);
			c.drawRect(r, paint);
		}
	}

	public void drawBox(int x, int y, int w, int h) {
		fillRect(x, y, w, h);
		// Saves the fill colour so it can be restored after drawing the light top/left and dark
		// bottom/right bevel lines.
		int color = paint.getColor();
		setColor(255, 255, 255, 120);
		drawLine(x, y, x, y + h);
		drawLine(x, y, x + w, y);
		setColor(0, 0, 0, 120);
		drawLine(x + w, y, x + w, y + h);
		drawLine(x, y + h, x + w, y + h);
		setColor(color);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		// convertPoint reuses one Point, so copy the first result out
		Point p1 = convertPoint(x1, y1);
		int px1 = p1.x;
		int py1 = p1.y;
		Point p2 = convertPoint(x2, y2);
		c.drawLine(px1, py1, p2.x, p2.y, paint);
	}
	public void drawLine(int x1, int y1, int x2, int y2, float weight) {
		Point p1 = convertPoint(x1, y1);
		int px1 = p1.x;
		int py1 = p1.y;
		Point p2 = convertPoint(x2, y2);
		paint.setStrokeWidth(weight);
		c.drawLine(px1, py1, p2.x, p2.y, paint);
		// Resets the stroke to 0 (hairline), not to the width it had before the call.
		paint.setStrokeWidth(0);
	}

	public void drawPolygon(int[] x, int[] y, int stX, int stY) {
		paint.setStyle(Style.STROKE);
		polygon(x, y, stX, stY);
	}
	public void fillPolygon(int[] x, int[] y, int stX, int stY) {
		// FILL_AND_STROKE also paints the stroke band, so the filled shape extends past the
		// vertices by half the stroke width.
		paint.setStyle(Style.FILL_AND_STROKE);
		polygon(x, y, stX, stY);
	}
	private void polygon(int[] x, int[] y, int stX, int stY) {
		// Uses the shorter array. One vertex draws a point, two draw a line, and three or more
		// draw a path, which stays open between the last and first vertex when stroked.
		int len = Math.min(x.length, y.length);
		if(len != 0) {
			if(len == 1) {
				// The offset stX, stY is added in virtual units before scaling.
				Point p = convertPoint(x[0] + stX, y[0] + stY);
				c.drawPoint(p.x, p.y, paint);
			} else if(len == 2) {
				Point p1 = convertPoint(x[0] + stX, y[0] + stY);
				int px1 = p1.x;
				int py1 = p1.y;
				Point p2 = convertPoint(x[1] + stX, y[1] + stY);
				c.drawLine(px1, py1, p2.x, p2.y, paint);
			} else {
				path.reset();
				for(int i = 0; i < len; i++) {
					Point loc = convertPoint(x[i] + stX, y[i] + stY);
					if(i == 0) {
						path.moveTo(loc.x, loc.y);
					} else {
						path.lineTo(loc.x, loc.y);
					}
				}
				c.drawPath(path, paint);
			}
		}
	}

	public void drawImage(Image img, int x, int y) {
		Point loc = convertPoint(x, y);
		img.draw(c, loc.x, loc.y, paint, flipMode);
	}
	public void drawImage(Image img, int x, int y, int w, int h) {
		Rect r = convertRect(x, y, w, h);
		img.draw(c, r.left, r.top, r.right - r.left, r.bottom - r.top, paint, flipMode);
	}
	/**
	 * sw and sh give both the source size and the destination size, and flipping is always off
	 * here.
	 */
	public void drawImage(Image img, int x, int y, int sx, int sy, int sw, int sh) {
		Rect r = convertRect(x, y, sw, sh);
		img.draw(c, r.left, r.top, r.right - r.left, r.bottom - r.top, sx, sy, sw, sh, paint, FLIP_NONE);
	}

	public void drawImageRotation(Image img, int x, int y, int w, int h, float baseX, float baseY, int angle) {
		Rect r = convertRect(x, y, w, h);
		img.draw(c, r.left, r.top, r.right - r.left, r.bottom - r.top, baseX, baseY, paint, flipMode, angle);
	}

	/**
	 * Returns the shared Point, which the next convert call overwrites; the int cast truncates
	 * toward zero.
	 */
	private Point convertPoint(int x, int y) {
		point.x = (int)(x * scaleX + startX);
		point.y = (int)(y * scaleY + startY);
		return point;
	}
	private Rect convertRect(int x, int y, int w, int h) {
		rect.left = (int)(x * scaleX + startX);
		rect.top = (int)(y * scaleY + startY);
		// Right is computed from the already-truncated left, e.g. x 3, w 10, scale 1.5 and start 0
		// give left 4 and right 19.
		rect.right = (int)(rect.left + w * scaleX);
		rect.bottom = (int)(rect.top + h * scaleY);
		return rect;
	}
}
