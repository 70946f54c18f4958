package dalnetia.v2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Display text for the server's values: TIME attributes (14 digits, yyyyMMddHHmmss, in the
 * server's local time) and SIZE attributes (a byte count as decimal text), plus the rename used
 * when an upload meets a file of the same name.
 */
public class TextUtils {

    private static final String SERVER_TIME_FORMAT = "yyyyMMddHHmmss";

    private static final Pattern NUMBERED_NAME = Pattern.compile("^(.*)\\((\\d+)\\)$");

    /**
     * Short form for list rows: "20240101120000" gives "2024-01-01".
     */
    public static String getTimeOfString(String time) {
        return formatServerTime(time, "yyyy-MM-dd");
    }

    /**
     * Date with hour and minute: "20240101120000" gives "2024-01-01 12:00".
     */
    public static String getTimeOfStringExt(String time) {
        return formatServerTime(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Day first with seconds: "20240101120000" gives "01/01/24 12:00:00".
     */
    public static String getTimeDDMMYYHHMMSSOfString(String time) {
        return formatServerTime(time, "dd/MM/yy HH:mm:ss");
    }

    /**
     * Full date and time: "20240101120000" gives "2024-01-01 12:00:00".
     */
    public static String getFullTime(String time) {
        return formatServerTime(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A byte count as text: under 1 KB in bytes, then KB, MB and GB with one decimal, e.g.
     * "12345" gives "12.1 KB". Text that is not a whole number is returned as it is, and null
     * gives "".
     */
    public static String getKBFromByte(String bytes) {
        if (bytes == null) {
            return "";
        }
        long size;
        try {
            size = Long.parseLong(bytes.trim());
        } catch (NumberFormatException e) {
            return bytes;
        }
        if (size < 1024) {
            return size + " B";
        }
        double value = size / 1024.0;
        if (value < 1024) {
            return String.format(Locale.ENGLISH, "%.1f KB", value);
        }
        value = value / 1024.0;
        if (value < 1024) {
            return String.format(Locale.ENGLISH, "%.1f MB", value);
        }
        return String.format(Locale.ENGLISH, "%.1f GB", value / 1024.0);
    }

    /**
     * Next name to try after a name clash: "a.jpg" gives "a(1).jpg", "a(1).jpg" gives "a(2).jpg",
     * and a name without an extension gets the number at its end ("notes" gives "notes(1)").
     */
    public static String getNewFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = name;
        String extension = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            base = name.substring(0, dot);
            extension = name.substring(dot);
        }
        Matcher matcher = NUMBERED_NAME.matcher(base);
        if (matcher.matches()) {
            try {
                int number = Integer.parseInt(matcher.group(2));
                return String.format(Locale.ENGLISH, "%s(%d)%s", matcher.group(1), number + 1, extension);
            } catch (NumberFormatException e) {
                // too many digits for an int: number the name again
            }
        }
        return String.format(Locale.ENGLISH, "%s(%d)%s", base, 1, extension);
    }

    /**
     * Text that does not parse as a server time is shown as it is, and null gives "".
     */
    private static String formatServerTime(String time, String pattern) {
        if (time == null) {
            return "";
        }
        SimpleDateFormat in = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.ENGLISH);
        in.setLenient(false);
        try {
            Date date = in.parse(time.trim());
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return time;
        }
    }
}
