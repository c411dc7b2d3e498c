package com.zalvino.blockbox.bbtime;

import android.location.GpsStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Turns $GPRMC sentences into a UTC date (nmeaDate) and records the local time the sentence
 * arrived (foundDate).
 */
public class BBTimeNmeaListener implements GpsStatus.NmeaListener {
    protected static final String TAG = BBTimeNmeaListener.class.getSimpleName();

    public volatile Date nmeaDate = null;           // Used to return the date from the nmea sentence
    public volatile Date foundDate = null;          // Used to return the local date at the moment the nmea sentence was found

    /**
     * onNmeaReceived
     * Function called when a new nmea sentence is received. Will try to parse it and update nmeaDate and foundDate
     * @param timestamp
     * @param nmea
     */
    public void onNmeaReceived(long timestamp, String nmea) {
        // foundDate is set together with nmeaDate, by the sentence that sets it, so the pair
        // always matches.
        this.parse(nmea);
    }

    /**
     * parse
     * Function that validates and parses the nmea sentence
     * @param line
     * @return True if line was correctly parsed, False if an error happend
     */
    private boolean parse(String line)
    {
        boolean ok = false;

        // A malformed sentence, such as one with no '*' or bad hex, throws inside checksum or
        // parsing. That is caught here and reported as false.
        try {
            // Validate checksum
            boolean isValid = this.checksum(line);

            if(!isValid)
                return false;

            String[] fields = line.split(",");

            // Only GPRMC is used. Other sentence types pass the checksum and are dropped.
            if(fields[0].equals("$GPRMC"))
                ok = ParseGPRMC(fields);
        }
        catch(Exception ex) {
            ok = false;
        }

        return ok;
    }

    /**
     * ParseGPRMC
     * Function that parses the GPRMC sentence
     * @param fields
     * @return True if GPRMC sentence could be parsed
     */
    private boolean ParseGPRMC(String[] fields)
    {
        boolean result = false;

        try {
            // The date is field 9, so sentences with 9 or fewer fields are rejected.
            if (fields.length > 9) {
                int hours, minutes, seconds, day, month, year;

                if (!fields[1].equals("")) {
                    hours = Integer.parseInt(fields[1].substring(0, 2));
                    minutes = Integer.parseInt(fields[1].substring(2, 4));
                    // Time is hhmmss with optional fractional seconds. "123519.00" gives 12:35:19
                    // and drops the fraction; "123519" takes substring(4) = "19".
                    seconds = (fields[1].length() > 6) ? Integer.parseInt(fields[1].substring(4, 6)) : Integer.parseInt(fields[1].substring(4));
                }
                else
                    hours = minutes = seconds = 0;

                if (!fields[9].equals("")) {
                    day = Integer.parseInt(fields[9].substring(0, 2));
                    month = Integer.parseInt(fields[9].substring(2, 4));
                    // Field 9 is ddmmyy. Calendar months are zero-based, so month 03 becomes index
                    // 2, and year yy becomes 2000 + yy.
                    month = (month > 0) ? month - 1 : month;
                    year = 2000 + Integer.parseInt(fields[9].substring(4));

                    // The date is only set when both time and date are present
                    if(!fields[1].equals("")) {
                        // GPRMC time is UTC, so the calendar is pinned to UTC whatever the device
                        // time zone.
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                        cal.set(year, month, day, hours, minutes, seconds);
                        cal.set(Calendar.MILLISECOND, 0);

                        // foundDate first, so a reader that sees the new nmeaDate sees its
                        // arrival time too.
                        this.foundDate = new Date();
                        this.nmeaDate = new Date(cal.getTimeInMillis());
                    }
                }

                // Returns true even when the time or date field is empty. In that case nmeaDate
                // keeps its previous value.
                result = true;
            }
        }
        catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * checksum
     * Function that validates the checksum in the sentence
     * @param sentence
     * @return True is checksum is valid
     */
    private boolean checksum(String sentence) {
        // CR/LF are removed so they don't end up in the hex string after '*'.
        sentence = sentence.replace("\r", "");
        sentence = sentence.replace("\n", "");

        // Checksum is the XOR of every character between '$' and '*', compared to the hex after
        // '*'. Data "AB" gives 0x41 ^ 0x42 = 0x03 and must end in "*03".
        String checkSumStr = sentence.substring(sentence.indexOf("*") + 1);

        String dataStr = sentence.substring(1, sentence.indexOf("*"));

        int checksum = 0;

        for (int i = 0; i < dataStr.length(); i++)
            checksum ^= dataStr.charAt(i);

        return (checksum == Integer.valueOf(checkSumStr, 16));
    }

}
