/*
 * Lists MediaStore image buckets with their item counts and forwards the album picked to
 * NewImagePhotoActivity. onCreate records the display rotation in static flags, then showAlbums
 * queries the content resolver, fills albums in the same order as the visible labels, and sets
 * this activity as the click listener. showAlbums is static and shared: NewVideoAlbumActivity
 * calls it with the video URI. When the photo screen returns RESULT_OK, its result Intent is
 * passed straight on to this activity's caller and this screen closes; any other result leaves the
 * album list open.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the device's image albums (MediaStore buckets, newest first). The album picked opens in
 * NewImagePhotoActivity, whose "paths" result is handed back to the caller.
 */
public class NewImageAlbumActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Set to the most recently created instance in onCreate and not cleared in this class.
     */
    public static NewImageAlbumActivity instance;
    /** The screen is in landscape (rotated 90) or reverse landscape (rotated 270): thumbnails size by the stored height. */
    public static boolean landscape, reverseLandscape;
    private final ArrayList<String> albums = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Read on each onCreate, so a rotation that recreates the activity refreshes both flags;
        // ROTATION_0 and ROTATION_180 leave both false.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        landscape = rotation == Surface.ROTATION_90;
        reverseLandscape = rotation == Surface.ROTATION_270;
        setContentView(R.layout.vault_list);
        ((TextView) findViewById(R.id.vault_title)).setText(R.string.vault_image_albums);
        showAlbums(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albums);
    }

    /** Fills names with the album names of uri and shows them with their counts. */
    static void showAlbums(Activity activity, Uri uri, ArrayList<String> names) {
        // LinkedHashMap keeps first-seen order. Since the query is sorted by date_modified DESC,
        // each album is placed where its newest item appears.
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<String, Integer>();
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"bucket_display_name"},
                null, null, "date_modified DESC");
        // query may return null; the list is then shown empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Rows with a null bucket name are skipped and count toward no album.
                if (name != null)
                    counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
            }
            cursor.close();
        }
        ArrayList<String> labels = new ArrayList<String>();
        for (Map.Entry<String, Integer> album : counts.entrySet()) {
            // names receives the bare album name at the same index as its label, so a click
            // position maps back to the name.
            names.add(album.getKey());
            labels.add(album.getKey() + " (" + album.getValue() + ")");
        }
        ListView list = activity.findViewById(R.id.vault_list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels));
        // The cast requires the activity passed in to implement OnItemClickListener, otherwise it
        // throws ClassCastException.
        list.setOnItemClickListener((AdapterView.OnItemClickListener) activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NewImagePhotoActivity.class);
        intent.putExtra("albumName", albums.get(position));
        // Request code 1 is the only one started here, and onActivityResult does not check it.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
