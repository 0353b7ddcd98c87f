/*
 * Abstract writer of bytes to an OutputTarget, with one volatile static instance slot shared
 * across threads.
 */
package unnamed;

import java.io.IOException;

public abstract class ByteWriter {
    public static volatile ByteWriter instance;

    public abstract void writeTo(OutputTarget target) throws IOException;
}
