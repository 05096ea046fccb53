package ru.pelraro.android.torg.activities;

import ru.pelraro.android.torg.widgets.GoodsSidebar;
import ru.pelraro.android.torg.widgets.Sidebar;
import ru.pelraro.ecommerce.mobile.mrgservice.CustomMap;
import ru.pelraro.ecommerce.mobile.mrgservice.Promo;

/**
 * A screen with the side menu, which its caption's menu button and a swipe open. The SDK's promo
 * answer reaches the menu through this screen.
 */
public abstract class AbstractSidebarActivity<T> extends AbstractAsyncActivity<T> implements Promo.MRGSPromoDelegate {

	private static final String PROMO_SLOT = "YOUR_PROMO_SLOT";

	protected Sidebar sidebar;

	@Override
	protected void onResume() {
		super.onResume();
		// Made on the first resume, because the caption exists only after initViews.
		if (sidebar == null) {
			sidebar = new GoodsSidebar(this, getViewCaption());
		}
		sidebar.onResume();
	}

	@Override
	public void onBackPressed() {
		// The sidebar gets the back press first and consumes it when it handles it.
		if (!sidebar.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void loadDataSuccess(CustomMap json, String sJson) {
		// A promo answer that arrives before the sidebar exists is dropped.
		if (sidebar != null) {
			sidebar.loadDataSuccess(json, sJson);
		}
	}

	@Override
	public String getPromoSlot() {
		return PROMO_SLOT;
	}
}
