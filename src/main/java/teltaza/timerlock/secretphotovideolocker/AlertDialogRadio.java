package teltaza.timerlock.secretphotovideolocker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Single-choice dialog of the face-down actions (close app, open an app, open a website). The
 * argument "position" is preselected; the choice goes to the activity's onRadioChoice.
 */
public class AlertDialogRadio extends DialogFragment implements DialogInterface.OnClickListener {

    public interface RadioChoiceListener {
        void onRadioChoice(int which);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.vault_face_down_title)
                .setSingleChoiceItems(R.array.vault_face_actions, getArguments().getInt("position"), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((RadioChoiceListener) getActivity()).onRadioChoice(which);
        dismiss();
    }
}
