/*
 * Grid that swallows all touch, generic motion and key input by reporting it handled, so it only
 * displays items; like AppGridView it draws the child at position last.
 */
package cn.com.tortevan.ott.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

public class InvertGridView extends GridView {
	/**
	 * Child index swapped to draw last; stays 0.
	 */
	private int position=0;
	
	public InvertGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}
	
	public InvertGridView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without calling super keeps every touch from the children and from
		// onTouchEvent.
		return true;
	}


	@SuppressLint("NewApi")
	protected void setChildrenDrawingOrderEnabled(boolean enabled) {
		super.setChildrenDrawingOrderEnabled(enabled);
	}
	
	// Swaps the child at position with the last one so it is drawn on top.
	protected int getChildDrawingOrder(int childCount, int i){
		
		if(i==(childCount-1)){
			i=position;
		}else if(i==position){
			i=childCount-1;
		}
		
		return i;
	}
	
	public boolean onGenericMotionEvent(MotionEvent event) {
		switch (event.getAction()) {
		default:
				
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return true;
	}

	
}
