/*
 * Tests customer reviews reached from the drawer: the list, a review's thread and a reply to it.
 * setUp opens the main activity with no action and waits for its first fragment. open fires the
 * drawer's reviews item, reviews waits until the list shows rows, openThread taps a row and
 * collects the thread's message texts, and reply fills the reply dialog, taps its switch and
 * confirms. merchant returns the first merchant in the stub server's state, which tests edit
 * before opening to shape the list and the server's answers.
 */
package ru.zaltato.zaltato.main.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.main.MainScreen;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import stubs.ApiServer;

/** Customer reviews, opened from the drawer: the list, a review's thread and the reply to it. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsFragmentTest {

    /**
     * Activity opened with no action; the reviews fragments replace its content as tests navigate.
     */
    private ZaltaToMainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = MainScreen.open(MainScreen.signIn(), null);
        // Waits until the activity has attached its first content fragment before the drawer is
        // used.
        TestHost.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
    }

    /**
     * Triggers the drawer's reviews item through the menu, without opening the drawer itself.
     */
    private void open() {
        ((NavigationView) activity.findViewById(R.id.nav_left_view)).getMenu().performIdentifierAction(R.id.nav_reviews, 0);
    }

    private static JsonObject merchant() {
        // The first stored merchant, whose reviews array tests change before opening the screen.
        return ApiServer.state().getAsJsonArray("merchants").get(0).getAsJsonObject();
    }

    /** The reviews list once it shows rows. */
    private RecyclerView reviews() {
        // The view is looked up again after the wait, because the list may not exist yet when this
        // is called.
        TestHost.await(() -> {
            RecyclerView list = activity.findViewById(R.id.fragment_reviews_merchant_rv);
            return list != null && list.getChildCount() > 0;
        });
        return activity.findViewById(R.id.fragment_reviews_merchant_rv);
    }

    /** Taps the review in this row and returns the texts of its thread, top down. */
    private List<String> openThread(int row) {
        // Tapping a row replaces the list with the thread screen, so the thread view is awaited
        // first and then its rows.
        reviews().getChildAt(row).performClick();
        TestHost.await(() -> activity.findViewById(R.id.fragment_reviews_dialogs_merchant_rv) != null);
        RecyclerView thread = activity.findViewById(R.id.fragment_reviews_dialogs_merchant_rv);
        TestHost.await(() -> thread.getChildCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < thread.getChildCount(); i++) {
            texts.add(((TextView) thread.getChildAt(i).findViewById(R.id.fragment_reviews_dialogs_merchant_rv_text)).getText().toString());
        }
        return texts;
    }

    private void reply(String text) {
        activity.findViewById(R.id.fragment_reviews_dialogs_merchant_msg_btn).performClick();
        // The reply dialog is taken as the latest dialog shown after the message button is tapped.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fragment_reviews_merchant_alert_dialog_et)).setText(text);
        ((Switch) dialog.findViewById(R.id.fragment_reviews_merchant_alert_dialog_switch)).performClick();
        // The switch is tapped once before confirming; in aReplyIsSentAndJoinsTheThread the
        // request then carries close 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsTheNewestReviewFirstWithItsRating() {
        open();
        RecyclerView list = reviews();
        // Newest first: the top row is the positive review, and the next one holds order 1004 from
        // yesterday.
        assertNotNull(TestHost.withText(list.getChildAt(0), "Positive"));
        // Review dates read time first and then a dotted date, for example "19:00 " followed by
        // yesterday as dd.MM.yyyy.
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        for (String text : new String[]{"# 1004", "19:00 " + yesterday, "The lilies arrived wilted", "Negative"}) {
            assertNotNull(text, TestHost.withText(list.getChildAt(1), text));
        }
    }

    @Test
    public void noReviewsShowsItsLabel() {
        // Replaces the stored reviews with an empty array, so the screen must show the no-reviews
        // label.
        merchant().add("reviews", new JsonArray());
        open();
        TestHost.await(() -> {
            TextView label = activity.findViewById(R.id.fragment_reviews_merchant_no_reviews_tv);
            return label != null && label.isShown() && "No reviews yet".equals(label.getText().toString());
        });
    }

    @Test
    public void aReplyIsSentAndJoinsTheThread() {
        open();
        // The second review's thread holds three messages in order, and its description names the
        // refund request.
        assertEquals(List.of("The lilies arrived wilted", "Sorry, we will send new ones", "Waiting for them"), openThread(1));
        assertEquals("Customer asks for a refund", ((TextView) activity.findViewById(R.id.fragment_reviews_dialogs_merchant_desc)).getText().toString());

        reply("New lilies are on their way");
        TestHost.await(() -> "Your reply was sent".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = ApiServer.lastParams("review_answer");
        // The review id and the close flag are joined, so "302/1" checks both in one assertion.
        assertEquals("302/1", sent.get("id").getAsString() + "/" + sent.get("close").getAsString());

        // Reopening the thread shows the new reply as its last message.
        List<String> thread = openThread(1);
        assertEquals("New lilies are on their way", thread.get(thread.size() - 1));
        activity.findViewById(R.id.fragment_reviews_dialogs_merchant_back_btn).performClick();
        // Idles the main looper for 200 ms so that the back navigation finishes before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Replying does not add a review, so the list still holds two.
        assertEquals(2, reviews().getAdapter().getItemCount());
    }

    @Test
    public void aRefusedReplyShowsTheErrorAndReturnsToTheList() {
        // Marks the first review's parent as closed, so the server refuses a reply to it.
        merchant().getAsJsonArray("reviews").get(0).getAsJsonObject().getAsJsonObject("parent").addProperty("closed", "1");
        open();
        assertEquals(List.of("Beautiful roses, fast delivery"), openThread(0));
        reply("Thank you");
        TestHost.await(() -> "Could not send your message".equals(ShadowToast.getTextOfLatestToast()));
        // Waits for the list to come back after the refusal.
        reviews();
    }

    @Test
    public void aThreadOpenedTwiceListsItsFirstMessageOnce() {
        open();
        // The row is kept before the thread opens, so it can be tapped again while the list is
        // leaving.
        View row = reviews().getChildAt(1);
        openThread(1);
        row.performClick(); // a quick second tap, while the list is still on its way out
        // Two back stack entries mean that the second tap opened another thread screen.
        TestHost.await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 2);
        RecyclerView thread = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView()
                .findViewById(R.id.fragment_reviews_dialogs_merchant_rv);
        // The thread must hold three items, the same as a single opening, with its first message
        // not repeated.
        assertEquals(3, thread.getAdapter().getItemCount());
    }
}
