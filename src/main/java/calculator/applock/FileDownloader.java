/*
 * Downloads one URL into the app's BackGround folder while a non-cancelable dialog shows the
 * progress percent. startDownload runs a task that shows the dialog on the UI thread, then streams
 * the file to disk in the background, publishing percents as it goes. When that ends, the task
 * dismisses the dialog and tells the listener whether the download succeeded. The activity passed
 * in supplies the files directory, the layout inflater and the dialog's context.
 */
package calculator.applock;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import teltaza.timerlock.secretphotovideolocker.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

    Activity latestActivity;
    DownloadListener listener;

    public FileDownloader(Activity activity, DownloadListener downloadListener) {
        this.latestActivity = activity;
        this.listener = downloadListener;
    }

    public void startDownload(String url) {
        new DownloadTask(url).execute(new Void[0]);
    }

    public interface DownloadListener {
        void onDownloadComplete();

        void onDownloadError();
    }

    class DownloadTask extends AsyncTask<Void, String, Boolean> {
        Dialog progressDialog;
        TextView progressText;
        private final String url;

        DownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int lenghtOfFile;
            // The folder is not created here; if it is missing, the FileOutputStream fails and the
            // task reports an error.
            String backgroundPath = latestActivity.getFilesDir() + "/BackGround";
            InputStream input = null;
            OutputStream output = null;
            try {
                URL fileUrl = new URL(this.url);
                // This connection only supplies the content length; the data comes through a
                // second stream opened from the URL.
                URLConnection connection = fileUrl.openConnection();
                connection.connect();
                lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(fileUrl.openStream(), 8192);
                output = new FileOutputStream(new StringBuilder(backgroundPath)

                        .append("/").append(new File(this.url).getName()).toString());
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int count = input.read(data);
                    if (count == -1) {
                        break;
                    }
                    total += count;
                    // Percent is bytes so far times 100 divided by the reported length, e.g. 512
                    // KB of 2048 KB gives 25. With no length reported (-1 or 0) none is shown.
                    if (lenghtOfFile > 0) {
                        publishProgress(new String[]{"" + ((100 * total) / lenghtOfFile)});
                    }
                    output.write(data, 0, count);
                }
                // The streams are closed again in finally, where any error is swallowed.
                output.flush();
                output.close();
                input.close();
                return Boolean.valueOf(true);
            } catch (Exception e) {
                // Any failure, such as a bad URL, a network error or a write error, becomes false
                // and reaches onDownloadError.
                return Boolean.valueOf(false);
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Exceptions from the listener are caught here and not passed on.
            try {
                if (bool.booleanValue()) {
                    listener.onDownloadComplete();
                } else {
                    listener.onDownloadError();
                }
            } catch (Exception e) {
            }
            super.onPostExecute(bool);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Shows the percent from doInBackground with a sign, e.g. "25" becomes 25%.
            progressText.setText(new StringBuilder(String.valueOf(values[0]))

                    .append("%").toString());
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(latestActivity, android.R.style.Theme_Translucent_NoTitleBar);
            View view = latestActivity.getLayoutInflater().inflate(R.layout.download_progress_dialog, null);
            this.progressText = (TextView) view.findViewById(R.id.tvDownloading);
            this.progressDialog.setContentView(view);
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            super.onPreExecute();
        }
    }
}
