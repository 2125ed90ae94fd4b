/*
 * Checks the introduction menu: the squad cover flow for each position, the player pages opened
 * from it, and the team and field screens. showsPosition fetches the expected squad for a
 * position, waits for the cover flow to centre one of those players, and checks that only the
 * matching position button and label are marked. tapCentredCover taps the centred cover and builds
 * PlayerActivity from the recorded intent. assertPage compares one pager page with the player
 * details fetched for that player's _id. The squad test must run its steps in order, because each
 * position switch reuses the same screen and cover flow.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.DetailPlayer;
import com.evrotia.app.gzrffc.bean.Squad;
import com.evrotia.app.gzrffc.view.FancyCoverFlow;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The introduction menu: squad by position with the player pages, team and field. */
@RunWith(RobolectricTestRunner.class)
public class SquadJobTest {

	/**
	 * Base of the squad requests; showsPosition appends the request name and its query.
	 */
	private static final String API = "http://newdata.example/fuli/Index.php/Fuli/";

	@Test
	public void squadByPositionOpensThePlayerPages() {
		RFFCMainActivity activity = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		View screen = Host.showFromMenu(activity, R.id.introduction_tab, R.id.squad_fragment);
		FancyCoverFlow covers = screen.findViewById(R.id.squad_covers);

		// No button is clicked first, so the squad screen is expected to open on the back
		// position.
		Squad[] backs = showsPosition(screen, covers, SquadFragment.BACK, R.id.squad_back_btn);
		PlayerActivity pages = tapCentredCover(activity, covers, backs);
		ViewPager pager = pages.findViewById(R.id.player_pager);
		int at = pager.getCurrentItem();
		assertPage(pages, at, backs[at], String.valueOf(backs[at].ClothesNum));
		// The modulo wraps past the end: with 4 backs and page 3 shown, the next page checked is
		// 0.
		int other = (at + 1) % backs.length;
		pager.setCurrentItem(other);
		assertPage(pages, other, backs[other], String.valueOf(backs[other].ClothesNum));

		// Goalkeepers are only checked for the cover flow and the button marks; no player page is
		// opened for them.
		screen.findViewById(R.id.squad_goalkeeper_btn).performClick();
		showsPosition(screen, covers, SquadFragment.GOALKEEPER, R.id.squad_goalkeeper_btn);
		// The coach position is reached by clicking squad_coach, but the marked button must be
		// squad_coach_btn.
		screen.findViewById(R.id.squad_coach).performClick();
		Squad[] coaches = showsPosition(screen, covers, SquadFragment.COACH, R.id.squad_coach_btn);
		pages = tapCentredCover(activity, covers, coaches);
		at = ((ViewPager) pages.findViewById(R.id.player_pager)).getCurrentItem();
		// Coaches are expected to show an empty number field.
		assertPage(pages, at, coaches[at], "");
	}

	@Test
	public void teamAndFieldOpenFromTheirMenuItems() {
		RFFCMainActivity activity = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		View team = Host.showFromMenu(activity, R.id.introduction_tab, R.id.team_fragment);
		assertEquals(Arrays.asList(activity.getString(R.string.team_informations)), Host.texts(team));
		View field = Host.showFromMenu(activity, R.id.introduction_tab, R.id.field_fragment);
		assertEquals(Arrays.asList(activity.getString(R.string.field_informations)), Host.texts(field));
		// Showing the field screen must hide the team screen entirely, so it no longer takes
		// layout space.
		assertEquals(View.GONE, team.getVisibility());
	}

	/** A page whose player the stand-in does not know stays blank. */
	@Test
	public void unknownPlayersPageStaysBlank() {
		// The intent is built by hand with the same extras the squad screen would send, so the
		// pager opens at position 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
				.putExtra("players", "7#799#").putExtra("position", 1).putExtra("type", SquadFragment.BACK);
		PlayerActivity pages = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// The condition is never true, so this is a fixed one-second wait for any load to finish
		// before the page is checked.
		Host.await(() -> false, 1000);
		// Host.texts of the name field must be empty, meaning no text was ever filled in.
		assertEquals(Arrays.asList(), Host.texts(page(pages, 1).findViewById(R.id.player_info_name)));
	}

	/** The cover flow shows the stand-in's players at that position, and its button and label are marked. */
	private static Squad[] showsPosition(View screen, FancyCoverFlow covers, int position, int button) {
		// Fetches the expected players for this position from the same request the screen makes.
		Squad[] squad = new Gson().fromJson(Host.get(API + "GetPlayerByPos?pt=0&ss=1&tid=1&pos=" + position),
				Squad[].class);
		// The selected position can exceed the list length, so it is reduced modulo the length:
		// with 5 players, position 12 maps to player 2. Only the first text of the centred cover,
		// the Chinese name, is compared.
		assertTrue(Host.await(() -> covers.getSelectedView() != null && squad[covers.getSelectedItemPosition()
				% squad.length].ChineseName.equals(Host.texts(covers.getSelectedView()).get(0)), 5000));
		// Exactly one of the five buttons may show the checked drawable, and the others must show
		// the normal one.
		for (int id : new int[] { R.id.squad_coach_btn, R.id.squad_goalkeeper_btn, R.id.squad_back_btn,
				R.id.squad_center_btn, R.id.squad_forward_btn }) {
			ImageView other = screen.findViewById(id);
			assertEquals(id == button ? R.drawable.squad_btn_checked : R.drawable.squad_btn_normal,
					shadowOf(other.getDrawable()).getCreatedFromResId());
			// The label is taken to be the second child of the button's parent, so a change to
			// that layout order breaks this lookup.
			TextView label = (TextView) ((ViewGroup) other.getParent()).getChildAt(1);
			assertEquals(screen.getResources().getColor(id == button ? R.color.squad_text_checked
					: R.color.squad_text_normal), label.getCurrentTextColor());
		}
		return squad;
	}

	private static PlayerActivity tapCentredCover(RFFCMainActivity activity, FancyCoverFlow covers, Squad[] squad) {
		int centred = covers.getSelectedItemPosition();
		// A tap at the cover flow's own selected position, passing the adapter's item id, as a
		// user tap on the centred cover would.
		covers.performItemClick(covers.getSelectedView(), centred, covers.getItemIdAtPosition(centred));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		PlayerActivity pages = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// The pager must open at the tapped player's index within the list, using the same modulo
		// reduction as showsPosition.
		assertEquals(centred % squad.length, ((ViewPager) pages.findViewById(R.id.player_pager)).getCurrentItem());
		return pages;
	}

	/** The page shows its player's details from the stand-in, the number (or none), and the trimmed photo. */
	private static void assertPage(PlayerActivity pages, int index, Squad squad, String number) {
		// Details come from a separate request keyed by the squad entry's _id; only the first
		// element of the returned array is used.
		DetailPlayer p = new Gson().fromJson(Host.get("http://server.example/fuli/Index.php/Fuli/GetPlayerById?pid="
				+ squad._id), DetailPlayer[].class)[0];
		View page = page(pages, index);
		ImageView photo = page.findViewById(R.id.player_image);
		// The page counts as loaded once the name is filled in and the photo has been decoded as
		// an ARGB_4444 bitmap.
		assertTrue(Host.await(() -> text(page, R.id.player_info_name).length() > 0
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getConfig() == Bitmap.Config.ARGB_4444, 5000));
		// The number comes first, then six detail fields in the fixed order of the page's
		// TextViews.
		assertEquals(Arrays.asList(number, p.ChineseName, p.Nation, p.Birthday, p.Height, p.Weight, p.Experience),
				Arrays.asList(text(page, R.id.player_number), text(page, R.id.player_info_name),
						text(page, R.id.player_info_country), text(page, R.id.player_info_birthday),
						text(page, R.id.player_info_height), text(page, R.id.player_info_weight),
						text(page, R.id.player_detail_infomation)));
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * FragmentPagerAdapter tags its fragments as "android:switcher:" + pager id + ":" + item id,
	 * and here the item id is the page index. An index whose page was never created gives null and
	 * a NullPointerException.
	 */
	private static View page(PlayerActivity pages, int index) {
		return pages.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.player_pager + ":" + index).getView();
	}
}
