/*
 * Backs a grid of image thumbnails with a selection toggle on each cell. The constructor sizes
 * every cell once from the screen dimensions that LockerUtils holds. getView recycles cells
 * through a holder, loads each thumbnail with Glide and tags the toggle with its position.
 * Selection lives in each MediaItem's selected flag, and selectedCount and allSelected mirror it
 * here. clearSelection, toggleSelectAll and the toggle listener each report the new count to the
 * SelectionListener. toggleSelectAll reads totalCount, which only getCount refreshes, so the list
 * must be counted before it is used.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import teltaza.timerlock.secretphotovideolocker.LockerUtils;
import gallery.SelectionListener;
import teltaza.timerlock.secretphotovideolocker.MediaItem;
import teltaza.timerlock.secretphotovideolocker.NewImageAlbumActivity;
import teltaza.timerlock.secretphotovideolocker.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageAlbumAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored, not copied, and selection flags are written straight into these
	 * items.
	 */
	List<MediaItem> items;
	LayoutInflater inflater;
	/**
	 * Running count kept in step by the toggle listener, clearSelection and toggleSelectAll; it is
	 * never recounted from items.
	 */
	int selectedCount;
	SelectionListener listener;
	/**
	 * Set only by getCount, so it stays 0 until the adapter has been counted.
	 */
	int totalCount;
	boolean allSelected;
	int screenHeight = LockerUtils.screenHeight;
	int screenWidth = LockerUtils.screenWidth;
	Context context;

	LinearLayout.LayoutParams itemLayoutParams;

	/**
	 * Each cell is a square whose side is an integer fraction of LockerUtils.screenHeight or
	 * LockerUtils.screenWidth, in pixels, e.g. 480 * 180 / 480 = 180 when either NewImageAlbumActivity
	 * flag is set.
	 */
	public ImageAlbumAdapter(Context context, List<MediaItem> items,
							 boolean selectionVisible, SelectionListener listener) {
		this.items = items;
		this.listener = listener;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		// Landscape sizes cells from screenHeight; portrait sizes them from screenWidth in three
		// bands. For example, a screen 400 px wide falls under 490, giving 400 * 150 / 480 = 125
		// px a side.
		if (NewImageAlbumActivity.landscape || NewImageAlbumActivity.reverseLandscape) {
			itemLayoutParams = new LinearLayout.LayoutParams(
					(screenHeight * 180) / 480, (screenHeight * 180) / 480);
		} else {
			if (screenWidth < 330)
				itemLayoutParams = new LinearLayout.LayoutParams(
						(screenWidth * 160) / 480,
						(screenWidth * 160) / 480);
			else if (screenWidth < 490)
				itemLayoutParams = new LinearLayout.LayoutParams(
						(screenWidth * 150) / 480,
						(screenWidth * 150) / 480);
			else
				itemLayoutParams = new LinearLayout.LayoutParams(
						(screenWidth * 160) / 480,
						(screenWidth * 160) / 480);
		}
	}

	public void clearSelection(){
		
		// Clears every flag, zeroes the count and reports 0, then redraws so recycled toggles show
		// unchecked.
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
		
		// Flips between all and none. With 3 items and allSelected false, every item becomes
		// selected and the count becomes totalCount, 3.
		allSelected = !allSelected;
		
		for(MediaItem i : items)
			i.selected = allSelected;
		// Uses totalCount from the last getCount call rather than items.size().
		selectedCount =  allSelected ?  totalCount : 0;
		 listener.onSelectionChanged(selectedCount);
		notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		// Caches the size for toggleSelectAll and for the toggle listener's all-selected check.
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

	class ImageToggleListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			// The tag is the position set at the end of getView, so a recycled toggle reports the
			// row it now shows.
			int pos = (Integer) v.getTag();
			boolean checked = !items.get(pos).selected;
			items.get(pos).setSelected(checked);
			
			// No redraw is needed here because the tapped ToggleButton already shows its new
			// state. With totalCount 3 and 2 selected, tapping the third gives 3 and sets
			// allSelected, so the next toggleSelectAll clears everything.
			selectedCount = checked ? selectedCount+1 : selectedCount-1;
			listener.onSelectionChanged(selectedCount);
			
			allSelected = selectedCount == totalCount;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder = null;
		// Builds a new cell only when there is none to recycle; its holder is kept as the view's
		// tag for reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_image, null);
			holder = new ImageViewHolder();
			holder.checkBox = (ToggleButton) convertView
					.findViewById(R.id.toggleButton1);
			holder.checkBox.setOnClickListener(new ImageToggleListener());
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageButton1);
			holder.maskView = (ImageView) convertView
					.findViewById(R.id.iv_mask);
			holder.maskView.setVisibility(View.GONE);

			// Every cell shares the one LayoutParams instance computed in the constructor.
			holder.imageView.setLayoutParams(itemLayoutParams);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		holder.checkBox.setVisibility(View.VISIBLE);

		// Drawables, not ids: Glide's id lookup wants appcompat, which the app does not have.
		Drawable errorImage = context.getResources().getDrawable(R.drawable.error_image, null);
		// Nothing is written to the disk cache for these loads, and the error drawable also serves
		// as the placeholder while loading.
		RequestBuilder<Drawable> requestBuilder = Glide.with(context)
				.load(items.get(position).path)
				.centerCrop()
				.placeholder(errorImage)
				.error(errorImage)

				.diskCacheStrategy(DiskCacheStrategy.NONE);

		requestBuilder.into(holder.imageView);

		// Rebinding the tag and checked state on every call keeps a recycled toggle from showing
		// another row's selection.
		holder.checkBox.setTag(position);
			holder.checkBox.setChecked(items.get(position).selected);

		return convertView;
	}

	private class ImageViewHolder {

		ToggleButton checkBox;
		ImageView imageView;
		ImageView maskView;

	}

}
