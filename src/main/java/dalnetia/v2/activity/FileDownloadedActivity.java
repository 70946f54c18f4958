/*
 * Lists the files in the folder FileFolderManager reports after setDefault, loaded by a
 * FileDownloadLoader whose Vector result fills FileDownloadAdapter. Tapping a row opens that file
 * through ActivityUtils.startExecuteFile. The loader is restarted on every onStart, so the list is
 * rebuilt each time the screen becomes visible.
 */
package dalnetia.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dalnetia.v2.adapter.FileDownloadAdapter;
import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.loader.FileDownloadLoader;
import dalnetia.v2.util.ActivityUtils;

import java.io.File;
import java.util.Vector;

import webdisk.globalgroupware.com.vn.hp.R;

public class FileDownloadedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Vector> {

    FileDownloadAdapter adapter;
    private ListView listView;
    private ActionBar actionBar;
    /**
     * The only loader id this activity uses, passed to restartLoader in onStart.
     */
    private static final int LOADER_FILE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listFile);
        adapter = new FileDownloadAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are cast to File, so the loader's Vector must hold File objects for taps to
                // work.
                File file = (File) adapter.getItem(position);
                ActivityUtils.startExecuteFile(FileDownloadedActivity.this, file.getAbsolutePath());
            }
        });

        findViewById(R.id.ic_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // restartLoader, unlike initLoader, drops any earlier result and reloads, so files changed
        // while the screen was hidden show up.
        getSupportLoaderManager().restartLoader(LOADER_FILE, null, this);
    }

    @Override
    public Loader<Vector> onCreateLoader(int id, Bundle args) {
        // The shared manager gets setDefault before its path is read, so the loader scans the path
        // as it stands after that call.
        FileFolderManager fileFolderManager = FileFolderManager.getInstance(this);
        fileFolderManager.setDefault();
        return new FileDownloadLoader<>(this, fileFolderManager.getPath());
    }

    @Override
    public void onLoadFinished(Loader<Vector> loader, Vector fileVector) {
        // The adapter is built in initView during onCreate, before onStart starts the loader.
        if(adapter!=null){
            adapter.setList(fileVector);
        }
    }

    @Override
    public void onLoaderReset(Loader<Vector> loader) {

    }


    public static void startFileDownloadActivity(Context context){
        Intent fileDownloadIntent = new Intent(context, FileDownloadedActivity.class);
        context.startActivity(fileDownloadIntent);
    }

    @Override
    protected boolean isCheckOfflineMode() {
        return false ;
    }

}
