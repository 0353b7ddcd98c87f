package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import javax.inject.Provider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiComponentsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void transportRuntimeGraphIsBuiltOncePerComponent() {
        lxb component = DaggerComponents.newBuilder().a(context).build();
        assertSame(component.h(), component.h());
        assertTrue(component.d() instanceof SQLiteEventStore);
        assertSame(component.d(), component.d());
        assertNotSame(component.h(), DaggerComponents.newBuilder().a(context).build().h());
    }

    @Test(expected = IllegalStateException.class)
    public void transportRuntimeGraphNeedsAContext() {
        DaggerComponents.newBuilder().build();
    }

    @Test
    public void contextComponentIsMadeFromItsProviders() {
        ComponentConfig config = new ComponentConfig() {};
        ContextComponent component = new ContextComponentFactory(() -> config, null, new ContextHolder(context)).get();
        assertSame(config, component.config);
        assertSame(SharedDependencies.getInstance(), component.shared);
        assertSame(context, component.context);
    }

    @Test
    public void boundComponentIsNewOnEveryCall() {
        ComponentSource source = new ComponentSource() {};
        ComponentBinding binding = new ComponentBinding() {};
        BoundComponent component = BoundComponentFactory.create(source, binding);
        assertSame(source, component.source);
        assertSame(binding, component.binding);
        assertNotSame(component, BoundComponentFactory.create(source, binding));
    }

    /** A provider that is also each module the view component factory casts to. */
    private static final class Modules implements Provider<Object>, ViewSpecModule, ViewModule, ViewBinderModule,
            ViewCallbacksModule, ViewObserverModule {
        final ViewSpec spec = new ViewSpec() {};
        final View view;
        final ViewBinder binder = new ViewBinder() {};
        final ViewCallbacks callbacks = new ViewCallbacks() {};
        final ViewObserver observer = new ViewObserver() {};

        Modules(Context context) {
            view = new View(context);
        }

        public Object get() { throw new UnsupportedOperationException(); }
        public ViewSpec provideViewSpec() { return spec; }
        public View provideView() { return view; }
        public ViewBinder provideViewBinder() { return binder; }
        public ViewCallbacks provideViewCallbacks() { return callbacks; }
        public ViewObserver provideViewObserver() { return observer; }
    }

    @Test
    public void viewComponentResolvesItsProvidersAndKeepsOneLazy() {
        Modules modules = new Modules(context);
        ViewSession session = new ViewSession() {};
        ViewRenderer renderer = new ViewRenderer() {};
        Executor executor = Runnable::run;
        AtomicInteger lazyCalls = new AtomicInteger();
        ViewSessionFactory sessions = () -> session;

        ViewComponent component = new ViewComponentFactory(sessions, () -> context, modules, modules, modules, modules,
                modules, () -> renderer, () -> "lazy" + lazyCalls.incrementAndGet(), () -> executor).get();

        assertSame(session, component.viewSession);
        assertSame(context, component.context);
        assertSame(modules.spec, component.viewSpec);
        assertSame(modules.view, component.view);
        assertSame(modules.binder, component.viewBinder);
        assertSame(modules.callbacks, component.viewCallbacks);
        assertSame(modules.observer, component.viewObserver);
        assertSame(renderer, component.viewRenderer);
        assertSame(executor, component.executor);
        assertEquals(0, lazyCalls.get());
        assertEquals("lazy1", component.lazyDependency.get());
        assertEquals("lazy1", component.lazyDependency.get());
    }

    @Test
    public void contextBindingUsesTheDefaultExecutor() {
        ContextSource source = new ContextSource() {};
        ContextBinding binding = (ContextBinding) new ContextProvider(() -> source, null).get();
        assertSame(source, binding.source);
        assertSame(ExecutorRegistry.defaultExecutor(), binding.executor);
    }
}
