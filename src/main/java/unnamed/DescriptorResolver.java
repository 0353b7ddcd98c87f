/*
 * Resolves Java classes to class descriptors by delegating to a JavaDescriptorResolver held in a
 * lateinit-style field. setResolver must be called before resolveClass, because getResolver throws
 * an uninitialized-property exception while the field is still null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.ModuleClassResolver;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass;
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JavaDescriptorResolver;

public final class DescriptorResolver implements ModuleClassResolver {
    public JavaDescriptorResolver resolver;

    @Override
    public ClassDescriptor resolveClass(JavaClass javaClass) {
        Intrinsics.checkNotNullParameter(javaClass, "javaClass");
        return getResolver().resolveClass(javaClass);
    }

    public final JavaDescriptorResolver getResolver() {
        JavaDescriptorResolver current = resolver;
        if (current != null) {
            return current;
        }
        // This call always throws, so the return after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("resolver");
        return null;
    }

    public final void setResolver(JavaDescriptorResolver value) {
        // Null is rejected here, matching the non-null property type.
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        resolver = value;
    }
}
