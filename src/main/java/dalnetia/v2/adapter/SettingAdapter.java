/*
 * Drives a RecyclerView of settings rows whose labels come from a string list. Each row's widgets
 * are chosen by the screen type (general, camera upload or offline access) and by matching the
 * row's label text against string resources. Binding reads current values from Prefs and the
 * digital controller. Taps and switch changes write back to Prefs, start or stop camera upload
 * work, open an auto-lock popup or a password dialog, or run fingerprint enrolment. Most changes
 * end by posting iRunable, which calls notifyDataSetChanged so every row is rebound from stored
 * state. Clear-download and remove-account requests go to the host context when it implements
 * SettingAdapterListener.
 */
package dalnetia.v2.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dalnetia.v2.activity.DalneTiaSettingActivity;
import dalnetia.v2.controller.CDDigitalController;
import dalnetia.v2.controller.CameraUploadService;
import dalnetia.v2.controller.CameraUploadServiceV2;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.util.DateUtil;
import dalnetia.v2.util.Utils;

import com.garteno.digital_authentication.ErrorObject;
import com.garteno.digital_authentication.IDigitalLoginManager;
import com.garteno.digital_authentication.ResultObject;
import com.garteno.digital_authentication.toolbox.FingerDialogMessage;
import com.garteno.utilities.utils.Debug;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {
    private ArrayList<String> mListData;
    private SettingAdapterListener mListener;
    /**
     * Compared against SETTING_TYPE names. A value other than GENERAL, CAMERA_UPLOAD or
     * OFFLINE_ACCESS leaves rows with only their label and no per-type setup.
     */
    private String mType;
    private Context mContext;
    /**
     * Holds the last local-access switch value. It is OR'd with Prefs.isLocalAccess when binding,
     * so rebound rows reflect the switch the user just flipped.
     */
    private boolean isAccess = false;
    /**
     * Refreshes are posted here rather than run inline. This moves notifyDataSetChanged out of
     * listeners that can fire while RecyclerView is binding rows.
     */
    private Handler mHandler = new Handler();
    public SettingAdapter(ArrayList<String> mListData, Context mContext, String type) {
        this.mListData = mListData;
        this.mType = type;
        this.mContext = mContext;
        // The listener is only set when the context implements the interface. Otherwise
        // onItemClick returns at once, and clear-download and remove-account taps do nothing.
        if (mContext instanceof SettingAdapterListener) {
            mListener = (SettingAdapterListener) mContext;
        }
    }

    @Override
    public SettingAdapter.SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_setting, parent, false);

        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SettingViewHolder holder, int position) {
        // The label must be set before updateUI, because every branch there decides by comparing
        // this text with string resources.
        holder.mTvSetting.setText(mListData.get(position));
        updateUI(holder.mTvSetting, holder.mTvValue, holder.tvRemoveAcc, holder.mScCheck, holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing is by the displayed label text, read at click time from the holder.
                onItemClick(v, holder.mTvSetting.getText().toString());
            }
        });
        // Attached after updateUI has restored the checked state. In the GENERAL branch the old
        // listener is cleared before setChecked, so restoring a value there does not write it
        // back.
        holder.mScCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSwitchChecked(isChecked, holder.mTvSetting.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mListData != null) {
            return mListData.size();
        }
        return 0;
    }

    /**
     * Configures one row from its label and mType: it shows the switch, the value text or the
     * remove label, and in the camera and offline types it can collapse the whole row through
     * holder.setVisibility.
     */
    private void updateUI(TextView tvSetting, TextView tvValue, TextView tvRemoveAcc, SwitchCompat scCompat, SettingViewHolder holder) {
        if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.GENERAL.name())) {
            tvSetting.setVisibility(View.VISIBLE);

            if (tvSetting.getText().equals(mContext.getResources().getString(R.string.auto_login))) {
                scCompat.setVisibility(View.VISIBLE);
                tvValue.setVisibility(View.GONE);
                tvRemoveAcc.setVisibility(View.GONE);
                // A recycled holder still carries the listener from its previous bind. Clearing it
                // keeps setChecked from being treated as a user change.
                scCompat.setOnCheckedChangeListener(null);
                scCompat.setChecked(Prefs.getPreferren(mContext, "cloudisk_auto_login", false));

            } else if (tvSetting.getText().equals(mContext.getResources().getString(R.string.setting_extension_fingerprint))) {
                scCompat.setVisibility(View.VISIBLE);
                tvValue.setVisibility(View.GONE);
                tvRemoveAcc.setVisibility(View.GONE);
                scCompat.setOnCheckedChangeListener(null);
                // The switch shows whether the controller has a fingerprint registered for the
                // stored domain and id pair.
                boolean isRegisterFingerPrint = CDDigitalController.getInstance(mContext).isRegisterFingerPrint(Prefs.getPreferren(mContext, "cloudisk_domain"),
                        Prefs.getPreferren(mContext, "cloudisk_id"));
                scCompat.setChecked(isRegisterFingerPrint);

            } else if (tvSetting.getText().equals(mContext.getResources().getString(R.string.setting_extension_auto_lock_app))) {
                scCompat.setVisibility(View.GONE);
                tvRemoveAcc.setVisibility(View.GONE);
                tvValue.setVisibility(View.VISIBLE);
                long autoLockAppTime = CDDigitalController.getInstance(mContext).getAutoLockAppTime();

                // The values -1 and 1000 match what onChangeTimeAutoLock saves for disable and
                // immediate. Any other value, for example 30000, is formatted as text by DateUtil.
                if (autoLockAppTime == -1) {
                    // Disable
                    tvValue.setText(R.string.common_disable);
                } else if (autoLockAppTime == 1000) {
                    // Direct
                    tvValue.setText(R.string.common_immediate);
                } else {
                    tvValue.setText(DateUtil.stringAutoLockFromMilliseconds(mContext, autoLockAppTime));
                }
            } else if (tvSetting.getText().equals(mContext.getResources().getString(R.string.common_delete_account))) {
                scCompat.setVisibility(View.GONE);
                // The delete-account row hides its own label and shows the separate remove text
                // instead.
                tvSetting.setVisibility(View.GONE);
                tvValue.setVisibility(View.GONE);
                tvRemoveAcc.setVisibility(View.VISIBLE);
                tvRemoveAcc.setText(R.string.common_delete_account);

            } else {
                // Any other general row shows the delete time. The stored int indexes the
                // delete_time string array, so 2 shows its third entry, and the stored value must
                // stay within the array's length.
                int pos = Prefs.getIntegerPreferren(mContext, "delete_time");
                tvValue.setText(mContext.getResources().getStringArray(R.array.delete_time)[pos]);
                tvValue.setVisibility(View.VISIBLE);
                scCompat.setVisibility(View.GONE);
                tvRemoveAcc.setVisibility(View.GONE);
            }
        } else if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.CAMERA_UPLOAD.name())) {
            // Recycled holders may have been collapsed, so the row is restored to full size first.
            // The cellular branch may collapse it again.
            holder.setVisibility(true);
            scCompat.setVisibility(View.VISIBLE);
            tvValue.setVisibility(View.GONE);
            String uploadFile = Prefs.getPreferren(mContext, "cloudisk_auto_upload");
            boolean isStartUpload = false;
            // Auto upload is stored as a string. Any non-empty value other than "false" counts as
            // on, so "true" turns it on, while null, "" or "false" leave it off.
            if (!TextUtils.isEmpty(uploadFile) && !"false".equals(uploadFile)) {
                isStartUpload = true;
            }
            if (tvSetting.getText().equals(mContext.getResources().getString(R.string.camera_upload))) {
                scCompat.setChecked(isStartUpload);
            } else if (tvSetting.getText().equals(mContext.getResources().getString(R.string.cellular_using))) {
                // Upload Using Cellular
                holder.setVisibility(isStartUpload);
                if (isStartUpload) {
                    String isUploadViaCellular = Prefs.getPreferren(mContext, "cloudisk_upload_wifi");
                    boolean isUploadWifi = false;
                    if (!TextUtils.isEmpty(isUploadViaCellular) && !"false".equals(isUploadViaCellular)) {
                        isUploadWifi = true;
                    }
                    // cloudisk_upload_wifi stores the inverse of this switch: "true" means Wi-Fi
                    // only, so the cellular switch shows off. onSwitchChecked writes it inverted
                    // the same way.
                    scCompat.setChecked(!isUploadWifi);
                }
            }
        } else if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.OFFLINE_ACCESS.name())) {
            holder.setVisibility(true);
            // This local variable shadows the field. Both are combined below, so either the stored
            // value or the latest switch flip is enough to count as on.
            boolean isAccess = Prefs.isLocalAccess(mContext);
            tvValue.setVisibility(View.GONE);
            if (tvSetting.getText().equals(mContext.getResources().getString(R.string.local_access))) {
                scCompat.setVisibility(View.VISIBLE);
                scCompat.setChecked(isAccess || this.isAccess);
            } else if (tvSetting.getText().equals(mContext.getResources().getString(R.string.local_set_password))) {
                scCompat.setVisibility(View.GONE);
                // The set-password row is only shown while local access is on.
                holder.setVisibility(isAccess || this.isAccess);
            }

        }

    }

    private void onItemClick(View v, String content) {
        if (mListener == null || TextUtils.isEmpty(content)) return;
        // General labels are compared trimmed, but the other types compare the raw content.
        String trimmedContent = content.trim();
        if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.GENERAL.name())) {
            // These are separate ifs rather than else-ifs. The labels differ, so at most one
            // matches.
            if (trimmedContent.equals(mContext.getResources().getString(R.string.clear_downloaded_file))) {
                mListener.doClearDownloadFile();
            }
            if (trimmedContent.equals(mContext.getResources().getString(R.string.setting_extension_auto_lock_app))) {
                onChangeTimeAutoLock(v);
            }
            if (trimmedContent.equals(mContext.getResources().getString(R.string.common_delete_account))) {
                mListener.doRemoveAccount();
            }
        } else if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.OFFLINE_ACCESS.name())) {
            if (content.equals(mContext.getResources().getString(R.string.local_set_password))) {
                createDialogSetPass();
            }
        }

    }

    /**
     * Applies a switch change for the row whose label is content. Each type compares labels the
     * same way onItemClick does.
     */
    private void onSwitchChecked(boolean isChecked, String content) {
        Debug.d("SettingAdapter", "onSwitchChecked");
        String trimmedContent = content.trim();
        if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.GENERAL.name())) {
            if (trimmedContent.equals(mContext.getResources().getString(R.string.auto_login))) {
                Prefs.setPreferren(mContext, "cloudisk_auto_login", isChecked);
            }
            if (trimmedContent.equals(mContext.getResources().getString(R.string.setting_extension_fingerprint))) {
                onSwitchFingerChange(isChecked);
            }
        } else if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.CAMERA_UPLOAD.name())) {
            if (content.equals(mContext.getResources().getString(R.string.camera_upload))) {
                // Stored as the string "true" or "false", which updateUI reads back.
                Prefs.setPreferren(mContext, "cloudisk_auto_upload", String.valueOf(isChecked));

                // Below Android N (API 24) uploads run in a started service. On N and later,
                // CameraUploadServiceV2 registers or cancels a job instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    if (isChecked) {
                        Intent i = new Intent(mContext, CameraUploadService.class);
                        mContext.startService(i);
                    } else {
                        CameraUploadService.forceStopService(mContext);
                    }
                } else {
                    if (isChecked)
                        CameraUploadServiceV2.registerJob(mContext, true);
                    else CameraUploadServiceV2.cancelJob(mContext);
                }
                // The refresh lets the cellular row appear or collapse to match the new
                // auto-upload state.
                mHandler.post(iRunable);
            } else if (content.equals(mContext.getResources().getString(R.string.cellular_using))) {
                // Stored inverted: switching cellular on saves "false" for the Wi-Fi-only flag.
                Prefs.setPreferren(mContext, "cloudisk_upload_wifi", String.valueOf(!isChecked));
            }
        } else if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.OFFLINE_ACCESS.name())) {
            if (content.equals(mContext.getResources().getString(R.string.local_access))) {
                // The field is set before posting the refresh, so the rebind shows the
                // set-password row even before the stored value reports it.
                this.isAccess = isChecked;
                Prefs.setPreferren(mContext, "local_access", isChecked);
                mHandler.post(iRunable);
            }
        }
    }

    /**
     * Checks the fingerprint status first. On failure it shows the error and refreshes, so the
     * switch is redrawn from the controller's registration state. On success it shows the
     * fingerprint dialog and starts authentication.
     */
    private void onSwitchFingerChange(boolean isChecked) {
        CDDigitalController.getInstance(mContext).getFingerLoginManager().checkStatusWithCallBack(new IDigitalLoginManager.FingerCallback() {
            @Override
            public void onCallback(boolean b, ErrorObject errorObject, ResultObject result) {
                if (!b) {
                    Toast.makeText(mContext, errorObject.getErrorString(), Toast.LENGTH_SHORT).show();
                    mHandler.post(iRunable);
                } else {
                    final FingerDialogMessage.FingerAlertDialogSimple alertDialog = new FingerDialogMessage.FingerAlertDialogSimple(mContext, new FingerDialogMessage.SimpleFingerDialogDelegate() {
                        @Override
                        public void onCancel() {
                            // Cancelling clears the fingerprint with the switch's requested value
                            // and then refreshes the rows.
                            CDDigitalController.getInstance(mContext).clearFingerPrint(isChecked);
                            mHandler.post(iRunable);
                        }
                    });
                    alertDialog.show();
                    // The argument is inverted. Turning the switch on passes false, which takes
                    // the registration path after a successful login. Turning it off passes true,
                    // which clears.
                    showFingerDialog(alertDialog, !isChecked);
                }
            }
        });

    }

    /**
     * Each menu id maps to a time in milliseconds: 10 seconds is 10000 and 5 minutes is 300000.
     * The values -1 and 1000 are the disable and immediate sentinels that updateUI checks.
     */
    private void onChangeTimeAutoLock(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_setting_auto_lock_app, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_disable: {
                        CDDigitalController.getInstance(mContext).saveAutoLockAppTime(-1);
                        break;
                    }
                    case R.id.menu_direct: {
                        CDDigitalController.getInstance(mContext).saveAutoLockAppTime(1000);
                        break;
                    }
                    case R.id.menu_10_s: {
                        CDDigitalController.getInstance(mContext).saveAutoLockAppTime(10000);
                        break;
                    }
                    case R.id.menu_30_s: {
                        CDDigitalController.getInstance(mContext).saveAutoLockAppTime(30000);
                        break;
                    }
                    case R.id.menu_5_m: {
                        CDDigitalController.getInstance(mContext).saveAutoLockAppTime(300000);
                        break;
                    }
                }
                // The refresh runs even when the id matches no case, so the auto-lock row is
                // redrawn from the saved value.
                notifyDataSetChanged();
                return true;
            }
        });
        popup.setGravity(Gravity.RIGHT);
        popup.show();//showing popup menu
    }

    private void showFingerDialog(final FingerDialogMessage.FingerAlertDialogSimple simpleAlertDialog, final boolean isClearFinger) {
        // Clears with false before every login attempt. The success path clears again before
        // registering.
        CDDigitalController.getInstance(mContext).clearFingerPrint(false);
        CDDigitalController.getInstance(mContext).getFingerLoginManager().loginWithCallBack(new IDigitalLoginManager.FingerCallback() {
            @Override
            public void onCallback(boolean isSuccess, ErrorObject errorObject, ResultObject resultObject) {
                if (isSuccess) {
                    simpleAlertDialog.dismiss();
                    if (!isClearFinger)
                    {
                        CDDigitalController.getInstance(mContext).clearFingerPrint(false);
                        CDDigitalController.getInstance(mContext).registerFingerPrint();
                        CDDigitalController.getInstance(mContext).loginSuccess();
                    } else {
                        CDDigitalController.getInstance(mContext).clearFingerPrint(true);
                    }
                    mHandler.post(iRunable);
                } else {
                    // For errors flagged with a help code, the error is shown as a toast. The
                    // dialog also vibrates unless the error code is a custom one.
                    if (errorObject.isShowHelpCode()) {
                        if (simpleAlertDialog != null && !errorObject.isCustomErrorCode()) {
                            simpleAlertDialog.vibrate();
                        }
                        Toast.makeText(mContext, errorObject.getErrorString(), Toast.LENGTH_SHORT).show();
                    }
                    // On cancel, the dialog is dismissed if still showing, the fingerprint is
                    // cleared with false, and the refresh redraws the switch.
                    if (errorObject.isCanceled()) {

                        if (simpleAlertDialog != null && simpleAlertDialog.isShowing()) {
                            simpleAlertDialog.dismiss();
                        }
                        CDDigitalController.getInstance(mContext).clearFingerPrint(false);
                        mHandler.post(iRunable);
                    }
                }
            }
        });
    }

    /**
     * Asks for a local password in a dialog containing a single EditText. Input that is empty
     * after trimming is ignored, so the earlier password stays. mContext is cast to Activity for
     * keyboard handling, so the adapter must have been built with an Activity.
     */
    private void createDialogSetPass() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        final EditText iEditText = new EditText(mContext);
        iEditText.setLayoutParams(params);
        iEditText.setText("");
        linearLayout.addView(iEditText);
        linearLayout.setLayoutParams(params);
        builder.setView(linearLayout);
        builder.setTitle(mContext.getResources().getString(R.string.local_set_password)).setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        String pass = iEditText.getText().toString().trim();
                        if (!TextUtils.isEmpty(pass)) {
                            Prefs.setLocalPass(mContext, pass);
                        }
                        Utils.hideSoftKeyboard((Activity) mContext);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utils.hideSoftKeyboard((Activity) mContext);
            }
        });
        builder.create();
        builder.show();
        // The keyboard is requested after a 200 ms delay, giving the dialog time to show before
        // the EditText is focused.
        Utils.showInputKeyboardDelayed((Activity) mContext, iEditText, 200);
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView mTvSetting;
        TextView mTvValue;
        TextView tvRemoveAcc;
        SwitchCompat mScCheck;
        ImageView imvIcon;

        public SettingViewHolder(View itemView) {
            super(itemView);
            mTvSetting = (TextView) itemView.findViewById(R.id.tv_settings);
            mTvValue = (TextView) itemView.findViewById(R.id.tv_value);
            tvRemoveAcc = (TextView) itemView.findViewById(R.id.tv_remove_acc);
            mScCheck = (SwitchCompat) itemView.findViewById(R.id.sw_compat);
            imvIcon = (ImageView) itemView.findViewById(R.id.imv_icon_setting);
            // The icon is hidden once per holder and is never shown again by this adapter.
            imvIcon.setVisibility(View.GONE);
        }

        /**
         * Setting visibility to GONE alone would still leave the row's layout space in the list,
         * so hidden rows also shrink their params to 0 by 0. Showing restores wrap-content height
         * and match-parent width.
         */
        public void setVisibility(boolean isVisibility) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisibility) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }

    /**
     * Implemented by the host context. This adapter calls only doClearDownloadFile and
     * doRemoveAccount.
     */
    public interface SettingAdapterListener {
        void doChangeAccountInfo(String value);

        void doClearDownloadFile();

        void doRemoveAccount();
    }
    /**
     * A single shared runnable that rebinds every row from stored state. It is posted after
     * switch, fingerprint and auto-lock changes.
     */
    private final Runnable iRunable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
}
