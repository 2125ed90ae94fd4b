/*
 * Lists contacts with section headers like the browse list, but each contact row has a checkbox.
 * The checkbox state lives in ContactsInviteActivity.SELECTED_CONTACTS, keyed by contact id, not
 * in the adapter. changeCheckedStateByPosition flips an entry in that map. logSelectedList logs
 * the nicknames of checked entries, looking each one up in ContactsInviteActivity.CONTACTS by the
 * same key. Views are inflated fresh on every call, so each checkbox is set again from the map on
 * every bind.
 */
package com.evrotia.app.gzrffc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Contact;
import com.evrotia.app.gzrffc.ui.ContactsInviteActivity;

import java.util.ArrayList;

public class ContactsInviteAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Contact> users;

	public ContactsInviteAdapter(Context context, ArrayList<Contact> users) {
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
		return ((Contact) getItem(position)).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Contact user = (Contact) getItem(position);
		if (!TextUtils.isEmpty(user.tag)) {
			// 判断条目类型
			if (!TextUtils.isEmpty(user.nickname)) {
				convertView = View.inflate(context, R.layout.item_contacts_invite, null);
				TextView name = (TextView) convertView.findViewById(R.id.user_name);
				CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
				name.setText(user.nickname);
				// The item id is the contact id cast to int, the same key that
				// changeCheckedStateByPosition writes.
				cb.setChecked(ContactsInviteActivity.SELECTED_CONTACTS.get((int) getItemId(position)));
			} else {
				convertView = View.inflate(context, R.layout.contacts_item_tag, null);
				TextView tag = (TextView) convertView.findViewById(R.id.user_name);
				tag.setText(user.tag);
			}
		}
		return convertView;
	}

	public void changeCheckedStateByPosition(int position) {
		int key = users.get(position).id;
		// Only the map changes here; the visible checkbox updates once the row is bound again,
		// because getView reads the map.
		ContactsInviteActivity.SELECTED_CONTACTS.put(key, !ContactsInviteActivity.SELECTED_CONTACTS.get(key));
	}

	public void logSelectedList() {
		StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ContactsInviteActivity.SELECTED_CONTACTS.size(); i++) {
            // Entries are visited by index, and keyAt turns each index back into a contact id for
            // the lookups.
            int key = ContactsInviteActivity.SELECTED_CONTACTS.keyAt(i);
            if (ContactsInviteActivity.SELECTED_CONTACTS.get(key)) {
                builder.append(ContactsInviteActivity.CONTACTS.get(key).nickname).append(" | ");
            }
        }
        Log.i("Contact", "\ufffd\ufffd\u0461\ufffd\u0435\ufffd\ufffd\ufffd\u03f5\ufffd\u02e3\ufffd" + builder.toString());
	}
}
