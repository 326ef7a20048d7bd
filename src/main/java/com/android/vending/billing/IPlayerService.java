package com.android.vending.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The app's interface to its own player service (PlayerService), in the form an .aidl file would
 * generate, reduced to the in-process case: clients bind in the same process, so asInterface hands
 * back the service's own Stub and every call is a direct call.
 */
public interface IPlayerService extends IInterface {

    void playSection(int position, int offset, int bookId) throws RemoteException;

    void playDownloadSection(int position, int sectionId, boolean isFree) throws RemoteException;

    void playSecondSection() throws RemoteException;

    void playLive() throws RemoteException;

    void playEvent(String url) throws RemoteException;

    void play(int offset) throws RemoteException;

    void pause() throws RemoteException;

    int getDuration() throws RemoteException;

    int getSeekPosition() throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    int getCurrentLivePosition() throws RemoteException;

    String getSectionTitle() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void next() throws RemoteException;

    void pre() throws RemoteException;

    void seekTo(int offset) throws RemoteException;

    void replay() throws RemoteException;

    int getTotalSectionSize() throws RemoteException;

    void clearData() throws RemoteException;

    void clearAndRefreshData() throws RemoteException;

    abstract class Stub extends Binder implements IPlayerService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IPlayerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local Stub behind the binder, or null for a null binder.
         */
        public static IPlayerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IPlayerService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
