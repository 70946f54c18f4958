/*
 * A single-choice menu dialog built from an array of labels and a matching array of flags passed
 * to ChoiceListAdapter. The adapter also receives this dialog as a click listener, so taps on a
 * row and on its radio button both reach doSelect. doSelect marks the chosen position, reports it
 * to the listener and dismisses the dialog 100 ms later.
 */
package dalnetia.v2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import dalnetia.v2.adapter.ChoiceListAdapter;

import webdisk.globalgroupware.com.vn.hp.R;

public class MenuMoreDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
    
    private ListView listView;
    private MenuMoreDialogListener listener;
    private ChoiceListAdapter adapter;
    /**
     * A single shared runnable, so every delayed dismiss posts the same object.
     */
    private Runnable mDismissRunnable = new Runnable() {
        public void run() {
            dismiss();
        }
    };

    public interface MenuMoreDialogListener {
        void onClick(int pos);
    }

    public MenuMoreDialog(Context context, MenuMoreDialogListener listener, String[] arrayMenu, boolean[] items) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dlg);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new ChoiceListAdapter(context, arrayMenu, items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        doSelect(position);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof RadioButton) {
            RadioButton button = (RadioButton) v;
            // Expects the adapter to tag each radio button with its row position. A tag that is
            // not a number throws NumberFormatException.
            int pos = Integer.parseInt(button.getTag().toString());
            doSelect(pos);
        }
    }

    private void doSelect(final int pos) {
        // With no listener, the selection is ignored and the dialog stays open.
        if (listener == null) {
            return;
        }

        adapter.selected = pos;
        adapter.notifyDataSetChanged();
        listener.onClick(pos);

        // The Handler is bound to the calling thread's looper, so the dismiss runs on that thread
        // 100 ms after the listener has been notified.
        Handler handler = new Handler();
        handler.postDelayed(mDismissRunnable, 100);
    }

}
