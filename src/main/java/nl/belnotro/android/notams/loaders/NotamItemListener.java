/*
 * Callbacks for a found NOTAM item and for requesting a simulated pull-to-refresh.
 */
package nl.belnotro.android.notams.loaders;

import nl.belnotro.aeroweather.entity.Notam;

public interface NotamItemListener {
    void onNotamsItemFound(Notam notamItem);
    void onImitatePullToRefresh(boolean isRequired);
}
