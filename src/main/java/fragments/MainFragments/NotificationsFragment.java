/*
 * Shows stored broadcast messages as an expandable list, with new ones inserted at the top while
 * the tab is visible. LoadBroadCasts rebuilds the list and adapter from the database and switches
 * the empty-state text, and the receiver adds single messages by guid while the fragment is
 * resumed. Both paths send an unread-count event so the tab badge can refresh.
 */
package fragments.MainFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import essentials.DB.DBRows.BroadcastsRow;
import essentials.ExpandableRecycler.DividerItemDecoration;
import essentials.ExpandableRecycler.ExpandableItem;
import essentials.ExpandableRecycler.RecyclerViewRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mia.emergency_georgia_112.R;

public class NotificationsFragment extends Fragment {

    private Context _context;
    private View _notificationsView;

    private TextView _txNoMessages;
    private RecyclerView _recyclerView;
    private RecyclerViewRecyclerAdapter _listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        _context = getContext();

        _notificationsView = inflater.inflate(R.layout.fragment_notifications, container, false);

        try {
            _txNoMessages = _notificationsView.findViewById(R.id.txNoMessages);
            _recyclerView = _notificationsView.findViewById(R.id.recyclerView);
            _recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
            _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // onResume loads again, so the first display reads the database twice.
            LoadBroadCasts();

        }
        catch (Exception ex) {}

        if (_notificationsView == null) {
            _notificationsView = new View(getContext());
        }

        return _notificationsView;
    }

    private void LoadBroadCasts() {
        // A fresh list and adapter are made on each call; the receiver inserts into whichever pair
        // this method created last.
        _listBroadcasts = new ArrayList<ExpandableItem>();
        List<BroadcastsRow> list = BroadcastsRow.GetAll(_context);
        for (BroadcastsRow item : list) {
            _listBroadcasts.add(item);
        }

        _listAdapter = new RecyclerViewRecyclerAdapter(_listBroadcasts);
        _recyclerView.setAdapter(_listAdapter);

        // An empty database shows the no-messages text in place of the list.
        if (_listBroadcasts.size() == 0) {
            _txNoMessages.setVisibility(View.VISIBLE);
            _recyclerView.setVisibility(View.GONE);
        } else {
            _txNoMessages.setVisibility(View.GONE);
            _recyclerView.setVisibility(View.VISIBLE);
        }

        NotifyTabBadge();
    }

    private List<ExpandableItem> _listBroadcasts;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Visibility is switched before the guid is parsed, so a missing or malformed guid
                // leaves the list shown with nothing added.
                _txNoMessages.setVisibility(View.GONE);
                _recyclerView.setVisibility(View.VISIBLE);

                String guid = intent.getStringExtra("guid");
                UUID uuid = UUID.fromString(guid);

                BroadcastsRow row = BroadcastsRow.GetBroadcastByGuid(context, uuid);
                // Inserted at index 0 and announced with notifyItemInserted(0) so that only the
                // new row is laid out, then scrolled into view.
                _listBroadcasts.add(0, row);
                _listAdapter.notifyItemInserted(0);

                NotifyTabBadge();

                _recyclerView.smoothScrollToPosition(0);

            } catch (Exception ex) {}
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        try {
            LocalBroadcastManager.getInstance(_context).registerReceiver(mMessageReceiver, new IntentFilter("broadcast-message-events"));
            // Reloading here picks up messages stored while the fragment was paused, because the
            // receiver is unregistered during that time.
            LoadBroadCasts();
        } catch(Exception ex){}

    }

    @Override
    public void onPause() {
        try {
            LocalBroadcastManager.getInstance(_context).unregisterReceiver(mMessageReceiver);
        } catch (Exception ex) {}
        super.onPause();
    }

    private void NotifyTabBadge(){
        // The event carries no extras, only the action name.
        Intent intent = new Intent("unread-broadcasts-count-events");
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }

}
