package unnamed;

public class NameFilterMapper implements ArgAction {
    public final String name;

    public NameFilterMapper(String name) {
        this.name = name;
    }

    @Override
    public Object invoke(Object value) {
        // Throws ClassCastException unless the value is a FilterModel.Group.Item.
        return FilterMappers.byName(this.name, (FilterModel.Group.Item) value);
    }
}
