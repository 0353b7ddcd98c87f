package unnamed;

public final class ProtoMessageBuilder extends zlk implements dok {
    public ProtoMessageBuilder(ohk marker) {
        super(phk.d0());
    }

    public final ProtoMessageBuilder setEntry(nhk entry) {
        // Each setter calls t() before writing to b and returns this for chaining.
        t();
        phk.e0((phk) this.b, entry);
        return this;
    }

    public final ProtoMessageBuilder setCount(int count) {
        t();
        phk.g0((phk) this.b, count);
        return this;
    }
}
