package com.torvevia.hiwayservices.Database.DRS;

import java.util.Date;

/**
 * One row of a DRS's location list, filled by DRSLocationEntity.getOverviewsFor. End is null while
 * the location is open.
 */
public class DRSLocationOverview {

    public int ID;
    public String Location;
    public Date Start;
    public Date End;
    public String Status;
    public boolean NeedsItems;
    public boolean NeedsMaterials;
    public int ItemCount;

}
