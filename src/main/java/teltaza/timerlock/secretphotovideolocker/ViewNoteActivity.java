/*
 * Edits a UTF-8 text note stored in the file given by "filePath". For an existing note, onCreate
 * reads the whole file into memory in 4096-byte chunks and decodes it once at the end, so a
 * multibyte character split across chunks still decodes correctly. Save overwrites the file with
 * the field's text, creating it if needed. A failed read leaves an empty editor, and a failed
 * write keeps the screen open.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Shows the text note "filePath" for editing ("isnew": not yet on disk). Save writes it and
 * returns RESULT_OK.
 */
public class ViewNoteActivity extends Activity implements View.OnClickListener {

    private File file;
    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_view_note);
        file = new File(getIntent().getStringExtra("filePath"));
        ((TextView) findViewById(R.id.vault_note_name)).setText(file.getName());
        textField = findViewById(R.id.vault_note_text);
        // For a new note nothing is read, so the missing file raises no error message.
        if (!getIntent().getBooleanExtra("isnew", false)) {
            // try-with-resources closes the stream on both success and error.
            try (FileInputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0)
                    text.write(buffer, 0, n);
                textField.setText(text.toString("UTF-8"));
            } catch (IOException e) {
                Toast.makeText(this, R.string.vault_cannot_open, Toast.LENGTH_SHORT).show();
            }
        }
        findViewById(R.id.vault_note_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // FileOutputStream truncates an existing file, so the note is replaced rather than
        // appended to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(textField.getText().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Toast.makeText(this, R.string.vault_cannot_open, Toast.LENGTH_SHORT).show();
            // Returning keeps the edits on screen and sets no result.
            return;
        }
        Toast.makeText(this, R.string.vault_saved, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
