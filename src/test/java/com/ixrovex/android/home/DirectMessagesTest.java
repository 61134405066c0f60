/*
 * Robolectric tests cover direct messages on the home screen: page 2 lists conversations and then
 * friends without one, and page 3 shows one conversation. Helpers call ChannelWS and
 * DirectMessageWS directly with any user's token to create conversations, send, list channels and
 * load messages. Each helper blocks in TestSupport.waitFor until its callback fills an
 * AtomicReference. The tests drive the screens as Ann and check list texts and name typefaces.
 * They also check the server through the same helpers, with waits where the open screens must
 * follow other users' actions.
 */
package com.ixrovex.android.home;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.ixrovex.android.R;
import com.ixrovex.android.TestSupport;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.fragments.DirectMessageChatFragment;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.ChannelData;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.webservices.ChannelWS;
import com.ixrovex.android.webservices.DirectMessageWS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** Direct messages on the home screen's pages 2 (conversations and friends) and 3 (a conversation). */
@RunWith(RobolectricTestRunner.class)
public class DirectMessagesTest {

    /** The conversation between the token's user and another one, made (or found) by the app's own call. */
    private static int channel(String token, Login other) {
        AtomicReference<ChannelData> c = new AtomicReference<>();
        // createChannel takes a mutable ArrayList of user ids, so the single id is wrapped in one.
        ArrayList<Integer> with = new ArrayList<>(List.of(Integer.valueOf(other.getUser().getUserId())));
        // The failure callback sets nothing, so a failed create keeps the wait below going.
        new ChannelWS(Home.app()).createChannel(with, token, new ChannelWS.OnCreateChannelResponseListener() {
            public void onCreateChannelsSuccess(ChannelData channel) {
                c.set(channel);
            }

            public void onCreateChannelsFailure(VolleyError error) {
            }
        });
        TestSupport.waitFor(() -> c.get() != null);
        return c.get().getChannelId();
    }

    private static void send(String token, int channel, String text) {
        AtomicReference<BaseMessageData> m = new AtomicReference<>();
        // The channel id and nanoTime are sent as text; nanoTime gives each message a different
        // value in that argument.
        new DirectMessageWS(Home.app()).createNewMessage(token, "" + channel, text, "", "" + System.nanoTime(), m::set);
        TestSupport.waitFor(() -> m.get() != null);
    }

    /** The token's user's conversations as the server gives them. */
    private static List<ChannelData> channels(String token) {
        AtomicReference<List<ChannelData>> c = new AtomicReference<>();
        // Each call fetches afresh, so polling it in a wait sees later unread flags and new
        // channels.
        new ChannelWS(Home.app()).getChannels(token, new ChannelWS.OnGetChannelsResponseListener() {
            public void onGetChannelsSuccess(ArrayList<ChannelData> channels) {
                c.set(channels);
            }

            public void onGetChannelsFailure(VolleyError error) {
            }
        });
        TestSupport.waitFor(() -> c.get() != null);
        return c.get();
    }

    private static Set<String> messages(String token, int channel) {
        AtomicReference<Set<String>> c = new AtomicReference<>();
        new DirectMessageWS(Home.app()).loadMessages(token, channel, 0, 50,
                (list, n) -> c.set(list.stream().map(BaseMessageData::getComment).collect(Collectors.toSet())));
        TestSupport.waitFor(() -> c.get() != null);
        return c.get();
    }

    /** Swipes to the conversations and waits until they show this text. */
    private static RecyclerView conversations(HomeActivity home, String shown) {
        Home.swipe(home, 2);
        RecyclerView list = home.findViewById(R.id.rv_direct_message_list);
        TestSupport.waitFor(() -> Home.texts(list).contains(shown));
        return list;
    }

    private static View open(HomeActivity home, RecyclerView list, String name) {
        // Tapping the row must switch the pager to page 3. The test then waits for the header to
        // show the name, since the conversation loads asynchronously.
        Home.row(list, name).findViewById(R.id.lyt_main).performClick();
        assertEquals(3, Home.page(home));
        View chat = Home.view(home, DirectMessageChatFragment.class);
        TestSupport.waitFor(() -> Home.texts(chat.findViewById(R.id.header)).contains(name));
        return chat;
    }

    private static void type(View chat, String text) {
        ((EditText) chat.findViewById(R.id.edt_message_list)).setText(text);
        // The message is sent by tapping the send control after the text is set.
        chat.findViewById(R.id.lnr_message_list_send).performClick();
    }

    @Test
    public void conversationsAndFriendsShowWithLiveChangesAndUnreadMarks() {
        Home ann = new Home("dm53@x.example", "Pair");
        Login bob = ann.friend("dm53b@x.example", "Bob", "Stone"), carl = ann.friend("dm53c@x.example", "Carl", "Reed");
        int withBob = channel(ann.token(), bob);
        send(ann.token(), withBob, "See you");
        Home.swipe(ann.start(), 2);
        // A fresh launch must restore page 2, the page left last.
        HomeActivity home = Home.launch();
        assertEquals("the app reopens on the conversations", 2, Home.page(home));
        RecyclerView list = home.findViewById(R.id.rv_direct_message_list);
        // A conversation row shows the name and then its last message; a friend with no
        // conversation shows the name alone.
        TestSupport.waitFor(() -> Home.texts(list).equals(List.of("Bob Stone", "See you", "Carl Reed")));
        ann.friend("dm53d@x.example", "Dave", "Moss");
        TestSupport.waitFor(() -> Home.texts(list).equals(List.of("Bob Stone", "See you", "Carl Reed", "Dave Moss")));

        // Carl opening a conversation with no message moves him above Bob's conversation and gives
        // his row no second line.
        channel(carl.getToken(), ann.me);
        TestSupport.waitFor(() -> Home.texts(list).equals(List.of("Carl Reed", "Bob Stone", "See you", "Dave Moss")));
        send(bob.getToken(), withBob, "Still on?");
        // Bob's reply moves his row first and replaces the shown preview.
        TestSupport.waitFor(() -> Home.texts(list).equals(List.of("Bob Stone", "Still on?", "Carl Reed", "Dave Moss")));
        // Bob's conversation has an unread message and is expected in the bold face; Carl's has
        // none and is expected in the normal one.
        assertSame(home.typefaceBold, ((TextView) Home.row(list, "Bob Stone").findViewById(R.id.txt_name)).getTypeface());
        assertSame(home.typefaceNormal, ((TextView) Home.row(list, "Carl Reed").findViewById(R.id.txt_name)).getTypeface());
    }

    @Test
    public void tappingAFriendStartsAConversation() {
        Home ann = new Home("dm54@x.example", "Pair");
        Login bob = ann.friend("dm54b@x.example", "Bob", "Stone");
        HomeActivity home = ann.start();
        // Bob had no conversation, so tapping his friend row must create one on the server, seen
        // from Bob's side.
        View chat = open(home, conversations(home, "Bob Stone"), "Bob Stone");
        TestSupport.waitFor(() -> channels(bob.getToken()).size() == 1);
        ChannelData made = channels(bob.getToken()).get(0);
        assertEquals(ann.id(), made.getFeaturedUser().getUserId());
        type(chat, "Hi Bob");
        TestSupport.waitFor(() -> messages(bob.getToken(), made.getChannelId()).equals(Set.of("Hi Bob")));
        // Ann's message must leave the conversation unread for Bob.
        assertEquals(true, channels(bob.getToken()).get(0).getUnreadMessages());

        chat.findViewById(R.id.img_back).performClick();
        // The looper runs so the back step finishes before page 2's list is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.rv_direct_message_list);
        TestSupport.waitFor(() -> Home.texts(list).equals(List.of("Bob Stone", "Hi Bob")));
    }

    @Test
    public void aConversationIsReadWrittenInAndMarkedRead() {
        Home ann = new Home("dm55@x.example", "Pair");
        Login bob = ann.friend("dm55b@x.example", "Bob", "Stone");
        int ch = channel(bob.getToken(), ann.me);
        send(bob.getToken(), ch, "Are you there?");
        HomeActivity home = ann.start();
        View chat = open(home, conversations(home, "Are you there?"), "Bob Stone");
        RecyclerView shown = chat.findViewById(R.id.rv_message_list);
        // Opening the conversation must both show Bob's message and clear Ann's unread flag on the
        // server.
        TestSupport.waitFor(() -> Home.texts(shown).contains("Are you there?") && !channels(ann.token()).get(0).getUnreadMessages());

        type(chat, "Yes");
        TestSupport.waitFor(() -> messages(bob.getToken(), ch).equals(Set.of("Yes", "Are you there?")));
        send(bob.getToken(), ch, "Great");
        TestSupport.waitFor(() -> Home.texts(shown).contains("Great"));
        // A message arriving while the conversation is open must not leave it unread.
        TestSupport.waitFor(() -> !channels(ann.token()).get(0).getUnreadMessages());

        Home.row(shown, "Yes").findViewById(R.id.bubble).performClick();
        // Tapping her own bubble asks for confirmation; the positive button deletes it for both
        // sides.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> messages(ann.token(), ch).equals(Set.of("Great", "Are you there?")) && !Home.texts(shown).contains("Yes"));

        HomeActivity again = Home.launch();
        // A fresh launch must restore the open conversation on page 3.
        assertEquals("the app reopens on the last conversation", 3, Home.page(again));
        View reopened = Home.view(again, DirectMessageChatFragment.class);
        TestSupport.waitFor(() -> Home.texts(reopened).containsAll(List.of("Bob Stone", "Are you there?", "Great")));
    }

    @Test
    public void conversationsComeFirstUnreadThenLatestAndFriendsFollowByName() {
        // A taller screen lets all five rows fit at once.
        RuntimeEnvironment.setQualifiers("+h1000dp");
        Home ann = new Home("dmorder@x.example", "Crew");
        Login bob = ann.friend("dmob@x.example", "Bob", "Stone"), carl = ann.friend("dmoc@x.example", "Carl", "Reed"),
                dave = ann.friend("dmod@x.example", "Dave", "Moss");
        ann.friend("dmoe@x.example", "Eve", "Hart");
        ann.friend("dmoa@x.example", "Abe", "Zane");
        send(carl.getToken(), channel(carl.getToken(), ann.me), "Hi");
        send(ann.token(), channel(ann.token(), dave), "Old news");
        send(ann.token(), channel(ann.token(), bob), "Latest");
        RecyclerView list = conversations(ann.start(), "Eve Hart");
        // Carl's unread message puts him first; Bob's newer conversation precedes Dave's older
        // one. Friends without conversations follow by shown name: Abe Zane before Eve Hart,
        // though Zane sorts after Hart.
        assertEquals(List.of("Carl Reed", "Bob Stone", "Dave Moss", "Abe Zane", "Eve Hart"), Home.rows(list, R.id.txt_name));
        // No row may show the name Ann Lee.
        assertFalse(Home.texts(list).contains("Ann Lee"));
    }
}
