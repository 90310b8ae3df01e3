/*
 * Lays out every adapter item side by side in one row and scrolls by shifting the children, not by
 * scrolling the view. onMeasure asks the adapter for a child at each position, reusing views
 * cached by position in mViews. onLayout places the children left to right starting at -mScrollX,
 * and scrollToX clamps the offset and moves the children already placed. A GestureDetector fed
 * from dispatchTouchEvent turns drags into scrollToX calls and taps into item clicks, and the data
 * observer forces a new measure pass when the adapter changes.
 */
package com.calledor.dongast.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 가로로 늘어서서 손가락으로 밀어 스크롤되는 목록 (탭 줄). 항목을 누르면 OnItemClickListener 에
 * 어댑터 위치로 알린다.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter = null;
	private int mScrollX = 0;			// 왼쪽으로 밀린 거리
	private int mContentWidth = 0;		// 항목 폭의 합
	private SparseArray<View> mViews = new SparseArray<View>();	// 위치별 재사용 뷰
	private GestureDetector mGesture = null;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Invalidation drops the cached views, so the next measure asks the adapter for fresh
			// ones with no convertView; onChanged keeps them for reuse.
			mViews.clear();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report onScroll and
				// onSingleTapUp for the same gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the finger's movement since the last event and is positive when
				// dragging left, so dragging left by 30 px raises mScrollX by 30 and brings later
				// items into view.
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// 자식은 어댑터 위치 순서대로 들어 있다
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Cached views belong to the old adapter, and the offset is reset so the new list starts
		// at its left edge.
		mViews.clear();
		mScrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	// 해당 항목이 왼쪽 끝에 오도록 민다
	@Override
	public void setSelection(int position) {
		View v = mViews.get(position);
		if (v != null) {
			// getLeft is relative to the current offset, so adding mScrollX gives the item's place
			// in the content: an item at left 50 with mScrollX 100 sits at 150, and scrolling
			// there puts it at the left edge, clamped at the end of the content.
			scrollToX(v.getLeft() + mScrollX);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// 항목을 모두 만들어 재고, 폭의 합과 가장 큰 높이를 구한다
		removeAllViewsInLayout();
		mContentWidth = 0;
		int maxHeight = 0;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, mViews.get(i), this);
			mViews.put(i, child);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
			// Only a positive fixed width is honoured; WRAP_CONTENT and MATCH_PARENT are negative
			// constants, so such children are measured unconstrained at their natural width.
			int childWidthSpec = lp.width > 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			mContentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Drops cached views for positions at or past the new count, so a shrunk adapter leaves no
		// stale views behind.
		for (int i = mViews.size() - 1; i >= 0; i--) {
			if (mViews.keyAt(i) >= count) {
				mViews.removeAt(i);
			}
		}

		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: (heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight, heightSize) : maxHeight);
		setMeasuredDimension(widthSize, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// Keeps the offset within 0 to contentWidth minus width: content 800 wide in a 500 view
		// allows 0 to 300, and content narrower than the view gives a negative bound that max
		// turns into 0.
		mScrollX = Math.max(0, Math.min(mScrollX, mContentWidth - width));
		int x = -mScrollX;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children measured without an exact height are measured again at the final height, so
			// every item spans the whole row.
			if (child.getMeasuredHeight() != height) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
	}

	private void scrollToX(int x) {
		int max = Math.max(0, mContentWidth - getWidth());
		int newX = Math.max(0, Math.min(x, max));
		// Children move opposite to the offset: raising mScrollX from 100 to 130 gives dx -30,
		// shifting every child 30 px left without a new layout pass.
		int dx = mScrollX - newX;
		if (dx != 0) {
			mScrollX = newX;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, and the detector sees every event as well, so a drag that
		// starts on a clickable child still scrolls the row.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
