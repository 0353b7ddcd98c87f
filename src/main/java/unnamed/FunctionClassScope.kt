package unnamed

class FunctionClassScope(
    storageManager: StorageManager,
    containingClass: FunctionClassDescriptor,
) : BaseClassScope(storageManager, containingClass) {
    /**
     * Only Function and SuspendFunction kinds declare an invoke; they differ only in isSuspend.
     * Other kinds declare nothing.
     */
    override fun computeDeclaredFunctions(): List<InvokeDescriptor> =
        when ((containingClass as FunctionClassDescriptor).functionKind) {
            FunctionKind.Function -> listOf(
                InvokeDescriptor.create(containingClass as FunctionClassDescriptor, isSuspend = false)
            )

            FunctionKind.SuspendFunction -> listOf(
                InvokeDescriptor.create(containingClass as FunctionClassDescriptor, isSuspend = true)
            )

            else -> emptyList()
        }
}
