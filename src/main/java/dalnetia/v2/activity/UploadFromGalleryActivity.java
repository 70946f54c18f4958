/*
 * Takes content shared into the app, logs in with stored credentials, asks the user for a
 * destination folder and hands the upload to InstanceUploadService. onCreate first calls
 * checkMediaFromGallery, which fills paths from the incoming intent. If nothing usable was shared,
 * the activity finishes before any network call. Otherwise doLogin posts a Volley login request.
 * On success it opens ChooseFolderDialog with this activity as listener. The dialog's onWillUpload
 * callback passes paths and the chosen folder key to the service and closes the screen, so paths
 * is the state carried from intent parsing to upload.
 */
package dalnetia.v2.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import dalnetia.v2.Constant;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.LoginRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.controller.InstanceUploadService;
import dalnetia.v2.dialog.ChooseFolderDialog;
import dalnetia.v2.http.RequestBuilder;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.LoginResponse;
import dalnetia.v2.pref.Prefs;
import dalnetia.v2.util.MyFileUtils;
import com.garteno.utilities.utils.UniqueId;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class UploadFromGalleryActivity extends BaseActivity implements ChooseFolderDialog.ChooseFolderDialogListener {
    /**
     * Rebuilt on each checkMediaFromGallery call and read by onWillUpload. Each entry is a
     * resolved file path, or shared text followed by ";text/plain".
     */
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Tag set on the login request so it can be identified in the Volley queue.
     */
    private static final String TAG_REQUEST = "UploadFromGalleryActivity";
    private static final String TAG_CHOOSE_FOLDER_DIALOG = "TAG_CHOOSE_FOLDER_DIALOG";
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected boolean isCheckOfflineMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instance_upload_layout);
        // Parsing the intent before login means an empty or unsupported share closes the screen
        // without contacting the server.
        if (!checkMediaFromGallery()) {
            finish();
            return;
        }
        doLogin();
    }

    /**
     * Reads domain, id and password from preferences and stores the device id under
     * "pref_device_id". It then queues the login. The response listener treats getStatusHttp() ==
     * 0 as success and any other status as a login error.
     */
    private void doLogin() {
        String domain = Prefs.getPreferren(UploadFromGalleryActivity.this, "cloudisk_domain");
        String id = Prefs.getPreferren(UploadFromGalleryActivity.this, "cloudisk_id");
        String pass = Prefs.getPreferren(UploadFromGalleryActivity.this, "cloudisk_pass");
        String deviceId = UniqueId.getUniqueId(UploadFromGalleryActivity.this.getApplicationContext());
        Prefs.setPreferren(UploadFromGalleryActivity.this, "pref_device_id", deviceId);
        startProgressDialog();
        String create = LoginRequest.createPostLogin(id, pass, deviceId, token);
        LoginRequest request = new LoginRequest(UploadFromGalleryActivity.this,
                domain, create,
                new Response.Listener<LoginResponse>() {
                    @Override
                    public void onResponse(final LoginResponse response) {
                        closeProgressDialog();
                        if (response.getStatusHttp() == 0) {
                            UploadFromGalleryActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    // The returned session is saved in preferences and given to
                                    // RequestBuilder before the folder dialog is created.
                                    Prefs.setPreferren(UploadFromGalleryActivity.this, "cloudisk_session", response.getResult());
                                    RequestBuilder.setToken(response.getResult());
                                    ChooseFolderDialog dialog = ChooseFolderDialog.createInstance(getApp().getCurrentLanguage(), Constant.ACTION_BAR_UPLOAD_FROM_GALLERY);
                                    dialog.setListener(UploadFromGalleryActivity.this);
                                    dialog.show(getSupportFragmentManager(), TAG_CHOOSE_FOLDER_DIALOG);
                                }
                            });
                        } else {
                            stopProcessDialogOnUIThread();
                            showAlertOnUIThread(getString(R.string.login_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or Volley failure shows the same login_error alert as a
                        // non-zero status.
                        stopProcessDialogOnUIThread();
                        showAlertOnUIThread(getString(R.string.login_error));
                        closeProgressDialog();
                    }
                });
        request.setTag(TAG_REQUEST);
        VolleySingleton.getInstance(UploadFromGalleryActivity.this).getRequestQueue().add(request);
    }

    /**
     * Returns true only if at least one entry was added to paths. ACTION_SEND with a stream adds
     * one path; all three MIME branches call the same resolver. ACTION_SEND without a stream, with
     * a "text/plain" type, adds the text plus a ";text/plain" marker. ACTION_SEND_MULTIPLE adds
     * one entry per URI. Any other action returns false.
     */
    private boolean checkMediaFromGallery() {
        boolean check = false;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        String type = intent.getType();
        //reset kq
        paths.clear();
        if (Intent.ACTION_SEND.equals(action)) {
            // Just one
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (extras.containsKey(Intent.EXTRA_STREAM) && uri != null) {
                check = true;
                if (type.startsWith("image/")) {
                    paths.add(MyFileUtils.getRealFilePathFromGalleryV2(getApplicationContext(), uri));
                } else if (type.startsWith("video/")) {
                    paths.add(MyFileUtils.getRealFilePathFromGalleryV2(getApplicationContext(), uri));
                } else {
                    paths.add(MyFileUtils.getRealFilePathFromGalleryV2(getApplicationContext(), uri));
                }
            } else if (type.startsWith("text/plain")) {
                String sharedText = intent.getExtras().getString(Intent.EXTRA_TEXT);
                paths.add(sharedText + ";text/plain");
                Log.v(sharedText);
                check = true;
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // Multiple
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (extras.containsKey(Intent.EXTRA_STREAM) && uris != null) {
                // The resolver is picked by a substring of the URI text. For example,
                // ".../video/media/7" contains "video/" and uses getVideoRealPath. URIs matching
                // neither substring use the image resolver. An empty list leaves check false.
                for (Uri uri : uris) {
                    if (uri.toString().contains("images/")) {
                        paths.add(MyFileUtils.getImageRealPathV2(uri, getApplicationContext()));
                    } else if (uri.toString().contains("video/")) {
                        paths.add(MyFileUtils.getVideoRealPath(uri, getApplicationContext()));
                    } else {
                        paths.add(MyFileUtils.getImageRealPathV2(uri, getApplicationContext()));
                    }
                    check = true;
                }
            }
        }
        return check;
    }

    /**
     * Copy, move and restore choices from the folder dialog do nothing on this screen.
     */
    @Override
    public void onWillCopy(BaseItem folderItem) {

    }

    @Override
    public void onWillMove(BaseItem folderItem) {

    }

    @Override
    public void onWillUpload(BaseItem folderItem) {
        // The paths list goes under "paths" and the folder's mKey under "dest". The activity then
        // finishes and leaves the transfer to the service.
        Intent intent = new Intent(UploadFromGalleryActivity.this, InstanceUploadService.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("dest", folderItem.mKey);
        startService(intent);
        closeProgressDialog();
        finish();
    }

    @Override
    public void onWillRestore(BaseItem folderItem) {
    }

    /**
     * Closes the activity when the alert button is pressed.
     */
    DialogInterface.OnClickListener loginError = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            UploadFromGalleryActivity.this.finish();
        }
    };
}
