/*
 * Sets the content view once in the constructor; each call to show(title, adapter) writes the
 * title, binds the adapter, replaces the item listener and then shows the dialog. A tap dismisses
 * the dialog first and then passes the position and the adapter's item at that position to the
 * subclass.
 */
package com.melravex.bicycle.view.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melravex.bicycle.R;
import com.melravex.bicycle.view.BaseListAdapter;

/**
 * A titled list to pick one item from; a tap closes the dialog and calls onItemSelected with the
 * item.
 */
public abstract class SelectDialog<T> extends Dialog {

    public SelectDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cv_select);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Shows the title over the adapter's items. */
    public void show(String title, final BaseListAdapter<T> adapter) {
        ((TextView) findViewById(R.id.cv_select_title)).setText(title);
        ListView listView = (ListView) findViewById(R.id.cv_select_list);
        listView.setAdapter(adapter);
        // The listener captures this adapter, so a later show with another adapter replaces it and
        // taps read items from the new one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before the callback, so onItemSelected runs with the list already gone.
                dismiss();
                onItemSelected(position, adapter.getItem(position));
            }
        });
        show();
    }

    public abstract void onItemSelected(int position, T item);
}
