/*
 * Renders chat rows in a list and adds a long-press menu to each row. Each getView call inflates a
 * new row, prints the message date, and places the bubble on the right for the user's own messages
 * or on the left for others. A status label appears only on own messages. A long press on the row
 * opens showPopup. The menu can copy the text, and for an own message marked not delivered it can
 * also resend it. The Activity passed to the constructor serves inflation, resources, the
 * clipboard and the popup.
 */
package essentials.Chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import essentials.DB.DBRows.ChatRow;

import java.util.List;

import mia.emergency_georgia_112.R;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ChatArrayAdapter extends ArrayAdapter<ChatRow> {


    /**
     * Layout inflated for every row. It must contain the ids layoutRow, lblMessageDate,
     * lblMessageText, imgUser and lblMessageStatus.
     */
    private int _resource;
    private LayoutInflater _inflater;

    private Context _ctx;

    public ChatArrayAdapter(Activity context, int resource, List<ChatRow> modelsArrayList) {
        super(context, resource, modelsArrayList);
        _resource = resource;
        _inflater = LayoutInflater.from(context);
        _ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            // convertView is always replaced by a new inflation, so recycled rows are not reused.
            // The null parent means the list's layout params are not applied to the row root.
            convertView = _inflater.inflate(_resource, null);

            LinearLayout layoutRow = convertView.findViewById(R.id.layoutRow);
            TextView lblMessageDate = convertView.findViewById(R.id.lblMessageDate);
            final TextView lblMessageText = convertView.findViewById(R.id.lblMessageText);
            ImageView imgUser = convertView.findViewById(R.id.imgUser);
            final TextView lblMessageStatus = convertView.findViewById(R.id.lblMessageStatus);

            final ChatRow chat = getItem(position);
            // Month comes first here, while ChatLoadHistory parses server dates day first. The
            // time uses a 24-hour clock.
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            lblMessageDate.setText(fmt.print(chat.GetDateCreated()));

            // Screen readers hear the localized time word followed by the printed date.
            lblMessageDate.setContentDescription(_ctx.getResources().getText(R.string.time) + " " + lblMessageDate.getText().toString());

            lblMessageText.setText(chat.GetText());

            // Clears the row so the image and text can be re-added in a fixed order. Any other
            // child of layoutRow is dropped.
            layoutRow.removeAllViews();

            if (chat.GetIsMine()) {

                lblMessageText.setBackgroundResource(R.drawable.chat_buble_right);
                layoutRow.addView(imgUser);
                layoutRow.addView(lblMessageText);
                layoutRow.setGravity(Gravity.RIGHT);

                // The avatar is still added to the row but hidden for own messages.
                imgUser.setVisibility(View.GONE);

                String status = chat.GetStatus();
                lblMessageStatus.setText(status);

                // Sent shows as an empty label; every other status shows its raw string. Rows
                // loaded by ChatLoadHistory have an empty status, so their label is blank too.
                if (status.equals(MessageStatuses.MESSAGE_STATUS_SENT)) {
                    lblMessageStatus.setText("");
                }

                lblMessageStatus.setVisibility(View.VISIBLE);
            }
            else {

                lblMessageText.setBackgroundResource(R.drawable.chat_buble_left);
                layoutRow.addView(imgUser);
                layoutRow.addView(lblMessageText);
                layoutRow.setGravity(Gravity.LEFT);

                lblMessageStatus.setVisibility(View.GONE);
            }

            // Tagging the view with the row's guid lets code holding only the view find its
            // message.
            convertView.setTag(chat.GetGuid());

            layoutRow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The popup anchors to the message bubble. Returning false leaves the long
                    // click unconsumed.
                    showPopup(lblMessageText, chat);
                    return false;
                }
            });
        }
        catch (Exception ex) { }

        return convertView;
    }

    public void showPopup(View v, final ChatRow chat) {
        PopupMenu popup = new PopupMenu(_ctx, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu, popup.getMenu());

        MenuItem copy = popup.getMenu().findItem(R.id.copy);
        MenuItem retry = popup.getMenu().findItem(R.id.retry);

        // Retry stays visible only when both conditions hold. For example, an own message with
        // status Sent, or anyone else's message, hides it.
        if (!(chat.GetIsMine() && chat.GetStatus().equals(MessageStatuses.MESSAGE_STATUS_NOT_DELIVERED))) {
            retry.setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.copy:

                        ClipboardManager clipboard = (ClipboardManager) _ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("MessageText", chat.GetText());
                        clipboard.setPrimaryClip(clip);

                        return true;

                    case R.id.retry:

                        // The resent row carries only the text. The original's date, status and
                        // guid are not copied.
                        ChatRow retryChat = new ChatRow();

                        retryChat.SetText(chat.GetText());

                        retryChat.Send(_ctx, true);

                        return true;

                    default:
                        // Items other than copy and retry are reported as unhandled.
                        return false;
                }
            }
        });

        popup.show();
    }
}
