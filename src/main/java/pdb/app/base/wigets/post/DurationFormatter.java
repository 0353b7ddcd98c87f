/*
 * Turns a float count of seconds into display text. One formatter shows values above 60 as
 * zero-padded minutes and seconds (mm:ss) and smaller values as whole seconds followed by a
 * double-quote mark. The other does the same but turns anything at or below 1 into "1". Both are
 * shared static instances reached through the formatters constant.
 */
package pdb.app.base.wigets.post;

public interface DurationFormatter {
    /**
     * This exposes the singleton holder through the interface, so callers can reach both
     * formatters without naming DurationFormats.
     */
    public static final DurationFormats formatters = DurationFormats.INSTANCE;

    String formatDuration(float value);

    String formatPlain(float value);

    public static final class DurationFormats {
        public static final DurationFormats INSTANCE = new DurationFormats();
        public static final DurationFormatter durationFormat = new DurationFormatter() {
            @Override
            public String formatPlain(float value) {
                return null;
            }

            @Override
            public String formatDuration(float value) {
                // Exactly 60 is not over 60, so it gives 60". Example: 125.7 gives minutes 2.095,
                // printed "02", and seconds 5.7, printed "05", for "02:05". Minutes of 10 or more
                // get no padding, so values of 6000 and up print three or more minute digits.
                if (value > 60.0f) {
                    float minutes = value / 60;
                    float seconds = value % 60;
                    StringBuilder sb = new StringBuilder();
                    if (minutes < 10.0f) {
                        sb.append("0");
                    }
                    sb.append((int) minutes);
                    sb.append(":");
                    if (seconds < 10.0f) {
                        sb.append("0");
                    }
                    sb.append((int) seconds);
                    return sb.toString();
                }
                // floor rounds toward negative infinity, so -1.5 gives -2", whereas the int cast
                // in the other formatter would give -1".
                return ((int) Math.floor(value)) + "\"";
            }
        };
        public static final DurationFormatter durationFormatMinOne = new DurationFormatter() {
            @Override
            public String formatPlain(float value) {
                return null;
            }

            @Override
            public String formatDuration(float value) {
                // Any value at or below 1, including zero and negatives, returns "1" with no quote
                // mark. For example, 0.3 gives "1".
                if (value <= 1.0f) {
                    return "1";
                }
                if (value > 60.0f) {
                    float minutes = value / 60;
                    float seconds = value % 60;
                    StringBuilder sb = new StringBuilder();
                    if (minutes < 10.0f) {
                        sb.append("0");
                    }
                    sb.append((int) minutes);
                    sb.append(":");
                    if (seconds < 10.0f) {
                        sb.append("0");
                    }
                    sb.append((int) seconds);
                    return sb.toString();
                }
                // Only values in (1, 60] reach here, so truncation matches flooring. For example,
                // 59.9 gives 59".
                return (int) value + "\"";
            }
        };

        /**
         * Both getters return the same static instances every time, so they hold no state per
         * caller.
         */
        public final DurationFormatter getDurationFormat() {
            return durationFormat;
        }

        public final DurationFormatter getDurationFormatMinOne() {
            return durationFormatMinOne;
        }
    }
}
