/*
 * A sort-options dialog fragment with one radio group for the field (name, size or date) and one
 * for the order (ascending or descending). createInstance stores three strings, and initView
 * preselects from the first non-empty one, checked in the order date, name, size. Any value other
 * than "ASC" selects descending. On OK the checked ids are mapped to the SORT_* constants and
 * passed to the delegate. Save also writes both constants to preferences first, and Cancel only
 * dismisses. The delegate must be set through setDelegate, because no other code assigns it.
 */
package dalnetia.v2.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import dalnetia.v2.pref.Prefs;

import webdisk.globalgroupware.com.vn.hp.R;

public class SortDialog extends DialogFragment implements View.OnClickListener {
    public static final int SORT_TYPE_NAME = 1;
    public static final int SORT_TYPE_SIZE = 2;
    public static final int SORT_TYPE_DATE = 3;

    public static final int SORT_ORDER_ASC = 1;
    public static final int SORT_ORDER_DESC = 2;

    private SortDialogDelegate delegate;

    private RadioGroup radioSortType;
    private RadioGroup radioSortOrder;
    private RadioButton radName;
    private RadioButton radDate;
    private RadioButton radSize;
    private RadioButton radAsc;
    private RadioButton radDesc;
    private Button btSave;
    private Button btOk;

    private static final String BUNDLE_DATE = "BUNDLE_DATE";
    private static final String BUNDLE_NAME = "BUNDLE_NAME";
    private static final String BUNDLE_SIZE = "BUNDLE_SIZE";

    public void setDelegate(SortDialogDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * With a null bundle no arguments are set, so getStringBundle later returns "" for every key
     * and no radio button is preselected here.
     */
    private static SortDialog createInstance(Bundle bundle) {
        SortDialog fragment = new SortDialog();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Each string names the order for that field, for example date "DESC" and name "" preselects
     * Date and Descending.
     */
    public static SortDialog createInstance(Context context, String date, String name, String size) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_DATE, date);
        bundle.putString(BUNDLE_NAME, name);
        bundle.putString(BUNDLE_SIZE, size);
        return SortDialog.createInstance(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns when the dialog, its window or the activity is missing, so setLayout is never
        // called on null.
        if (getDialog() == null || getDialog().getWindow() == null || getActivity() == null)
            return;
        // Applied on each resume, fixing the width to the dimension resource while the height
        // wraps the content.
        int lcWidth = getResources().getDimensionPixelOffset(R.dimen.dialog_sort_width);
        getDialog().getWindow().setLayout(lcWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_sort_choice, container, false);
        if (getDialog() != null && getDialog().getWindow() != null && getActivity() != null) {
            // Requested here, before the fragment attaches the content view to the dialog. A color
            // of 0 gives a fully transparent window background.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        initView(v);
        return v;
    }

    private void initView(View v) {
        radioSortType = (RadioGroup) v.findViewById(R.id.rg_sort_type);
        radioSortOrder = (RadioGroup) v.findViewById(R.id.rg_sort_order);

        radName = (RadioButton) v.findViewById(R.id.sort_type_name);
        radDate = (RadioButton) v.findViewById(R.id.sort_type_date);
        radSize = (RadioButton) v.findViewById(R.id.sort_type_size);
        radAsc = (RadioButton) v.findViewById(R.id.sort_asc);
        radDesc = (RadioButton) v.findViewById(R.id.sort_desc);

        btSave = (Button) v.findViewById(R.id.bt_save);
        btOk = (Button) v.findViewById(R.id.bt_ok);
        btSave.setOnClickListener(this);
        btOk.setOnClickListener(this);

        v.findViewById(R.id.tv_cancel).setOnClickListener(this);

        // Date takes priority over name, and name over size. With date "" and name "ASC", Name and
        // Ascending are checked. When all three are empty, the layout's own defaults stay in
        // place.
        if (!getStringBundle(BUNDLE_DATE).equals("")) {
            radDate.setChecked(true);
            radName.setChecked(false);
            radSize.setChecked(false);

            radAsc.setChecked(getStringBundle(BUNDLE_DATE).equals("ASC"));
            radDesc.setChecked(!getStringBundle(BUNDLE_DATE).equals("ASC"));

        } else if (!getStringBundle(BUNDLE_NAME).equals("")) {
            radDate.setChecked(false);
            radName.setChecked(true);
            radSize.setChecked(false);

            radAsc.setChecked(getStringBundle(BUNDLE_NAME).equals("ASC"));
            radDesc.setChecked(!getStringBundle(BUNDLE_NAME).equals("ASC"));
        } else if (!getStringBundle(BUNDLE_SIZE).equals("")) {
            radDate.setChecked(false);
            radName.setChecked(false);
            radSize.setChecked(true);

            radAsc.setChecked(getStringBundle(BUNDLE_SIZE).equals("ASC"));
            radDesc.setChecked(!getStringBundle(BUNDLE_SIZE).equals("ASC"));

        }

    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.tv_cancel) {
            dismiss();
            return;
        }
        // Either id is -1 when its group has nothing checked, which the mappers below turn into
        // SORT_TYPE_NAME and SORT_ORDER_DESC.
        int sortType = radioSortType.getCheckedRadioButtonId();
        int sortOrder = radioSortOrder.getCheckedRadioButtonId();
        if (viewID == R.id.bt_save) {
            // Persists the int constants under "pref_sort_type" and "pref_sort_order", not the
            // view ids.
            Prefs.setPreferren(getActivity(), "pref_sort_type", getSortType(sortType));
            Prefs.setPreferren(getActivity(), "pref_sort_order", getSortOrder(sortOrder));
            if (delegate != null)
                delegate.SortDialog_didChoiceSort(getSortType(sortType), getSortOrder(sortOrder));
            dismiss();
        } else if (viewID == R.id.bt_ok) {
            if (delegate != null)
                delegate.SortDialog_didChoiceSort(getSortType(sortType), getSortOrder(sortOrder));
            dismiss();
        }
    }

    /**
     * Thin wrapper around show(fm, tag).
     */
    public void onShow(FragmentManager fm, String tag) {
        SortDialog.this.show(fm, tag);
    }

    public interface SortDialogDelegate {
        void SortDialog_didChoiceSort(int typeSort, int orderSort);
    }

    /**
     * Returns "" when there are no arguments or the key is absent, so callers can compare with
     * equals without null checks for those cases.
     */
    private String getStringBundle(String key) {
        if (getArguments() != null && getArguments().containsKey(key))
            return getArguments().getString(key);
        return "";
    }

    /**
     * Only the ascending button maps to SORT_ORDER_ASC. Any other id, including -1, gives
     * SORT_ORDER_DESC.
     */
    private int getSortOrder(int value) {
        if (value == R.id.sort_asc)
            return SORT_ORDER_ASC;
        return SORT_ORDER_DESC;
    }

    /**
     * Unknown ids, including -1, fall back to SORT_TYPE_NAME.
     */
    private int getSortType(int value) {
        if (value == R.id.sort_type_date)
            return SORT_TYPE_DATE;
        else if (value == R.id.sort_type_name)
            return SORT_TYPE_NAME;
        else if (value == R.id.sort_type_size)
            return SORT_TYPE_SIZE;
        return SORT_TYPE_NAME;
    }
}
