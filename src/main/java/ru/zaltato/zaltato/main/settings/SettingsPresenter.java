package ru.zaltato.zaltato.main.settings;

/**
 * Интерфейс MVP-паттерна - представитель
 */
public interface SettingsPresenter {

    /**
     * Сохраняет нстройки кошельков
     *
     * @param json - json
     */
    void saveWallets(String json);

    /**
     * Отправляет на сервер настройки магазина
     *
     * @param json - json
     */
    void saveShopSettings(String json);

    /**
     * Отменяет запросы к серверу
     */
    void cancel();

    /**
     * Отправляет на сервер настройки для получения push-сообщений
     */
    void sendPushSettings();

    /**
     * Вызывает запросы на получение настроек магазина и кошельков
     */
    void refresh();

    /**
     * Отправляет на сервер запрос на активацию второго шага регистрации
     */
    void requestActivation();

}
