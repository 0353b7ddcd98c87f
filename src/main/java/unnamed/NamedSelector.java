package unnamed;

public class NamedSelector implements ArgAction {

    public final String name;

    public NamedSelector(String name) {
        this.name = name;
    }

    @Override
    public Object invoke(Object namedElement) {
        return ScopeResolver.selectByName(name, (ElementTree.Node.Leaf) namedElement);
    }
}
