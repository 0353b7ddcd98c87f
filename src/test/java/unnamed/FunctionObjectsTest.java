package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FunctionObjectsTest {
    private static ElementTree.Node.Leaf leaf(String name, String scope) {
        return new ElementTree.Node.Leaf() {
            public String getName() { return name; }
            public String getScope() { return scope; }
        };
    }

    private static FilterModel.Group.Item item(String name, String tag) {
        return new FilterModel.Group.Item() {
            public String getName() { return name; }
            public String getTag() { return tag; }
        };
    }

    @Test
    public void mappersForwardTheirArgument() {
        assertEquals("n", SessionMapper.INSTANCE.invoke((MappableElement) () -> "n"));
        assertEquals("e", SnapshotMapper.INSTANCE.invoke((EntitySnapshot) () -> "e"));
    }

    @Test
    public void selectorsMatchNameOrScope() {
        assertEquals(true, new NamedSelector("a").invoke(leaf("a", "s")));
        assertEquals(false, new NamedSelector("b").invoke(leaf("a", "s")));
        assertEquals(true, new ScopeMapper("s").invoke(leaf("a", "s")));
    }

    @Test
    public void filterMappersMatchTagOrName() {
        assertEquals(true, new TagFilterMapper("t").invoke(item("n", "t")));
        assertEquals(false, new NameFilterMapper("x").invoke(item("n", "t")));
    }

    @Test
    public void booleanArgMapperCountsEmptyOnlyWhenAllowed() {
        ArgValue empty = () -> "";
        assertEquals(true, new BooleanArgMapper(true).invoke(empty));
        assertEquals(false, new BooleanArgMapper(false).invoke(empty));
        assertEquals(false, new BooleanArgMapper(true).invoke((ArgValue) () -> null));
    }

    @Test(expected = ClassCastException.class)
    public void mapperRejectsAnotherType() {
        new TagFilterMapper("t").invoke("not an item");
    }
}
