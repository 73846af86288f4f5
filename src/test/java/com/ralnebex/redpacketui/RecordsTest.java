/*
 * Drives RPRecordActivity against the StandIn backend. Each test first seeds packets through send
 * and receive, which post the client's generate-id, send and receive calls and fail on any answer
 * whose code is not "0000". It then opens the records through the wallet with openRecords. The
 * lists live in fragments tagged "tag_record_received" and "tag_record_sent", which list finds.
 * Position 0 of each adapter is the totals header, so row reads the shown header and rows binds
 * every later position itself. Host.waitFor and idling the main Looper let the asynchronous loads
 * and layout settle before each check.
 */
package com.ralnebex.redpacketui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.testing.Host;
import com.ralnebex.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RPRecordActivity, opened from the wallet, shows the packets the user received and sent at the
 * stand-in, with the header's totals, and loads further pages on scroll.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {


    @Test
    public void listsShowTheReceivedAndSentPacketsNewestFirst() {
        String me = Host.newUser();
        String friend = Host.newUser();
        Host.signIn(me);
        String myToken = StandIn.token(me);
        String friendToken = StandIn.token(friend);
        // Both users fund 20.00 so every send below is covered. The friend's packets to me (1.23
        // and 4.56) are opened by me, mine of 7.89 by the friend, and the two-share group packet
        // of 2.10 is never opened.
        StandIn.recharge(myToken, "20.00");
        StandIn.recharge(friendToken, "20.00");
        receive(myToken, "小明", send(friendToken, "小红", "Recipient", me, "Amount", "1.23"));
        receive(myToken, "小明", send(friendToken, "小红", "Recipient", me, "Amount", "4.56"));
        receive(friendToken, "小红", send(myToken, "小明", "Recipient", friend, "Amount", "7.89"));
        send(myToken, "小明", "GroupId", "g1", "Type", "rand", "Count", "2", "Amount", "2.10");

        RPRecordActivity activity = openRecords(me);
        RecyclerView received = list(activity, "tag_record_received");
        // Three items are the header plus the two received packets.
        Host.waitFor(() -> received.getAdapter().getItemCount() == 3);
        View header = row(received, 0);
        assertEquals("小明", text(header, R.id.tv_record_user_name));
        // The header sums what was received: 1.23 + 4.56 = 5.79.
        assertEquals("￥5.79", text(header, R.id.tv_record_total_amount));
        assertEquals("共2个红包", text(header, R.id.tv_record_total_count));
        assertEquals(View.GONE, header.findViewById(R.id.tv_record_empty).getVisibility());
        // Newest first, so the later 4.56 comes before 1.23; rows skips the header at position 0.
        assertEquals(Arrays.asList("小红 4.56元", "小红 1.23元"), rows(received));
        // Each record row carries its date as year-month-day and hours:minutes.
        assertTrue(text(row(received, 1), R.id.tv_record_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        activity.findViewById(R.id.tv_record_sent).performClick();
        RecyclerView sent = list(activity, "tag_record_sent");
        // The sent tab has its own fragment and list: again a header and two records, and the
        // header totals 7.89 + 2.10 = 9.99.
        Host.waitFor(() -> sent.getAdapter().getItemCount() == 3);
        assertEquals("￥9.99", text(row(sent, 0), R.id.tv_record_total_amount));
        // the group packet shows its type, the single one the friend who took it
        assertEquals(Arrays.asList("拼手气红包 2.10元", "小红 7.89元"), rows(sent));
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPageUntilTheLast() {
        String me = Host.newUser();
        String friend = Host.newUser();
        Host.signIn(me);
        String myToken = StandIn.token(me);
        String friendToken = StandIn.token(friend);
        StandIn.recharge(friendToken, "20.00");
        // Thirteen packets of 0.01 up to 0.13, each opened by me: one more record than the first
        // page holds.
        for (int i = 1; i <= 13; i++) {
            receive(myToken, "小明", send(friendToken, "小红", "Recipient", me, "Amount", String.format("0.%02d", i)));
        }

        RecyclerView received = list(openRecords(me), "tag_record_received");
        // 13 items are the header and the first twelve records, so the thirteenth needs a further
        // page.
        Host.waitFor(() -> received.getAdapter().getItemCount() == 13);
        assertEquals("共13个红包", text(row(received, 0), R.id.tv_record_total_count));
        // Scrolling far enough to reach the last row asks for the next page.
        received.scrollBy(0, 5000);
        // A loading footer after twelve records also makes the count 14, so the wait also requires
        // view type 1 at position 13, which only the final record gives here.
        Host.waitFor(() -> received.getAdapter().getItemCount() == 14
                && received.getAdapter().getItemViewType(13) == 1);
        List<String> rows = rows(received);
        // Newest first: the 0.13 packet heads the list and the 0.01 one, the thirteenth record,
        // ends it.
        assertEquals("小红 0.13元", rows.get(0));
        assertEquals("小红 0.01元", rows.get(12));
        // that was the last page: scrolling to the last row again adds no loading footer
        received.scrollBy(0, 5000);
        // 14 is the header plus all thirteen records.
        assertEquals(13, ((LinearLayoutManager) received.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(14, received.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLaterPageIsAskedForAgainOnTheNextScroll() {
        String me = Host.newUser();
        String friend = Host.newUser();
        Host.signIn(me);
        String myToken = StandIn.token(me);
        String friendToken = StandIn.token(friend);
        StandIn.recharge(myToken, "20.00");
        StandIn.recharge(friendToken, "20.00");
        for (int i = 1; i <= 13; i++) {
            receive(myToken, "小明", send(friendToken, "小红", "Recipient", me, "Amount", String.format("0.%02d", i)));
            send(myToken, "小明", "Recipient", friend, "Amount", String.format("0.%02d", i));
        }

        RPRecordActivity activity = openRecords(me);
        // The same failure and retry runs on the received list, then on the sent one after
        // switching tabs; myToken restores the SDK's token both times.
        failThenLoadTheLastPage(list(activity, "tag_record_received"), myToken);
        activity.findViewById(R.id.tv_record_sent).performClick();
        failThenLoadTheLastPage(list(activity, "tag_record_sent"), myToken);
    }

    /** The list's second page fails with a stale token, then loads on the next scroll. */
    private static void failThenLoadTheLastPage(RecyclerView list, String token) {
        // The header plus a first page of twelve records.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 13);
        // A token the backend refuses makes the next page's request fail.
        RPPreferenceManager.getInstance().setRPToken("stale-token");
        list.scrollBy(0, 5000);
        // Right after the scroll the loading footer is in, raising the count to 14; once the
        // request fails it is taken out again, back to 13.
        assertEquals(14, list.getAdapter().getItemCount());
        Host.waitFor(() -> list.getAdapter().getItemCount() == 13);
        RPPreferenceManager.getInstance().setRPToken(token);
        // Stepping back off the last row lets the following scroll reach it anew, and reaching it
        // is what asks for the page again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 14 && list.getAdapter().getItemViewType(13) == 1);
        // Stripping everything up to the last space leaves the amount, so one check serves both
        // lists; the thirteenth record is the oldest, 0.01.
        assertEquals("0.01元", rows(list).get(12).replaceAll(".* ", ""));
    }

    @Test
    public void failedLoadShowsTheErrorViewWhoseRetryLoadsAnEmptyList() {
        String me = Host.newUser();
        Host.signIn(me);
        // The stale token is set only after the wallet has loaded, so the wallet works and the
        // records' first load fails.
        RPRecordActivity activity = openRecords(me, "stale-token");
        RecyclerView received = list(activity, "tag_record_received");
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("tag_record_received");
        // Once the load has failed, the error view's retry button appears in the fragment's view,
        // and the list stays empty.
        Host.waitFor(() -> fragment.getView().findViewById(R.id.rp_base_error_retry) != null);
        assertEquals(0, received.getAdapter().getItemCount());

        // signed in again, the retry loads the list
        RPPreferenceManager.getInstance().setRPToken(StandIn.token(me));
        fragment.getView().findViewById(R.id.rp_base_error_retry).performClick();
        // A single item: the header alone, since this user has no packets.
        Host.waitFor(() -> received.getAdapter().getItemCount() == 1);
        View header = row(received, 0);
        assertEquals("共0个红包", text(header, R.id.tv_record_total_count));
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_record_empty).getVisibility());
        // A successful load removes the error view and its retry button from the fragment.
        assertNull(fragment.getView().findViewById(R.id.rp_base_error_retry));
    }

    /**
     * Opens the wallet as the user and, once it takes taps, taps "red-packet records"; with a
     * token given, the SDK holds that one instead of its own when the records open.
     */
    private static RPRecordActivity openRecords(String user, String... token) {
        // The wallet's Intent carries packet info with a nickname and avatar, and token_data that
        // Host.signData makes for the user.
        RedPacketInfo info = new RedPacketInfo();
        info.fromNickName = "小明";
        info.fromAvatarUrl = "none";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RPChangeActivity.class);
        intent.putExtra("red_packet_info", info);
        intent.putExtra("token_data", Host.signData(user));
        RPChangeActivity wallet = Robolectric.buildActivity(RPChangeActivity.class, intent).setup().get();
        View records = wallet.findViewById(R.id.tv_my_red_packet_records);
        // the wallet's entries take taps once its balance is in
        Host.waitFor(records::hasOnClickListeners);
        // Set after the wallet's balance is in, so the wallet ran with a good token and only the
        // records see this one.
        if (token.length > 0) {
            RPPreferenceManager.getInstance().setRPToken(token[0]);
        }
        // Lets 600 ms of main-Looper time pass so the tap falls outside the fast-click window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        records.performClick();
        // The wallet only asks to start the records, which Robolectric captures; building
        // RPRecordActivity from that Intent keeps its extras.
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(RPRecordActivity.class, next).setup().get();
    }

    private static RecyclerView list(RPRecordActivity activity, String tag) {
        // Runs pending main-thread work first, so a fragment shown by the last tab click is
        // attached and has its view.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView().findViewById(R.id.record_list);
    }

    /**
     * The shown view of an adapter position, after the list has laid out its changes.
     */
    private static View row(RecyclerView list, int position) {
        // 100 ms of main-Looper time lets the RecyclerView lay out its latest adapter changes; a
        // row still off screen has no holder and fails the assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        return holder.itemView;
    }

    /**
     * Every record row as "name amount", binding those not on screen as the list would.
     */
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header. A fresh holder is created and bound for each position,
        // so rows the list has not laid out are read too; callers wait for the final count first.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(text(holder.itemView, R.id.tv_record_name) + " " + text(holder.itemView, R.id.tv_record_amount));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Sends a packet at the stand-in as a client would: an id from generate-id, then send with the
     * sender's nickname and the given keys. Answers the packet id.
     */
    private static String send(String token, String nickname, String... keysAndValues) {
        try {
            // generate-id answers the packet id under data.ID, used both as the send's ID and as
            // this method's result.
            String id = ok(StandIn.post(token, "/api/hongbao/generate-id")).getJSONObject("data").getString("ID");
            // The defaults come first and keysAndValues are appended after them, each pair as key
            // then value.
            List<String> form = new ArrayList<>(Arrays.asList("ID", id, "Message", "恭喜发财", "PayPwd", "",
                    "Nickname", nickname, "Avatar", "none", "BillRef", ""));
            form.addAll(Arrays.asList(keysAndValues));
            ok(StandIn.post(token, "/api/hongbao/send", form.toArray(new String[0])));
            return id;
        } catch (Exception e) {
            // The JSON reads throw a checked exception, which is rethrown unchecked so callers
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void receive(String token, String nickname, String id) {
        // Posted with the opener's token and nickname; any answer code but "0000" fails the test.
        ok(StandIn.post(token, "/api/hongbao/receive", "ID", id, "Nickname", nickname, "Avatar", "none"));
    }

    private static JSONObject ok(JSONObject answer) {
        // The whole answer is the failure message, so a refused call shows everything the backend
        // sent.
        assertEquals(answer.toString(), "0000", answer.optString("code"));
        return answer;
    }
}
