package io.alrania.gib.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.util.Properties;

public final class Utils {

    private static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = Utils.class.getResourceAsStream("/gib.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Utils() {
    }

    /**
     * The folder the program's classes load from: the classes folder, or the folder that holds
     * the jar.
     */
    public static String getClassPath() {
        try {
            File location = new File(Utils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return (location.isFile() ? location.getParentFile() : location).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String nvl(final String value, final String other) {
        return value == null ? other : value;
    }

    /**
     * Reads a date in the yyyy-MM-dd form that SOAPUtils.getPreviousMonthDates writes.
     */
    public static LocalDate parseDate(final String date) {
        return LocalDate.parse(date);
    }

    /**
     * A value of gib.properties; a system property of the same name takes its place.
     */
    public static String getSetting(final String key) {
        return System.getProperty(key, SETTINGS.getProperty(key));
    }
}
