package unnamed

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionInvokeDescriptor
import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionTypeKind
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.scopes.ResolutionScope
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

// kotlin-reflect ships these classes without Kotlin metadata, so Kotlin sees them as Java classes:
// objects are reached through INSTANCE, the invoke factory through its static field, and the
// interface default of recordLookup is called explicitly.
private val invokeFactory: FunctionInvokeDescriptor.Factory = FunctionInvokeDescriptor.Factory

class FunctionClassScope(
    storageManager: StorageManager,
    containingClass: FunctionClassDescriptor,
) : GivenFunctionsMemberScope(storageManager, containingClass) {
    /**
     * Only Function and SuspendFunction kinds declare an invoke; they differ only in isSuspend.
     * Other kinds declare nothing.
     */
    override fun computeDeclaredFunctions(): List<FunctionInvokeDescriptor> =
        when ((containingClass as FunctionClassDescriptor).functionTypeKind) {
            FunctionTypeKind.Function.INSTANCE -> listOf(
                invokeFactory.create(containingClass as FunctionClassDescriptor, /* isSuspend = */ false)
            )

            FunctionTypeKind.SuspendFunction.INSTANCE -> listOf(
                invokeFactory.create(containingClass as FunctionClassDescriptor, /* isSuspend = */ true)
            )

            else -> emptyList()
        }

    override fun recordLookup(name: Name, location: LookupLocation) =
        ResolutionScope.DefaultImpls.recordLookup(this, name, location)
}
