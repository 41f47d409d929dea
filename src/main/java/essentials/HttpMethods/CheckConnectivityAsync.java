/*
 * Checks in the background whether the service address passed as the first execute argument is
 * reachable, and reports the result as a local broadcast. The Connectivity probe runs off the UI
 * thread. onPostExecute then runs on the UI thread, posts "connectivity-events" with the address
 * and both availability flags, and finally posts "cancel-loading-events".
 */
package essentials.HttpMethods;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import essentials.Network.Connectivity;

public class CheckConnectivityAsync extends AsyncTask<String, Void, Connectivity> {
    private Context _ctx;

    public CheckConnectivityAsync(Context ctx){
        _ctx = ctx;
    }

    @Override
    protected Connectivity doInBackground(String... params) {
        String server_address = params[0];

        Connectivity info = new Connectivity();
        info.SetServiceAddress(server_address);
        // The return value is not used; the flags read in onPostExecute come from the state this
        // call leaves in the object.
        info.IsConnected();
        return info;
    }

    @Override
    protected void onPostExecute(Connectivity info){
        boolean serviceAccess = false;
        boolean networkAccess = false;
        String address = null;

        try{
            // With a null info the broadcast still goes out, carrying a null address and both
            // flags false.
            if(info != null){
                serviceAccess = info.GetServiceAvailable();
                networkAccess = info.GetGlobalAvailable();
                address = info.GetServiceAddress();
            }

            Intent intent = new Intent("connectivity-events");
            intent.putExtra("Address", address);
            intent.putExtra("IsServiceAvailable", serviceAccess);
            intent.putExtra("IsGlobalAvailable", networkAccess);
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);
        }catch(Exception e){
        }finally {
            // This is in finally so the loading indicator is dismissed even when the first
            // broadcast throws.
            Intent intent = new Intent("cancel-loading-events");
            LocalBroadcastManager.getInstance(_ctx).sendBroadcast(intent);
        }
    }
}
