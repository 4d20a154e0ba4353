package nl.belnotro.aeroweather.activity;

/**
 * The phone screen to edit a group's name and sort order; it works as the tablet one does.
 */
public class EditGroup extends TabEditGroup {
}
