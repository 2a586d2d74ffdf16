/*
 * Contract for starting the FAQ request and cancelling one in flight.
 */
package ru.zaltato.zaltato.main.help;

public interface FaqLoader {

    void cancelLoad();
    void loadFaq();

}
