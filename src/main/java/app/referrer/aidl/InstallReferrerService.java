/*
 * Client-side Binder glue for one remote call that sends an optional Bundle and gets an optional
 * Bundle back. asInterface returns the same-process implementation when one is registered under
 * the descriptor. Otherwise it wraps the binder in a Proxy that packs each call into Parcels.
 */
package app.referrer.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Интерфейс AIDL для общения приложения с Google Play.
 */
public interface InstallReferrerService extends IInterface {
    Bundle requestReferrer(Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements InstallReferrerService {
        public static InstallReferrerService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            return (iface instanceof InstallReferrerService)
                    ? (InstallReferrerService) iface
                    : new Proxy(obj);
        }

        private static class Proxy implements InstallReferrerService {
            private IBinder remote;

            Proxy(IBinder remote) { this.remote = remote; }

            @Override public IBinder asBinder() { return remote; }

            @Override
            public Bundle requestReferrer(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                try {
                    // The remote side checks this token against its descriptor before it reads any
                    // arguments.
                    data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    if (bundle != null) {
                        // A leading flag of 1 means a Bundle follows and 0 stands for null; the
                        // reply uses the same layout.
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Code 1 selects the method, and flags 0 make the call block until the reply
                    // arrives.
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote wrote before the result is read.
                    reply.readException();

                    return (reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
