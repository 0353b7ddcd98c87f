/*
 * Appends protobuf text-format lines to a shared StringBuilder. printField writes one named field
 * and recurses through a group's own print two spaces deeper, and escapeBytes renders byte strings
 * with C-style escapes.
 */
package unnamed;

import com.google.protobuf.ByteString;

/**
 * Prints fields in protobuf's text form, one per line at the given indent.
 */
public final class MessageTextPrinter {
    private MessageTextPrinter() {
    }

    /**
     * Bytes print quoted and escaped, a group prints its own fields between braces two spaces
     * deeper, and any other value prints as itself.
     */
    public static void printField(StringBuilder buffer, int indent, String name, Object value) {
        // Every field starts with a newline, so the output begins with one and no two fields share
        // a line.
        buffer.append('\n');
        indent(buffer, indent);
        buffer.append(name);
        if (value instanceof ByteString) {
            buffer.append(": \"").append(escapeBytes((ByteString) value)).append('"');
        } else if (value instanceof UnknownFieldStore) {
            buffer.append(" {");
            ((UnknownFieldStore) value).print(buffer, indent + 2);
            // The closing brace sits on its own line, at the field's own indent.
            buffer.append('\n');
            indent(buffer, indent);
            buffer.append('}');
        } else {
            buffer.append(": ").append(value);
        }
    }

    private static void indent(StringBuilder buffer, int indent) {
        for (int i = 0; i < indent; i++) {
            buffer.append(' ');
        }
    }

    // Printable ASCII stays as it is, quotes and backslashes are escaped, and every other byte
    // becomes a three-digit octal escape.
    private static String escapeBytes(ByteString bytes) {
        StringBuilder out = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); i++) {
            // Masking turns the signed byte into a value from 0 to 255, so the range checks and
            // the shifts work.
            int b = bytes.byteAt(i) & 0xFF;
            if (b == '"' || b == '\'' || b == '\\') {
                out.append('\\').append((char) b);
            } else if (b >= 0x20 && b <= 0x7e) {
                out.append((char) b);
            } else {
                // Writes three octal digits, from the top two bits down; for example, 10 gives
                // \012 and 200 gives \310.
                out.append('\\').append((char) ('0' + (b >>> 6))).append((char) ('0' + ((b >>> 3) & 7))).append((char) ('0' + (b & 7)));
            }
        }
        return out.toString();
    }
}
