/*
 * Grid that ignores touch drags and passes only press and release to the framework, while drawing
 * one chosen child last so it overlaps its neighbours.
 */
package cn.com.tortevan.ott.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class AppGridView extends GridView {
	/**
	 * Index of the child drawn last; starts at 0 and only this class reads it.
	 */
	private int position=0;
	
	public AppGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}
	
	public AppGridView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are consumed here, so neither the children nor onTouchEvent ever see a drag.
		if (ev.getAction() == MotionEvent.ACTION_MOVE){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}


	@SuppressLint("NewApi")
	protected void setChildrenDrawingOrderEnabled(boolean enabled) {
		super.setChildrenDrawingOrderEnabled(enabled);
	}
	
	// Swaps the child at position with the last one so it is drawn on top.
	protected int getChildDrawingOrder(int childCount, int i){
		
		// With 5 children and position 0, slot 4 draws child 0 and slot 0 draws child 4.
		if(i==(childCount-1)){
			i=position;
		}else if(i==position){
			i=childCount-1;
		}
		
		return i;
	}
	
	/**
	 * Actions other than down and up return false, reporting them unhandled.
	 */
	public boolean onGenericMotionEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return super.onGenericMotionEvent(event);
		case MotionEvent.ACTION_UP:
			return super.onGenericMotionEvent(event);
		default:
				break;
		}
		
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_UP:
			return super.onTouchEvent(event);
		default:
				break;
		}
		
		return false;
	}

	
}
