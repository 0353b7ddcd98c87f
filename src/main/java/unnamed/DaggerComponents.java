package unnamed;

import android.content.Context;

public abstract class DaggerComponents {

    /**
     * Application component. All providers are created once in the constructor and reused by h()
     * and d().
     */
    public static final class AppComponent extends lxb {
        public final AppComponent self;
        public ed9 sharedProvider;
        public ed9 contextProvider;
        public ed9 contextFactoryProvider;
        public ed9 contextComponentProvider;
        public ed9 sessionSetupProvider;
        public ed9 sessionContextProvider;
        public ed9 sessionProvider;
        public ed9 clockConfigProvider;
        public ed9 schedulingProvider;
        public ed9 serviceSchedulerProvider;
        public ed9 serviceWorkerProvider;
        public ed9 serviceInitProvider;
        public ed9 serviceProvider;

        // Wires the provider graph; each provider depends only on ones built before it.
        public final void initialize(Context context) {
            // Fields are null until assigned here, so a line moved above one of its inputs would
            // pass null.
            this.sharedProvider = w03.a(sc3.a());
            this.contextProvider = yr5.a(context);
            this.contextFactoryProvider = ye2.a(this.contextProvider, eob.a(), fob.a());
            this.contextComponentProvider = w03.a(bf7.a(this.contextProvider, (ye2) this.contextFactoryProvider));
            this.sessionSetupProvider = a9a.a(this.contextProvider, xb3.a(), zb3.a());
            this.sessionContextProvider = w03.a(yb3.a(this.contextProvider));
            this.sessionProvider = w03.a(n6a.a(eob.a(), fob.a(), ac3.a(), this.sessionSetupProvider, this.sessionContextProvider));
            this.clockConfigProvider = n8a.b(eob.a());
            this.schedulingProvider = p8a.a(this.contextProvider, this.sessionProvider, (n8a) this.clockConfigProvider, fob.a());
            this.serviceSchedulerProvider = oo2.a(this.sharedProvider, this.contextComponentProvider, (p8a) this.schedulingProvider, this.sessionProvider, this.sessionProvider);
            this.serviceWorkerProvider = o8c.a(this.contextProvider, this.contextComponentProvider, this.sessionProvider, this.schedulingProvider, this.sharedProvider, this.sessionProvider, eob.a(), fob.a(), this.sessionProvider);
            this.serviceInitProvider = e4d.a(this.sharedProvider, this.sessionProvider, this.schedulingProvider, this.sessionProvider);
            this.serviceProvider = w03.a(mxb.a(eob.a(), fob.a(), this.serviceSchedulerProvider, this.serviceWorkerProvider, this.serviceInitProvider));
        }

        @Override
        public kxb h() {
            // Each call goes through serviceProvider; whether the instance is shared depends on
            // how that provider was built.
            return (kxb) this.serviceProvider.get();
        }

        public AppComponent(Context context) {
            // self is set before initialize runs.
            this.self = this;
            initialize(context);
        }

        @Override
        public ub3 d() {
            return (ub3) this.sessionProvider.get();
        }
    }

    public static final class AppComponentBuilder implements lxb.a_2 {
        public Context context;

        public AppComponentBuilder() {
        }

        @Override
        public AppComponentBuilder a(Context context) {
            this.context = (Context) yr8.b(context);
            return this;
        }

        @Override
        public lxb build() {
            // The context is checked by yr8.a before the component is built, so build needs a(...)
            // called first.
            yr8.a(this.context, Context.class);
            return new AppComponent(this.context);
        }
    }

    /**
     * Every call returns a new builder, and each build creates a separate component with its own
     * providers.
     */
    public static lxb.a_2 newBuilder() {
        return new AppComponentBuilder();
    }
}
