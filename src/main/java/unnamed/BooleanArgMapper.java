/*
 * Function adapter that casts its argument to ArgValue and passes it, with the fixed allowEmpty
 * flag, to ArgValueMappers.map.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class BooleanArgMapper implements Function1 {
    public final boolean allowEmpty;


    public BooleanArgMapper(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }


    @Override
    public Object invoke(Object value) {
        return ArgValueMappers.map(this.allowEmpty, (ArgValue) value);
    }
}
