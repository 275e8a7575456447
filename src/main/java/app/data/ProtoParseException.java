/*
 * Checked exception for parse errors, with factories for a negative size or limit and for input
 * ending early.
 */
package app.data;

import java.io.IOException;

public class ProtoParseException extends IOException {

    public ProtoParseException(String message) {
        super(message);
    }

    static ProtoParseException negativeSize() {
        return new ProtoParseException("A size or limit was negative.");
    }

    static ProtoParseException truncated() {
        return new ProtoParseException("The input ended before the given limit.");
    }
}
