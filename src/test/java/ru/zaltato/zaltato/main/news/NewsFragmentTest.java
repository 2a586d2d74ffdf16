/*
 * Tests the news screen: the list loaded from 2017-01-01 to today, each row's date, the read-more
 * link and the failure paths. The first test registers a resolver for the news page intent on the
 * shadow package manager, so an ACTION_VIEW for that URL can be resolved, then reads each row's
 * title and date. The second test runs failedLoadEnds four times on the same signed-in app,
 * changing the stub server or the network between runs, and each run needs both the expected toast
 * and a hidden spinner.
 */
package ru.zaltato.zaltato.main.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.main.MainScreen;
import stubs.ApiServer;

/** The news screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Test
    public void theNewsSince2017ShowTheirDatesAndReadMoreOpensTheNewsPage() throws Exception {
        Application app = MainScreen.signIn();
        // The intent that the read-more tap should fire; its data URI is compared with the started
        // intent at the end.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.merchant-portal.example/news.php?id=51"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser activity for exactly this intent, so the package manager shadow can
        // resolve the view action.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, browser);

        NewsFragment screen = MainScreen.openFromDrawer(app, R.id.nav_news, NewsFragment.class);
        List<View> rows = MainScreen.rows(screen.getView().findViewById(R.id.fragment_news_rv), 3);
        List<String> shown = new ArrayList<>();
        for (View row : rows) {
            shown.add(((TextView) row.findViewById(R.id.fragment_news_rv_title_tv)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.fragment_news_date)).getText());
        }
        // Row dates are shown day first, for example today minus five days as dd-MM-yyyy, while
        // the request dates below are sent as ISO yyyy-MM-dd.
        DateTimeFormatter dayFirst = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        assertEquals(List.of("Withdrawals to cards are faster | " + LocalDate.now().format(dayFirst),
                "New widget | " + LocalDate.now().minusDays(5).format(dayFirst), "Welcome | 01-03-2017"), shown);
        // The news request starts at 2017-01-01, which is why the oldest item, dated 01-03-2017,
        // is included.
        assertEquals("2017-01-01", ApiServer.lastParams("news").get("date_from").getAsString());
        assertEquals(LocalDate.now().toString(), ApiServer.lastParams("news").get("date_to").getAsString());

        rows.get(0).findViewById(R.id.fragment_news_rv_read_more_iv).performClick();
        // Other activities may have been started first, so started intents are drained until the
        // first ACTION_VIEW; if none comes, opened becomes null and the loop throws, which fails
        // the test.
        Intent opened;
        do {
            opened = shadowOf(app).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(opened.getAction()));
        assertEquals(page.getData(), opened.getData());
    }

    @Test
    public void aFailedLoadOrNoNetworkShowsItsMessageAndEndsTheSpinner() throws Exception {
        Application app = MainScreen.signIn();
        // A body that is not valid JSON gives the data error.
        ApiServer.answer("news", "oops");
        failedLoadEnds(app, R.string.error_data_error);
        // A well-formed error reply gives the same data error, not its desc text.
        ApiServer.answer("news", "{\"type\":\"error\",\"desc\":\"Some error\",\"time\":1}");
        failedLoadEnds(app, R.string.error_data_error);
        // A stopped server also ends in the data error, but the loss of network below gives the
        // no-internet message instead.
        ApiServer.stop();
        failedLoadEnds(app, R.string.error_data_error);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        failedLoadEnds(app, R.string.msg_no_internet_connection);
    }

    private static void failedLoadEnds(Application app, int message) {
        // Clears earlier toasts so that the previous run's message cannot satisfy this run's wait.
        ShadowToast.reset();
        View spinner = MainScreen.openFromDrawer(app, R.id.nav_news, NewsFragment.class).getView().findViewById(R.id.fragment_news_pb);
        // Both conditions must hold together, so the toast alone does not pass while the spinner
        // is still visible.
        TestHost.await(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()) && spinner.getVisibility() == View.GONE);
    }
}
