package ru.zaltato.zaltato.main.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import java.io.IOException;
import java.util.HashMap;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.payment.ServerResponsePOJO;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

/**
 * Представитель MVP-паттерна, выполняющий запросы к серверу
 */
public class SettingsNetworkPresenter implements SettingsPresenter {

    /**
     * This is both the display target and, through SettingsContract, a presenter.
     * SettingsPresenterImpl passes itself here.
     */
    final SettingsContract view;

    /**
     * Вызов для запроса настроек аккаунта (магазина)
     */
    private Call<ResponseBody> settingsCall;

    /**
     * Вызов для запроса данных о кошельках аккаунта (магазина)
     */
    private Call<ResponseBody> walletsCall;

    /**
     * Конструктор
     *
     * @param view - Object который который отображает данные на интерфейсе приложения
     */
    SettingsNetworkPresenter(SettingsContract view) {
        this.view = view;
    }

    /**
     * Возвращает Setting из локального хранилища данных
     *
     * @param context - Context
     * @return AccountSettingsResponsePOJO.Settings
     */
    private AccountSettingsResponsePOJO.Settings readSettings(Context context) {
        // Returns null when nothing is stored or the stored text is empty. The caller then skips
        // applying cached settings.
        String settings = ZaltaToStorage.getMerchantSettings(context);
        if (settings != null && !settings.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(settings, AccountSettingsResponsePOJO.Settings.class);
        }
        return null;
    }

    /**
     * Возвращает Wallets из локального хранилища данных
     *
     * @param context - Context
     * @return WalletsResponsePOJO.Wallets - объект, который содержит данные по кошелькам
     */
    private WalletsResponsePOJO.Wallets readWallets(Context context) {
        // Same rule as readSettings: with nothing stored it returns null and the cached step is
        // skipped.
        String wallets = ZaltaToStorage.getMerchantWallets(context);
        if (wallets != null && !wallets.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(wallets, WalletsResponsePOJO.Wallets.class);
        }
        return null;
    }

    /**
     * Получает настройки аккаунта (магазина)
     */
    private void fetchSettings() {
        // Without a context nothing happens, not even the no-connection message.
        final Context context = view.getAppContext();
        if (context == null)
            return;
        // Cached settings are applied first and fresh ones on success, so applySettings can run
        // twice per refresh.
        AccountSettingsResponsePOJO.Settings localStorageSettings = readSettings(context);
        if (localStorageSettings != null)
            view.applySettings(localStorageSettings);

        // When offline, only the cached values (if any) are shown, followed by the no-connection
        // message.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Progress is shown only when a request is actually sent. reset() in the handlers
            // below ends it.
            view.showProgress(true);
            //целевой адрес конечной точки
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));
            Retrofit retrofit = builder.build();
            // The same action literal goes as the first argument and into signRequestWithToken.
            // Keep the two equal.
            ApiRequestInterface service = retrofit.create(ApiRequestInterface.class);
            //создаем вызов для получения данных с сервера
            settingsCall = service.getAccountSettings(
                    "settings",
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.getMerchantUserId(context),
                    ZaltaToStorage.signRequestWithToken(context, "settings")
            );
            settingsCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // When isSuccessful() is false, an IOException is thrown so the catch below shows the
                        // generic data error.
                        if (!response.isSuccessful())
                            throw new IOException("response failed with code: " + response.code());
                        //обрабатываем полученный ответ от сервера
                        Gson gson = new Gson();
                        AccountSettingsResponsePOJO accountSettingsResponsePOJO =
                                gson.fromJson(response.body().string(), AccountSettingsResponsePOJO.class);
                        // A null type throws NullPointerException here, which the same catch
                        // handles.
                        if (accountSettingsResponsePOJO.getType().equalsIgnoreCase("success")) {
                            //заполняем view данными, полученными от сервера
                            AccountSettingsResponsePOJO.Settings settings =
                                    accountSettingsResponsePOJO.getData().getSettings();
                            // Only a successful answer updates the view and the stored copy. The
                            // stored text is the re-serialized Settings object, the shape
                            // readSettings parses.
                            view.applySettings(settings);
                            //записываем настройки в локальное хранилище данных
                            ZaltaToStorage.setMerchantSettings(context, new Gson().toJson(settings));
                        } else {
                            // A non-success answer shows no message. Its desc is handed to
                            // view.showError instead.
                            view.showError(accountSettingsResponsePOJO.getDesc());
                            // errorBody() is null for a successful reply, so this throws and the catch below
                            // shows the data error as well.
                            response.errorBody().string();
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                        view.showMessage(context, R.string.error_data_error);
                    }
                    // Runs after every onResponse outcome, whether success or a caught error, so
                    // progress always ends.
                    view.reset();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Failure is reported, and progress reset, only when isCanceled() is false. Otherwise
                    // the handler stays silent and reset() is skipped.
                    if (!call.isCanceled()) {
                        view.showMessage(context, R.string.error_data_error);
                        view.reset();
                    }
                }
            });
        } else
            view.showMessage(context, R.string.msg_no_internet_connection);
    }

    /**
     * Получает данные о кошельках аккаунта (магазина). Записывает данные в локальное хранилище
     * данных и передает полученные данные view
     */
    private void fetchWallets() {
        // Same flow as fetchSettings but without showProgress or reset(): cached wallets first,
        // then the server copy.
        final Context context = view.getAppContext();
        if (context == null)
            return;
        //сначала считываем данные из локального хранилища
        WalletsResponsePOJO.Wallets wallets = readWallets(context);
        if (wallets != null)
            view.applWallets(wallets);
        //если в данный момент есть подключение к интернету, получаем данные с сервера
        if (NetworkUtils.isNetworkAvailable(context)) {
            //целевой адрес конечной точки
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));
            Retrofit retrofit = builder.build();
            ApiRequestInterface service = retrofit.create(ApiRequestInterface.class);
            //создаем вызов для получения данных с сервера
            walletsCall = service.getWallets(
                    "wallets",
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.getMerchantUserId(context),
                    ZaltaToStorage.signRequestWithToken(context, "wallets")
            );
            walletsCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (!response.isSuccessful())
                            throw new IOException("response failed with code: " + response.code());
                        //обрабатываем полученный ответ от сервера
                        Gson gson = new Gson();
                        WalletsResponsePOJO walletsResponsePOJO =
                                gson.fromJson(response.body().string(), WalletsResponsePOJO.class);
                        // Unlike settings, a non-success type shows the generic error message
                        // rather than passing desc to showError.
                        if (walletsResponsePOJO.getType().equalsIgnoreCase("success")) {
                            // The stored text is the re-serialized Wallets object, which
                            // readWallets parses back.
                            WalletsResponsePOJO.Wallets wallets =
                                    walletsResponsePOJO.getData().getWallets();
                            //заполняем view данными, полученными от сервера
                            view.applWallets(wallets);
                            //записываем данные в локальное хранилище данных
                            ZaltaToStorage.setMerchantWallets(context, new Gson().toJson(wallets));
                        } else {
                            view.showMessage(context, R.string.error_data_error);
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                        view.showMessage(context, R.string.error_data_error);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!call.isCanceled()) {
                        view.showMessage(context, R.string.error_data_error);
                    }
                }
            });
        } else
            view.showMessage(context, R.string.msg_no_internet_connection);
    }

    /**
     * Отменяет запросы к сети
     */
    @Override
    public void cancel() {
        // Only the two fetch calls are tracked, so save, push and activation calls keep running
        // after cancel(). Each tracked call is cancelled only when it exists and isExecuted() is true.
        if (settingsCall != null && settingsCall.isExecuted())
            settingsCall.cancel();
        if (walletsCall != null && walletsCall.isExecuted())
            walletsCall.cancel();
    }

    /**
     * Сохраняет настройки кошельков
     *
     * @param data - данные кошельков в формате json
     */
    @Override
    public void saveWallets(String data) {
        final Context context = view.getAppContext();
        if (context == null)
            return;
        //создаем таблицу с данными
        HashMap<String, String> params = new HashMap<>();
        // The action string is also the first signed value below. Keep them the same.
        params.put("action", "save_wallets");   //действие save_wallets - save wallets settings, то есть сохранить настройки кошельков
        params.put("device_id", ZaltaToStorage.getOrCreateDeviceId(context));
        params.put("user_id", ZaltaToStorage.getMerchantUserId(context));
        params.put("device_name", ZaltaToStorage.getDeviceName(context));
        params.put("wallets", data);    //настройки кошельков в формате json

        // Only the action and the wallets text are signed. Device id, user id and device name are
        // sent unsigned.
        String[] signData = {
                "save_wallets",
                data
        };

        params.put("sign", ZaltaToStorage.signSortedParams(context, signData));

        //создаем экземпляр класса целевого адреса конечной точки и добавляем к нему фабрики
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(context.getResources().getString(R.string.main_api));
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        //создаем новый экземпляр интерфейса для работы с запросами к серверу
        ApiRequestInterface service = retrofit.create(ApiRequestInterface.class);
        // The whole map becomes one string, sent as the single argument of saveAccountSettings.
        final String jsonRequest = new Gson().toJson(params);
        //получаем вызов
        Call<ResponseBody> setSettingsCall = service.saveAccountSettings(jsonRequest);
        //добавляем вызов в очередь для отправки серверу
        setSettingsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String responseAnswer = response.body().string();
                        ServerResponsePOJO serverResponsePOJO = new Gson().fromJson(responseAnswer, ServerResponsePOJO.class);
                        // Wallets are stored locally only after the server reports success. The
                        // stored text is the sent data, not the response. readWallets later parses
                        // it as WalletsResponsePOJO.Wallets, which also reads these sent keys.
                        if (serverResponsePOJO.getType().equalsIgnoreCase("success"))
                            ZaltaToStorage.setMerchantWallets(context, data);
                        else {
                            view.showMessage(context, context.getResources().getString(
                                    R.string.fragment_settings_save_wallets_error_msg, serverResponsePOJO.getDesc()));
                        }
                    } else
                        throw new IOException("response failed with code: " + response.code());
                } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                    view.showMessage(context, R.string.error_data_error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!call.isCanceled()) {
                    view.showMessage(context, R.string.error_data_error);
                }
            }
        });
    }

    /**
     * Отправляет на сервер данные настроек полей для редактирования
     *
     * @param data - данные настроек
     */
    @Override
    public void saveShopSettings(String data) {
        // Without a context the settings are neither sent nor stored.
        final Context context = view.getAppContext();
        if (context == null) {
            return;
        }
        //создаем таблицу с данными
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "save_shop_settings");   //действие save_shop_settings
        params.put("device_id", ZaltaToStorage.getOrCreateDeviceId(context));
        params.put("user_id", ZaltaToStorage.getMerchantUserId(context));
        params.put("device_name", ZaltaToStorage.getDeviceName(context));
        params.put("settings", data);    //настройки полей для редактирования в формате json

        String[] signData = {
                "save_shop_settings",
                data
        };

        // Signed the same way as saveWallets: the action literal, then the settings text.
        params.put("sign", ZaltaToStorage.signSortedParams(context, signData));

        //создаем экземпляр класса целевого адреса конечной точки и добавляем к нему фабрики
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(context.getResources().getString(R.string.main_api));
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        //создаем новый экземпляр интерфейса для работы с запросами к серверу
        ApiRequestInterface service = retrofit.create(ApiRequestInterface.class);
        final String jsonRequest = new Gson().toJson(params);
        //получаем вызов
        Call<ResponseBody> setSettingsCall = service.saveAccountSettings(jsonRequest);
        //добавляем вызов в очередь для отправки серверу
        setSettingsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String responseAnswer = response.body().string();
                        ServerResponsePOJO serverResponsePOJO = new Gson().fromJson(responseAnswer, ServerResponsePOJO.class);
                        // Stored only after success, and it is the sent text that is stored.
                        // readSettings later parses it as AccountSettingsResponsePOJO.Settings, so
                        // data must have that shape.
                        if (serverResponsePOJO.getType().equalsIgnoreCase("success"))
                            ZaltaToStorage.setMerchantSettings(context, data);
                        else {
                            view.showMessage(context, context.getResources().getString(R.string.fragment_settings_save_settings_error_msg, serverResponsePOJO.getDesc()));
                        }
                    } else
                        throw new IOException("response failed with code: " + response.code());
                } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                    view.showMessage(context, R.string.error_data_error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!call.isCanceled()) {
                    view.showMessage(context, R.string.error_data_error);
                }
            }
        });
    }

    /**
     * настраивает push уведомления
     */
    @Override
    public void sendPushSettings() {
        final Context context = view.getAppContext();
        if (context == null)
            return;
        // The body is a fixed one-key object: {"push":"1"} when notifications are enabled,
        // otherwise {"push":"0"}.
        String pushParam = ZaltaToStorage.areNotificationsEnabled(context) ? "1" : "0";
        String data = "{\"push\":\"" + pushParam + "\"}";

        //создаем экземпляр класса целевого адреса конечной точки
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(context.getResources().getString(R.string.main_api));
        Retrofit retrofit = builder.build();
        //создаем новый экземпляр интерфейса для работы с запросами к серверу
        ApiRequestInterface service = retrofit.create(ApiRequestInterface.class);

        // The signed values are the action and that body. The same action literal is passed as the
        // first argument below.
        String[] signData = {
                "save_settings",
                data
        };

        //получаем вызов
        Call<ResponseBody> setSettingsCall = service.sendSettings(
                "save_settings",
                ZaltaToStorage.getOrCreateDeviceId(context),
                ZaltaToStorage.getMerchantUserId(context),
                data,
                ZaltaToStorage.signSortedParams(context, signData)
        );
        //добавляем вызов в очередь для отправки серверу
        setSettingsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String responseAnswer = response.body().string();
                        ServerResponsePOJO serverResponsePOJO = new Gson().fromJson(responseAnswer, ServerResponsePOJO.class);
                        // Success is silent and nothing is stored locally. A rejection shows the
                        // server desc, and errors show the generic message.
                        if (!serverResponsePOJO.getType().equalsIgnoreCase("success")) {
                            view.showMessage(context, context.getResources().getString(R.string.fragment_settings_save_settings_error_msg, serverResponsePOJO.getDesc()));
                        }
                    } else
                        throw new IOException("response failed with code: " + response.code());
                } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                    view.showMessage(context, R.string.error_data_error);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!call.isCanceled()) {
                    view.showMessage(context, R.string.error_data_error);
                }
            }
        });
    }

    /**
     * Получает данные с сервера
     */
    @Override
    public void refresh() {
        //получаем настройки аккаунта
        fetchSettings();
        //получаем данные по кошелькам аккаунта
        fetchWallets();
    }

    /**
     * Отправляет на сервер запрос на активацию второго шага регистрации
     */
    @Override
    public void requestActivation() {
        final Context context = view.getAppContext();
        if (context == null)
            return;
        //создаем экземпляр класса целевого адреса конечной точки и добавляем к нему фабрики
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(context.getResources().getString(R.string.main_api));
        builder.addConverterFactory(ScalarsConverterFactory.create());
        builder.addConverterFactory(GsonConverterFactory.create());
        // In requestActivation, user id comes before device id, the reverse of the fetch calls.
        Retrofit retrofit = builder.build();
        //создаем новый экземпляр интерфейса для работы с запросами к серверу
        ApiRequestInterface service = retrofit.create(ApiRequestInterface.class);
        //получаем вызов
        Call<ResponseBody> requestActivationCall = service.requestActivation(
                "request_activating",
                ZaltaToStorage.getMerchantUserId(context),
                ZaltaToStorage.getOrCreateDeviceId(context),
                ZaltaToStorage.getDeviceName(context),
                ZaltaToStorage.signRequestWithToken(context, "request_activating")
        );
        //добавляем вызов в очередь для отправки серверу
        requestActivationCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String responseAnswer = response.body().string();
                        Gson gson = new Gson();
                        ServerResponsePOJO serverResponsePOJO = gson.fromJson(responseAnswer, ServerResponsePOJO.class);
                        // On success the server desc is shown as is. On rejection it is wrapped in
                        // the save-wallets error text.
                        if (serverResponsePOJO.getType().equalsIgnoreCase("success"))
                            view.showMessage(context, serverResponsePOJO.getDesc());
                        else {
                            view.showMessage(context, context.getResources().getString(R.string.fragment_settings_save_wallets_error_msg, serverResponsePOJO.getDesc()));
                        }
                    } else
                        throw new IOException("response failed with code: " + response.code());
                } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                    // Unlike the save calls, errors here show no message.
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // a failed activation request is not reported
            }
        });
    }

}
