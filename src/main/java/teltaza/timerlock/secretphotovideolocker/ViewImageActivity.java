/*
 * Loads with Glide the picture named by the "name" extra, resolved against
 * LockerUtils.currentFolder, into a full-screen ImageView on black. FIT_CENTER keeps the picture's
 * aspect ratio. If loading fails, the framework's broken-image icon is shown instead.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/** Shows the picture "name" of the current vault folder, fitted to the screen. */
public class ViewImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        // Glide ties this load to the activity's lifecycle, so it is cancelled when the activity
        // is destroyed.
        Glide.with(this).load(new File(LockerUtils.currentFolder, getIntent().getStringExtra("name")))
                .error(getResources().getDrawable(android.R.drawable.ic_menu_report_image, null)).into(imageView);
    }
}
