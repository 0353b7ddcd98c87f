package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Function object that casts its argument to an ElementTree leaf and passes it, with the stored
 * scope, to ScopeResolver.selectByScope.
 */
public class ScopeMapper implements Function1 {
    public final String scope;

    public ScopeMapper(String scope) {
        this.scope = scope;
    }

    @Override
    public Object invoke(Object namedElement) {
        return ScopeResolver.selectByScope(scope, (ElementTree.Node.Leaf) namedElement);
    }
}
