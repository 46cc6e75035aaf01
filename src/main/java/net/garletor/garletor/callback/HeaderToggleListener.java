/*
 * Callback through which scrolling content asks its host to show or hide a header.
 */
package net.garletor.garletor.callback;

public interface HeaderToggleListener {
    void onHeaderToggle(boolean show);
}
