/*
 * Lists the device's audio files from MediaStore and lets the user tick entries, then hands their
 * file paths back to the caller as a "paths" extra with RESULT_OK. selectedPaths is rebuilt from
 * the ListView's checked rows on each tap, filled with every path by select-all, and emptied by
 * cancel. The done button refuses to return an empty selection. Entries reuse VideoItem, taking
 * path and name from the DATA and TITLE columns.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

@TargetApi(21) public class AudioActivity extends Activity implements
AdapterView.OnItemClickListener {

FrameLayout doneButton, selectAllButton;
FrameLayout cancelButton;
ListView listView;
/**
 * Paths in list order; row i of the list is audioItems index i, which every loop here relies on.
 */
ArrayList<String> selectedPaths = new ArrayList<String>();
Cursor cursor;
ArrayList<VideoItem> audioItems = new ArrayList<VideoItem>();
TextView titleView;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_audio);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	titleView = (TextView) findViewById(R.id.tv1);
	// Stores the typeface in the static LockerUtils.fontTypeface, which other screens such as
	// ChangePasscodeActivity read later.
	LockerUtils.fontTypeface=Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
	titleView.setTypeface(LockerUtils.fontTypeface);
	listView = (ListView) findViewById(R.id.PhoneMusicList);

	doneButton = (FrameLayout) findViewById(R.id.fllock);
	selectAllButton = (FrameLayout) findViewById(R.id.flmulti);

	cancelButton = (FrameLayout) findViewById(R.id.flcancel);
	VideoItem item;
	selectedPaths.clear();
	// managedQuery ties the cursor to this activity's lifecycle; the null selection, arguments and
	// sort order return every row in the provider's default order.
	cursor = managedQuery(
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.MIME_TYPE }, null, null,
					null);

	// moveToFirst is false for an empty result, which leaves the list empty.
	if (this.cursor.moveToFirst()) {
		do {
			item = new VideoItem();
			int id = this.cursor.getInt(this.cursor
					.getColumnIndex(MediaStore.Audio.Media._ID));
			item.path = this.cursor
					.getString(this.cursor
							.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
			item.name = this.cursor
					.getString(this.cursor
							.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));

			String mimeType = this.cursor.getString(this.cursor
					.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.MIME_TYPE));
			audioItems.add(item);
		} while (this.cursor.moveToNext());
	}
	listView.setAdapter(new VideoListAdapter(AudioActivity.this, audioItems));
	listView.setOnItemClickListener(this);

	doneButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!selectedPaths.isEmpty()) {
				Intent data = new Intent();
				// ArrayList<String> matches the Serializable overload of putExtra, so the caller
				// reads the extra back as that list.
				data.putExtra("paths", selectedPaths);
				setResult(RESULT_OK, data);
				finish();
			}

			else {
				// Done with nothing ticked keeps the screen open and only shows this message.
				Toast.makeText(AudioActivity.this,
						"must select atleast One Audio",
						Toast.LENGTH_LONG).show();
			}

		}
	});

	selectAllButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int count = listView.getCount();
			// Cleared first so repeated presses don't add the same paths twice.
			selectedPaths.clear();
			for (int i = 0; i < count; i++) {
				listView.setItemChecked(i, true);
				selectedPaths.add(audioItems.get(i).path);
			}

		}
	});

	cancelButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// clearChoices alone doesn't redraw the visible rows; requestLayout makes the list
			// show them unticked.
			listView.clearChoices();
			selectedPaths.clear();
			listView.requestLayout();
		}
	});

}

@Override
protected void onResume() {
	super.onResume();
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// The selection is the list's checked rows, in list order.
	int count = listView.getCount();
	// Rows never recorded read as false; e.g. with rows 0 and 2 of 4 ticked, the loop yields those
	// two paths in that order.
	SparseBooleanArray checked = listView.getCheckedItemPositions();
	selectedPaths.clear();
	for (int i = 0; i < count; i++) {
		if (checked.get(i)) {
			selectedPaths.add(audioItems.get(i).path);
		}
	}
}

}
