/*
 * View that strokes a white arc, 10 px wide, inside a fixed square running from 10 px to 90 dp.
 * The arc sweeps angle degrees clockwise from the bottom, and setAngle only stores the value, so
 * callers must invalidate the view for a new angle to appear.
 */
package com.solritec.homeshiftingsVendor.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solritec.homeshiftingsVendor.util.AppUtils;

public class Circle extends View {

	private float angle;
	private final Paint paint = new Paint();
	private final RectF bounds;

	public float getAngle() {
		return angle;
	}

	public Circle(Context context, AttributeSet attrs) {
	
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setColor(Color.WHITE);
		bounds = new RectF(10, 10, AppUtils.dpToPx(context.getResources(), 90), AppUtils.dpToPx(context.getResources(), 90));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A start of 90 is six o'clock; for example, angle 180 sweeps up the left side to the top.
		canvas.drawArc(bounds, 90, angle, false, paint);

	}

	public void setAngle(float angle) {
		this.angle = angle;
	}
}
