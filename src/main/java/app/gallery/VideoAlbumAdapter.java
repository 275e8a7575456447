/*
 * Backs a grid of video thumbnails with the same selection model as the image adapter, though its
 * toggles are hidden. The constructor sizes every cell once from LockerUtils.screenWidth and adds
 * 2 px margins. getView recycles cells through a holder and loads a Glide thumbnail only for items
 * flagged as video. Selection lives in each MediaItem's selected flag, and selectedCount and
 * allSelected mirror it. clearSelection and toggleSelectAll report the new count to the
 * SelectionListener and redraw, and toggleSelectAll relies on totalCount, which only getCount
 * sets.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import gallery.SelectionListener;
import teltaza.timerlock.secretphotovideolocker.MediaItem;
import teltaza.timerlock.secretphotovideolocker.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VideoAlbumAdapter extends BaseAdapter {
	List<MediaItem> items;
	LayoutInflater inflater;
	Context context;
	int screenWidth;

	SelectionListener listener;
	/**
	 * Running count, changed only by the toggle listener, clearSelection and toggleSelectAll.
	 */
	int selectedCount;
	int totalCount;
	boolean allSelected;
	LinearLayout.LayoutParams itemLayoutParams;
	@SuppressWarnings("deprecation")
	public VideoAlbumAdapter(Context context, List<MediaItem> items, SelectionListener listener) {
		this.items = items;
this.listener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;		
		// Side length is a fraction of LockerUtils.screenWidth, e.g. 600 * 150 / 480 = 187 with integer
		// division; below 490 the factor is 140/480.
		screenWidth = LockerUtils.screenWidth;

		// For example, a screen 320 px wide is under 490, so each side is 320 * 140 / 480 = 93 px.
		if (screenWidth < 330)
			itemLayoutParams = new LinearLayout.LayoutParams(
					(screenWidth * 140) / 480, (screenWidth * 140) / 480);
		else if (screenWidth < 490)
			itemLayoutParams = new LinearLayout.LayoutParams(
					(screenWidth * 140) / 480, (screenWidth * 140) / 480);
		else
			itemLayoutParams = new LinearLayout.LayoutParams(
					(screenWidth * 150) / 480, (screenWidth * 150) / 480);

		// The margin is set on the shared LayoutParams, so every cell gets 2 px on each side.
		itemLayoutParams.setMargins(2, 2, 2, 2);
	}

	public void clearSelection(){
		
		// Resets every flag and the count, reports 0 and redraws the cells.
		for(MediaItem i : items){
			i.selected = false;
		}
		
		allSelected = false;
		selectedCount = 0;
		listener.onSelectionChanged(selectedCount);
		notifyDataSetChanged();
	}
	
	public void onSelectionChanged(int count){
		
	}
	
	public ArrayList<String> getSelectedPaths(){
		
		ArrayList<String> paths = new ArrayList<>();
		
		for(MediaItem i : items)
			if(i.isSelected())
				paths.add(i.path);
		
		return paths;
	}
	
	public void toggleSelectAll(){
		
		// Flips between all and none; the count becomes totalCount or 0 to match.
		allSelected = !allSelected;
		
		for(MediaItem i : items)
			i.selected = allSelected;
		selectedCount =  allSelected ?  totalCount : 0;
			listener.onSelectionChanged(selectedCount);
		notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount() {
		// Caches the size used by toggleSelectAll and by the all-selected check.
		totalCount = items.size();
		return totalCount;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class VideoToggleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			// The position comes from the toggle's tag, which is refreshed on each getView.
			int pos = (Integer) v.getTag();
			boolean checked = !items.get(pos).selected;
			items.get(pos).setSelected(checked);
			
			selectedCount = checked ? selectedCount+1 : selectedCount-1;
			listener.onSelectionChanged(selectedCount);
			
			// Everything counts as selected once the count reaches the last known size, so the
			// next toggleSelectAll clears everything.
			allSelected = selectedCount == totalCount;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder = null;
		if (convertView == null) {
			// Reuses the image cell layout, but no mask view is looked up here.
			convertView = inflater.inflate(R.layout.raw_item_image, null);
			holder = new VideoViewHolder();
			holder.checkBox = (ToggleButton) convertView
					.findViewById(R.id.toggleButton1);
			holder.checkBox.setOnClickListener(new VideoToggleListener());
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageButton1);
			
			holder.imageView.setLayoutParams(itemLayoutParams);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}
		// Toggles stay hidden in this grid, though their state is still bound below.
		holder.checkBox.setVisibility(View.GONE);
		
		// thumbnails are loaded only for video items; any other item's cell is cleared
		if (items.get(position).video) {
			RequestBuilder<Drawable> requestBuilder = Glide.with(context)
					.load(items.get(position).path)
					.placeholder(R.drawable.error_video)
					.error(R.drawable.error_video);

			requestBuilder.into(holder.imageView);
		} else {
			// Clearing cancels any pending load into a recycled view, so a previous video's
			// thumbnail cannot land or linger in this cell.
			Glide.with(context).clear(holder.imageView);
			holder.imageView.setImageDrawable(null);
		}
		// The tag and checked state are rebound each time so a recycled toggle matches its row.
		holder.checkBox.setTag(position);
			holder.checkBox.setChecked(items.get(position).selected);

		return convertView;
	}

	private class VideoViewHolder {
		
		ToggleButton checkBox;
		ImageView imageView;
	}

}
