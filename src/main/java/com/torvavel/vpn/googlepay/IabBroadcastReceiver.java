package com.torvavel.vpn.googlepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * IabBroadcastReceiver 类 -
 * 使用这个类来告诉你的应用程序，事件IAP 已经发生了（例如，进展了为了一次充值已经完成）。
 * 
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Callback fired on every billing broadcast; the intent's content is not passed on.
	 */
	public interface PurchaseListener {
		void onPurchasesUpdated();
	}

	/**
	 * Action of the Play Store billing broadcast this receiver is meant to be registered for.
	 */
	public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

	private final PurchaseListener listener;

	/**
	 * Constructor.
	 * @param listener The class that will be notified when IAB-related events
	 *        happen.
	 */
	public IabBroadcastReceiver(PurchaseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// A null listener is allowed; the broadcast is then ignored.
		if (listener != null) {
			listener.onPurchasesUpdated();
		}
	}
}
