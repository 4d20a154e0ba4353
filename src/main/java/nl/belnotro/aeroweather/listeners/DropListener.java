/*
 * Callback reporting that a list item moved from one position to another.
 */
package nl.belnotro.aeroweather.listeners;

public interface DropListener {
    void onDrop(int fromPosition, int toPosition);
}
