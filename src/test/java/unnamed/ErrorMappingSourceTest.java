/*
 * Checks that ErrorMappingSource hands an upstream Single's error to a handler before passing that
 * same error downstream, and leaves successes untouched. When the handler itself throws, both
 * failures arrive together as a CompositeException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import io.reactivex.Single;
import io.reactivex.exceptions.CompositeException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ErrorMappingSourceTest {
    private final IOException error = new IOException("down");

    @Test
    public void handlerSeesTheErrorBeforeItIsPassedOn() {
        List<Throwable> seen = new ArrayList<>();
        new ErrorMappingSource(Single.error(error), e -> seen.add((Throwable) e)).test().assertError(error);
        assertEquals(1, seen.size());
        assertSame(error, seen.get(0));
        // A successful source never calls the handler, so the count stays at one.
        new ErrorMappingSource(Single.just(1), e -> seen.add((Throwable) e)).test().assertValue(1);
        assertEquals(1, seen.size());
    }

    @Test
    public void aThrowingHandlerIsCombinedWithTheError() {
        IllegalStateException thrown = new IllegalStateException("handler");
        Throwable result = (Throwable) new ErrorMappingSource(Single.error(error), e -> {
            throw thrown;
        }).test().errors().get(0);
        // The upstream error comes first and the handler's exception second in the composite.
        List<Throwable> both = ((CompositeException) result).getExceptions();
        assertSame(error, both.get(0));
        assertSame(thrown, both.get(1));
    }
}
