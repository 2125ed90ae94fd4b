/*
 * Lists a copy of GzrffcApplication.mInvitations. A tap hands that Invitation to
 * ContactsAuthActivity for a result. On RESULT_OK, InviteUtil.getFreshInvitations gets readIds and
 * mInvitations, and the copy is rebuilt. initViews must run before initListeners and initActions,
 * since both use listView.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Invitation;
import com.evrotia.app.gzrffc.util.InviteUtil;

import java.util.ArrayList;

/**
 * 好友邀请列表: the invitations InviteService fetched. A tap opens the invitation to accept or
 * reject it.
 */
public class InvitationsActivity extends BaseActivity {

	/**
	 * Request code that ties onActivityResult to the ContactsAuthActivity started by a tap.
	 */
	private static final int AUTH_INVITATION = 0x100;

	private ListView listView;
	private InvitationAdapter adapter;
	/**
	 * Backing list of the adapter; only showInvitations changes it.
	 */
	private ArrayList<Invitation> invitations = new ArrayList<Invitation>();

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_invitations);
		listView = (ListView) findViewById(R.id.invitations);
	}

	@Override
	protected void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ContactsAuthActivity.class);
				// Invitation is Parcelable, so the whole record travels in the extra.
				// getItemAtPosition returns the adapter's getItem, the row from the copy.
				intent.putExtra("invitation", (Invitation) parent.getItemAtPosition(position));
				startActivityForResult(intent, AUTH_INVITATION);
			}
		});
	}

	@Override
	protected void initActions() {
		adapter = new InvitationAdapter();
		listView.setAdapter(adapter);
		showInvitations();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ContactsAuthActivity put the answered invitation's id in readIds; it leaves the list.
		if (requestCode == AUTH_INVITATION && resultCode == RESULT_OK) {
			// Refreshing only on RESULT_OK means a back press leaves the list as it was.
			InviteUtil.getFreshInvitations(GzrffcApplication.readIds, GzrffcApplication.mInvitations);
			showInvitations();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The list shown is a copy, so a fresh list from InviteService does not change the rows behind
	 * the adapter's back.
	 */
	private void showInvitations() {
		// Clear then addAll keeps the same list object the adapter reads; an empty mInvitations
		// leaves an empty list.
		invitations.clear();
		invitations.addAll(GzrffcApplication.mInvitations);
		adapter.notifyDataSetChanged();
	}

	private class InvitationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return invitations.size();
		}

		@Override
		public Object getItem(int position) {
			return invitations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return invitations.get(position).Id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No ViewHolder: the TextView is looked up each time, on new and recycled rows.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_invitation, null);
			}
			Invitation invitation = invitations.get(position);
			TextView msg = (TextView) convertView.findViewById(R.id.invitation_msg);
			// e.g. a FriendName of A and Content of hello show as "A: hello".
			msg.setText(invitation.FriendName + ": " + invitation.Content);
			return convertView;
		}
	}
}
