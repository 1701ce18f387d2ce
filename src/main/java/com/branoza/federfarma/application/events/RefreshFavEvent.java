/*
 * Event with no fields: it carries no data, only its own type.
 */
package com.branoza.federfarma.application.events;

public class RefreshFavEvent {
    public RefreshFavEvent() {
    }
}
