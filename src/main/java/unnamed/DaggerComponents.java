package unnamed;

import android.content.Context;

import com.google.android.datatransport.runtime.ExecutionModule_ExecutorFactory;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.TransportRuntime_Factory;
import com.google.android.datatransport.runtime.backends.CreationContextFactory_Factory;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck;
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler_Factory;
import com.google.android.datatransport.runtime.scheduling.SchedulingConfigModule_ConfigFactory;
import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_DbNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_PackageNameFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_SchemaVersionFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStoreModule_StoreConfigFactory;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore_Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager_Factory;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;
import javax.inject.Provider;

public abstract class DaggerComponents {

    /**
     * Application component. All providers are created once in the constructor and reused by
     * getTransportRuntime() and getEventStore().
     */
    public static final class AppComponent extends TransportRuntimeComponent {
        public final AppComponent self;
        public Provider sharedProvider;
        public Provider contextProvider;
        public Provider contextFactoryProvider;
        public Provider contextComponentProvider;
        public Provider sessionSetupProvider;
        public Provider sessionContextProvider;
        public Provider sessionProvider;
        public Provider clockConfigProvider;
        public Provider schedulingProvider;
        public Provider serviceSchedulerProvider;
        public Provider serviceWorkerProvider;
        public Provider serviceInitProvider;
        public Provider serviceProvider;

        // Wires the provider graph; each provider depends only on ones built before it.
        public final void initialize(Context context) {
            // Fields are null until assigned here, so a line moved above one of its inputs would
            // pass null.
            this.sharedProvider = DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());
            this.contextProvider = InstanceFactory.create(context);
            this.contextFactoryProvider = CreationContextFactory_Factory.create(this.contextProvider, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create());
            this.contextComponentProvider = DoubleCheck.provider(MetadataBackendRegistry_Factory.create(this.contextProvider, (CreationContextFactory_Factory) this.contextFactoryProvider));
            this.sessionSetupProvider = SchemaManager_Factory.create(this.contextProvider, EventStoreModule_DbNameFactory.create(), EventStoreModule_SchemaVersionFactory.create());
            this.sessionContextProvider = DoubleCheck.provider(EventStoreModule_PackageNameFactory.create(this.contextProvider));
            this.sessionProvider = DoubleCheck.provider(SQLiteEventStore_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), EventStoreModule_StoreConfigFactory.create(), this.sessionSetupProvider, this.sessionContextProvider));
            this.clockConfigProvider = SchedulingConfigModule_ConfigFactory.create(TimeModule_EventClockFactory.create());
            this.schedulingProvider = SchedulingModule_WorkSchedulerFactory.create(this.contextProvider, this.sessionProvider, (SchedulingConfigModule_ConfigFactory) this.clockConfigProvider, TimeModule_UptimeClockFactory.create());
            this.serviceSchedulerProvider = DefaultScheduler_Factory.create(this.sharedProvider, this.contextComponentProvider, (SchedulingModule_WorkSchedulerFactory) this.schedulingProvider, this.sessionProvider, this.sessionProvider);
            this.serviceWorkerProvider = Uploader_Factory.create(this.contextProvider, this.contextComponentProvider, this.sessionProvider, this.schedulingProvider, this.sharedProvider, this.sessionProvider, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), this.sessionProvider);
            this.serviceInitProvider = WorkInitializer_Factory.create(this.sharedProvider, this.sessionProvider, this.schedulingProvider, this.sessionProvider);
            this.serviceProvider = DoubleCheck.provider(TransportRuntime_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), this.serviceSchedulerProvider, this.serviceWorkerProvider, this.serviceInitProvider));
        }

        @Override
        public TransportRuntime getTransportRuntime() {
            // Each call goes through serviceProvider; whether the instance is shared depends on
            // how that provider was built.
            return (TransportRuntime) this.serviceProvider.get();
        }

        public AppComponent(Context context) {
            // self is set before initialize runs.
            this.self = this;
            initialize(context);
        }

        @Override
        public EventStore getEventStore() {
            return (EventStore) this.sessionProvider.get();
        }
    }

    public static final class AppComponentBuilder implements TransportRuntimeComponent.Builder {
        public Context context;

        public AppComponentBuilder() {
        }

        @Override
        public AppComponentBuilder setApplicationContext(Context context) {
            this.context = (Context) Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public TransportRuntimeComponent build() {
            // The context is checked by Preconditions.checkBuilderRequirement before the component
            // is built, so build needs setApplicationContext(...) called first.
            Preconditions.checkBuilderRequirement(this.context, Context.class);
            return new AppComponent(this.context);
        }
    }

    /**
     * Every call returns a new builder, and each build creates a separate component with its own
     * providers.
     */
    public static TransportRuntimeComponent.Builder newBuilder() {
        return new AppComponentBuilder();
    }
}
