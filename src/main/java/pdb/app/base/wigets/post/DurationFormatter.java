package pdb.app.base.wigets.post;

import kotlin.jvm.internal.Intrinsics;

public interface DurationFormatter {
    public static final DurationFormats formatters = DurationFormats.INSTANCE;

    String formatDuration(float f);

    String formatPlain(float f);

    public static final class DurationFormats {
        public static final DurationFormats INSTANCE = new DurationFormats();
        /**
         * Values above 60 become zero-padded M:S, and others become whole seconds followed by a
         * double quote. For example, 125.7 gives 2 minutes and 5.7 seconds, shown as "02:05".
         * Exactly 60 gives 60". Minute counts of 10 or more are not padded.
         */
        public static final DurationFormatter durationFormat = new DurationFormatter() {
            @Override
            public String formatPlain(float value) {
                // formatPlain returns null in both formatters.
                return null;
            }

            @Override
            public String formatDuration(float value) {
                String sb;
                if (value > 60.0f) {
                    float f = 60;
                    float f2 = value / f;
                    float f3 = value % f;
                    StringBuilder sb2 = new StringBuilder();
                    if (f2 < 10.0f) {
                        sb2.append("0");
                    }
                    sb2.append((int) f2);
                    sb2.append(":");
                    if (f3 < 10.0f) {
                        sb2.append("0");
                    }
                    sb2.append((int) f3);
                    String sb3 = sb2.toString();
                    Intrinsics.checkNotNullExpressionValue(sb3, "toString(...)");
                    return sb3;
                }
                // This floors before casting, so negatives round down. For example, -0.5 gives
                // -1".
                sb = ((int) (float) Math.floor(value)) + "\"";
                Intrinsics.checkNotNullExpressionValue(sb, "toString(...)");
                return sb;
            }
        };
        public static final DurationFormatter durationFormatMinOne = new DurationFormatter() {
            @Override
            public String formatPlain(float value) {
                return null;
            }

            @Override
            public String formatDuration(float value) {
                // Any value up to 1, including zero and negatives, gives "1" with no quote mark.
                if (value <= 1.0f) {
                    return "1";
                }
                if (value > 60.0f) {
                    float f = 60;
                    float f2 = value / f;
                    float f3 = value % f;
                    StringBuilder sb = new StringBuilder();
                    if (f2 < 10.0f) {
                        sb.append("0");
                    }
                    sb.append((int) f2);
                    sb.append(":");
                    if (f3 < 10.0f) {
                        sb.append("0");
                    }
                    sb.append((int) f3);
                    String sb2 = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
                    return sb2;
                }
                // The cast truncates toward zero. For example, 59.9 gives 59".
                String i = (int) value + "\"";
                Intrinsics.checkNotNullExpressionValue(i, "toString(...)");
                return i;
            }
        };

        public final DurationFormatter getDurationFormat() {
            return durationFormat;
        }

        public final DurationFormatter getDurationFormatMinOne() {
            return durationFormatMinOne;
        }
    }
}
