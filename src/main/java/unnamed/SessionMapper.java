package unnamed;

public class SessionMapper implements ArgAction {

    public static final SessionMapper INSTANCE = new SessionMapper();

    @Override
    public Object invoke(Object namedElement) {
        return ElementMapping.map((MappableElement) namedElement);
    }
}
