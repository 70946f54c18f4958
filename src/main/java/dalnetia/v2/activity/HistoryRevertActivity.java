/*
 * Shows the stored versions of one file, fetched by the key passed in the "BUNDLE_REVERT_FILE_KEY"
 * extra. The user can revert the file to a tapped version, or switch into delete mode and remove
 * the checked versions. The flag isModeDelete is shared state: every change to it is mirrored to
 * the toolbar through updateToolBarUI and to the adapter through updateMode. All three server
 * calls read the domain and session from Prefs and go through the Volley queue under TAG_REQUEST.
 * A successful revert or delete finishes with result code 1 and a true "result" extra.
 */
package dalnetia.v2.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnetia.v2.adapter.HistoryRevertAdapter;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.CommonActionRequest;
import dalnetia.v2.client.DeleteFileFolderRequest;
import dalnetia.v2.client.HistoryRevertFileRequest;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.model.CommonResponse;
import dalnetia.v2.model.HistoryRevertFileResponse;
import dalnetia.v2.pref.Prefs;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garteno.font_awesome.AwesomeTextView;
import com.garteno.utilities.utils.Debug;
import com.garteno.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import webdisk.globalgroupware.com.vn.hp.R;

public class HistoryRevertActivity extends BaseActivity implements HistoryRevertAdapter.HistoryRevertDelegate, View.OnClickListener{

    /**
     * Serves both as the log tag and as the Volley tag attached to every request this screen
     * sends.
     */
    private static final String TAG_REQUEST = "HistoryRevertActivity";

    /**
     * Last list returned by the history request; the adapter is handed the same reference.
     */
    private List<HistoryRevertFileResponse> mListFile;
    private HistoryRevertAdapter mAdapter;
    private RecyclerView mRvFile;
    private TextView mTvTitle;
    private AwesomeTextView mIcDelete;
    private CheckBox mCbAll;
    private Button mBtnDelete;
    /**
     * True while the list is in deletion mode; starts false in init, is set by the delete icon and
     * is cleared by either back action.
     */
    private boolean isModeDelete;
    private RelativeLayout mVgDeleteAll;
    /**
     * Keys the adapter reported as checked at the moment the delete button was pressed.
     */
    private ArrayList<String> mListKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_revert_activity);
        init();

    }

    /**
     * Adapter callback for a tapped version: asks for confirmation before the revert request is
     * sent with that version's key.
     */
    @Override
    public void onItemClick(final String pKey) {
        showAlert(getString(R.string.revert_file_confirm), getString(R.string.file_revert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE; any other
                // button does nothing here.
                if (which == -1) {
                    requestChangeFile(pKey);
                } else if (which == -2) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Back first leaves delete mode and only closes the screen when already in normal mode; the
     * header back icon in onClick follows the same steps.
     */
    @Override
    public void onBackPressed() {
        Debug.d(TAG_REQUEST, "onBackPressed");
        if (isModeDelete) {
            isModeDelete = false;
            updateToolBarUI(isModeDelete);
            if (null != mAdapter) {
                mAdapter.updateMode(isModeDelete);
            }
        } else {
            finish();
        }
    }

    private void init() {
        isModeDelete = false;
        Bundle bundle = getIntent().getExtras();
        // Without this extra no history is requested and the list stays empty.
        if (null != bundle && bundle.containsKey("BUNDLE_REVERT_FILE_KEY")) {
            // The request is queued before the views and adapter exist; Volley delivers the
            // listener later on the main thread, after init has returned, so mAdapter is set by
            // the time onResponse uses it.
            requestRevertFile(bundle.getString("BUNDLE_REVERT_FILE_KEY"));
        }

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIcDelete = (AwesomeTextView) findViewById(R.id.ic_delete);
        mCbAll = (CheckBox) findViewById(R.id.cb_all);
        mVgDeleteAll = (RelativeLayout) findViewById(R.id.vg_delete);
        mIcDelete.setOnClickListener(this);
        mBtnDelete=(Button)findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);
        // Checking or unchecking select-all forwards the new state to the adapter's isCheckedAll.
        mCbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(null != mAdapter)
                    mAdapter.isCheckedAll(isChecked);
            }
        });

        mRvFile = (RecyclerView) findViewById(R.id.rv_file);
        // Built with isModeDelete still false, so the adapter starts in normal mode and the
        // toolbar layout must match it.
        mAdapter = new HistoryRevertAdapter(this, isModeDelete);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvFile.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL);
        mRvFile.addItemDecoration(itemDecoration);
        mRvFile.setAdapter(mAdapter);

        // The header back icon shares onClick with the delete icon and the delete button.
        findViewById(R.id.ic_header_back).setOnClickListener(this);

    }
    /**
     * Fetches the version list for pKey; a non-null list replaces the adapter's contents, while a
     * null list or a transport error closes the progress dialog and shows the same error toast.
     */
    private void requestRevertFile(String pKey) {

        startProgressDialog();
        String url = Prefs.getPreferren(this, "cloudisk_domain");

        final String postData = HistoryRevertFileRequest.createPostHistoryRevertFile(Prefs.getPreferren(this, "cloudisk_session"), getApp().getCurrentLanguage(), pKey);
        HistoryRevertFileRequest request = new HistoryRevertFileRequest(this, url, postData, new Response.Listener<List<HistoryRevertFileResponse>>() {
            @Override
            public void onResponse(List<HistoryRevertFileResponse> response) {
                closeProgressDialog();
                if (null != response) {
                    mListFile = response;
                    mAdapter.setListFile(mListFile);

                } else {
                    showToast( R.string.error_request_file);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast(R.string.error_request_file);
                error.printStackTrace();
            }
        });

        request.setTag(TAG_REQUEST);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Asks the server to revert the file to the version identified by pKey.
     */
    private void requestChangeFile(String pKey) {

        startProgressDialog();
        String url = Prefs.getPreferren(this, "cloudisk_domain");

        final String postData = CommonActionRequest.createPostFileChange(Prefs.getPreferren(this, "cloudisk_session"), getApp().getCurrentLanguage(), pKey);
        CommonActionRequest request = new CommonActionRequest(this, url, postData, new Response.Listener<CommonResponse>() {
            @Override
            public void onResponse(CommonResponse response) {
                closeProgressDialog();

                // Only the first entry of the response list is checked. Status 1 closes the screen
                // with result code 1, any other status shows a restore-failed toast, and a null
                // response or an empty list counts as a request error.
                if (null != response && response.getList().size() > 0) {
                    if (response.getList().get(0).getStatus() == 1) {
                        showToast( R.string.restore_success);
                        Intent data = new Intent();
                        data.putExtra("result", true);
                        setResult(1, data);
                        finish();
                    } else {
                        showToast( R.string.restore_failed);
                    }
                } else {
                    showToast( R.string.error_request_file);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showToast( R.string.error_request_file);
            }
        });

        request.setTag(TAG_REQUEST);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Sends the delete body built in onClick. Without a network connection it only shows a toast
     * and returns before any progress dialog is opened.
     */
    private void deleteFileFolderRequest(String data) {

        if (!isNetworkConnectionAvailable(this)) {
            showToast(R.string.popup_alert_message);
            return;
        }

        startProgressDialog();
        final String url = Prefs.getPreferren(this, "cloudisk_domain");

        DeleteFileFolderRequest request = new DeleteFileFolderRequest(this, url, data,
                new Response.Listener<CommonResponse>() {
                    @Override
                    public void onResponse(CommonResponse response) {
                        closeProgressDialog();
                        if (response != null) {
                            // Success needs both statusHttp 0 and getAllStatus true. When the
                            // server refuses, it shows the server's own message; a non-zero
                            // statusHttp or a null response shows the generic error.
                            if (response.getStatusHttp() == 0) {
                                if (response.getAllStatus()) {
                                    showToast( R.string.action_complete);
                                    Intent data = new Intent();
                                    data.putExtra("result", true);
                                    setResult(1, data);
                                    finish();
                                } else {
                                    showToast( response.getMsgError());
                                }
                            } else {
                                showToast( R.string.error_request_file);
                            }
                        } else {
                            showToast( R.string.error_request_file);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // show error here
                handleResponseError(null, error);
            }
        });

        request.setTag(TAG_REQUEST);
        VolleySingleton.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Entering delete mode updates the toolbar and the adapter together, so both switch in
            // the same step.
            case R.id.ic_delete:
                isModeDelete = true;
                updateToolBarUI(isModeDelete);
                if (null != mAdapter) {
                    mAdapter.updateMode(isModeDelete);
                }
                break;
            case R.id.ic_header_back:
                if (isModeDelete) {
                    isModeDelete = false;
                    updateToolBarUI(isModeDelete);
                    if (null != mAdapter) {
                        mAdapter.updateMode(isModeDelete);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.btn_delete:
                // With no checked rows, a toast is shown and no request is built. Otherwise the
                // checked keys are sent with the session and the literal "N".
                if (null != mAdapter && null != mAdapter.getListKeys() && mAdapter.getListKeys().size() != 0) {
                    mListKeys = mAdapter.getListKeys();
                    String postData = DeleteFileFolderRequest.createDeletePostData(Prefs.getPreferren(this, "cloudisk_session"), mListKeys, "N");
                    deleteFileFolderRequest(postData);
                }else{
                    showToast(R.string.delete_confirm_empty_item);
                }
                break;
        }
    }

    /**
     * Delete mode shows the select-all row and the delete button in place of the delete icon and
     * the title; normal mode swaps them back.
     */
    private void updateToolBarUI(boolean isDeleteMode) {

        if (isDeleteMode) {
            mVgDeleteAll.setVisibility(View.VISIBLE);
            mIcDelete.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.GONE);
        } else {
            mVgDeleteAll.setVisibility(View.GONE);
            mIcDelete.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.VISIBLE);
        }
    }
}
