/*
 * Exercises DatabaseDao on the Robolectric application context, so the provider and payment tables
 * sit in a real SQLite database. Provider rows are parsed from JSON with Gson, then inserted,
 * updated, counted by use, searched and ranked. names() drains a returned cursor into a list and
 * closes it. The payment test expects savePayment to keep only the five newest accounts, newest
 * first, with no repeats.
 */
package ru.zaltato.zaltato.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.fkwallet.payment.ProvidersResponsePOJO;

/** The provider and payment cache on real SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseDaoTest {

    /**
     * Robolectric's application context, passed to every DatabaseDao call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parses a response of the shape {"data":[...]} with Gson and keeps only the row list, which
     * the DAO's insert and update calls take.
     */
    private static List<ProvidersResponsePOJO.Data> providers(String json) {
        return new Gson().fromJson(json, ProvidersResponsePOJO.class).getData();
    }

    /**
     * Collects the name column of every remaining row in order, then closes the cursor, so the
     * caller must not reuse it. The query must select a column called name.
     */
    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) names.add(cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
        return names;
    }

    @Test
    public void providersAreSearchedByNameAndRankedByUse() {
        // an earlier sync listed only this provider, so it is stored first
        DatabaseDao.insertProviders(context, providers("{\"data\":[{\"id\":\"40\",\"name\":\"Rostelecom\",\"min_amount\":\"50\",\"commission\":\"1.5\"}]}"));
        // Provider 40 appears again in this list, so this insert meets an id that is already
        // stored.
        DatabaseDao.insertProviders(context, providers("{\"data\":[{\"id\":\"12\",\"name\":\"MTS\",\"min_amount\":\"10\",\"commission\":\"0\"},"
                + "{\"id\":\"27\",\"name\":\"Beeline\",\"min_amount\":\"10\",\"commission\":\"0\"},"
                + "{\"id\":\"40\",\"name\":\"Rostelecom\",\"min_amount\":\"50\",\"commission\":\"1.5\"}]}"));
        // Only provider 27 is in the update and only its name changes; the searches below must
        // find the new name.
        DatabaseDao.updateProviders(context, providers("{\"data\":[{\"id\":\"27\",\"name\":\"Beeline Home\",\"min_amount\":\"10\",\"commission\":\"0\"}]}"));
        // Use counts after these three calls: 40 twice, 27 once and 12 never, so the ranking by
        // use is 40, 27, 12.
        DatabaseDao.incrementFrequency(context, "40");
        DatabaseDao.incrementFrequency(context, "40");
        DatabaseDao.incrementFrequency(context, "27");

        // Search matches a substring anywhere in the name: "line" falls inside provider 27's
        // updated name but not inside 12's or 40's.
        assertEquals(List.of("Beeline Home"), names(DatabaseDao.searchProviders(context, "line")));
        assertEquals(List.of("MTS"), names(DatabaseDao.searchProviders(context, "MTS")));
        // A limit of 2 cuts the ranking 40, 27, 12 after its second entry.
        assertEquals(List.of("Rostelecom", "Beeline Home"), names(DatabaseDao.getTopProviders(context, 2)));
    }

    @Test
    public void paymentsKeepTheFiveLatestAccounts() {
        // Seven accounts for service 63, then acc7 again. The repeat must not take a second slot,
        // so the five kept are acc7 down to acc3, newest first, and acc1 and acc2 drop out.
        for (int i = 1; i <= 7; i++) DatabaseDao.savePayment(context, "63", "acc" + i);
        DatabaseDao.savePayment(context, "63", "acc7");

        Cursor cursor = DatabaseDao.getAllPayments(context);
        List<String> accounts = new ArrayList<>();
        while (cursor.moveToNext()) accounts.add(cursor.getString(cursor.getColumnIndex("account")));
        cursor.close();
        assertEquals(List.of("acc7", "acc6", "acc5", "acc4", "acc3"), accounts);
    }
}
