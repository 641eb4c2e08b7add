/*
 * Base for list adapters that hold their rows either in an ArrayList field or in a List field.
 * Subclasses only supply the row id and the row view. Whenever arrayItems is non-null it wins:
 * getCount and getItem read it and ignore listItems. The setters replace a null argument with an
 * empty list, and the refresh methods set the data and then notify the list view.
 */
package com.melravex.bicycle.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	public Context context;
	public List<T> listItems;
	/**
	 * Once this is non-null it takes precedence over listItems in getCount and getItem.
	 */
	public ArrayList<T> arrayItems;
	
	public Context getContext() {
		return context;
	}

	/**
	 * Null becomes an empty list, not null. Because an empty non-null arrayItems still wins,
	 * setArrayItems(null) makes getCount return 0 even if listItems holds rows.
	 */
	public void setArrayItems(ArrayList<T> items) {
		if (items != null) {
			this.arrayItems = items;
		}
		else {
			arrayItems = new ArrayList<T>();
		}
	}

    public void setListItems(List<T> items) {
        if (items != null) {
            this.listItems = items;
        }
        else {
            this.listItems = new ArrayList<T>();
        }
    }

    public void refreshArrayItems(ArrayList<T> items) {
		setArrayItems(items);
		notifyDataSetChanged();
	}

    public void refreshItems(ArrayList<T> items) { refreshArrayItems(items); }

    public void refreshListItems(List<T> items) {
        setListItems(items);
        notifyDataSetChanged();
    }

	/**
	 * Unlike setListItems, this stores the argument as given, with no empty-list substitute for
	 * null. It affects the rows shown only while arrayItems is null.
	 */
	public void replaceListItems(List items) {
        this.listItems = items;
		notifyDataSetChanged();
	}

	/**
	 * Overload chosen at compile time: an argument typed as ArrayList lands here, sets arrayItems
	 * and leaves listItems null.
	 */
	public BaseListAdapter(Context context, ArrayList<T> items) {
		this.context = context;
		setArrayItems(items);
	}

    /**
     * An argument typed as List lands here, sets listItems and leaves arrayItems null, so rows
     * come from listItems.
     */
    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        setListItems(items);
    }

	/**
	 * Example: built with a List of 3 shops, arrayItems is null and the count is 3; a later
	 * refreshArrayItems with 5 items makes it 5.
	 */
	@Override public int getCount() {
        if (arrayItems != null) {
            return arrayItems.size();
        }
		return listItems.size();
	}

	@Override public T getItem(int position) {
        if (arrayItems != null) {
            return arrayItems.get(position);
        }
		return listItems.get(position);
	}

	/**
	 * Both adapter hooks pass straight through to the subclass's abstract methods.
	 */
	@Override public long getItemId(int position) {
		return getItemIdAt(position);
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		return getViewAt(position, convertView, parent);
	}

	protected abstract long getItemIdAt(int position);

	protected abstract View getViewAt(final int position, View view, ViewGroup parent);

}
