/*
 * Hosts two tabs for the app's current item, one for creating a memo and one for its memo history,
 * each in its own container. Switching tabs toggles which container is visible and recolours the
 * tab bars. Each fragment is created only on the first visit to its tab and found again by tag
 * afterwards, so returning to a tab shows the existing fragment. The item from getApp().getItem()
 * supplies the title and the key passed to the fragments, and leaving the screen clears it.
 */
package dalnetia.v2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.fragment.MemoCreateFragment;
import dalnetia.v2.fragment.MemoHistoryFragment;
import dalnetia.v2.util.Utils;

import com.garteno.font_awesome.AwesomeTextView;

import webdisk.globalgroupware.com.vn.hp.R;

public class MemoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tags under which the fragments are added and later looked up, so a second copy is never
     * created.
     */
    private static final String MEMO_CREATE_FRAGMENT_TAG = "MEMO_CREATE_FRAGMENT_TAG";
    private static final String MEMO_HISTORY_FRAGMENT_TAG = "MEMO_HISTORY_FRAGMENT_TAG";


    private TextView mTvTitle;
    private AwesomeTextView mTvBack;
    private LinearLayout mVgMemoCreate, mVgMemoHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);
        initView();


    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_memo_name);
        mTvBack = (AwesomeTextView) findViewById(R.id.ic_header_back);
        mVgMemoCreate = (LinearLayout) findViewById(R.id.vg_memo_create);
        mVgMemoHistory = (LinearLayout) findViewById(R.id.vg_memo_history);

        mTvBack.setOnClickListener(this);
        mVgMemoCreate.setOnClickListener(this);
        mVgMemoHistory.setOnClickListener(this);


        // getApp().getItem() must already be set when this screen starts; its name fills the
        // header and its key goes to both fragments.
        mTvTitle.setText(getApp().getItem().mName);
        // A tab is only opened when extras exist. A missing "memo_history" value defaults to the
        // create tab, and values other than 1 or 2 open neither.
        if (null != getIntent().getExtras()) {
            // 1 opens the create tab, 2 the history tab
            int memo_history = getIntent().getIntExtra("memo_history", 1);
            if (memo_history == 1) {
                updateTabs(true);
                startMemoCreateFragment("");
            } else if (memo_history == 2) {
                updateTabs(false);
                startMemoHistoryFragment("", getApp().getItem().mKey);
            }
        }

    }

    /**
     * true shows the create container and false the history one. The active tab's bar gets
     * contact_buton and the inactive one gets contact_buton_selected. Switching to history also
     * hides the soft keyboard.
     */
    private void updateTabs(boolean memo_create) {

        if (memo_create) {
            findViewById(R.id.fr_memo_create).setVisibility(View.VISIBLE);
            findViewById(R.id.fr_memo_history).setVisibility(View.GONE);
            findViewById(R.id.vg_memo_history).setBackgroundColor(getResources().getColor(R.color.contact_buton_selected));
            findViewById(R.id.vg_memo_create).setBackgroundColor(getResources().getColor(R.color.contact_buton));
        } else {
            Utils.hideSoftKeyboard(this);
            findViewById(R.id.fr_memo_create).setVisibility(View.GONE);
            findViewById(R.id.fr_memo_history).setVisibility(View.VISIBLE);
            findViewById(R.id.vg_memo_history).setBackgroundColor(getResources().getColor(R.color.contact_buton));
            findViewById(R.id.vg_memo_create).setBackgroundColor(getResources().getColor(R.color.contact_buton_selected));
        }
    }

    /**
     * Selects the create tab. Only if no fragment is tagged MEMO_CREATE_FRAGMENT_TAG yet does it
     * build one from pData and the item key and add it to the back stack.
     */
    private void startMemoCreateFragment(String pData) {
        updateTabs(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        MemoCreateFragment fragment = (MemoCreateFragment) fragmentManager.findFragmentByTag(MEMO_CREATE_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = MemoCreateFragment.createInstance(pData, getApp().getItem().mKey);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fr_memo_create, fragment, MEMO_CREATE_FRAGMENT_TAG);
            transaction.addToBackStack(MEMO_CREATE_FRAGMENT_TAG);
            transaction.commit();
        }
    }

    /**
     * Mirrors startMemoCreateFragment for the history tab; this fragment is also given the current
     * language.
     */
    private void startMemoHistoryFragment(String pData, String key) {
        updateTabs(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        MemoHistoryFragment fragment = (MemoHistoryFragment) fragmentManager.findFragmentByTag(MEMO_HISTORY_FRAGMENT_TAG);
        if (fragment == null) {

            fragment = MemoHistoryFragment.createInstance(pData, key, getApp().getCurrentLanguage());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fr_memo_history, fragment, MEMO_HISTORY_FRAGMENT_TAG);
            transaction.addToBackStack(MEMO_HISTORY_FRAGMENT_TAG);
            transaction.commit();
        }

    }

    private void updateFragment(Fragment fragment, int id, String tag) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(id, fragment, tag);
            ft.detach(fragment);
            ft.attach(fragment);
            ft.commit();
        }
    }

    /**
     * Tapping a tab bar opens that tab; the header back icon goes through onBackPressed so the
     * item is cleared the same way.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vg_memo_create:
                startMemoCreateFragment("");
                break;
            case R.id.vg_memo_history:
                startMemoHistoryFragment("", getApp().getItem().mKey);
                break;
            case R.id.ic_header_back:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
       // Clearing the shared item before finishing means whatever opens this screen next must set
       // it again.
       getApp().setItem(null);
        finish();
        super.onBackPressed();
    }
}
