/*
 * Formats a date as day/month/year with slashes, and returns an empty string for a null date.
 */
package com.torvevia.hiwayservices.Core;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatters {

    public static String getDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }
}
