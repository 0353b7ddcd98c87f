package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptorWithVisibility;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue;

/**
 * Abstract wrapper around a Visibility that subclasses supply through getDescriptor. Comparison,
 * the public-API check and toString all delegate to that Visibility. Naming, the visibility check
 * and normalization are left to subclasses.
 */
public abstract class DescriptorVisibility {
    public abstract Visibility getDescriptor();

    public abstract String getName();

    public abstract boolean isVisibleFrom(ReceiverValue receiver, DeclarationDescriptorWithVisibility what, DeclarationDescriptor from, boolean useSpecialRules);

    public abstract DescriptorVisibility normalize();

    public final Integer compareVisibility(DescriptorVisibility visibility) {
        Intrinsics.checkNotNullParameter(visibility, "visibility");
        // Returns the nullable result of Visibility.compareTo unchanged, so callers must handle
        // null as well as the ordering values.
        return getDescriptor().compareTo(visibility.getDescriptor());
    }

    public final boolean isVisible() {
        return getDescriptor().isPublicAPI();
    }

    @Override
    public final String toString() {
        return getDescriptor().toString();
    }
}
