/*
 * Holds an item's name, revision, modification time and folder flag. Equality compares names only.
 */
package nl.belnotro.aeroweather.backup;

import java.util.Date;

public class DropboxItem {

    public String name;
    public String rev;
    public Date modified;
    public boolean isFolder;


    @Override
    public boolean equals(Object o) {

        if(o instanceof DropboxItem) {
            return name.equals(((DropboxItem) o).name);
        }

        return false;
    }
}
