package net.garletor.garletor.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The list of fragment/UserFragment carries only its header_user header, so the adapter has no
 * rows; ListView shows its headers only once an adapter is set.
 */
public class UserListAdapter extends BaseAdapter {

    public UserListAdapter(Context context) {
    }

    @Override
    public int getCount() {
        // There are always zero rows, so ListView never asks for a row view and only the header is
        // shown.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
