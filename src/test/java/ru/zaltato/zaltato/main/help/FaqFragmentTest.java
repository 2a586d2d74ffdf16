/*
 * Tests the FAQ screen. setUp signs in, opens FaqFragment from the drawer and keeps its
 * RecyclerView, and each test taps rows and reads back the questions and the visible answers.
 * answers maps each row to its answer text, or to an empty string when the answer view is not
 * VISIBLE, so a single list compares the open or closed state of all three rows.
 */
package ru.zaltato.zaltato.main.help;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.MainScreen;

/** The help screen (FAQ). */
@RunWith(RobolectricTestRunner.class)
public class FaqFragmentTest {

    /**
     * The help list shared by the helpers and tests; it holds three rows.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        FaqFragment screen = MainScreen.openFromDrawer(MainScreen.signIn(), R.id.nav_help, FaqFragment.class);
        list = screen.getView().findViewById(R.id.fragment_help_rv);
        // Requests the three rows once before any test taps children directly with getChildAt.
        MainScreen.rows(list, 3);
    }

    /** The answers shown, row by row ("" for a closed one). */
    private List<String> answers() {
        List<String> answers = new ArrayList<>();
        for (View row : MainScreen.rows(list, 3)) {
            TextView answer = row.findViewById(R.id.fragment_help_rv_answer_tv);
            // A hidden answer counts as "", whatever text the view holds.
            answers.add(answer.getVisibility() == View.VISIBLE ? answer.getText().toString() : "");
        }
        return answers;
    }

    @Test
    public void tappingAQuestionExpandsItsAnswer() {
        List<String> questions = new ArrayList<>();
        for (View row : MainScreen.rows(list, 3)) {
            questions.add(((TextView) row.findViewById(R.id.fragment_help_rv_question_tv)).getText().toString());
        }
        assertEquals(List.of("How do I withdraw money?", "How do I send a bill?", "What is the wallet?"), questions);
        assertEquals(List.of("", "", ""), answers());

        // Tapping the second row opens only its answer; the other two stay closed.
        list.getChildAt(1).performClick();
        assertEquals(List.of("", "Open Invoices, fill in description, sum and e-mail.", ""), answers());
    }

    @Test
    public void onlyOneAnswerIsOpenAndTappingItAgainClosesIt() {
        list.getChildAt(0).performClick();
        // Rereads the rows between the two taps; the result is not checked.
        answers();
        // Tapping row 2 while row 0 is open leaves only row 2 open.
        list.getChildAt(2).performClick();
        assertEquals(List.of("", "", "Your personal balances in several currencies."), answers());

        // Tapping the open row again closes it, so no answer is shown.
        list.getChildAt(2).performClick();
        assertEquals(List.of("", "", ""), answers());

        list.getChildAt(1).performClick(); // a quick second tap, before the list is redrawn
        list.getChildAt(1).performClick();
        // The two taps on the same row cancel each other out, so every answer stays closed.
        assertEquals(List.of("", "", ""), answers());
    }
}
