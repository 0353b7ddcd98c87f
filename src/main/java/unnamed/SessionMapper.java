package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton function object that casts its argument to MappableElement and delegates to
 * ElementMapping.map.
 */
public class SessionMapper implements Function1 {

    public static final SessionMapper INSTANCE = new SessionMapper();

    @Override
    public Object invoke(Object namedElement) {
        return ElementMapping.map((MappableElement) namedElement);
    }
}
