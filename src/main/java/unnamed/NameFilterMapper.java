/*
 * Function adapter passing its fixed name and the argument, cast to FilterModel.Group.Item, to
 * FilterMappers.byName.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class NameFilterMapper implements Function1 {
    public final String name;

    public NameFilterMapper(String name) {
        this.name = name;
    }

    @Override
    public Object invoke(Object value) {
        return FilterMappers.byName(this.name, (FilterModel.Group.Item) value);
    }
}
