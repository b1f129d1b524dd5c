// Stand-in for the Play in-app billing AIDL interface (com.android.vending.billing.IInAppBillingService,
// API version 3). There is no Play store here: Stub.asInterface gives the stand-in store, which
// supports "inapp" billing but knows no products, owns no purchases and gives no purchase intents.
// A test may bind its own Stub (its binder is used as is) to answer otherwise.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Unlike a generated AIDL stub, this one has no interface descriptor and no onTransact
     * dispatch, so its methods are only ever reached as plain Java calls in the same process.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        static final int RESULT_OK = 0;
        static final int RESULT_BILLING_UNAVAILABLE = 3;
        static final int RESULT_ITEM_UNAVAILABLE = 4;
        static final int RESULT_ITEM_NOT_OWNED = 8;

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) return (IInAppBillingService) binder;
            return new StandInStore();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The stand-in store: no products, no purchases. */
    final class StandInStore extends Stub {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
