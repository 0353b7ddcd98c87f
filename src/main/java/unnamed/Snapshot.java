package unnamed;

import java.util.Set;

public final class Snapshot {
    public final Set values;

    public Snapshot(Set values) {
        this.values = values;
    }
}
