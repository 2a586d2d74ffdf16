package ru.zaltato.zaltato.main.settings;

/**
 * Интерфейс MVP-паттерна - представитель
 */
public interface SettingsPresenter2 extends SettingsView, SettingsPresenter {


}
