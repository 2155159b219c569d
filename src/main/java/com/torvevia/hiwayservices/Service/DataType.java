/*
 * Holds integer codes for image and signature data kinds, one constant per kind.
 */
package com.torvevia.hiwayservices.Service;

public class DataType {
    public static final int DRSImage = 3;
    public static final int IncidentImage = 7;
    public static final int ProceedSignature = 14;
    public static final int WorkCompleteSignature = 15;
    public static final int DRSLocationImage = 16;
}
