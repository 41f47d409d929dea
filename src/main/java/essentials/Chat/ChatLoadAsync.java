/*
 * Loads every stored chat row off the UI thread through ChatRow.GetAll(null). Back on the UI
 * thread it refills the adapter, attaches it to the list, scrolls to the newest message and
 * dismisses the loading indicator. A failed load yields an empty list, so the displayed chat is
 * cleared rather than left stale.
 */
package essentials.Chat;

import android.os.AsyncTask;
import android.widget.ListView;

import essentials.Common.Loading;
import essentials.DB.DBRows.ChatRow;

import java.util.ArrayList;
import java.util.List;

public class ChatLoadAsync extends AsyncTask<Void, Void, List<ChatRow>> {

    private ListView _listChat;
    private ChatArrayAdapter _listAdapter;
    private Loading _loading;

    public ChatLoadAsync(ChatArrayAdapter listAdapter, ListView listChat, Loading loading) {

        _listAdapter = listAdapter;
        _listChat = listChat;
        _loading = loading;
    }

    @Override
    protected List<ChatRow> doInBackground(Void... params) {

        List<ChatRow> messageList = new ArrayList<ChatRow>();

        try {
            messageList = ChatRow.GetAll(null);
        }
        catch (Exception ex) {
        }

        return messageList;
    }

    @Override
    protected void onPostExecute(List<ChatRow> result) {

        try {

            if (_listChat != null) {

                // Clearing before adding keeps repeated loads from duplicating rows.
                _listAdapter.clear();

                _listChat.setAdapter(_listAdapter);

                for(ChatRow chat : result) {

                    _listAdapter.add(chat);
                }

                // Selecting the last index scrolls to the newest message; with no rows the index
                // is -1.
                _listChat.setSelection(_listAdapter.getCount() - 1);
            }

            // The indicator is dismissed even when the list is null.
            if (_loading != null)
                _loading.CancelLoading();
        }
        catch (Exception ex) {

        }
    }
}
