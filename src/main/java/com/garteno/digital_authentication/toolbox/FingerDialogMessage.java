/*
 * Builds AlertDialog-based fingerprint prompts from two layouts and passes the user's button
 * presses to a FingerDialogDelegate. FingerAlertDialog inflates finger_dialog, hides its passcode
 * section, and wires three buttons: an OK button that forwards the typed passcode and clears the
 * field, a switch button that calls onSwitchMode, and Cancel. FingerAlertDialogSimple inflates
 * finger_dialog_simple and wires only Cancel. Neither dialog can be dismissed by back or an
 * outside touch. In both wrappers, vibrate() runs a one-shot device vibration and a horizontal
 * shake of the fingerprint image. SimpleFingerDialogDelegate provides no-op callbacks.
 */
package com.garteno.digital_authentication.toolbox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.EditText;

import com.garteno.digital_authentication.R;

public class FingerDialogMessage {

    /**
     * Use pin ,pattern dialog or not.
     */
    public static final boolean USE_PIN_CODE = true;


    public static class FingerAlertDialog {
        private Context mContext;
        View vFingerVibrate;
        AlertDialog alertDialog;

        @SuppressLint("InflateParams")
        public FingerAlertDialog(Context context, FingerDialogDelegate fingerDialogDelegate) {
            mContext = context;
            // Inflated without a parent because the AlertDialog supplies the container, which is
            // why the InflateParams lint check is suppressed.
            View view = LayoutInflater.from(context).inflate(R.layout.finger_dialog, null);
            vFingerVibrate = view.findViewById(R.id.imv_finger);
            alertDialog = buildFingerDialog(mContext, view, fingerDialogDelegate);
        }

        public boolean isShowing() {
            return alertDialog.isShowing();
        }

        public void show() {
            alertDialog.show();
        }

        public void dismiss() {
            alertDialog.dismiss();
        }

        public void vibrate() {
            vibrateDevice(mContext);
            // Shakes the fingerprint image for 1000 ms alongside the vibration.
            vibrationDialog(vFingerVibrate, 1000);
        }
    }

    public static class FingerAlertDialogSimple {
        private Context mContext;
        View vFingerVibrate;
        ViewGroup vFingerContainer;
        View imvFingerSwipe;
        AlertDialog alertDialog;

        @SuppressLint("InflateParams")
        public FingerAlertDialogSimple(Context context, FingerDialogDelegate fingerDialogDelegate) {
            mContext = context;
            View view = LayoutInflater.from(context).inflate(R.layout.finger_dialog_simple, null);
            vFingerVibrate = view.findViewById(R.id.imv_finger);
            imvFingerSwipe = view.findViewById(R.id.imv_finger_swipe);
            vFingerContainer = (ViewGroup) view.findViewById(R.id.vg_container);
            alertDialog = buildFingerDialogSimple(mContext, view, fingerDialogDelegate);
        }

        public boolean isShowing() {
            return alertDialog.isShowing();
        }

        public void show() {
            alertDialog.show();
        }

        public void dismiss() {
            alertDialog.dismiss();
        }

        public void vibrate() {
            vibrateDevice(mContext);
            vibrationDialog(vFingerVibrate, 1000);
        }
    }


    public interface FingerDialogDelegate {
        void onEnterPasscode(String passcode);

        void onCancel();

        /**
         * From buildFingerDialog, isPin receives USE_PIN_CODE and isPinActivating receives the
         * switch button's selected state.
         */
        void onSwitchMode(boolean isPin, boolean isPinActivating);
    }

    /**
     * Empty implementations, so a caller can subclass and override only the callbacks it needs.
     */
    public static class SimpleFingerDialogDelegate implements FingerDialogDelegate {


        @Override
        public void onEnterPasscode(String passcode) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onSwitchMode(boolean isPin, boolean isPinActivating) {

        }
    }


    private static void vibrationDialog(View view, long duration) {
        // CycleInterpolator(7) makes the 16-pixel translation swing back and forth seven times
        // over the duration, so the view shakes and ends where it started. The
        // ViewPropertyAnimator starts on its own without an explicit start().
        view.animate().translationX(16).setDuration(duration)
                .setInterpolator(new CycleInterpolator(7f));
    }

    private static Vibrator vibrateDevice(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern means 0 ms delay, 500 ms on, then 500 ms off. A repeat index of -1 plays it
        // once.
        long[] pattern = {0, 500, 500};
        vibrator.vibrate(pattern, -1);
        return vibrator;
    }

    private static AlertDialog buildFingerDialogSimple(Context context, View dialogView, final FingerDialogDelegate fingerDialogDelegate) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(dialogView);
        // Back presses and outside touches are ignored, so the Cancel button is the only way to
        // close it and reach onCancel.
        alert.setCancelable(false);

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                fingerDialogDelegate.onCancel();
            }
        });

        return alert.create();
    }

    private static AlertDialog buildFingerDialog(Context context, View dialogView, final FingerDialogDelegate fingerDialogDelegate) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        View vgPasscode = dialogView.findViewById(R.id.vg_pass_code);
        final EditText edPasscode = (EditText) dialogView.findViewById(R.id.ed_password);
        // The passcode section starts hidden, so the dialog first shows only the fingerprint view.
        vgPasscode.setVisibility(View.GONE);

        final Button bt = (Button) dialogView.findViewById(R.id.bt_use);
        bt.setText(R.string.fingermodule_use_screen_lock_type);

        dialogView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = edPasscode.getText().toString();
                fingerDialogDelegate.onEnterPasscode(code);
                // Clears the field after forwarding, so the next attempt starts empty.
                edPasscode.setText("");
            }
        });

        alert.setView(dialogView);
        alert.setCancelable(false);


        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                fingerDialogDelegate.onCancel();
            }
        });

        AlertDialog dialog = alert.create();
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing in this class changes the button's selected state, so it reflects
                // whatever the delegate or layout set.
                fingerDialogDelegate.onSwitchMode(USE_PIN_CODE, bt.isSelected());
            }
        });
        return dialog;
    }
}
