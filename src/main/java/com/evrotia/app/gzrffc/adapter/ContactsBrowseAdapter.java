/*
 * Shows contacts mixed with section headers. An entry with a tag and a nickname gets a contact
 * row, and an entry with a tag but no nickname gets a header row showing the tag. A fresh view is
 * inflated on every call instead of reusing convertView, so the two row kinds never meet in a
 * recycled view.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Contact;

import java.util.ArrayList;

public class ContactsBrowseAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Contact> users;

    public ContactsBrowseAdapter(Context context, ArrayList<Contact> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The contact's id is used as the item id.
        return ((Contact) getItem(position)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Contact user = (Contact) getItem(position);
        // Only entries with a non-empty tag get a new view; for others, the convertView passed in
        // is returned unchanged.
        if (!TextUtils.isEmpty(user.tag)) {
            // 判断条目类型
            if (!TextUtils.isEmpty(user.nickname)) {
                convertView = View.inflate(context, R.layout.item_contacts_browse, null);
                TextView name = (TextView) convertView.findViewById(R.id.user_name);
                name.setText(user.nickname);
            } else {
                convertView = View.inflate(context, R.layout.contacts_item_tag, null);
                TextView tag = (TextView) convertView.findViewById(R.id.user_name);
                tag.setText(user.tag);
            }
        }
        return convertView;
    }
}
