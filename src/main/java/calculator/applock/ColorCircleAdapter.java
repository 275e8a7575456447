/*
 * Feeds a list or grid one row per colour in the given int array: a 70x70 circle filled with that
 * colour, with a selection arrow stacked over the circle in the row whose position equals
 * LockerUtils.selectedColorIndex. getView builds a new row on every call and ignores the recycled
 * view, so the view fields only ever hold the latest row's views.
 */
package calculator.applock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import teltaza.timerlock.secretphotovideolocker.R;
import teltaza.timerlock.secretphotovideolocker.LockerUtils;

public class ColorCircleAdapter extends BaseAdapter {
	
	/**
	 * Colour ints, kept by reference; getCount and getItem read straight from this array, so row i
	 * always shows colors[i].
	 */
	int colors[];
	RelativeLayout itemLayout;
	ImageView colorView,arrowView;
	Context context;
	GradientDrawable circleDrawable;
	
	public ColorCircleAdapter(Context context,int colorsArray[]){
		this.context=context;
		this.colors=colorsArray;

	}
	
	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	public View getView(int position, View view, ViewGroup parent) {
		
		// A new layout on every call; the recycled view argument is never reused, so each scroll
		// builds fresh views.
		itemLayout=new RelativeLayout(context);
		itemLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		itemLayout.setPadding(10,10,10,10);	
				
		colorView=new ImageView(context);
		arrowView=new ImageView(context);
		// mutate: the drawables of one resource share their state, so without it every circle takes the last colour.
		circleDrawable=((GradientDrawable)(context.getResources().getDrawable(R.drawable.circle_shape).mutate()));
		// Only the currently selected color shows the arrow
		if(LockerUtils.selectedColorIndex==position){
			arrowView.setBackgroundResource(R.drawable.select_arrow);
		}else{
			arrowView.setVisibility(View.GONE);
		}
      
        // getItem boxes the int as an Integer and this unboxes it, so a value such as 0xFFFF0000
        // reaches setColor unchanged and paints a red circle.
        circleDrawable.setColor(((Integer)getItem(position)).intValue());
        colorView.setBackgroundDrawable(circleDrawable);
        
        // One params object serves both views, and both are centred, which puts the arrow exactly
        // over the circle; the 70 is in pixels, not dp.
        RelativeLayout.LayoutParams lps=new RelativeLayout.LayoutParams(70,70);
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        arrowView.setLayoutParams(lps);
        colorView.setLayoutParams(lps);
       
		itemLayout.addView(colorView);
		// Added after the circle so it draws on top of it.
		itemLayout.addView(arrowView);
		return itemLayout;
	}

}
