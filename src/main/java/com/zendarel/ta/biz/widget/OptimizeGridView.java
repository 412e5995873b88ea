/*
 * GridView that pads a PlaceholderAdapter's items with placeholders after each measure, so the
 * last row is full. It reads the column count from GridView's private mNumColumns field by
 * reflection. It stops early if reflection fails, if the adapter is another type, or if the count
 * already divides evenly.
 */
package com.zendarel.ta.biz.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OptimizeGridView extends GridView {

	public OptimizeGridView(Context context) {
		super(context);
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptimizeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// -1 is the value left when reflection fails, and it ends the method below.
		int mNumColumns = -1;
		try {
			// 用反射得到列数
			Field field = GridView.class.getDeclaredField("mNumColumns");
			field.setAccessible(true);
			mNumColumns = field.getInt(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		if (mNumColumns == -1) {
			return;
		}
		
		Adapter adapter = getAdapter();
		if(!(adapter instanceof PlaceholderAdapter)){
			return;
		}
		
		int itemCount = adapter.getCount();
		// E.g. 10 items in 3 columns leave 1 over, so 2 placeholders are added.
		int left = itemCount % mNumColumns;
		if(left == 0){
			return;
		}
		//保证每一行的元素平均
		int needAddCount = mNumColumns - left;
		
		PlaceholderAdapter placeholderAdapter = (PlaceholderAdapter) adapter;
		// A new list holds the current items plus the placeholders, and is then handed to
		// setItems.
		List items = new ArrayList();
		items.addAll(placeholderAdapter.getItems());
		for(int i=0; i<needAddCount; i++){
			items.add(placeholderAdapter.newPlaceholder());
		}
		placeholderAdapter.setItems(items);
	}
	
	
	/**
	 * Adapter contract: items can be read and replaced, and newPlaceholder creates one filler
	 * item.
	 */
	interface PlaceholderAdapter<T>{
		
		void setItems(List<T> items);
		
		List<T> getItems();
		
		T newPlaceholder();
	}

}
