package unnamed;

public abstract class DescriptorVisibility {
    public abstract VisibilityKind getDescriptor();

    public abstract String getName();

    public abstract boolean isVisibleFrom(ReceiverInfo receiver, VisibleDeclaration what, ContainingDeclaration from, boolean useSpecialRules);

    public abstract DescriptorVisibility normalize();

    public final Integer compareVisibility(DescriptorVisibility visibility) {
        Intrinsics.checkNotNullParameter(visibility, "visibility");
        return getDescriptor().compareWith(visibility.getDescriptor());
    }

    public final boolean isVisible() {
        return getDescriptor().isPublicApi();
    }

    @Override
    public final String toString() {
        return getDescriptor().toString();
    }
}
