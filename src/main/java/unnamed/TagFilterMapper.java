/*
 * Function adapter passing its fixed tag and the argument, cast to FilterModel.Group.Item, to
 * FilterMappers.byTag.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public class TagFilterMapper implements Function1 {
    public final String tag;

    public TagFilterMapper(String tag) {
        this.tag = tag;
    }

    @Override
    public Object invoke(Object value) {
        return FilterMappers.byTag(this.tag, (FilterModel.Group.Item) value);
    }
}
