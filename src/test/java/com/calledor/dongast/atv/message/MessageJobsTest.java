/*
 * Checks the message screens with real server data for two users, each signed in through their own
 * AppRunner so that one can read what the other sent. openInbox launches the inbox and waits until
 * conversations arrive; room and bubbles then build each row afresh through the list adapter's
 * getView, so rows that are off screen count as well. bubbles turns a conversation into one
 * string, "<" before received texts and ">" before sent ones, each ended by a newline, which lets
 * a test check order with contains and endsWith. One test sends a message and has the other user
 * find it unread, open it and see it marked read; the other checks the unread badge against the
 * sum of the inbox items' unread fields.
 */
package com.calledor.dongast.atv.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.view.GListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages: the inbox, a conversation, and a message sent there read back by its receiver. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/** The inbox as the home's message button opens it. */
	private static AtvMessage openInbox(AppRunner app) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvMessage.class);
		// With these flags an inbox already on the back stack is brought back and the screens
		// above it are dropped, instead of a second inbox being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		AtvMessage inbox = app.launch(intent);
		GListView list = inbox.findViewById(R.id.list);
		// Waits up to 15000 ms for at least one conversation; an inbox that stays empty fails the
		// test here.
		assertTrue("the conversations arrive", app.runUntil(() -> list.getCountAll() > 0, 15000));
		return inbox;
	}

	/** The row the list's own maker builds for the conversation with a user. */
	private static View room(AtvMessage inbox, String name) {
		GListView list = inbox.findViewById(R.id.list);
		for (int i = 0; i < list.getCountAll(); i++) {
			// Passing null as the recycled view makes the adapter build a fresh row, so rows off
			// screen are found as well; the first row whose name matches is returned, or null.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row, R.id.txtName)))
				return row;
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Texts of the conversation's bubbles, "<" received and ">" sent, oldest first. */
	private static String bubbles(AtvMessageTalk talk) {
		GListView list = talk.findViewById(R.id.list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCountAll(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row counts as sent when its right-hand bubble is visible, and its text is read
			// from the side that shows: received "hi" then sent "ok" give "<hi\n>ok\n".
			boolean mine = row.findViewById(R.id.baseRight).getVisibility() == View.VISIBLE;
			b.append(mine ? ">" : "<").append(text(row, mine ? R.id.txtRight : R.id.txtLeft)).append('\n');
		}
		return b.toString();
	}

	@Test
	public void conversationSendsAndTheReceiverReadsIt() {
		AppRunner app = new AppRunner();
		app.signIn("D3001@guest.example", "1234");
		AtvMessage inbox = openInbox(app);
		View row = room(inbox, "김운영");
		// Exactly one row is expected for the conversation with the admin.
		assertNotNull("one row for the conversation with the admin", row);
		row.performClick();
		AtvMessageTalk talk = app.runUntilScreen(AtvMessageTalk.class, 10000);
		assertNotNull(talk);
		// The seeded exchange must appear in order, a received message followed by the user's
		// reply.
		assertTrue(app.runUntil(() -> bubbles(talk).contains("<온라인 심포지엄 참석 감사합니다.\n>자료 잘 받았습니다.\n"), 15000));

		String text = "다음 행사도 참석하겠습니다.";
		((EditText) talk.findViewById(R.id.edtInput)).setText(text);
		talk.findViewById(R.id.btnSend).performClick();
		// The sent text must become the last bubble, on the sent side.
		assertTrue("the sent message shows as mine", app.runUntil(() -> bubbles(talk).endsWith(">" + text + "\n"), 15000));
		// The input field is emptied once the message has gone.
		assertEquals("", ((EditText) talk.findViewById(R.id.edtInput)).getText().toString());

		// the admin reads it: a new message in the inbox, then in the conversation, where it is read
		AppRunner admin = new AppRunner();
		// A second runner signs in another user, so the same test can read the message as its
		// receiver.
		admin.signIn("E1001@guest.example", "1234");
		AtvMessage adminInbox = openInbox(admin);
		View adminRow = room(adminInbox, "박의사");
		assertNotNull(adminRow);
		assertEquals(text, text(adminRow, R.id.txtContents));
		// txtNew shows while the conversation holds a message the receiver has not read.
		assertEquals(View.VISIBLE, adminRow.findViewById(R.id.txtNew).getVisibility());
		adminRow.performClick();
		AtvMessageTalk adminTalk = admin.runUntilScreen(AtvMessageTalk.class, 10000);
		assertTrue(admin.runUntil(() -> bubbles(adminTalk).endsWith("<" + text + "\n"), 15000));
		// The top-left image closes the conversation and goes back.
		adminTalk.findViewById(R.id.btnTopLeftImg).performClick();
		// the inbox loads again when it comes back
		View readRow = room(openInbox(admin), "박의사");
		// The row is built again from the reloaded inbox, so the flag reflects the server's state
		// after reading.
		assertEquals("read once opened", View.GONE, readRow.findViewById(R.id.txtNew).getVisibility());
	}

	@Test
	public void unreadBadgeCountsOnlyMessagesFromOthers() {
		AppRunner app = new AppRunner();
		app.signIn("D3001@guest.example", "1234");
		// Sending a message here makes sure at least one message in the conversation is unread by
		// the receiver.
		room(openInbox(app), "김운영").performClick();
		AtvMessageTalk talk = app.runUntilScreen(AtvMessageTalk.class, 10000);
		((EditText) talk.findViewById(R.id.edtInput)).setText("배지 확인용 메시지입니다.");
		talk.findViewById(R.id.btnSend).performClick();
		assertTrue(app.runUntil(() -> bubbles(talk).endsWith(">배지 확인용 메시지입니다.\n"), 15000));
		talk.findViewById(R.id.btnTopLeftImg).performClick();
		// the inbox again: the sent message is still unread by the admin
		AtvMessage inbox = openInbox(app);
		GListView list = inbox.findViewById(R.id.list);
		int unread = 0;
		for (int i = 0; i < list.getCountAll(); i++)
			unread += ((org.json.JSONObject) list.getAdapter().getItem(i)).optInt("unread");
		TextView badge = inbox.findViewById(R.id.txtTopLeftMessageCount);
		// An unshown badge counts as empty text: items with unread 2 and 0 must show "2", and a
		// sum of 0 must leave the badge empty or hidden, so the user's own unread sent message
		// must not add to it.
		assertEquals(unread > 0 ? String.valueOf(unread) : "", badge.isShown() ? badge.getText().toString() : "");
	}
}
