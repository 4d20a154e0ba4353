/*
 * Callback asking for the list item at a given position to be removed.
 */
package nl.belnotro.aeroweather.listeners;

public interface RemoveListener {
    void onRemove(int position);
}
