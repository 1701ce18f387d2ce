/*
 * Lifecycle contract for presenters, started by subscribe and stopped by unsubscribe.
 */
package com.branoza.federfarma.application;

public interface BasePresenter {

    void subscribe();

    void unsubscribe();
}
