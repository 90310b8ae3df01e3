package com.calledor.dongast.atv.module.regist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 서명 패드. 손가락 획을 path 로 그리고, 획이 끝나면 canvas 로 bitmap 에 옮긴다.
 * bitmap / canvas / path 는 서명 화면이 저장, 불러오기, 지우기에 직접 쓴다.
 */
public class DrawLine extends View {

	public static Bitmap bitmap = null;
	public static Canvas canvas = null;
	public static Path path = null;

	public boolean isSigned = false;

	private Paint mPaint = null;

	public DrawLine(Context context, int width, int height) {
		super(context);

		// 음영효과 회색 #F2F2F2 바탕 (지우기와 같은 색)
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.parseColor("#F2F2F2"));
		canvas = new Canvas(bitmap);
		path = new Path();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.drawBitmap(bitmap, 0, 0, null);
		// 아직 끝나지 않은 획
		c.drawPath(path, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 서명하는 동안 스크롤이 터치를 가져가지 않게 한다
			getParent().requestDisallowInterceptTouchEvent(true);
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			path.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			// 획이 끝나면 bitmap 에 옮긴다
		case MotionEvent.ACTION_CANCEL:
			canvas.drawPath(path, mPaint);
			path.reset();
			isSigned = true;
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}
}
