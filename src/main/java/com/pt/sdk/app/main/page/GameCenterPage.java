/*
 * Game center page that lists SDKProxy's menu items on the left and shows the selected item's
 * content fragment on the right. init binds the views, sizes the right panel, fills the adapter
 * and picks the initial selection. Clicks go through doMenuSelected, which either runs an action
 * or moves the selection and swaps content via setContent and createContent. The selected flag is
 * stored on the MenuItem objects, and the adapter reads it on every redraw. A press outside the
 * main panel closes the page.
 */
package com.pt.sdk.app.main.page;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.content.BlankContent;
import com.pt.sdk.app.main.content.WebContent;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.bean.MenuItem;
import com.pt.sdk.lib.core.content.IContent;
import com.pt.sdk.lib.core.page.IPage;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.Utils;
import com.pt.sdk.lib.utils.adapter.CommonAdapter;
import com.pt.sdk.lib.utils.adapter.ViewHolder;

public class GameCenterPage extends IPage {
	private static final String TAG = "GameCenterPage";

	private RelativeLayout el_game_center;
	private ListView el_game_center_menu;
	private RelativeLayout el_game_center_right;
	private FrameLayout el_game_center_content;

	private CommonAdapter<MenuItem> menuAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.sdk_page_game_center;
	}

	@Override
	protected void init() {
		el_game_center = (RelativeLayout) findViewById(R.id.el_game_center);
		el_game_center_menu = (ListView) findViewById(R.id.el_game_center_menu);
		el_game_center_right = (RelativeLayout) findViewById(R.id.el_game_center_right);
		el_game_center_content = (FrameLayout) findViewById(R.id.el_game_center_content);

		// Sizes the right panel before the menu is filled; orientationChange repeats this step.
		repaint();

		menuAdapter = new CommonAdapter<MenuItem>(AppContextHelper.getLayoutInflater().getContext(), R.layout.sdk_game_center_menu) {
			@Override
			public void convert(ViewHolder vh, int position, final MenuItem item) {
				if (item.isSelected()) {
					vh.setImageResource(R.id.el_game_center_menu_icon, AppContextHelper.getDrawableId(item.getIconPressed()));
					vh.getView(R.id.el_game_center_menu_label).setSelected(true);
				} else {
					vh.setImageResource(R.id.el_game_center_menu_icon, AppContextHelper.getDrawableId(item.getIcon()));
					vh.getView(R.id.el_game_center_menu_label).setSelected(false);
				}

				vh.setText(R.id.el_game_center_menu_label, item.getLabel());

				// The listener is reassigned on every bind, so a recycled row always acts on its
				// current item.
				vh.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doMenuSelected(item);
					}
				});
			}
		};

		el_game_center_menu.setAdapter(menuAdapter);
		menuAdapter.setData(SDKProxy.getInstance().getMenuItemList());

		// Uses the first item already flagged selected, if there is one.
		MenuItem selectedMenu = null;
		for (MenuItem menuItem : SDKProxy.getInstance().getMenuItemList()) {
			if (menuItem.isSelected()) {
				selectedMenu = menuItem;
				break;
			}
		}

		// With none flagged, falls back to the first item, so an empty list makes get(0) throw. If
		// that item is an action, init returns without selecting it or showing any content.
		if (selectedMenu == null) {
			selectedMenu = SDKProxy.getInstance().getMenuItemList().get(0);
			if (selectedMenu.getProxy().startsWith("action")) {
				return;
			} else {
				selectedMenu.setSelected(true);
			}
		}

		setContent(selectedMenu);
	}

	private void doMenuSelected(MenuItem item) {
		if (item.getProxy().startsWith("action")) {
			if (item.getProxy().equals("action://logout")) {
				finish();
				SDKProxy.getInstance().logout();
			}
		} else {
			for (MenuItem menuItem : SDKProxy.getInstance().getMenuItemList()) {
				menuItem.setSelected(false);
			}

			item.setSelected(true);

			// Redraws the rows so icons and labels reflect the new selection.
			menuAdapter.notifyDataSetChanged();

			setContent(item);
		}

	}

	private void setContent(MenuItem item) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Replaces whatever fragment the container holds, so only one content shows at a time.
		transaction.replace(R.id.el_game_center_content, createContent(item));
		transaction.commit();
	}

	private IContent createContent(MenuItem item) {
		Bundle params = new Bundle();
		params.putString("KEY_TITLE", item.getTitle());

		IContent page = null;

		// Only proxies starting with "http:" get WebContent with title and URL arguments. Anything
		// else, including "https:", gets BlankContent with no arguments.
		if (item.getProxy().startsWith("http:")) {
			page = new WebContent();
			params.putString("KEY_URL", item.getProxy());
			page.setArguments(params);
		} else {
			page = new BlankContent();
		}

		return page;
	}

	@Override
	public void orientationChange(int orientation) {
		super.orientationChange(orientation);

		repaint();
	}

	private void repaint() {
		int width;
		// Landscape divides before multiplying: width 1920 gives 1152, minus a 200px menu leaves
		// 952. Portrait 1080 minus 120 minus 200 gives 760.
		if (Utils.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
			width = (Utils.SCREEN_WIDTH / 5 * 3) - AppContextHelper.getDimensionPixelSize("sdk_game_center_menu_width");
		} else {
			width = Utils.SCREEN_WIDTH - 120 - AppContextHelper.getDimensionPixelSize("sdk_game_center_menu_width");
		}

		Logger.d(TAG, "repaint width = " + width);

		Utils.setLayoutSize(el_game_center_right, width, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside el_game_center closes the page, and the event still goes to super.
			if (!Utils.inRangeOfView(el_game_center, event)) {
				finish();
			}
			break;
		}
		return super.onTouch(v, event);
	}
}
