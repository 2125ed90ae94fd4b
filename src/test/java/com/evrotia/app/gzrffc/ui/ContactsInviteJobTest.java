/*
 * Tests inviting device contacts. A content provider registered under the contacts authority
 * supplies three fixed contacts, and ContactsInviteActivity must group them under letter headers,
 * toggle a choice on each tap and list the chosen names when the title button is pressed. It must
 * also filter the list by name or initials typed into the search field. The provider is set up
 * before every test, so both the screen reached from ContactsActivity and the one built directly
 * read the same rows.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactsInviteJobTest {

	/** The device's contacts, as the host's contacts provider gives them. */
	public static class DeviceContacts extends ContentProvider {
		/**
		 * Returns the same three rows for every query, ignoring projection, selection and order,
		 * so any sorting or grouping seen on screen is the app's own.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME });
			cursor.addRow(new Object[] { 11, "张三" });
			cursor.addRow(new Object[] { 12, "李四" });
			cursor.addRow(new Object[] { 13, "Bob" });
			return cursor;
		}

		/**
		 * The write operations do nothing, because the tests only read contacts.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		// Registers DeviceContacts for the contacts authority before each test, so the app's
		// contact query reaches it.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	private static boolean checked(ListView list, int position) {
		// Asks the adapter for a fresh row view at the position, so the check box reflects the
		// adapter's state and not a view already on screen.
		return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkbox)).isChecked();
	}

	@Test
	public void contactsAreGroupedTappedToChooseAndTheTitleButtonNamesTheChosen() {
		assertTrue(Host.login("tom", "tom12345"));
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		contacts.findViewById(R.id.activity_topright_button).performClick();
		ContactsInviteActivity invite = Robolectric
				.buildActivity(ContactsInviteActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
		ListView list = invite.findViewById(R.id.contacts);
		// Headers take positions too: B 0, Bob 1, L 2, 李四 3, Z 4, 张三 5. That is why the clicks
		// below use positions 3, 5 and 1 with contact ids 12, 11 and 13.
		assertTrue(Host.await(() -> Host.texts(list).equals(Arrays.asList("B", "Bob", "L", "李四", "Z", "张三")), 5000));

		list.performItemClick(null, 3, 12);
		list.performItemClick(null, 5, 11);
		// Tapping position 1 a second time takes that choice back, so only two contacts stay
		// chosen.
		list.performItemClick(null, 1, 13);
		list.performItemClick(null, 1, 13);
		assertTrue(checked(list, 3) && checked(list, 5) && !checked(list, 1));
		invite.findViewById(R.id.activity_topright_button).performClick();
		// Only the end of the toast is checked: each chosen name is followed by " | ", and the
		// order is not the order of the taps.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("张三 | 李四 | "));
	}

	@Test
	public void searchShowsTheContactsWhoseNameOrPinyinHoldsTheText() {
		ContactsInviteActivity invite = Robolectric.buildActivity(ContactsInviteActivity.class).setup().get();
		ListView list = invite.findViewById(R.id.contacts);
		EditText search = invite.findViewById(R.id.search);
		search.setText("李");
		assertTrue(Host.await(() -> Host.texts(list).equals(Arrays.asList("李四")), 5000));
		search.setText("zs");
		// "zs" matches by the initials of the name's pinyin, not by its characters.
		assertTrue(Host.await(() -> Host.texts(list).equals(Arrays.asList("张三")), 5000));
		search.setText("");
		// An empty search brings back all six rows, headers included.
		assertEquals(6, list.getCount());
	}
}
