package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Function object that casts its argument to an ElementTree leaf and passes it, with the stored
 * name, to ScopeResolver.selectByName.
 */
public class NamedSelector implements Function1 {

    public final String name;

    public NamedSelector(String name) {
        this.name = name;
    }

    @Override
    public Object invoke(Object namedElement) {
        return ScopeResolver.selectByName(name, (ElementTree.Node.Leaf) namedElement);
    }
}
