package app.data;

abstract class CodedReader {

    public abstract int getTotalBytesRead();

    // Sets a new limit and returns the one it replaces.
    public abstract int pushLimit(int byteLimit) throws ProtoParseException;
}
