/*
 * Blocks the app behind a full-screen list of the required permissions, where each row expands to
 * a description, plus an accept button. Pressing accept first records agreement for every required
 * permission in Prefs. It then takes one of three paths. It restarts through LoginActivity when
 * everything is already granted. It shows a confirm dialog leading to this app's settings page
 * when the device is on API 24 or later and the app targets below 23. Otherwise it asks the system
 * for the permissions. When the system reports that all are granted, the app restarts and this
 * screen finishes. Any denial leaves the user here, and Back exits the app.
 */
package dalnetia.v2.android_permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import dalnetia.v2.activity.LoginActivity;
import dalnetia.v2.android_permission.model.PermissionSaveModelList;
import dalnetia.v2.dialog.AlertConfirmDialog;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.util.Utils;

import java.util.Locale;

import webdisk.globalgroupware.com.vn.hp.R;

public class PermissionSplashScreenActivity extends AppCompatActivity
        implements
        PermissionAlertDialog.PermissionAlertDialogDelegate,
        AlertConfirmDialog.AlertConfirmDialogDelegate {

    private ExpandableListView listView;
    private PermissionAdapter adapter;
    private TextView tvAccept;
    private static final boolean ENABLE_NEW_UI_PERMISSION = true;

    public static void showSplashScreenPermission(Activity from) {
        Intent intent = new Intent(from, PermissionSplashScreenActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of this screen and closes
        // the activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen appear over the lock screen and dismiss a keyguard that is
        // not secure.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_permission_splash_screen_full);
        listView = (ExpandableListView) findViewById(R.id.list_permission);
        tvAccept = (TextView) findViewById(R.id.tv_accept);
        adapter = new PermissionAdapter(this);
        listView.setAdapter(adapter);
        TextView tvInfo = (TextView) findViewById(R.id.tv_info);
        // Puts the app name into the info text resource.
        tvInfo.setText(String.format(Locale.ENGLISH, getString(R.string.korea_policy_permission_more_information), getString(com.pelnoria.R.string.app_name)));
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: agreement is saved before the request, so
                // isUserAllowAllPermission already returns true if requestPermission restarts the
                // app at once.
                setAcceptAllPermission();
                requestPermission();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the full-set request is handled here; other codes get just the default handling.
        if (requestCode == AndroidMPermission.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            boolean hasPermissionDeny = false;
            // A single denied entry keeps the screen open so the user can press accept again. An
            // empty grantResults array, which the system delivers when the request is interrupted,
            // counts as no denial and restarts the app.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) { // individual permission check
                    hasPermissionDeny = true;
                }
            }
            if (!hasPermissionDeny) {
                LoginActivity.restartApplication(this);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exits through LoginActivity before the default Back handling finishes this activity.
        LoginActivity.exitApp(this);
        super.onBackPressed();
    }


    /**
     * Cancel does nothing here, so the user stays on this screen.
     */
    @Override
    public void PermissionAlertDialog_didCancel(int requestCode, String[] requestPermission) {

    }

    @Override
    public void AlertConfirmDialog_onConfirmed(boolean isPositive, int requestCode, Object result) {
        // A positive answer opens the app's system details page, where permissions can be switched
        // on by hand. A negative answer leaves the screen as it is.
        if (isPositive) {
            AndroidMPermission.startInstalledAppDetailsActivity(this);
        }
    }

    private void setAcceptAllPermission() {
        // Adds entries to the list read from Prefs, so keys that are already stored are kept, then
        // writes the whole list back.
        PermissionSaveModelList permissionSaveModelList = Prefs.getPermissionConfig(this);
        String[] requiredPermissions = AndroidMPermission.getListPermissionRequired();
        for (String perm : requiredPermissions) {
            permissionSaveModelList.put(perm, true);
        }

        permissionSaveModelList.put(AndroidMPermission.PERMISSION_KOREA_AGREE_ALL, true);
        Prefs.setPermissionConfig(this, permissionSaveModelList);
    }

    private void requestPermission() {
        // Runtime grants are checked without the agreement flag, which setAcceptAllPermission has
        // just written.
        if (!AndroidMPermission.isRequiredPermissionGrantedNotCheckAgree(this)) {
            // An app with targetSdkVersion below 23 cannot use the runtime request dialog. On API
            // 24 and later the user is therefore asked to grant the permissions in settings, and
            // the answer is handled by AlertConfirmDialog_onConfirmed.
            if (Utils.isCompatible(24) && getApplicationInfo().targetSdkVersion < 23) {
                AlertConfirmDialog.createInstance(R.string.alert_title,
                        R.string.korea_policy_android_n_alert_set_permission_message,
                        0,
                        null).show(getSupportFragmentManager());
            } else {
                // The result arrives in onRequestPermissionsResult under
                // REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
                ActivityCompat.requestPermissions(this, AndroidMPermission.getListPermissionRequired(), AndroidMPermission.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            // Quay lại màn hình Login
            LoginActivity.restartApplication(this);
            finish();
        }
    }


    /**
     * One group per required permission, in the order of getListPermissionRequired, and one child
     * per group holding that permission's description text.
     */
    private static class PermissionAdapter extends BaseExpandableListAdapter {

        private Context context;

        public PermissionSaveModelList getPermissionSaveModelList() {
            return permissionSaveModelList;
        }

        private PermissionSaveModelList permissionSaveModelList;

        /**
         * Starts from a new list filled with the stored agreements, then forces false for every
         * permission not currently granted. For example, a stored true for CAMERA becomes false
         * here if the camera permission has been revoked.
         */
        public PermissionAdapter(Context context) {
            this.context = context;
            permissionSaveModelList = new PermissionSaveModelList();
            permissionSaveModelList.putAll(Prefs.getPermissionConfig(context));
            for (String perm : AndroidMPermission.getListPermissionRequired()) {
                if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    permissionSaveModelList.put(perm, false);
                }
            }
        }

        public boolean toggleAgree(String permission) {
            // Flips the flag for one permission in the adapter's own list only; nothing is written
            // back to Prefs here.
            boolean toggleStatus = !permissionSaveModelList.hasAgreePermission(permission);
            permissionSaveModelList.put(permission, toggleStatus);
            return toggleStatus;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child content is built in getChildView from the group position, so no object is
            // returned here.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given; otherwise a new one is inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.cell_item_permission_desc, parent, false);
            }

            TextView descView = (TextView) convertView.findViewById(R.id.tv_permission_desc);
            // The child index is ignored because each group has only one child, and the group
            // position picks the permission. For example, group 1 gives READ_PHONE_STATE and so
            // the phone state description.
            String permission = AndroidMPermission.getListPermissionRequired()[groupPosition];
            PermissionDescription descripion = descFromPermission(context, permission);
            descView.setText(descripion.desc);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child, the description, so every group expands to a single line.
            return 1;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children cannot be selected, so tapping a description does nothing.
            return false;
        }


        @Override
        public Object getGroup(int groupPosition) {
            return AndroidMPermission.getListPermissionRequired()[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return AndroidMPermission.getListPermissionRequired().length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_permission_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (groupPosition == AndroidMPermission.getListPermissionRequired().length + 1) {
                holder.vgPermission.setVisibility(View.GONE);

            } else if (groupPosition == AndroidMPermission.getListPermissionRequired().length) {
                holder.vgPermission.setVisibility(View.GONE);

            } else {
                holder.vgPermission.setVisibility(View.VISIBLE);

                // Because rows are recycled, both branches must set the arrow: up for an expanded
                // group, down for a collapsed one.
                if (isExpanded) {
                    holder.imgArrow.setImageResource(R.drawable.ic_arrow_up);
                } else {
                    holder.imgArrow.setImageResource(R.drawable.ic_arrow_down);
                }

                String permission = AndroidMPermission.getListPermissionRequired()[groupPosition];

                // For example, group 0 gives WRITE_EXTERNAL_STORAGE, which maps to the storage
                // title and storage icon.
                PermissionDescription descripion = descFromPermission(context, permission);
                holder.tvPerName.setText(descripion.title);
                holder.imgIcon.setImageResource(descripion.resource);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions and do not stay tied to one item, hence false.
            return false;
        }

        /**
         * Caches the view lookups in the row's tag so that a recycled row skips findViewById.
         */
        private static class ViewHolder {
            TextView tvPerName;
            ImageView imgIcon;
            ImageView imgArrow;
            ViewGroup vgPermission;

            ViewHolder(View rootView) {
                tvPerName = (TextView) rootView.findViewById(R.id.tv_permission_name);
                vgPermission = (ViewGroup) rootView.findViewById(R.id.vg_permission);
                imgIcon = (ImageView) rootView.findViewById(R.id.img_ic_permission);
                imgArrow = (ImageView) rootView.findViewById(R.id.img_ic_arrow);
            }
        }


        /**
         * Title, icon drawable id and description text for one permission row.
         */
        private static class PermissionDescription {
            private String title;
            private int resource;
            private String desc;
        }

        /**
         * Matches the name against a fixed set, which covers more names than the required array
         * holds, such as CALL_PHONE or WRITE_CALENDAR. A name outside the set returns an object
         * whose strings stay null and whose resource stays 0.
         */
        public static PermissionDescription descFromPermission(Context context, String permission) {
            PermissionDescription descripion = new PermissionDescription();
            if ("android.permission.CALL_PHONE".equals(permission)) {
                descripion.title = context.getString(R.string.korea_policy_permission_call_phone);
                descripion.desc = context.getString(R.string.korea_policy_permission_call_phone_desc);
                descripion.resource = R.drawable.ic_permiss_callphone;
            } else if ("android.permission.READ_PHONE_STATE".equals(permission)) {
                descripion.title = context.getString(R.string.korea_policy_permission_phone_state);
                descripion.desc = context.getString(R.string.korea_policy_permission_phone_state_desc);
                descripion.resource = R.drawable.ic_permiss_phone;
            } else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                descripion.title = context.getString(R.string.korea_policy_permission_storage);
                descripion.desc = context.getString(R.string.korea_policy_permission_storage_desc);
                descripion.resource = R.drawable.ic_permiss_storage;
            } else if ("android.permission.CAMERA".equals(permission)) {
                descripion.title = context.getString(R.string.korea_policy_permission_camera);
                descripion.desc = context.getString(R.string.korea_policy_permission_camera_desc);
                descripion.resource = R.drawable.ic_permiss_camera;
            } else if ("android.permission.RECORD_AUDIO".equals(permission)) {

                descripion.title = context.getString(R.string.korea_policy_permission_microphone);
                descripion.desc = context.getString(R.string.korea_policy_permission_microphone_desc);
                descripion.resource = R.drawable.ic_permiss_mic;
            } else if ("android.permission.PROCESS_OUTGOING_CALLS".equals(permission)) {
                descripion.title = context.getString(R.string.korea_policy_permission_outgoing_call);
                descripion.desc = context.getString(R.string.korea_policy_permission_outgoing_call_desc);
                descripion.resource = R.drawable.ic_permiss_outcall;

            } else if ("android.permission.GET_ACCOUNTS".equals(permission)) {
                descripion.title = context.getString(R.string.korea_policy_permission_get_account);
                descripion.desc = context.getString(R.string.korea_policy_permission_get_account_desc);
                descripion.resource = R.drawable.ic_permiss_contact;
            } else if ("android.permission.WRITE_CONTACTS".equals(permission)) {
                descripion.title = context.getString(R.string.korea_policy_permission_contact);
                descripion.desc = context.getString(R.string.korea_policy_permission_contact_desc);
                descripion.resource = R.drawable.ic_permiss_contact;
            } else if ("android.permission.WRITE_CALENDAR".equals(permission)) {
                descripion.title = context.getString(R.string.korea_policy_permission_calendar);
                descripion.desc = context.getString(R.string.korea_policy_permission_calendar_desc);
                descripion.resource = R.drawable.ic_permiss_calendar;
            } else if ("android.permission.ACCESS_FINE_LOCATION".equals(permission)) {
                descripion.title = context.getString(R.string.korea_policy_permission_access_fine_location);
                descripion.desc = context.getString(R.string.korea_policy_permission_access_fine_location_desc);
                descripion.resource = R.drawable.ic_permiss_location;
            }

            return descripion;
        }

    }

}
