/*
 * Shows the caller's account list as drop-down rows and turns taps into index callbacks; the
 * adapter holds that same list object, not a copy. A tap on a row reports its position through
 * OnItemClickListener, and a tap on the delete view reports it through OnDelBtnClickListener.
 * Either listener may be left unset, and then that tap does nothing. The index is a position in
 * the shared list, so a listener can look the email up in the list it passed in.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorex.oversea.sdk.base.ResourceUtil;

import java.util.ArrayList;

/**
 * Rows of the saved-accounts drop-down (layout ema_item): the email, and a delete button.
 */
public class SelectListAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClicked(int index);
    }

    public interface OnDelBtnClickListener {
        void onDelBtnClicked(int index);
    }

    private final Activity mAct;
    private final ResourceUtil mRes;
    private final ArrayList<String> mAccounts;
    private OnItemClickListener mItemListener;
    private OnDelBtnClickListener mDelListener;

    public SelectListAdapter(Activity activity, ArrayList<String> accounts) {
        mAct = activity;
        mRes = ResourceUtil.getInstance(activity);
        mAccounts = accounts;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemListener = listener;
    }

    public void setOnDelBtnClickListener(OnDelBtnClickListener listener) {
        mDelListener = listener;
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since rows have no other stable key.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their inflated views; only new rows are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mAct).inflate(mRes.getLayoutId("ema_item"), parent, false);
        }
        TextView account = convertView.findViewById(mRes.getIdentifier("input_selectitem_account", "id"));
        account.setText(mAccounts.get(position));
        // Listeners are set again on every call, recycled rows included, so each captures the
        // row's current position rather than the one the view was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null) {
                    mItemListener.onItemClicked(position);
                }
            }
        });
        convertView.findViewById(mRes.getIdentifier("input_selectitem_delete", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelListener != null) {
                    mDelListener.onDelBtnClicked(position);
                }
            }
        });
        return convertView;
    }
}
