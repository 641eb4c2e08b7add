/*
 * Defines a Binder interface with one no-argument call, performAction, along with its Stub and
 * Proxy. Inside the same process, asInterface returns the service's own Stub object directly.
 * Across processes it wraps the binder in a Proxy, which writes the interface token, sends
 * transaction 1 and waits for the reply. On the receiving side, onTransact checks that token and
 * runs the Stub's performAction.
 */
package com.melravex.bicycle.model.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQDService extends IInterface {
	void performAction() throws RemoteException;

	public static abstract class Stub extends Binder implements IQDService {
		/**
		 * Both sides must use the same descriptor: the proxy writes it as the interface token and
		 * onTransact's enforceInterface rejects a call that lacks it.
		 */
		private static final String DESCRIPTOR = "com.melravex.bicycle.model.service.QDService";
		static final int TRANSACTION_performAction = 1;

		public Stub() {
			// Registering this object under the descriptor is what lets queryLocalInterface find
			// it in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Null gives null. A same-process binder gives back the real object, so calls skip
		 * parcels. Any other binder gets a Proxy.
		 */
		public static IQDService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IQDService) {
				return (IQDService) iin;
			}
			return new IQDService.Stub.Proxy(binder);
		}

		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Answers the standard query for the interface name with the descriptor.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_performAction:
					data.enforceInterface(DESCRIPTOR);
					this.performAction();
					reply.writeNoException();
					return true;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IQDService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override public void performAction() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this a blocking two-way call. readException then rethrows any
					// exception that the other side wrote into the reply.
					remote.transact(TRANSACTION_performAction, data, reply, 0);
					reply.readException();
				}
				finally {
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
