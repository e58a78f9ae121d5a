package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SelectListAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClicked(int index);
    }

    public interface OnDelBtnClickListener {
        void onDelBtnClicked(int index);
    }

    private final ArrayList<String> mAccounts;

    public SelectListAdapter(Activity activity, ArrayList<String> accounts) { mAccounts = accounts; }
    public void setOnItemClickListener(OnItemClickListener listener) { }
    public void setOnDelBtnClickListener(OnDelBtnClickListener listener) { }
    @Override public int getCount() { return mAccounts.size(); }
    @Override public Object getItem(int position) { return mAccounts.get(position); }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
}
