/*
 * Stand-in for the store's in-app billing interface (outside code; the store app implements
 * it). Only the call the SDK makes. Nothing here binds to a store: a test can bind its own
 * Stub subclass.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Stand-in: the store's billing service as the SDK calls it ({@code SohaSDK.mService}). */
public interface IInAppBillingService extends IInterface {

	/**
	 * A bundle whose {@code BUY_INTENT} (a PendingIntent) starts the store's purchase of
	 * {@code sku}; {@code developerPayload} comes back with the purchase.
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/** A local billing service: subclass it and pass it where a binder is expected. */
	public static abstract class Stub extends Binder implements IInAppBillingService {
		public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The billing service behind a binder: null for null, else what the binder holds under
		 * {@link #DESCRIPTOR} (null when it holds none: remote binders are not supported).
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService)
				return (IInAppBillingService) local;
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
