/*
 * Uses one ListView in two modes, album mode and video-selection mode, told apart by whether the
 * Done button is visible. showAlbums resets to album mode using NewImageAlbumActivity's shared
 * album lister. Tapping an album queries that bucket's videos, swaps in a checkable adapter and
 * shows Done. onClick gathers the paths of the checked rows and returns them. Back in selection
 * mode goes back to the albums instead of closing the screen.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's video albums; the album picked shows its videos to check, and Done hands
 * the checked paths back as "paths". Back from the videos returns to the albums.
 */
public class NewVideoAlbumActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final ArrayList<String> albums = new ArrayList<String>();
    private final ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
    private ListView list;
    private View doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_list);
        list = findViewById(R.id.vault_list);
        doneButton = findViewById(R.id.vault_done);
        doneButton.setOnClickListener(this);
        showAlbums();
    }

    private void showAlbums() {
        // Cleared first because showAlbums appends to it; returning through Back would otherwise
        // duplicate names and shift positions.
        albums.clear();
        // CHOICE_MODE_NONE also drops the checked state left from the previous video list.
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
        doneButton.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.vault_title)).setText(R.string.vault_video_albums);
        NewImageAlbumActivity.showAlbums(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, albums);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode a row tap only toggles its check, which the ListView handles itself,
        // so the album logic must not run.
        if (doneButton.getVisibility() == View.VISIBLE)
            return;
        String album = albums.get(position);
        videos.clear();
        // Selects the DATA column (the file path) of each video whose bucket matches the tapped
        // name, newest first, with the name passed as a bound argument.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, "bucket_display_name = ?", new String[]{album},
                "date_modified DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VideoItem item = new VideoItem();
                item.path = cursor.getString(0);
                // getName takes the last path segment: "/storage/x/clip.mp4" gives the row title
                // "clip.mp4".
                item.name = new File(item.path).getName();
                videos.add(item);
            }
            cursor.close();
        }
        ((TextView) findViewById(R.id.vault_title)).setText(album);
        // Multiple choice mode lets getCheckedItemPositions track taps on the checkable rows.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new VideoListAdapter(this, videos));
        doneButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> paths = new ArrayList<String>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        // Positions map one to one to videos because the adapter shows them in list order;
        // SparseBooleanArray.get returns false for rows never touched.
        for (int i = 0; i < videos.size(); i++)
            if (checked.get(i))
                paths.add(videos.get(i).path);
        // An empty selection keeps the screen open with a hint instead of returning an empty
        // result.
        if (paths.isEmpty()) {
            Toast.makeText(this, R.string.vault_select_one, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (doneButton.getVisibility() == View.VISIBLE)
            showAlbums();
        else
            super.onBackPressed();
    }
}
