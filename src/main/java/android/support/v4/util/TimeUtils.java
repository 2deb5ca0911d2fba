/*
 * Formats a millisecond duration as compact text such as "+1h2m3s4ms", writing into one shared
 * static char buffer. formatDurationToBuffer splits the value into days, hours, minutes, seconds
 * and millis, and appendUnit writes each unit that is present. When a field width is given,
 * measureWidth predicts the text's length so that leading spaces right-align it, and units after
 * the first printed one are zero-padded. The public overloads hold SYNC_LOCK both while formatting
 * and while copying the text out, because BUFFER is shared and may be replaced.
 */
package android.support.v4.util;

import android.support.annotation.RestrictTo;

import java.io.PrintWriter;

@RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
public final class TimeUtils {
    @RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
    public static final int VERSION = 19;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 3600;
    private static final int SECONDS_PER_DAY = 86400;
    private static final Object SYNC_LOCK = new Object();
    /**
     * Starts at 24 chars and is replaced by a larger array whenever fieldLen exceeds its length.
     */
    private static char[] BUFFER = new char[24];

    /**
     * Returns the digit count (1 to 3) plus suffixLength, or 0 when the unit will be omitted. For
     * example, measureWidth(5, 1, true, 2) returns 3, for "05h".
     */
    private static int measureWidth(int amount, int suffixLength, boolean always, int zeroPad) {
        return (amount > 99 || (always && zeroPad >= 3)) ? suffixLength + 3
                : (amount > 9 || (always && zeroPad >= 2)) ? suffixLength + 2
                : (always || amount > 0) ? suffixLength + 1 : 0;
    }

    /**
     * Writes only when forced by always or when amount is nonzero. A tens digit follows any
     * hundreds digit, so 105 keeps its inner 0. Returns the position after the suffix.
     */
    private static int appendUnit(char[] buffer, int amount, char suffix, int pos, boolean always, int zeroPad) {
        if (always || amount > 0) {
            int start = pos;
            if ((always && zeroPad >= 3) || amount > 99) {
                int digit = amount / 100;
                buffer[pos] = (char) (digit + '0');
                pos++;
                amount -= digit * 100;
            }
            if ((always && zeroPad >= 2) || amount > 9 || start != pos) {
                int digit = amount / 10;
                buffer[pos] = (char) (digit + '0');
                pos++;
                amount -= digit * 10;
            }
            buffer[pos] = (char) (amount + '0');
            buffer[pos + 1] = suffix;
            return pos + 2;
        }
        return pos;
    }

    private static int formatDurationToBuffer(long duration, int fieldLen) {
        if (BUFFER.length < fieldLen) {
            BUFFER = new char[fieldLen];
        }
        char[] buffer = BUFFER;
        int end;
        // Zero right-aligns a lone '0' within fieldLen. With fieldLen 0 the loop is skipped and
        // the output is just "0".
        if (duration == 0) {
            int pos = 0;
            while (pos < fieldLen - 1) {
                buffer[pos] = ' ';
                pos++;
            }
            buffer[pos] = '0';
            end = pos + 1;
        } else {
            // The sign is recorded first, and the rest is formatted from the absolute value.
            char sign = duration > 0 ? '+' : '-';
            duration = duration > 0 ? duration : -duration;
            int millis = (int) (duration % 1000);
            int seconds = (int) Math.floor(duration / 1000);
            int days = 0;
            // The strict comparisons keep an exact whole unit in the smaller unit. For example,
            // 60000 ms gives "+60s0ms".
            if (seconds > SECONDS_PER_DAY) {
                days = seconds / SECONDS_PER_DAY;
                seconds -= SECONDS_PER_DAY * days;
            }
            int hours = 0;
            if (seconds > SECONDS_PER_HOUR) {
                hours = seconds / SECONDS_PER_HOUR;
                seconds -= hours * SECONDS_PER_HOUR;
            }
            int minutes = 0;
            if (seconds > SECONDS_PER_MINUTE) {
                minutes = seconds / SECONDS_PER_MINUTE;
                seconds -= minutes * SECONDS_PER_MINUTE;
            }
            int pos;
            if (fieldLen != 0) {
                int width = measureWidth(days, 1, false, 0);
                width += measureWidth(hours, 1, width > 0, 2);
                width += measureWidth(minutes, 1, width > 0, 2);
                width += measureWidth(seconds, 1, width > 0, 2);
                // The 1 is for the sign. Millis carry the two-letter "ms" suffix and are padded to
                // three digits only after a larger unit.
                width = 1 + measureWidth(millis, 2, true, width > 0 ? 3 : 0) + width;
                pos = 0;
                // Pads with spaces up to fieldLen. Longer text is not cut short.
                while (width < fieldLen) {
                    buffer[pos] = ' ';
                    width++;
                    pos++;
                }
            } else {
                pos = 0;
            }
            buffer[pos] = sign;
            pos++;
            boolean padded = fieldLen != 0;
            end = appendUnit(buffer, days, 'd', pos, false, 0);
            // end != pos means a larger unit was already written, so this unit prints even when 0.
            // For example, 3723004 ms with fieldLen 0 gives "+1h2m3s4ms", and with padding it
            // gives "+1h02m03s004ms".
            end = appendUnit(buffer, hours, 'h', end, end != pos, padded ? 2 : 0);
            end = appendUnit(buffer, minutes, 'm', end, end != pos, padded ? 2 : 0);
            end = appendUnit(buffer, seconds, 's', end, end != pos, padded ? 2 : 0);
            end = appendUnit(buffer, millis, 'm', end, true, (padded && end != pos) ? 3 : 0);
            // appendUnit wrote the 'm', and this adds the 's' to complete "ms".
            buffer[end] = 's';
            end++;
        }
        return end;
    }

    @RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
    public static void formatDuration(long duration, StringBuilder stringBuilder) {
        synchronized (SYNC_LOCK) {
            // fieldLen 0 turns off both space padding and zero padding.
            int length = formatDurationToBuffer(duration, 0);
            stringBuilder.append(BUFFER, 0, length);
        }
    }

    @RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
    public static void formatDuration(long duration, PrintWriter printWriter, int fieldLen) {
        synchronized (SYNC_LOCK) {
            int length = formatDurationToBuffer(duration, fieldLen);
            printWriter.print(new String(BUFFER, 0, length));
        }
    }

    @RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
    public static void formatDuration(long duration, PrintWriter printWriter) {
        formatDuration(duration, printWriter, 0);
    }

    @RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
    public static void formatDuration(long time, long now, PrintWriter printWriter) {
        // A time of 0 is shown as "--". Any other value is printed as the signed difference time -
        // now.
        if (time != 0) {
            formatDuration(time - now, printWriter, 0);
        } else {
            printWriter.print("--");
        }
    }

    private TimeUtils() {
    }
}
