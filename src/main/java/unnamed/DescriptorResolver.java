package unnamed;

public final class DescriptorResolver implements ClassResolver {
    public JavaClassResolver resolver;

    @Override
    public ClassDescriptorHandle resolveClass(JavaClassElement javaClass) {
        Intrinsics.checkNotNullParameter(javaClass, "javaClass");
        return getResolver().resolveClass(javaClass);
    }

    public final JavaClassResolver getResolver() {
        JavaClassResolver current = resolver;
        if (current != null) {
            return current;
        }
        Intrinsics.throwUninitializedPropertyAccessException("resolver");
        return null;
    }

    public final void setResolver(JavaClassResolver value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        resolver = value;
    }
}
