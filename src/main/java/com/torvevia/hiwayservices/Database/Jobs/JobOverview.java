/*
 * Plain holder for job summary fields filled by the JobEntity overview queries; fields a query
 * skips stay null or zero.
 */
package com.torvevia.hiwayservices.Database.Jobs;

import java.util.Date;

public class JobOverview {

    public int JobNo;
    public int CrewID;
    public int OrderID;
    public String Customer;
    public String Site;
    public String OrderNo;
    public Date StartDate;
    public Date EndDate;
    public String Materials;
    public String Notes;

}
