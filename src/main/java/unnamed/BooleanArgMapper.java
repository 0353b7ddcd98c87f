package unnamed;

public class BooleanArgMapper implements ArgAction {
    public final boolean allowEmpty;


    public BooleanArgMapper(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }


    @Override
    public Object invoke(Object value) {
        // Throws ClassCastException unless the value is an ArgValue.
        return ArgValueMappers.map(this.allowEmpty, (ArgValue) value);
    }
}
