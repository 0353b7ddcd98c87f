package unnamed;

public class ScopeMapper implements ArgAction {
    public final String scope;

    public ScopeMapper(String scope) {
        this.scope = scope;
    }

    @Override
    public Object invoke(Object namedElement) {
        return ScopeResolver.selectByScope(scope, (ElementTree.Node.Leaf) namedElement);
    }
}
