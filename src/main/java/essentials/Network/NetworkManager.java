/*
 * On every broadcast it is registered for, it starts CheckConnectivityAsync against the configured
 * server address. It then sends an in-app "network-change-events" intent with no extras.
 */
package essentials.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.HttpMethods.CheckConnectivityAsync;
import essentials.HttpMethods.HttpParams;

public class NetworkManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        new CheckConnectivityAsync(context).execute(HttpParams.SERVER_ADDRESS);

        Intent networkChangeIntent = new Intent("network-change-events");
        LocalBroadcastManager.getInstance(context).sendBroadcast(networkChangeIntent);
    }
}
