/*
 * Lets the user pick an email address from one of two tabs, a recent-contacts list and a browsable
 * contact tree, and sends the choice back to SendEmailActivity. Each tab has its own fragment in
 * its own container. The tab field decides which container is visible, which selection field
 * onItemClick writes to, and which one the save button sends. Fragments call back through
 * ContactListener: onLoadData pushes a folder name onto mListPath and opens a fragment tagged by
 * the resulting path, and back navigation pops the list and reattaches the fragment stored under
 * the shorter path's tag. Fragments are looked up by tag before being created, so revisiting a tag
 * reuses the existing instance.
 */
package dalnetia.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalnetia.v2.base.BaseActivity;
import dalnetia.v2.client.VolleySingleton;
import dalnetia.v2.fragment.EmailContactFragment;
import dalnetia.v2.fragment.EmailContactRecentFragment;
import dalnetia.v2.listener.ContactListener;

import com.garteno.font_awesome.AwesomeTextView;

import java.util.ArrayList;
import java.util.List;

import webdisk.globalgroupware.com.vn.hp.R;

public class SendEmailContactsActivity extends BaseActivity implements View.OnClickListener, ContactListener {

    private static final String TAG_REQUEST = "SendEmailContactsRrquest";

    private static final String EMAIL_CONTACT_RECENT_FRAGMENT_TAG = "EMAIL_CONTACT_RECENT_FRAGMENT_TAG";
    private static final String EMAIL_CONTACT_FRAGMENT_TAG = "EMAIL_CONTACT_FRAGMENT_TAG";

    private enum CONTACT_TAB {
        TAB_RECENT, TAB_CONTACT
    }

    /**
     * Null until onCreate calls startEmailContactRecentFragment, which sets it to TAB_RECENT
     * through updateUI.
     */
    private CONTACT_TAB mTab;

    private ImageView mIvSave;
    private TextView mTvPath;
    private AwesomeTextView mTvBack;
    private TextView mTvTitle;

    private LinearLayout mVgPath;
    private LinearLayout mVgRecent;
    private LinearLayout mVgContact;

    /**
     * Names of the folders opened in the contact tab, outermost first; createPath joins them into
     * both the shown path and the fragment tag for that level.
     */
    private List<String> mListPath;
    /**
     * Last address reported by onItemClick for each tab, kept apart so switching tabs keeps the
     * other tab's choice.
     */
    private String mRecentContacts;
    private String mContacts;

    private CONTACT_TAB getTab() {
        return mTab;
    }

    private void setTab(CONTACT_TAB tab) {
        mTab = tab;
    }

    @Override
    protected void onCreate(Bundle outState) {
        super.onCreate(outState);

        setContentView(R.layout.activity_email_contact);

        // tvTitle shows the breadcrumb path, while tv_contact_title shows the tab heading set by
        // updateButtonVg.
        mTvPath = (TextView)findViewById(R.id.tvTitle);
        mTvTitle = (TextView) findViewById(R.id.tv_contact_title);

        mIvSave = (ImageView) findViewById(R.id.iv_contact_save);
        mIvSave.setOnClickListener(this);

        mTvBack = (AwesomeTextView)findViewById(R.id.ic_back);

        mVgPath = (LinearLayout)findViewById(R.id.vg_path);
        mVgRecent = (LinearLayout)findViewById(R.id.vg_button_recent);
        mVgContact = (LinearLayout)findViewById(R.id.vg_button_contact);

        mVgPath.setVisibility(View.GONE);

        mListPath = new ArrayList<String>();

        // Get the passed contacts, from the intent or the saved state.
        String contacts;
        Bundle extras = getIntent().getExtras();
        // Intent extras, when present, replace the saved-state bundle, so the "contacts" value is
        // read from the intent first.
        if (extras != null) {
            outState = extras;
        }
        contacts = outState.getString("contacts");

        mVgRecent.setOnClickListener(this);
        mVgContact.setOnClickListener(this);
        // Highlights the recent tab to match the fragment started below.
        updateButtonVg(true);

        mTvBack.setOnClickListener(this);

        // Start with no filter.
        startEmailContactRecentFragment("", contacts);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending Volley requests carrying TAG_REQUEST so their callbacks do not run after
        // the activity is gone.
        VolleySingleton.getInstance(this).getRequestQueue().cancelAll(TAG_REQUEST);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.vg_button_recent) {
            updateUI(CONTACT_TAB.TAB_RECENT);
            updateButtonVg(true);
        }
        else if (view.getId() == R.id.vg_button_contact) {
            updateUI(CONTACT_TAB.TAB_CONTACT);
            updateButtonVg(false);
            // Opens the top level of the contact tree under the fixed tag; with false, an existing
            // fragment under that tag is only made visible again, not reattached.
            startEmailContactFragment("", "ID", "", false);
        }
        else if (view.getId() == R.id.ic_back) {
            onBackPressed();
        }
        else if (view.getId() == R.id.iv_contact_save) {
            // An empty string is sent when the current tab has no selection yet, so the extra is
            // never null.
            String address = "";
            String addr;
            if (getTab() == CONTACT_TAB.TAB_RECENT) {
                addr = mRecentContacts;
            }
            else {
                addr = mContacts;
            }
            if (!TextUtils.isEmpty(addr)) {
                address = addr;
            }
            Bundle extras = new Bundle();
            extras.putString("selection", address);

            Intent intent = new Intent(getApplicationContext(), SendEmailActivity.class);
            // With both flags, an existing SendEmailActivity in the task is brought to the front
            // and receives this intent through onNewIntent instead of being recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtras(extras);

            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen from the recent tab; in the contact tab it first walks up one
        // level of the path.
        if (getTab() == CONTACT_TAB.TAB_RECENT) {
            finish();
        }
        else if (getTab() == CONTACT_TAB.TAB_CONTACT) {
            if (mListPath != null && mListPath.size() > 0) {
                // Example: path [A, B] becomes [A], and createPath gives ".../A", the tag the
                // level-A fragment was added under in onLoadData.
                mListPath.remove(mListPath.size() - 1);
                String path = createPath(mListPath);
                String tag;
                // An empty path means the top level, whose fragment uses the fixed tag, so the
                // path bar is hidden.
                if (TextUtils.isEmpty(path)) {
                    tag = EMAIL_CONTACT_FRAGMENT_TAG;
                    mVgPath.setVisibility(View.GONE);
                }
                else {
                    tag = path;
                    mTvPath.setText(path);
                }

                EmailContactFragment fragment = (EmailContactFragment)getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    updateFragment(fragment, R.id.fr_contact, tag);
                }
                else {
                    // If no fragment is stored under that tag, the activity closes instead of
                    // showing a level it cannot find.
                    finish();
                }
            }
            else {
                finish();
            }
        }
    }

    @Override
    public void onItemClick(String address) {
        // The address goes into the field of the tab now shown, which the save button reads later.
        if (getTab() == CONTACT_TAB.TAB_RECENT) {
            mRecentContacts = address;
        }
        else if (getTab() == CONTACT_TAB.TAB_CONTACT) {
            mContacts = address;
        }
    }

    @Override
    public void onUpdatePath() {
        if (mListPath != null && mListPath.size() > 0) {
            mVgPath.setVisibility(View.VISIBLE);
            mTvPath.setText(createPath(mListPath));
        }
        else {
            mVgPath.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadData(String id, String name) {
        // Appending before building the tag gives each level a tag unique to its full path, e.g.
        // adding "Sales" to [Staff] yields ".../Staff/Sales"; true makes an existing fragment
        // under that tag reattach.
        mListPath.add(name);
        startEmailContactFragment("", id, createPath(mListPath), true);
    }

    private void startEmailContactRecentFragment(String filter, String contact) {
        updateUI(CONTACT_TAB.TAB_RECENT);

        FragmentManager fm = getSupportFragmentManager();
        // Reuses the fragment kept by the manager; filter and contact are only used when a new
        // instance has to be created.
        EmailContactRecentFragment fragment = (EmailContactRecentFragment)fm.findFragmentByTag(EMAIL_CONTACT_RECENT_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = EmailContactRecentFragment.createInstance(filter, contact);

            // fr_recent_contact is the container id.
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fr_recent_contact, fragment, EMAIL_CONTACT_RECENT_FRAGMENT_TAG);
            ft.addToBackStack(EMAIL_CONTACT_RECENT_FRAGMENT_TAG);
            ft.commit();
        }
        else {
            updateFragment(fragment, R.id.fr_recent_contact, EMAIL_CONTACT_RECENT_FRAGMENT_TAG);
        }
    }

    private void startEmailContactFragment(String filter, String contact, String tag, boolean isUpdatePath) {
        // Sets the tab directly rather than through updateUI, so container visibility stays as the
        // caller left it.
        setTab(CONTACT_TAB.TAB_CONTACT);

        String usedTag = tag;

        if (TextUtils.isEmpty(tag)) {
            usedTag = EMAIL_CONTACT_FRAGMENT_TAG;
        }

        FragmentManager fm = getSupportFragmentManager();
        EmailContactFragment fragment = (EmailContactFragment)fm.findFragmentByTag(usedTag);
        if (fragment == null) {
            fragment = EmailContactFragment.createInstance(filter, contact);

            // fr_contact is the container id.
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fr_contact, fragment, usedTag);
            ft.addToBackStack(usedTag);
            ft.commit();
        }
        else if (isUpdatePath) {
            updateFragment(fragment, R.id.fr_contact, usedTag);
        }
    }

    /**
     * Replacing the container, then detaching and attaching in one transaction, puts the fragment
     * back in place and makes it rebuild its view.
     */
    private void updateFragment(Fragment fragment, int framentID, String tag) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(framentID, fragment, tag);

            ft.detach(fragment);
            ft.attach(fragment);

            ft.commit();
        }
    }

    private void updateUI(CONTACT_TAB tab) {
        setTab(tab);

        if (tab == CONTACT_TAB.TAB_RECENT) {
            mVgPath.setVisibility(View.GONE);

            findViewById(R.id.fr_recent_contact).setVisibility(View.VISIBLE);
            findViewById(R.id.fr_contact).setVisibility(View.GONE);
        }
        else if (tab == CONTACT_TAB.TAB_CONTACT) {
            // The path bar shows only when at least one folder level is open.
            if (mListPath != null && mListPath.size() > 0) {
                mVgPath.setVisibility(View.VISIBLE);
            }
            else {
                mVgPath.setVisibility(View.GONE);
            }

            findViewById(R.id.fr_recent_contact).setVisibility(View.GONE);
            findViewById(R.id.fr_contact).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: [A, B] gives ".../A/B"; a null or empty list gives "", which callers treat as the
     * top level.
     */
    private String createPath(List<String> listItem) {
        if (listItem != null && listItem.size() > 0) {
            StringBuffer sb = new StringBuffer("...");
            for (int i = 0; i < listItem.size(); i++) {
                sb.append("/" + listItem.get(i));
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Sets the heading for the chosen tab and swaps the contact_buton and contact_buton_selected
     * colours between the two buttons.
     */
    private void updateButtonVg(boolean isRecent) {
        if (isRecent) {
            mTvTitle.setText(R.string.recent_contact);
            mVgContact.setBackgroundColor(getResources().getColor(R.color.contact_buton_selected));
            mVgRecent.setBackgroundColor(getResources().getColor(R.color.contact_buton));
        }
        else {
            mTvTitle.setText(R.string.choice_user);
            mVgContact.setBackgroundColor(getResources().getColor(R.color.contact_buton));
            mVgRecent.setBackgroundColor(getResources().getColor(R.color.contact_buton_selected));
        }
    }
}
