/*
 * Checks TimeUtils.formatDuration in its builder, writer and two-time forms. format sends one
 * duration through a PrintWriter and returns the text after a flush.
 */
package android.support.v4.util;

import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;

public class TimeUtilsTest {
    private static String format(long duration, int fieldLen) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        TimeUtils.formatDuration(duration, writer, fieldLen);
        writer.flush();
        return out.toString();
    }

    @Test
    public void printsEachUnitAndTheSign() {
        StringBuilder builder = new StringBuilder();
        // 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, one of each unit.
        TimeUtils.formatDuration(90061001L, builder);
        assertEquals("+1d1h1m1s1ms", builder.toString());
        assertEquals("+3s40ms", format(3040, 0));
        assertEquals("-1s500ms", format(-1500, 0));
    }

    @Test
    public void fieldWidthPadsDigitsAndAlignsRight() {
        // With a width, inner fields are zero-padded ("01s", "001ms") and the 11-character result
        // gets one leading space to fill 12.
        assertEquals(" +1m01s001ms", format(61001, 12));
        // A width smaller than the text does not cut it.
        assertEquals("+5ms", format(5, 3));
        // Zero prints as a bare "0" with no sign, padded on the left to the width.
        assertEquals("    0", format(0, 5));
        assertEquals("0", format(0, 0));
    }

    @Test
    public void twoTimeFormPrintsTheDifferenceOrDashesWhenUnset() {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        // A time of 0 prints "--"; 2000 against 500 prints the difference, 1500 ms.
        TimeUtils.formatDuration(0, 500, writer);
        TimeUtils.formatDuration(2000, 500, writer);
        writer.flush();
        assertEquals("--+1s500ms", out.toString());
    }
}
