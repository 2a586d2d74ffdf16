package ru.zaltato.zaltato.main.settings;

/**
 * Интерфейс MVP-паттерна - представитель
 */
public interface SettingsContract extends SettingsView, SettingsPresenter {


}
