/*
 * Lists the phone's address-book contacts so the user can tick some to invite, with a search box
 * that filters the list. initActions reads each contact's _ID and DISPLAY_NAME into users and
 * passes the list to ContactsUtils.groupUsers, createContacts and createSelectedContacts before
 * binding an adapter. Item taps toggle a row's check state through the adapter. Each keystroke
 * rebuilds the adapter over either the full list or the ContactsUtils.searchUsers results. The
 * title's top-right button shows a toast with the nicknames of the selected contacts.
 */
package com.evrotia.app.gzrffc.ui;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.ContactsInviteAdapter;
import com.evrotia.app.gzrffc.bean.Contact;
import com.evrotia.app.gzrffc.util.ContactsUtils;
import com.evrotia.app.gzrffc.view.ActivityTitleView;

import java.util.ArrayList;
import java.util.Locale;

public class ContactsInviteActivity extends BaseActivity {
	private EditText searchEditText;
	private ListView listView;
	private ContactsInviteAdapter adapter;
	private TextView empty;
	private ActivityTitleView mActivityTitleView;
	/**
	 * These maps are static, so they outlive this activity; logSelectedList looks up each key of
	 * SELECTED_CONTACTS in CONTACTS and expects a Contact to be stored there.
	 */
	public static SparseArray<Contact> CONTACTS = new SparseArray<Contact>();
	public static SparseBooleanArray SELECTED_CONTACTS = new SparseBooleanArray();
	/**
	 * users holds every contact read from the provider; results is what the adapter currently
	 * shows, and is the same list object as users while the search box is empty.
	 */
	private ArrayList<Contact> users = new ArrayList<Contact>();
	private ArrayList<Contact> results = new ArrayList<Contact>();

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_contacts_invite);
		mActivityTitleView = (ActivityTitleView) findViewById(R.id.contacts_invite_title);
		searchEditText = (EditText) findViewById(R.id.search);
		listView = (ListView) findViewById(R.id.contacts);
		// The empty-state view is added over the content and starts hidden; setEmptyView makes the
		// ListView show it only when its adapter has no rows.
		empty = (TextView) View.inflate(this, R.layout.contacts_empty, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(empty, params);
		empty.setVisibility(View.GONE);
		listView.setEmptyView(empty);
	}

	@Override
	protected void initListeners() {
		mActivityTitleView.setTopRightListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.changeCheckedStateByPosition(position);
				adapter.notifyDataSetChanged();
				adapter.logSelectedList();
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					// An empty query shows the full list again instead of searching.
					results = users;
				} else {
					// The query is upper-cased with Locale.CHINESE before it goes to searchUsers,
					// so typing "li" searches for "LI".
					results = ContactsUtils.searchUsers(s.toString().toUpperCase(Locale.CHINESE), users);
				}
				// A new adapter is built on every change, and the adapter field is replaced so the
				// item-click listener toggles rows in the list now shown.
				adapter = new ContactsInviteAdapter(ContactsInviteActivity.this, results);
				listView.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void initActions() {
		// 手机通讯录中的联系人
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			// Column indexes follow the projection order: 0 is _ID and 1 is DISPLAY_NAME.
			while (cursor.moveToNext()) {
				Contact contact = new Contact();
				contact.id = cursor.getInt(0);
				contact.nickname = cursor.getString(1);
				users.add(contact);
			}
			// A null cursor skips the loop, leaving users empty, so the empty view is shown.
			cursor.close();
		}
		ContactsUtils.groupUsers(users);
		ContactsUtils.createContacts(users);
		ContactsUtils.createSelectedContacts(users);
		adapter = new ContactsInviteAdapter(this, users);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_topright_button:
			Toast.makeText(this, "\ufffd\ufffd\u0461\ufffd\u0435\ufffd\ufffd\ufffd\u03f5\ufffd\u02e3\ufffd" + logSelectedList(),
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	public String logSelectedList() {
		StringBuilder builder = new StringBuilder();
		// Appends the nickname only for keys marked true, each followed by " | "; for checked
		// contacts A and B the result is "A | B | ".
		for (int i = 0; i < SELECTED_CONTACTS.size(); i++) {
			int key = SELECTED_CONTACTS.keyAt(i);
			boolean checked = SELECTED_CONTACTS.get(key);
			if (checked) {
				builder.append(CONTACTS.get(key).nickname).append(" | ");
			}
		}
		return builder.toString();
	}
}
