package ru.zaltato.zaltato.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.zaltato.zaltato.fkwallet.payment.ProvidersResponsePOJO;

/**
 * Static SQLite access for the payments history and the providers list. Every method goes through
 * the shared AppDatabase instance.
 */
public class DatabaseDao {
    /**
     * Получить из БД платежи, сгруппированные по счёту.
     *
     * @param context - контекст приложения
     * @return платежи из БД
     */
    public static Cursor getAllPayments(Context context) {
        SQLiteDatabase database = AppDatabase.getInstance(context).getReadableDatabase();
        String selection = null, having = null;
        String[] selectionArgs = null, columns = null;
        // Grouping by account gives one row per account, with newest ids first.
        String orderBy = "_id DESC", groupBy = "account", table = "payments";
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Получить из БД самых часто используемых поставщиков.
     *
     * @param context - контекст приложения
     * @param count   - количество поставщиков
     * @return самых часто используемых поставщиков
     */
    public static Cursor getTopProviders(Context context, int count) {
        SQLiteDatabase database = AppDatabase.getInstance(context).getReadableDatabase();
        // The limit is appended to the ORDER BY text because this query() overload has no limit
        // argument. count is an int, so only digits reach the SQL.
        String orderBy = "frequency DESC LIMIT " + count;
        return database.query("providers", null, null, null, null, null, orderBy);
    }

    /**
     * Поиск в БД поставщика платежа по его ID.
     *
     * @param context    - контекст приложения
     * @param providerId - ID поставщика платежа
     * @return найденных поставщиков платежа
     */
    public static Cursor getProvider(Context context, String providerId) {
        SQLiteDatabase database = AppDatabase.getInstance(context).getWritableDatabase();
        Cursor cursor = database.query("providers", new String[]{}, "providerId = ?", new String[]{providerId}, null, null, null);
        // The cursor is left on the first row when rows exist, and before the first row when
        // empty.
        if (cursor.getCount() > 0) cursor.moveToFirst();
        return cursor;
    }

    /**
     * Сохранить платёж в БД. Остаются записи не более чем по 5 счетам.
     *
     * @param context    - контекст приложения
     * @param currencyId - ID валюты
     * @param account    - реквизиты получателя
     */
    public static void savePayment(Context context, String currencyId, String account) {
        // A null currency or account writes nothing and prunes nothing.
        if (currencyId == null || account == null) return;
        SQLiteDatabase database = AppDatabase.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("currency_id", currencyId);
        values.put("account", account);

        database.insertWithOnConflict("payments", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        // Keeps only the _id values picked for at most 5 account groups and deletes every other
        // row. As a result, at most 5 rows remain, one per account.
        String repeatDeleteSqlQuery = String.format("DELETE FROM %s WHERE %s NOT IN (SELECT %s " +
                        "FROM %s GROUP BY %s ORDER BY %s DESC LIMIT 5);", "payments", "_id", "_id",
                "payments", "account", "_id");
        SQLiteStatement sqLiteStatement = database.compileStatement(repeatDeleteSqlQuery);
        //начинаем транзакцию
        database.beginTransaction();
        //очищаем аргументы
        sqLiteStatement.clearBindings();
        //удаляем лишние записи
        sqLiteStatement.executeInsert();
        //заносим изменения
        database.setTransactionSuccessful();
        //заканчиваем транзакцию
        database.endTransaction();
    }

    /**
     * Вставить список поставщиков в БД.
     *
     * @param context   - контекст приложения
     * @param providers - список поставщиков
     */
    static void insertProviders(Context context, List<ProvidersResponsePOJO.Data> providers) {
        if (providers == null || providers.isEmpty()) return;
        SQLiteDatabase database = AppDatabase.getInstance(context).getWritableDatabase();
        // A provider whose providerId is already stored is skipped; a new one gets the next free _id.
        String sqlInsertQuery = "INSERT INTO providers SELECT ?,?,?,?,?,? WHERE NOT EXISTS (SELECT 1 FROM providers WHERE providerId = ?2);";
        SQLiteStatement sqLiteStatement = database.compileStatement(sqlInsertQuery);
        //начинаем транзакцию
        database.beginTransaction();
        for (int i = 0; i < providers.size(); i++) {
            ProvidersResponsePOJO.Data data = providers.get(i);
            //очищаем аргументы
            sqLiteStatement.clearBindings();
            //связываем аргументы
            sqLiteStatement.bindNull(1);
            sqLiteStatement.bindString(2, data.getId());
            sqLiteStatement.bindString(3, data.getName());
            sqLiteStatement.bindString(4, data.getMinAmount());
            sqLiteStatement.bindString(5, data.getCommission());
            // New rows start at frequency 0.
            sqLiteStatement.bindLong(6, 0);
            //добавляем строку
            sqLiteStatement.executeInsert();
        }
        //заносим изменения
        database.setTransactionSuccessful();
        //заканчиваем транзакцию
        database.endTransaction();
    }

    /**
     * Поиск в БД поставщиков платежа по его имени.
     *
     * @param context - контекст приложения
     * @param name    - полное имя поставщика или его часть
     * @return найденных поставщиков платежа
     */
    public static Cursor searchProviders(Context context, String name) {
        SQLiteDatabase database = AppDatabase.getInstance(context).getWritableDatabase();
        // The name is bound as an argument and wrapped in % on the SQL side, so it matches
        // anywhere in the name. A % or _ inside it still acts as a LIKE wildcard.
        String selection = "name LIKE '%' || ? || '%'";
        return database.query("providers", null, selection, new String[]{name}, null, null, null);
    }

    /**
     * Сохранить список поставщиков в БД.
     *
     * @param context   - контекст приложения
     * @param providers - список поставщиков
     * @param onSaved   - runs on the main thread once the rows are written, or at once when there
     *                  are none
     */
    public static void saveProviders(Context context, List<ProvidersResponsePOJO.Data> providers, Runnable onSaved) {
        if (providers != null && !providers.isEmpty())
            new SaveProvidersTask(context, providers, onSaved).execute();
        else
            onSaved.run();
    }

    /**
     * Увеличить поставщику платежа популярность использования.
     *
     * @param context    - контекст приложения
     * @param providerId - ID провайдера
     */
    public static void incrementFrequency(Context context, String providerId) {
        // A null or empty id is skipped. An id with no row changes nothing.
        if (providerId == null || providerId.isEmpty()) return;
        SQLiteDatabase database = AppDatabase.getInstance(context).getWritableDatabase();
        String sqlUpdateQuery = String.format("UPDATE %s SET %s = %s + 1 WHERE %s = ?;",
                "providers", "frequency", "frequency", "providerId");
        SQLiteStatement sqLiteStatement = database.compileStatement(sqlUpdateQuery);
        //начинаем транзакцию
        database.beginTransaction();
        //очищаем аргументы
        sqLiteStatement.clearBindings();
        //связываем аргументы
        sqLiteStatement.bindString(1, providerId);
        //обновляем строку
        sqLiteStatement.executeInsert();
        //заносим изменения
        database.setTransactionSuccessful();
        //заканчиваем транзакцию
        database.endTransaction();
    }

    /**
     * Обновить в БД список поставщиков.
     *
     * @param context   - контекст приложения
     * @param providers - список поставщиков
     */
    static void updateProviders(Context context, List<ProvidersResponsePOJO.Data> providers) {
        if (providers == null || providers.isEmpty()) return;
        SQLiteDatabase database = AppDatabase.getInstance(context).getWritableDatabase();
        // Matches by providerId, not _id, and never touches frequency.
        String sqlUpdateQuery = String.format("UPDATE OR IGNORE %s SET %s = ?, %s = ?, %s = ? WHERE %s = ?;",
                "providers", "name", "min_amount", "commission", "providerId");
        SQLiteStatement sqLiteStatement = database.compileStatement(sqlUpdateQuery);
        //начинаем транзакцию
        database.beginTransaction();
        for (int i = 0; i < providers.size(); i++) {
            ProvidersResponsePOJO.Data data = providers.get(i);
            //очищаем аргументы
            sqLiteStatement.clearBindings();
            //связываем аргументы
            sqLiteStatement.bindString(1, data.getName());
            sqLiteStatement.bindString(2, data.getMinAmount());
            sqLiteStatement.bindString(3, data.getCommission());
            sqLiteStatement.bindString(4, data.getId());
            //обновляем строку
            sqLiteStatement.executeUpdateDelete();
        }
        //заносим изменения
        database.setTransactionSuccessful();
        //заканчиваем транзакцию
        database.endTransaction();
    }

    /**
     * Runs insertProviders and then updateProviders off the main thread. The update must come
     * second so it refreshes rows that the insert ignored.
     * onSaved then runs on the main thread.
     */
    private static class SaveProvidersTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<Context> contextRef;
        /**
         * Both references are weak. If the context or list is gone by the time the task runs,
         * nothing is saved.
         */
        private final WeakReference<List<ProvidersResponsePOJO.Data>> providersRef;
        private final Runnable onSaved;

        SaveProvidersTask(Context context, List<ProvidersResponsePOJO.Data> providers, Runnable onSaved) {
            contextRef = new WeakReference<>(context);
            providersRef = new WeakReference<>(providers);
            this.onSaved = onSaved;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Context context = contextRef.get();
            List<ProvidersResponsePOJO.Data> providers = providersRef.get();
            if (context == null || providers == null) return null;
            insertProviders(context, providers);
            updateProviders(context, providers);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaved.run();
        }
    }
}
