/*
 * Callbacks for the start, movement and end of dragging a child view inside a ListView.
 */
package nl.belnotro.aeroweather.listeners;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
    void onStartDrag(View draggedChild);
    void onDrag(int x, int y, ListView listView);
    void onStopDrag(View droppedChild);
}
