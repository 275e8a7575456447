/*
 * Runs a two-step first-run setup in which the user picks a password and then a security question
 * and answer. ConfirmClickListener checks the two password fields. When they match, it stores the
 * password in the activity's `password` field and swaps the first layout for the second with fade
 * animations. SaveClickListener then checks the question and answer. It writes them, together with
 * the password from that shared field, to default shared preferences, returns the password to the
 * caller as extra "pass" and finishes. The save step reads `password`, so it relies on the confirm
 * step having succeeded first.
 */
package teltaza.timerlock.secretphotovideolocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class StartSetPasswordActivity extends Activity 
{
	/**
	 * Set on every confirm click, even a failing one, and read by SaveClickListener. It stays null
	 * until the first confirm click.
	 */
	String password;
	String confirmPassword;

	private void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start1);
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		// One editor is shared with SaveClickListener. Nothing is written until that listener
		// calls commit.
		final SharedPreferences.Editor prefsEditor =
				PreferenceManager.getDefaultSharedPreferences(this).edit();
		final EditText etNewPwd = (EditText) findViewById(R.id.new_pwd);
		final EditText etRepeatPwd = (EditText) findViewById(R.id.repeat_pwd);
		final EditText etQue = (EditText) findViewById(R.id.et_que);
		final EditText etAns = (EditText) findViewById(R.id.et_ans);
		final LinearLayout llOp1 = (LinearLayout) findViewById(R.id.llOp1);
		final LinearLayout llOp2 = (LinearLayout) findViewById(R.id.llOp2);
		final Button btnCreate = (Button) findViewById(R.id.create_btn);
        // The typeface is cached in a static field so it is loaded from assets only once per
        // process. No view in this activity applies it.
        if( LockerUtils.fontTypeface == null){
        	LockerUtils.fontTypeface = Typeface.createFromAsset(this.getAssets(), "AvenirLTStd-Medium.otf");
        }
		btnCreate.setOnClickListener(new ConfirmClickListener(etNewPwd,etRepeatPwd,llOp1,llOp2));
		final Button btnSave = (Button) findViewById(R.id.save_btn);
		btnSave.setOnClickListener(new SaveClickListener(etQue,etAns,prefsEditor));
		
	}

	class ConfirmClickListener implements View.OnClickListener
	{
		private final EditText etRepeatPwd;
		private final EditText etNewPwd;
		private final LinearLayout llOp1;
		private final LinearLayout llOp2;

		ConfirmClickListener(EditText etNewPwd,  EditText etRepeatPwd, LinearLayout llOp1, LinearLayout llOp2)
		{
			this.etNewPwd = etNewPwd;
			this.etRepeatPwd = etRepeatPwd;
			this.llOp1 = llOp1;
			this.llOp2 = llOp2;
		}
		@Override
		public void onClick(View v) {
			// The raw text is not trimmed, so a password made only of spaces passes the length
			// checks below. The question and answer, by contrast, are trimmed before their check.
			password = etNewPwd.getText().toString();
			confirmPassword = etRepeatPwd.getText().toString();
			if (password.length() < 1) {
				showToast("Please Enter New Password");
			} else if (confirmPassword.length() < 1) {
				showToast("Please reEnter Password");
			} else if (confirmPassword.equals(password)) {
				Animation aniOpen = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.fade_out
				);
				// The listener's constructor already hides llOp1 and fades in llOp2 here, so the
				// swap happens when the fade-out starts, not when it ends.
				aniOpen.setAnimationListener(new SwitchLayoutAnimationListener(llOp1, llOp2,
						AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in)));
				llOp1.startAnimation(aniOpen);
			} else {
				showToast("Please reEnter Correct Password");
			}
		}

		/**
		 * All of its work is done in the constructor. The three callbacks are left empty.
		 */
		public class SwitchLayoutAnimationListener implements Animation.AnimationListener {
			private final LinearLayout hideLL;
			private final LinearLayout showLL;
			private final Animation aniShow;

			public SwitchLayoutAnimationListener(LinearLayout llOp1, LinearLayout llOp2,
												 Animation aniShow) {
				this.hideLL = llOp1;
				this.showLL = llOp2;
				this.aniShow = aniShow;
				// Switch layouts right away: hide the old one and fade in the new one
				this.hideLL.setVisibility(View.GONE);
				this.showLL.setVisibility(View.VISIBLE);
				this.showLL.startAnimation(this.aniShow);

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		}
		
	}

	class SaveClickListener implements View.OnClickListener
	{
		private final EditText etQue;
		private final EditText etAns;
		private final SharedPreferences.Editor prefsEditor;

		SaveClickListener(EditText etQue,EditText etAns,SharedPreferences.Editor prefsEditor)
		{
			this.etQue = etQue;
			this.etAns = etAns;
			this.prefsEditor = prefsEditor;
		}

		@Override
		public void onClick(View v) {

			String que = etQue.getText().toString();
			String ans = etAns.getText().toString();
			// Only the check is trimmed, so "  " is rejected, but " pet " is stored with its
			// spaces.
			if(que.trim().length()<1){
				showToast("Please Enter Question");
			}else if(ans.trim().length()<1){
				showToast("Please Enter Answer");
			}else{
				// commit writes synchronously, so the values are on disk before finish runs.
				prefsEditor.putString("seq_question", que);
				prefsEditor.putString("seq_answer", ans);
				prefsEditor.putString("mpass", password);
				prefsEditor.commit();
				Intent dataIntent = new Intent();
				// The caller gets the password through onActivityResult with RESULT_OK. Leaving by
				// back press gives Android's default RESULT_CANCELED with no data.
				dataIntent.putExtra("pass", password);
				setResult(Activity.RESULT_OK, dataIntent);
				finish();
			}
		}
		
	}


	@Override
	protected void onPause() {
		// This sets the exit animation for this screen when it pauses, and onResume sets the entry
		// animation.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onResume() {

		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);

		super.onResume();
	}
}
