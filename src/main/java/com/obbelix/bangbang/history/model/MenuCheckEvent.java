package com.obbelix.bangbang.history.model;

/**
 * Posted when a history tab has (re)loaded, so the page can enable or disable its clear menu.
 */
public class MenuCheckEvent {
}
