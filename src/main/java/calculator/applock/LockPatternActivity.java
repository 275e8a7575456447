/*
 * Shows a 3x3 PatternView that reports each finished stroke to onPatternDrawn as a string of cell
 * digits. The activity either runs a two-step create flow that stores an MD5 hex of the cells
 * under "lockPattern", or compares the hash of the drawn cells with that stored value. On a match
 * in compare mode it calls AppLockActivity.releaseLock for "packName" and the radio extras before
 * returning RESULT_OK. With "isFromLock" the cancel button is hidden, back goes to the home
 * screen, and the fake cover may be shown first through request 131.
 */
package calculator.applock;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import droid.timelock.timevault.HashUtils;
import teltaza.timerlock.secretphotovideolocker.R;

/**
 * Pattern lock screen. ACTION_CREATE_PATTERN asks for a new pattern twice and saves it;
 * ACTION_VERIFY_PATTERN checks the saved one; ACTION_COMPARE_PATTERN is the lock over the app
 * "packName". RESULT_OK means a pattern was saved or the right one drawn.
 */
public class LockPatternActivity extends Activity implements View.OnClickListener {

    public static final String ACTION_CREATE_PATTERN = "calculator.applock.CREATE_PATTERN";
    public static final String ACTION_VERIFY_PATTERN = "calculator.applock.VERIFY_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = "calculator.applock.COMPARE_PATTERN";
    /** PendingIntent fired by "forgot pattern" (opens ResetActivity). */
    public static final String EXTRA_RESET_PENDING_INTENT = "calculator.applock.RESET_PENDING_INTENT";
    /** Preference holding the MD5 hex of the saved pattern's cell sequence. */
    static final String PREF_PATTERN = "lockPattern";
    /**
     * A first pattern with fewer cells is refused. The confirm step only has to match the first
     * pattern.
     */
    private static final int MIN_CELLS = 4;

    private SharedPreferences prefs;
    private PatternView grid;
    private TextView prompt;
    private boolean creating;
    /** While creating: the first pattern, waiting to be confirmed. */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_lock_screen);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        // Any action other than create, including no action at all, takes the check path.
        creating = ACTION_CREATE_PATTERN.equals(intent.getAction());
        prompt = findViewById(R.id.pattern_prompt);
        prompt.setText(creating ? R.string.pattern_draw_new : R.string.pattern_draw_current);
        grid = findViewById(R.id.pattern_grid);
        // The view calls back into this activity, so owner must be set before the user can draw.
        grid.owner = this;
        grid.stealth = intent.getBooleanExtra("isStealthMode", false);
        grid.setSoundEffectsEnabled(prefs.getBoolean("sound_flag_app", true));
        // The forgot link stays hidden unless a PendingIntent is passed.
        if (intent.getParcelableExtra(EXTRA_RESET_PENDING_INTENT) != null) {
            findViewById(R.id.pattern_forgot).setVisibility(View.VISIBLE);
            findViewById(R.id.pattern_forgot).setOnClickListener(this);
        }
        // Over a locked app there is no cancel: back goes home instead.
        findViewById(R.id.pattern_cancel).setVisibility(intent.getBooleanExtra("isFromLock", false) ? View.GONE : View.VISIBLE);
        findViewById(R.id.pattern_cancel).setOnClickListener(this);
        AppLockActivity.showLockBackground(findViewById(R.id.pattern_root));
        if (intent.getBooleanExtra("isFromLock", false)) {
            CoverTrialActivity.showOver(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Leaving the fake cover any way other than a long press on OK also leaves this screen,
        // going home when it is over a locked app.
        if (requestCode == 131 && resultCode != RESULT_OK) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pattern_forgot) {
            // A cancelled PendingIntent is ignored, and the lock screen stays as it is.
            try {
                ((PendingIntent) getIntent().getParcelableExtra(EXTRA_RESET_PENDING_INTENT)).send();
            } catch (PendingIntent.CanceledException e) {
            }
        } else {
            // Any other click is the cancel button.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("isFromLock", false)) {
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private static String hash(String cells) {
        try {
            // If hashing throws, the plain cell string is used as the value instead.
            return HashUtils.md5Hex(HashUtils.digest(cells));
        } catch (Exception e) {
            return cells;
        }
    }

    private void wrong(int message) {
        // The grid stays red until the next touch, whose clear resets it.
        grid.wrong = true;
        grid.invalidate();
        prompt.setText(message);
        AppLockActivity.vibrateOnWrong(this);
    }

    void onPatternDrawn(String cells) {
        if (!creating) {
            // With no saved pattern, getString returns null and every attempt is wrong.
            if (!hash(cells).equals(prefs.getString(PREF_PATTERN, null))) {
                wrong(R.string.pattern_wrong);
                return;
            }
            if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                AppLockActivity.releaseLock(this, getIntent().getStringExtra("packName"),
                        getIntent().getBooleanExtra("wifiLock", false), getIntent().getBooleanExtra("btLock", false));
            }
            setResult(RESULT_OK);
            finish();
        } else if (firstPattern == null) {
            // The length counts cells; for example, "0124" is four.
            if (cells.length() < MIN_CELLS) {
                wrong(R.string.pattern_too_short);
                return;
            }
            firstPattern = cells;
            // The grid is wiped so the confirm attempt starts empty, while firstPattern keeps the
            // plain cells rather than a hash.
            grid.clear();
            prompt.setText(R.string.pattern_confirm);
        } else if (firstPattern.equals(cells)) {
            prefs.edit().putString(PREF_PATTERN, hash(cells)).commit();
            setResult(RESULT_OK);
            finish();
        } else {
            // A mismatch drops the first pattern, so the user starts over with a new one.
            firstPattern = null;
            wrong(R.string.pattern_mismatch);
        }
    }

    /** 3x3 dot grid; reports the joined cells (digits 0-8, row by row) when the finger lifts. */
    public static class PatternView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final StringBuilder cells = new StringBuilder();
        private float cellSize, left, top, touchX, touchY;
        private boolean drawing;
        LockPatternActivity owner;
        /** Stealth mode draws no path. */
        boolean stealth, wrong;

        public PatternView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStrokeWidth(12);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Cells are squares sized from the shorter side, and the grid is centred. For example,
            // 900x1200 gives cellSize 300, left 0 and top 150.
            cellSize = Math.min(w, h) / 3f;
            left = (w - cellSize * 3) / 2;
            top = (h - cellSize * 3) / 2;
        }

        private float cx(int cell) {
            // This gives the centre of a cell. For example, cell 5 is column 2 in row 1, so x =
            // left + 2.5 cellSize.
            return left + (cell % 3 + 0.5f) * cellSize;
        }

        private float cy(int cell) {
            return top + (cell / 3 + 0.5f) * cellSize;
        }

        void clear() {
            cells.setLength(0);
            wrong = false;
            invalidate();
        }

        private void add(int cell) {
            // A cell already in the pattern is not added again, so each digit appears at most
            // once.
            if (cells.indexOf(String.valueOf(cell)) < 0) {
                cells.append(cell);
                playSoundEffect(SoundEffectConstants.CLICK);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Each new touch starts a fresh pattern and clears any red mark.
            if (action == MotionEvent.ACTION_DOWN) {
                clear();
                drawing = true;
            }
            // Moves after the finger has lifted, or events in a stream that did not begin with
            // ACTION_DOWN, are ignored.
            if (!drawing) {
                return true;
            }
            touchX = event.getX();
            touchY = event.getY();
            int col = (int) Math.floor((touchX - left) / cellSize), row = (int) Math.floor((touchY - top) / cellSize);
            // A cell counts only within 0.35 cellSize of its centre, so touching near the edge of
            // a cell does not pick it.
            if (col >= 0 && col < 3 && row >= 0 && row < 3
                    && Math.hypot(touchX - cx(row * 3 + col), touchY - cy(row * 3 + col)) < cellSize * 0.35f) {
                if (cells.length() > 0) {
                    int last = cells.charAt(cells.length() - 1) - '0';
                    // A dot passed over on the way to the next one joins the pattern too.
                    if ((last / 3 + row) % 2 == 0 && (last % 3 + col) % 2 == 0) {
                        add((last / 3 + row) / 2 * 3 + (last % 3 + col) / 2);
                    }
                }
                add(row * 3 + col);
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                drawing = false;
                // Only a lift reports the pattern. ACTION_CANCEL ends drawing without a result,
                // and an empty stroke is never reported.
                if (action == MotionEvent.ACTION_UP && cells.length() > 0 && owner != null) {
                    owner.onPatternDrawn(cells.toString());
                }
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The colour is red after a wrong attempt, otherwise light blue.
            int color = wrong ? Color.RED : 0xFF4FC3F7;
            paint.setColor(color);
            for (int i = 1; !stealth && i < cells.length(); i++) {
                int a = cells.charAt(i - 1) - '0', b = cells.charAt(i) - '0';
                canvas.drawLine(cx(a), cy(a), cx(b), cy(b), paint);
            }
            // While drawing, a line follows the finger from the last cell picked.
            if (!stealth && drawing && cells.length() > 0) {
                int a = cells.charAt(cells.length() - 1) - '0';
                canvas.drawLine(cx(a), cy(a), touchX, touchY, paint);
            }
            for (int i = 0; i < 9; i++) {
                // In stealth mode every dot stays small and white, so nothing shows which cells
                // were picked.
                boolean on = !stealth && cells.indexOf(String.valueOf(i)) >= 0;
                paint.setColor(on ? color : Color.WHITE);
                canvas.drawCircle(cx(i), cy(i), cellSize * (on ? 0.12f : 0.06f), paint);
            }
        }
    }
}
