/*
 * Holds a list of filters and a default index as a value object. equals, hashCode and toString all
 * cover both fields, so two instances with equal lists and the same index compare equal.
 */
package pdb.app.base.wigets.filter;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Filters {
    public final int defaultPIndex;
    public final List filter;

    /**
     * Neither argument is checked: filter may be null, and defaultPIndex is not compared against
     * the list size.
     */
    public Filters(List filter, int defaultPIndex) {
        this.filter = filter;
        this.defaultPIndex = defaultPIndex;
    }

    public final int getDefaultPIndex() {
        return this.defaultPIndex;
    }

    public final List getFilters() {
        return this.filter;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Filters)) {
            return false;
        }
        Filters filters = (Filters) obj;
        if (Intrinsics.areEqual(this.filter, filters.filter) && this.defaultPIndex == filters.defaultPIndex) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null list counts as 0. For example, filter null and defaultPIndex 2 give 0 * 31 + 2 =
        // 2.
        return ((this.filter == null ? 0 : this.filter.hashCode()) * 31) + Integer.hashCode(this.defaultPIndex);
    }

    @Override
    public String toString() {
        return "Filters(filter=" + this.filter + ", defaultPIndex=" + this.defaultPIndex + ")";
    }
}
