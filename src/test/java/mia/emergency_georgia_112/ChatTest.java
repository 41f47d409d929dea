/*
 * Tests the chat screen end to end against the local API server. Each test registers, lands on
 * MainActivity and opens the chat from the home tab's tile. Helpers send typed text and wait until
 * the server holds it, then find the stored ChatRow by its text. Statuses are read back from the
 * database by guid, and on-screen rows are found by their guid tag. Push, Fix and the server's
 * message list, from the base class, drive delivery reports and GPS fixes and back the checks.
 */
package mia.emergency_georgia_112;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import essentials.Chat.ChatArrayAdapter;
import essentials.Chat.ChatLoadAsync;
import essentials.Chat.ChatLoadHistory;
import essentials.DB.DBRows.ChatRow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat screen, opened from the home tab: stored rows, sending, delivery status, the location
 * button, the offline SMS offer and the long-press menu.
 */
public class ChatTest extends AppTestBase {
    private MainActivity _main;

    @Before
    public void OpenHome() throws Exception {
        // Registration must come first, since StartApp expects the launcher to route straight to
        // MainActivity.
        Registered();
        _main = StartApp(MainActivity.class);
    }

    private ChatActivity OpenChat() throws Exception {
        _main.findViewById(R.id.linearChat).performClick();
        // peek leaves the intent queued, so Next can still take it once the click has started the
        // chat.
        WaitFor("the chat screen", () -> shadowOf(_main).peekNextStartedActivity() != null, 5000);
        return Next(_main, ChatActivity.class);
    }

    private ChatRow Send(ChatActivity chat, final String text) throws Exception {
        ((EditText) chat.findViewById(R.id.txtMessageInput)).setText(text);
        chat.findViewById(R.id.btnSendMessage).performClick();
        WaitFor("the message on the server", () -> _server.GetMessages(USERNAME).contains(text), 5000);
        // The first stored row with this text is returned, so tests use distinct texts.
        for (ChatRow row : ChatRow.GetAll(_app))
            if (row.GetText().equals(text))
                return row;
        throw new AssertionError("the message is not stored");
    }

    private String Status(ChatRow row) {
        // Reads the row again by guid on each call, so a WaitFor poll sees status changes made
        // after Send.
        return ChatRow.GetChatByGuid(_app, row.GetGuid()).GetStatus();
    }

    /** The row view of a message in the list, as the user sees it. */
    private View RowView(ChatActivity chat, ChatRow row) throws Exception {
        // The short idle lets the list lay out its rows. Only visible children are searched, so an
        // off-screen message fails.
        Idle(100);
        ListView list = chat.findViewById(R.id.listChat);
        for (int i = 0; i < list.getChildCount(); i++)
            if (row.GetGuid().equals(list.getChildAt(i).getTag()))
                return list.getChildAt(i);
        throw new AssertionError("the message is not on screen");
    }

    private String ShownStatus(ChatActivity chat, ChatRow row) throws Exception {
        return ((TextView) RowView(chat, row).findViewById(R.id.lblMessageStatus)).getText().toString();
    }

    /** Long-presses a message and returns the popup menu's list of items. */
    private ListView LongPress(ChatActivity chat, ChatRow row) throws Exception {
        RowView(chat, row).findViewById(R.id.layoutRow).performLongClick();
        Idle(100);
        // The long-press menu appears as a popup window. Its item list is found by a depth-first
        // search of the popup's views.
        return FindList(shadowOf(_app).getLatestPopupWindow().getContentView());
    }

    private ListView FindList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        // A leaf that is not a ViewGroup ends the loop at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = FindList(((ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }

    private List<String> Titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        return titles;
    }

    @Test
    public void ChatListsStoredRowsSendsTypedTextAndShowsDelivery() throws Exception {
        // Inserted before the chat opens, so the list starts with exactly this one row.
        ChatRow received = new ChatRow("Help is on the way");
        received.SetStatus("Received");
        received.Insert(_app);

        ChatActivity chat = OpenChat();
        assertEquals(1, ((ListView) chat.findViewById(R.id.listChat)).getAdapter().getCount());
        View send = chat.findViewById(R.id.btnSendMessage);
        assertFalse(send.isEnabled());
        ((EditText) chat.findViewById(R.id.txtMessageInput)).setText("   ");
        // Whitespace-only input keeps Send disabled, as an empty field does.
        assertFalse(send.isEnabled());

        ChatRow mine = Send(chat, "I am on the bridge");
        assertTrue(mine.GetIsMine());
        assertEquals("Sent", Status(mine));

        // A delivery-report push carrying the message guid moves it from Sent to Delivered, both
        // in storage and in the row's status label.
        Push("deliveryreport", mine.GetGuid().toString(), "");
        WaitFor("the delivered status", () -> "Delivered".equals(Status(mine)), 5000);
        assertEquals("Delivered", ShownStatus(chat, mine));

        ListView menu = LongPress(chat, received);
        assertEquals("Retry is only for own undelivered messages", 1, Titles(menu).size());
        // Position 0 is the only item, so after the click the clipboard holds the received text.
        menu.performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) _app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Help is on the way", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void NextOpeningMarksMessagesThatTheServerHoldsDelivered() throws Exception {
        ChatRow mine = Send(OpenChat(), "Are you there?");
        assertEquals("Sent", Status(mine));

        // Reopening the chat, without any push, is what reconciles the stored status with the
        // server's copy.
        OpenChat();
        WaitFor("the delivered status", () -> "Delivered".equals(Status(mine)), 5000);
    }

    @Test
    public void UnconfirmedMessageTurnsNotDeliveredAndRetrySendsItAgain() throws Exception {
        ChatActivity chat = OpenChat();
        ChatRow mine = Send(chat, "Smoke in the stairwell");

        // The 20 s limit covers the 15 s timer. WaitFor idles the main looper, so the timer can
        // fire.
        WaitFor("the 15 s status timer", () -> "Not delivered".equals(Status(mine)), 20000);
        assertEquals("Not delivered", ShownStatus(chat, mine));
        ListView menu = LongPress(chat, mine);
        assertEquals(2, Titles(menu).size());
        // Retry is found by its title, not its position. Sending it again leaves two copies on the
        // server.
        menu.performItemClick(null, Titles(menu).indexOf(_app.getString(R.string.retry)), 0);
        WaitFor("the message sent again", () -> _server.GetMessages(USERNAME).size() == 2, 5000);
    }

    @Test
    public void LoadersFillTheListFromTheDatabaseAndFromTheServersConversation() throws Exception {
        ChatActivity chat = OpenChat();
        Send(chat, "First");
        Send(chat, "Second");
        ListView list = chat.findViewById(R.id.listChat);

        // Each loader fills a fresh adapter. ChatLoadAsync loads from the database.
        // ChatLoadHistory loads the server's conversation for USERNAME, and its adapter then also
        // becomes the list's adapter.
        final ChatArrayAdapter stored = new ChatArrayAdapter(chat, R.layout.activity_chat_row, new ArrayList<ChatRow>());
        new ChatLoadAsync(stored, list, null).execute();
        WaitFor("the stored rows", () -> stored.getCount() == 2, 5000);

        final ChatArrayAdapter history = new ChatArrayAdapter(chat, R.layout.activity_chat_row, new ArrayList<ChatRow>());
        new ChatLoadHistory(chat, list, history).execute("GetConversation/" + USERNAME);
        WaitFor("the conversation", () -> history.getCount() == 2, 5000);
        assertEquals("Second", history.getItem(1).GetText());
        assertTrue(history.getItem(1).GetIsMine());
        assertEquals(history, list.getAdapter());
    }

    @Test
    public void LocationButtonSendsTheFix() throws Exception {
        ChatActivity chat = OpenChat();
        chat.findViewById(R.id.btnSendLocation).performClick();
        // Fix waits until GPS updates are requested, so the button press must come first.
        Fix(42.2679, 42.6946, 4f);
        WaitFor("the fix on the server", () -> _server.GetMessages(USERNAME).size() == 1, 5000);
        assertEquals(SosText(42.2679, 42.6946, 4f, "Chat"), _server.GetMessages(USERNAME).get(0));
    }

    @Test
    public void WithTheServerDownTheAlertOffersAnSmsTo112() throws Exception {
        // Two SIM slots make the dual-SIM path run, which the toast check at the end depends on.
        shadowOf((TelephonyManager) _app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        ChatActivity chat = OpenChat();
        // The server is stopped after the chat has opened, so only the send fails.
        _server.Stop();
        ((EditText) chat.findViewById(R.id.txtMessageInput)).setText("Need an ambulance");
        chat.findViewById(R.id.btnSendMessage).performClick();
        WaitFor("the offline alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);

        // The negative button is the SMS choice; it starts a compose intent to 112 carrying the
        // typed text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Idle(100);
        Intent sms = shadowOf(chat).getNextStartedActivity();
        assertEquals("112", sms.getStringExtra("address"));
        assertEquals("Need an ambulance", sms.getStringExtra("sms_body"));
        assertTrue("a dual-SIM phone is told the sending number", ShadowToast.getTextOfLatestToast().contains(NUMBER));
    }
}
