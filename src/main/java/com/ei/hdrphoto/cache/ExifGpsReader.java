package com.ei.hdrphoto.cache;

import android.media.ExifInterface;

/**
 * Reads the Exif tags from photos.
 */
public final class ExifGpsReader {
    
    /**
     * Parses the Exif latitude or longitude from the values stored in the tags.
     */
    private static double parseDms(String dms, String ref) {
        try {
            String[] values = dms.split(",");
            String[] degree = values[0].split("/");
            // Degrees are truncated to a whole number; minutes and seconds keep a fraction.
            int d = (int) (Double.parseDouble(degree[0].trim()) / Double.parseDouble(degree[1].trim()));

            String[] minute = values[1].split("/");
            double m = Double.parseDouble(minute[0].trim()) / Double.parseDouble(minute[1].trim());

            String[] second = values[2].split("/");
            double s = Double.parseDouble(second[0].trim()) / Double.parseDouble(second[1].trim());

            // For "40/1,26/1,4602/100" this gives 40 + 26/60 + 46.02/3600 ≈ 40.4461.
            double result = d + m / 60 + s / 3600;
            // The S and W references make the value negative.
            return ref.equals("S") || ref.equals("W") ? -result : result;
        } catch (RuntimeException e) {
            // Malformed values yield 0.
            return 0;
        }
    }
    
    /**
     * Reads the GPS coordinates from the tags. Fails quietly if anything goes
     * wrong
     */
    public static void readGpsCoordinates(ExifInterface exif, double coords[]) {
        try {
            String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            if (null == latitude || null == latitudeRef || null == longitude || null == longitudeRef) {
                return;
            }

            coords[0] = parseDms(latitude, latitudeRef);
            coords[1] = parseDms(longitude, longitudeRef);
        } catch (Exception e) {
            // Ignore any error that comes from reading the Exif tags.
            e.printStackTrace();
        }
    }
}
