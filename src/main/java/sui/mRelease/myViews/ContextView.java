/*
 * An overlay layout that hosts two kinds of children: a suggestion ListView for a typed query, and
 * floating menus. Each menu is a LinearLayout tagged with a ViewEntry that holds its anchor view,
 * position and menu id. requestItems shows the list and either posts a cached result to the list's
 * UI queue or starts a background loader thread. pendingQueries, cache and sortedBookmarks hold
 * the state those tasks share with this view. dismiss removes whatever is shown and resets that
 * state. The toolbar action button is switched between its go and refresh images, and its tag
 * records the current mode.
 */
package sui.mRelease.myViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.mRelease.BrowserSettings;
import app.mRelease.Bookmark;
import app.mRelease.BrowserUtils;
import app.mRelease.NinePatchHelper;
import app.mRelease.R;
import app.mRelease.ThemeResources;
import app.mRelease.BrowserViews;

public class ContextView extends RelativeLayout {
	public static String searchText = null;
	/**
	 * Static, so results are shared by every instance. Keys are query strings, and dismiss clears
	 * the map whenever it removes the list.
	 */
	static Map cache = new HashMap();
	ArrayList<ItemListener> listeners = new ArrayList<ItemListener>();
	ListView listView = null;
	boolean dismissing = false;
	private AdapterView.OnItemClickListener itemClickListener = new ContextItemClickListener(
			this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new ContextItemLongClickListener(
			this);
	/**
	 * Queries passed to requestItems since the list was last dismissed; dismiss clears them
	 * together with the cache.
	 */
	ArrayList<String> pendingQueries = new ArrayList<String>();
	/**
	 * Stops requestItems from starting a second loader thread while this flag is set.
	 */
	boolean loadingInBackground = false;
	ArrayList<Bookmark> sortedBookmarks = new ArrayList<Bookmark>();
	private ArrayList<Object> extraItems = new ArrayList<Object>();

	public ContextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public ContextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public ContextView(Context context) {
		super(context);
		setup();
	}

	void showItem(String query) {
		// Posting to the list's message queue runs the adapter update on the UI thread after the
		// current event finishes.
		listView.post(new AdapterUpdateTask(this, query));
	}

	/**
	 * Compares by identity and returns true when some menu child was built for exactly this anchor
	 * view.
	 */
	private boolean isMenuAnchoredTo(View v) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getTag() != null
					&& child.getTag() instanceof ViewEntry
					&& ((ViewEntry) child.getTag()).view == v) {
				return true;
			}
		}
		return false;
	}

	static LinearLayout buildRow(Bookmark bookmark) {
		LinearLayout listItem = BrowserViews.createListItem();
		ImageView favicon = BrowserViews.getIconView(listItem);
		ImageView fillInButton = BrowserViews.getRightImageView(listItem);
		TextView nameTextView = BrowserViews.getTitleView(listItem);
		TextView urlTextView = BrowserViews.getSubtitleView(listItem);
		nameTextView.setText(bookmark.title);
		// Rows with a URL get an icon chosen by where the URL is found, checked in this order:
		// bookmarks, history, then anything else. Rows without a URL are plain search suggestions.
		if (!TextUtils.isEmpty(bookmark.url)) {
			if (BrowserUtils.isBookmarked(bookmark.url)) {
				favicon.setBackgroundResource(R.drawable.ic_search_category_bookmark);
			} else if (BrowserUtils.isInHistory(bookmark.url)) {
				favicon.setBackgroundResource(R.drawable.ic_search_category_history);
			} else {
				favicon.setBackgroundResource(R.drawable.ic_search_category_browser);
			}
			urlTextView.setText(bookmark.url);
		} else {
			favicon.setBackgroundResource(R.drawable.ic_search_category_suggest);
			// The fill-in arrow appears only for a non-empty suggestion that extends the current
			// search text. With the text "foo", the title "foobar" shows it, "foo" does not
			// because the lengths are equal, and "bar" does not because the prefix differs.
			if (bookmark.title != null
					&& !bookmark.title.equals("")
					&& bookmark.title.length() != BrowserViews.searchEditText
							.getText().toString().length()) {
				if (bookmark.title != null
						&& bookmark.title
								.startsWith(BrowserViews.searchEditText
										.getText().toString())) {
					fillInButton.setVisibility(View.VISIBLE);
					fillInButton.setOnClickListener(new SuggestionClickListener(
							bookmark));
				}
			}
			urlTextView.setVisibility(View.GONE);
		}
		return listItem;
	}

	@SuppressWarnings("deprecation")
	private void setup() {
		setOnTouchListener(new ContextTouchListener(this));
		listView = new ListView(getContext());
		listView.setOnItemClickListener(new ContextSaveClickListener(this));
		Drawable bg = NinePatchHelper.toDrawable(ThemeResources.searchBgBitmap);
		// newDrawable gives the list its own Drawable instance built from the constant state of
		// the decoded nine-patch.
		listView.setBackgroundDrawable(bg.getConstantState().newDrawable(
				(BrowserSettings.activity.getResources())));
	}

	private void showList() {
		// Opening the list first dismisses any floating menu.
		if (!isListShown()) {
			dismiss();
			addView(listView);
			LayoutParams p = (LayoutParams) listView.getLayoutParams();
			p.height = LayoutParams.MATCH_PARENT;
			listView.clearAnimation();
			int duration = getContext().getResources().getInteger(
					android.R.integer.config_shortAnimTime);
			// The list slides down from one list-height above its final place while it fades in.
			TranslateAnimation t = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			t.setDuration(duration);
			AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
			a.setDuration(duration);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(t);
			set.addAnimation(a);
			listView.startAnimation(set);
			// The tag holds the button's current mode, so the image is replaced only when the mode
			// changes.
			if (!"go".equals(BrowserViews.actionButton.getTag())) {
				BrowserViews.actionButton.setTag("go");
				BrowserViews.actionButton
						.setImageResource(R.drawable.action_go);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void showFloatingMenu(int id, String title, View anchor,
			boolean center, int X, int Y, int width, ArrayList<RowItem> items) {
		// Acts as a toggle: calling again with the same anchor closes the open menu instead of
		// building a new one.
		if (isMenuAnchoredTo(anchor)) {
			dismiss();
			return;
		} else {
			dismiss();
			LinearLayout itemView = BrowserViews.createListItem();
			// measure(0, 0) uses an unspecified spec, which gives one row's natural height. That
			// height is used below to estimate the menu height before any layout pass.
			itemView.measure(0, 0);
			int itemHeight = itemView.getMeasuredHeight();
			RowAdapter adapter = new RowAdapter(getContext(), -1, items);
			adapter.addListener(new CheckedDispatcher(this));
			ViewEntry entry = new ViewEntry(anchor, X, Y);
			entry.menuId = id;
			LinearLayout menu = new LinearLayout(getContext());
			menu.setBackgroundDrawable(NinePatchHelper
					.toDrawable(ThemeResources.submenuBgBitmap));
			menu.setOrientation(LinearLayout.VERTICAL);
			menu.setOnTouchListener(new ConsumeTouchListener(this));
			addView(menu);
			// Height estimate in pixels, starting from a base of 30 at 320 dpi scaled to the
			// screen, for example 45 at 480 dpi. The title height, the 2-pixel divider and every
			// row are added to it below.
			int menuHeight = BrowserSettings.displayMetrics.densityDpi * 30 / 320;
			if (!TextUtils.isEmpty(title)) {
				TextView titleView = new TextView(getContext());
				titleView.setText(title);
				titleView
						.setTextAppearance(
								getContext(),
								android.R.style.TextAppearance_Holo_DialogWindowTitle);
				titleView.setMaxLines(1);
				menu.addView(titleView);
				titleView.measure(0, 0);
				menuHeight += titleView.getMeasuredHeight();
				DisplayMetrics dm = new DisplayMetrics();
				BrowserUtils.activity.getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				titleView.setPadding(dm.densityDpi * 24 / 320, 0, 0, 0);

				ImageView line = new ImageView(getContext());
				menu.addView(line);
				LinearLayout.LayoutParams list_lp = (LinearLayout.LayoutParams) line
						.getLayoutParams();
				list_lp.width = LayoutParams.MATCH_PARENT;
				list_lp.height = 2;
				line.measure(0, 0);
				line.setBackgroundColor(getContext().getResources().getColor(
						android.R.color.holo_blue_light));
				menuHeight += list_lp.height;
			}
			menu.setTag(entry);
			ListView menuView = new ListView(getContext());
			menu.addView(menuView);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuView
					.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.width = LayoutParams.MATCH_PARENT;
			menuView.setAdapter(adapter);
			// For example, at 480 dpi with no title and 5 rows of 96 px, the estimate is 45 + 480
			// = 525.
			menuHeight += itemHeight * items.size();
			int width2 = getWidth();
			int height2 = getHeight();
			BrowserUtils.log("fromX=" + X + ", fromY=" + Y + ", width=" + width
					+ ", height = " + menuHeight + ", cW=" + width2 + ", ch="
					+ height2);
			float xFrom = 0;
			float yFrom = 0;
			int tx = 0;
			int ty = 0;
			// The placement cases are tried in order: above-left of the point, above-right,
			// below-left, below-right, and otherwise a fallback. xFrom and yFrom choose the corner
			// the opening animation grows from. For example, in a 1080x1920 container with width
			// 600, a menuHeight of 525 and a touch at (800, 1000), the first case gives tx = 200
			// and ty = 475.
			if (X >= width && Y >= menuHeight) {
				xFrom = 1;
				yFrom = 1;
				tx = X - width;
				ty = Y - menuHeight;
			} else if (X < width2 - width && Y > menuHeight) {
				xFrom = 0;
				yFrom = 1;
				tx = X;
				ty = Y - menuHeight;
			} else if (X > width && (Y < height2 - menuHeight || Y <= 0)) {
				xFrom = 1.0f;
				yFrom = 0;
				tx = X - width;
				ty = Y;
			} else if (X < width2 - width && (Y < height2 - menuHeight || Y <= 0)) {
				xFrom = 0;
				yFrom = 0;
				tx = X;
				ty = Y;
			} else {
				// Used when no side fits: the menu is centered in the container, then moved to the
				// touch coordinate on each axis where it still fits.
				xFrom = 0;
				yFrom = 0;
				tx = (width2 - width) / 2;
				ty = (height2 - menuHeight) / 2;
				if (Y < height2 - menuHeight) {
					ty = Y;
				}
				if (X < width2 - width) {
					tx = X;
				}
			}
			// After clamping, the menu never starts left of or above the container, for example
			// when the centered fallback is wider than the container.
			if (tx < 0) {
				tx = 0;
			}
			if (ty < 0) {
				ty = 0;
			}
			BrowserUtils.log("1:" + "h=" + menuHeight + ",fromX=" + X
					+ ", fromY=" + Y + ", tx=" + tx + ", ty=" + ty);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) menu
					.getLayoutParams();
			p.setMargins(tx, ty, 0, 0);
			p.width = width;
			p.height = LayoutParams.WRAP_CONTENT;
			if (center) {
				p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				menu.setLayoutParams(p);
			}
			menu.clearAnimation();
			int duration = getContext().getResources().getInteger(
					android.R.integer.config_shortAnimTime);
			if (center) {
				ScaleAnimation s = new ScaleAnimation(0, 1, 0, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				s.setDuration(duration);
				menu.startAnimation(s);
				// For a centered menu the dim background is set on this overlay itself, and the
				// overlay fades in along with the menu's scale.
				setBackgroundColor(BrowserUtils.activity.getResources()
						.getColor(R.color.translucent_black));
				AlphaAnimation a = new AlphaAnimation(0, 1);
				a.setDuration(duration);
				startAnimation(a);
			} else {
				TranslateAnimation t = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, xFrom,
						Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, yFrom,
						Animation.RELATIVE_TO_SELF, 0);
				t.setDuration(duration);
				AlphaAnimation a = new AlphaAnimation(0, 1.0f);
				a.setDuration(duration);
				ScaleAnimation s = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f);
				s.setDuration(duration);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(s);
				set.addAnimation(a);
				set.addAnimation(t);
				menu.startAnimation(set);
			}

			// Every menu shares the same two listener objects, which are created once for each
			// ContextView.
			menuView.setOnItemClickListener(itemClickListener);
			menuView.setOnItemLongClickListener(itemLongClickListener);
		}
	}

	/**
	 * Varargs form of showFloatingMenu that copies the items into a list in the given order.
	 */
	public void showFloatingMenuItems(int menuId, String title,
			View anchor, boolean center, int fromX, int fromY, int width,
			RowItem... items) {
		ArrayList<RowItem> list = new ArrayList<RowItem>();
		for (RowItem item : items) {
			list.add(item);
		}
		showFloatingMenu(menuId, title, anchor, center, fromX,
				fromY, width, list);
	}

	/**
	 * The query is queued even on a cache hit, and a hit is posted for display at once. On a miss,
	 * a loader thread for the url is started unless the running flag is already set, so later
	 * misses are only queued.
	 */
	public void requestItems(String query, String url) {
		showList();
		BrowserUtils.log("create new in background!");
		pendingQueries.add(query);
		if (cache.containsKey(query)) {
			showItem(query);
		} else if (!loadingInBackground) {
			loadingInBackground = true;
			Thread t = new Thread(new SuggestionLoadTask(this, url));
			t.start();
		}
	}

	public void addListener(ItemListener listener) {
		// A listener that equals one already held is not added again.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean isListShown() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) == listView) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whether there was any child to dismiss. While dismissing is true, the call does
	 * nothing and returns false.
	 */
	public boolean dismiss() {
		boolean dismissed = false;
		if (!dismissing) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View child = getChildAt(i);
				AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
				a.setDuration(getContext().getResources().getInteger(
						android.R.integer.config_shortAnimTime));
				// The fade-out runs on the whole overlay and is restarted once per child, each
				// time with a new BackgroundResetListener.
				startAnimation(a);
				a.setAnimationListener(new BackgroundResetListener(this));
				// The list is removed at once and all suggestion state is cleared, so a later
				// requestItems starts empty. A menu instead slides up and fades, and its
				// RemoveAnimationListener is given that child.
				if (child == listView) {
					removeView(child);
					cache.clear();
					pendingQueries.clear();
					listView.setAdapter(null);
					sortedBookmarks.clear();
					BrowserViews.searchEditText.clearFocus();
					if (!"refresh".equals(BrowserViews.actionButton
							.getTag())) {
						BrowserViews.actionButton.setTag("refresh");
						BrowserViews.actionButton
								.setImageResource(R.drawable.action_refresh);
					}
				} else {
					TranslateAnimation t = new TranslateAnimation(
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, -1.0f);
					t.setDuration(getContext().getResources().getInteger(
							android.R.integer.config_shortAnimTime));
					AlphaAnimation s = new AlphaAnimation(1.0f, 0.0f);
					s.setDuration(getContext().getResources().getInteger(
							android.R.integer.config_shortAnimTime));
					AnimationSet set = new AnimationSet(true);
					set.addAnimation(t);
					set.addAnimation(s);
					child.startAnimation(set);
					set.setAnimationListener(new RemoveAnimationListener(this,
							child));
				}
				dismissed = true;
			}
			// Evaluated after the loop, so exitApp is reached only when at least one child was
			// dismissed and the tab conditions also hold.
			if (BrowserUtils.tabs.getCurrentTab() != null
					&& BrowserUtils.tabs.getCurrentTab().hasActiveTab()
					&& dismissed && BrowserUtils.tabs.getFloatingMenuId() == 1) {
				BrowserUtils.exitApp(false);
			}
		}
		return dismissed;
	}

	/**
	 * Scans from the top-most child downward and returns the id of the first tagged menu, or 0
	 * when no menu is shown. The suggestion ListView is not a LinearLayout, so it never matches.
	 */
	public int getFloatingMenuId() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			if (getChildAt(i) instanceof LinearLayout) {
				LinearLayout menu = (LinearLayout) getChildAt(i);
				if (menu.getTag() != null && menu.getTag() instanceof ViewEntry) {
					return ((ViewEntry) menu.getTag()).menuId;
				}
			}
		}
		return 0;
	}
}
