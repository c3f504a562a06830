/*
 * Draws a divider bitmap, scaled to the grid's width, under the first child of each row, before
 * the children themselves are painted. Both constructors call init, which loads the bitmap and the
 * column count from resources. dispatchDraw uses both on every frame. destroy releases the bitmap.
 */
package com.edu.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.TableLayout;

import com.edu.child.ebook.R;

public class GridViewDivideImage extends GridView{
	Paint paint = new Paint();
	Bitmap divideImg;
	int  item_numColumns;
	TableLayout table;
	public GridViewDivideImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public GridViewDivideImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(Context context) {
		paint.setAntiAlias(true);
		Resources r = getResources();
		divideImg = BitmapFactory.decodeResource(r, R.drawable.sound_gridview_devices);
		// dispatchDraw treats this value as the row width when finding where each row starts, so
		// it should match the grid's actual column count.
		item_numColumns = getResources().getInteger(R.integer.item_numColumns);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		int childCount = getChildCount();
		// Ceiling division gives the row count: 7 children in 3 columns gives (7+2)/3 = 3 rows.
		int size=(childCount+item_numColumns-1)/item_numColumns;
		Matrix matrix=new Matrix();
		// One factor scales both axes, so the image keeps its aspect ratio: a 1200 px wide view
		// and a 600 px wide bitmap give 2.0.
		float sX = getWidth()*1.0f/divideImg.getWidth();
		// 每行第一个子项下方绘制一条按宽度缩放的分隔图
		for(int i=0;i<size;i++){
			View child = this.getChildAt(i*item_numColumns);
			if(child!=null){
				matrix.reset();
				matrix.postScale(sX, sX);
				// The translation is applied after scaling, so it is in view pixels and puts the
				// image's top 20 px above the row's bottom edge.
				matrix.postTranslate(0, child.getBottom()-20);
				canvas.drawBitmap(divideImg,matrix, paint);
			}
		}
		// Children are drawn after the dividers, so they paint over any overlap.
		super.dispatchDraw(canvas);
	}
	//释放资源
	public void destroy(){
		paint = null;
		// dispatchDraw reads divideImg, so the view must not be drawn after this call.
		divideImg.recycle();
		divideImg = null;
	}
}
