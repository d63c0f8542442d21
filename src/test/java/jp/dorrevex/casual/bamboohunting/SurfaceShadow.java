package jp.dorrevex.casual.bamboohunting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for a SurfaceView: its holder hands out a canvas on a bitmap of the view's
 * size, and {@link CanvasHolder#create} fires the callbacks a device fires once the view is laid
 * out (Robolectric's own holder returns no canvas and fires nothing).
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {
	private final CanvasHolder holder = new CanvasHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public static class CanvasHolder extends FakeSurfaceHolder {
		private volatile Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}

		/** surfaceCreated, then surfaceChanged with the size; once per surface. */
		public void create(int width, int height) {
			if (bitmap != null) {
				return;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (SurfaceHolder.Callback callback : getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
				callback.surfaceCreated(this);
				callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
		}

		@Override
		public Canvas lockCanvas() {
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		/** As on a device, only a canvas that lockCanvas gave is taken. */
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			if (canvas == null) {
				throw new IllegalArgumentException("canvas object must be the same instance that was previously returned by lockCanvas");
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
