/*
 * Exercises Kotlin reflection descriptor helpers. A DescriptorVisibility wrapper is built over a
 * compiler Visibility. A DescriptorResolver throws until its resolver has been set. A
 * FunctionClassScope contributes the invoke member of built-in function classes. The of helper
 * implements only what the interface requires, and its isVisibleFrom always answers true. Because
 * hidden still reports not visible, compareVisibility, isVisible and toString must come from the
 * interface and work from the wrapped descriptor or name, not from isVisibleFrom.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collection;
import kotlin.UninitializedPropertyAccessException;
import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns;
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptorWithVisibility;
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass;
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.receivers.ReceiverValue;
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager;
import org.junit.Test;

public class DescriptorTest {
    private static DescriptorVisibility of(Visibility visibility) {
        return new DescriptorVisibility() {
            public Visibility getDescriptor() { return visibility; }
            public String getName() { return visibility.getInternalDisplayName(); }
            // Always true, so the differing isVisible results below cannot come from this method.
            public boolean isVisibleFrom(ReceiverValue receiver, DeclarationDescriptorWithVisibility what, DeclarationDescriptor from, boolean useSpecialRules) { return true; }
            public DescriptorVisibility normalize() { return this; }
        };
    }

    @Test
    public void visibilityComparesAndPrintsItsDescriptor() {
        DescriptorVisibility visible = of(Visibilities.Public.INSTANCE);
        DescriptorVisibility hidden = of(Visibilities.Private.INSTANCE);
        // Public ranks above private, so comparing the public wrapper against the private one
        // gives a positive number.
        assertTrue(visible.compareVisibility(hidden) > 0);
        assertTrue(visible.isVisible());
        assertFalse(hidden.isVisible());
        assertEquals("public", visible.toString());
    }

    @Test(expected = UninitializedPropertyAccessException.class)
    public void resolverMustBeSetBeforeResolving() {
        // A dynamic proxy answers every JavaClass call with null; the test only needs some
        // JavaClass instance, because the expected failure is the lateinit resolver that was never
        // set.
        JavaClass javaClass = (JavaClass) Proxy.newProxyInstance(JavaClass.class.getClassLoader(), new Class[]{JavaClass.class}, (proxy, method, args) -> null);
        new DescriptorResolver().resolveClass(javaClass);
    }

    private static Collection<? extends SimpleFunctionDescriptor> invokes(Object descriptor) {
        // NO_LOCKS storage needs no synchronization in this single-threaded test, and the scope is
        // asked only for members named invoke.
        return new FunctionClassScope(LockBasedStorageManager.NO_LOCKS, (FunctionClassDescriptor) descriptor)
                .getContributedFunctions(Name.identifier("invoke"), NoLookupLocation.FROM_TEST);
    }

    @Test
    public void functionClassesDeclareOneInvoke() {
        DefaultBuiltIns builtIns = DefaultBuiltIns.Companion.getInstance();
        // getFunction(1) is the built-in one-parameter function class; its scope must yield
        // exactly one invoke, and that invoke is not suspending.
        Collection<? extends SimpleFunctionDescriptor> plain = invokes(builtIns.getFunction(1));
        assertEquals(1, plain.size());
        assertFalse(plain.iterator().next().isSuspend());
        // The suspend function class of the same arity yields a suspending invoke.
        assertTrue(invokes(builtIns.getSuspendFunction(1)).iterator().next().isSuspend());
    }
}
