package sui.mRelease.myViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a 200x200 color ring with a swatch in the middle. Dragging on the ring sets the swatch to
 * the color under the finger's angle. A press that starts and ends inside the swatch reports its
 * color to the listener. The trackingCenter and highlightCenter flags carry state between touch
 * events and tell onDraw how to outline the swatch.
 */
class ColorWheelView extends View {
		private ColorSelectListener listener;
		private Paint ringPaint;
		private Paint centerPaint;
		private boolean trackingCenter;
		private boolean highlightCenter;
		private final int[] colors;
		ColorWheelView(Context context, ColorSelectListener listener, int color) {
			super(context);
			this.listener=listener;
			colors = new int[] {
					0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff,
					0xff00ff00, 0xffffff00, 0xffff0000};
			Shader s = new SweepGradient(0, 0, colors, null);

			ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setShader(s);
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setStrokeWidth(32);
			
			centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint.setColor(color);
			centerPaint.setStrokeWidth(5);
		}

		/**
		 * Rounds s + p*(d-s); for example ave(255, 0, 0.5) = 255 + round(-127.5) = 128.
		 */
		private int ave(int s, int d, float p) {
			return s + Math.round(p * (d - s));
		}

		// color at position u (0..1) along the gradient, linearly interpolated per channel
		private int interpolateColor(int[] c, float u) {
			if (u <= 0) {
				return c[0];
			}
			if (u >= 1) {
				return c[c.length - 1];
			}

			// With seven stops, u=0.25 gives p=1.5, so i=1 and the blend fraction is 0.5 between
			// c[1] and c[2]; the u>=1 guard above keeps i+1 in range.
			float p = u * (c.length - 1);
			int i = (int) p;
			p -= i;

			int c0 = c[i];
			int c1 = c[i+1];
			return Color.argb(ave(Color.alpha(c0), Color.alpha(c1), p),
					ave(Color.red(c0), Color.red(c1), p),
					ave(Color.green(c0), Color.green(c1), p),
					ave(Color.blue(c0), Color.blue(c1), p));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// 100 - 32/2 = 84, so the 32-pixel stroke spans radii 68 to 100 and fits the fixed
			// 200-pixel box.
			float r = 100 - ringPaint.getStrokeWidth() * 0.5f;

			// Moves the origin to the center so the ring, the swatch and the touch maths all share
			// it.
			canvas.translate(100, 100);

			canvas.drawOval(new RectF(-r, -r, r, r), ringPaint);
			canvas.drawCircle(0, 0, 32, centerPaint);

			if (trackingCenter) {
				// setAlpha below changes the paint's color, so the color is saved here and
				// restored afterwards.
				int color = centerPaint.getColor();
				centerPaint.setStyle(Paint.Style.STROKE);

				if (highlightCenter) {
					centerPaint.setAlpha(0xFF);
				} else {
					centerPaint.setAlpha(0x80);
				}
				// The outline ring sits just outside the radius-32 swatch, fully opaque while the
				// finger is inside it and half transparent otherwise.
				canvas.drawCircle(0, 0,
						32 + centerPaint.getStrokeWidth(),
						centerPaint);

				centerPaint.setStyle(Paint.Style.FILL);
				centerPaint.setColor(color);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(200, 200);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - 100;
			float y = event.getY() - 100;
			// The radius 32 matches the drawn swatch.
			boolean inCenter = Math.sqrt(x * x + y * y) <= 32.0;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press that starts inside the swatch can select; every later event depends
				// on this flag.
				trackingCenter=inCenter;
				if (inCenter) {
					highlightCenter = true;
					invalidate();
					break;
				}
				// a press outside the center picks a color like a move
			case MotionEvent.ACTION_MOVE:
				if (trackingCenter) {
					if (highlightCenter != inCenter) {
						highlightCenter = inCenter;
						invalidate();
					}
				} else {
					// atan2 gives -pi..pi; dividing by 2*pi gives -0.5..0.5, and negatives wrap,
					// so an angle of -pi/2 gives -0.25, then 0.75.
					float angle = (float) Math.atan2(y, x);
					float unit = angle / 6.283185f;
					if (unit < 0) {
						unit += 1;
					}
					centerPaint.setColor(interpolateColor(colors, unit));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (trackingCenter) {
					// Lifting outside the swatch cancels the selection but still clears the
					// tracking outline.
					if (inCenter) {
						listener.onColorSelected(centerPaint.getColor());
					}
					trackingCenter = false;
					invalidate();
				}
				break;
			}
			// Consuming every event keeps the MOVE and UP events coming to this view.
			return true;
		}

	}
