/*
 * Hosts four tabs over one content frame, each a fragment created on its first selection and kept
 * afterwards. onCreate sets the global uid, builds the tabs and shows the selected one. Every
 * later selection goes through showTab, which adds or shows the chosen fragment and hides the rest
 * in one transaction. A category dialog asks for a picture through openImageSelector, which
 * remembers the dialog; the picker's reply is copied into the cache directory and its path handed
 * back to that dialog.
 */
package com.seldevan.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.mall.app.AppContext;
import com.seldevan.mall.app.BeanMall;
import com.seldevan.mall.fragment.MainTab03;
import com.seldevan.mall.fragment.MainTab04;
import com.seldevan.mall.order.FgOrder;
import com.seldevan.mall.shop.DialogShopCata;
import com.seldevan.mall.shop.MainTab02;
import com.bianbiangou.mall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 主界面：订单、店铺、后台、设置四个标签。
 * Tabs are fragments added on first selection and then shown/hidden, tagged "tab0".."tab3".
 * Results of the fragments' requests reach them through super.onActivityResult; the picked
 * category icon goes to the DialogShopCata that asked for it.
 */
public final class ActMain extends BaseAct {
	/**
	 * Request code for the image picker; onActivityResult matches it before touching the dialog.
	 */
	private static final int REQUEST_IMG = 100;
	private static final String TAG_TAB = "tab";
	private static final int[] TITLES = { R.string.am_tab_order, R.string.am_tab_shop,
			R.string.am_tab_manage, R.string.am_tab_set };

	@InjectView(id = R.id.am_tabs)
	private TabLayout tabs;

	/** The category dialog waiting for a picture. */
	private DialogShopCata myWidgetAddShopCata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// Requests send the signed-in user's id as AppContext.uid ("editor", "uid", ...).
		AppContext.uid = BeanMall.getIns().getUid();

		for (int title : TITLES) {
			tabs.addTab(tabs.newTab().setText(title));
		}
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// addTab selects the first tab added, before the listener exists, so the first fragment
		// must be shown here by hand.
		showTab(tabs.getSelectedTabPosition());
	}

	private void showTab(int posi) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TITLES.length; i++) {
			// Fragments are found by tag rather than kept in fields. Fragments the manager
			// restores after the activity is recreated are therefore shown again, not added a
			// second time.
			Fragment fg = fm.findFragmentByTag(TAG_TAB + i);
			if (i == posi) {
				if (fg == null) {
					ft.add(R.id.am_fl_content, newTab(i), TAG_TAB + i);
				} else {
					ft.show(fg);
				}
			} else if (fg != null) {
				ft.hide(fg);
			}
		}
		ft.commit();
	}

	private Fragment newTab(int posi) {
		switch (posi) {
		case 0:
			return new FgOrder();
		case 1:
			return new MainTab02();
		case 2:
			return new MainTab03();
		// Any position past 2 gets the settings fragment, which matches the fourth entry of
		// TITLES.
		default:
			return new MainTab04();
		}
	}

	/**
	 * Opens the system picker for an image; the result is handed to widget.setImg as a local file.
	 */
	public void openImageSelector(DialogShopCata widget) {
		myWidgetAddShopCata = widget;
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		startActivityForResult(it, REQUEST_IMG);
	}

	public void setMyWidgetAddShopCata(DialogShopCata widget) {
		myWidgetAddShopCata = widget;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so that results of requests the fragments started still reach them;
		// only the picker's reply is handled here.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMG && resultCode == RESULT_OK && data != null
				&& data.getData() != null && myWidgetAddShopCata != null) {
			String path = copyPic(data.getData());
			if (path == null) {
				toast(R.string.am_t_pic_fail);
			} else {
				myWidgetAddShopCata.setImg(path);
			}
		}
	}

	/**
	 * Copies the picked picture into the app's cache dir (a new name each time, so the dialog's
	 * ImageView reloads) and returns its path, or null when it cannot be read.
	 */
	private String copyPic(Uri uri) {
		File file = new File(getCacheDir(), "cata" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream is = getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at the end of the stream; each round writes the n bytes just
				// read, from 1 up to the 8192 of buf.
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} finally {
				is.close();
				os.close();
			}
			// An IOException from opening, reading or writing falls to the catch and yields null,
			// which onActivityResult shows as a toast.
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}
}
