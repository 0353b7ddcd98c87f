/*
 * Dependency-injection component that builds the datatransport runtime graph from an application
 * Context. newBuilder returns an AppComponentBuilder, and setApplicationContext must be called
 * before build. build constructs an AppComponent, whose constructor wires every provider once
 * through initialize. getTransportRuntime and getEventStore then read from those stored providers.
 * Providers wrapped in DoubleCheck.provider return one cached instance per component.
 */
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
        /**
         * All provider fields are null until initialize runs from the constructor, and initialize
         * assigns them in dependency order.
         */
        public Provider executorProvider;
        public Provider contextProvider;
        public Provider creationContextFactoryProvider;
        public Provider metadataBackendRegistryProvider;
        public Provider schemaManagerProvider;
        public Provider packageNameProvider;
        public Provider eventStoreProvider;
        public Provider schedulerConfigProvider;
        public Provider workSchedulerProvider;
        public Provider defaultSchedulerProvider;
        public Provider uploaderProvider;
        public Provider workInitializerProvider;
        public Provider transportRuntimeProvider;

        // Wires the provider graph; each provider depends only on ones built before it.
        public final void initialize(Context context) {
            // The executor is wrapped in DoubleCheck, so every consumer wired below shares one
            // executor instance.
            this.executorProvider = DoubleCheck.provider(ExecutionModule_ExecutorFactory.create());
            // InstanceFactory hands back the given context on each get.
            this.contextProvider = InstanceFactory.create(context);
            this.creationContextFactoryProvider = CreationContextFactory_Factory.create(this.contextProvider, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create());
            // The cast depends on creationContextFactoryProvider still holding the raw
            // CreationContextFactory_Factory created just above. Wrapping that field in another
            // provider type would make this line throw ClassCastException.
            this.metadataBackendRegistryProvider = DoubleCheck.provider(MetadataBackendRegistry_Factory.create(this.contextProvider, (CreationContextFactory_Factory) this.creationContextFactoryProvider));
            this.schemaManagerProvider = SchemaManager_Factory.create(this.contextProvider, EventStoreModule_DbNameFactory.create(), EventStoreModule_SchemaVersionFactory.create());
            this.packageNameProvider = DoubleCheck.provider(EventStoreModule_PackageNameFactory.create(this.contextProvider));
            // The event store is wrapped in DoubleCheck, so the scheduler, uploader and work
            // initializer below all receive the same store, even where it is passed for several
            // parameters.
            this.eventStoreProvider = DoubleCheck.provider(SQLiteEventStore_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), EventStoreModule_StoreConfigFactory.create(), this.schemaManagerProvider, this.packageNameProvider));
            this.schedulerConfigProvider = SchedulingConfigModule_ConfigFactory.create(TimeModule_EventClockFactory.create());
            // As above, the cast requires schedulerConfigProvider to remain the raw
            // SchedulingConfigModule_ConfigFactory assigned on the previous line.
            this.workSchedulerProvider = SchedulingModule_WorkSchedulerFactory.create(this.contextProvider, this.eventStoreProvider, (SchedulingConfigModule_ConfigFactory) this.schedulerConfigProvider, TimeModule_UptimeClockFactory.create());
            // The cast likewise requires workSchedulerProvider to stay the raw factory, and
            // eventStoreProvider is passed for two separate parameters.
            this.defaultSchedulerProvider = DefaultScheduler_Factory.create(this.executorProvider, this.metadataBackendRegistryProvider, (SchedulingModule_WorkSchedulerFactory) this.workSchedulerProvider, this.eventStoreProvider, this.eventStoreProvider);
            this.uploaderProvider = Uploader_Factory.create(this.contextProvider, this.metadataBackendRegistryProvider, this.eventStoreProvider, this.workSchedulerProvider, this.executorProvider, this.eventStoreProvider, TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), this.eventStoreProvider);
            this.workInitializerProvider = WorkInitializer_Factory.create(this.executorProvider, this.eventStoreProvider, this.workSchedulerProvider, this.eventStoreProvider);
            // Because the runtime is wrapped in DoubleCheck, repeated getTransportRuntime calls on
            // one component return the same runtime.
            this.transportRuntimeProvider = DoubleCheck.provider(TransportRuntime_Factory.create(TimeModule_EventClockFactory.create(), TimeModule_UptimeClockFactory.create(), this.defaultSchedulerProvider, this.uploaderProvider, this.workInitializerProvider));
        }

        @Override
        public TransportRuntime getTransportRuntime() {
            // Each call goes through transportRuntimeProvider; whether the instance is shared
            // depends on how that provider was built.
            return (TransportRuntime) this.transportRuntimeProvider.get();
        }

        /**
         * Wiring happens inside the constructor, so a component returned by build is already fully
         * initialized.
         */
        public AppComponent(Context context) {
            this.self = this;
            initialize(context);
        }

        @Override
        public EventStore getEventStore() {
            // Goes through the DoubleCheck-wrapped eventStoreProvider, so this returns the same
            // store the scheduler and uploader were given.
            return (EventStore) this.eventStoreProvider.get();
        }
    }

    public static final class AppComponentBuilder implements TransportRuntimeComponent.Builder {
        public Context context;

        public AppComponentBuilder() {
        }

        @Override
        public AppComponentBuilder setApplicationContext(Context context) {
            // A null context fails here immediately rather than later in build.
            this.context = Preconditions.checkNotNull(context);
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
     * Each call returns a fresh builder, and components built separately do not share their cached
     * instances.
     */
    public static TransportRuntimeComponent.Builder newBuilder() {
        return new AppComponentBuilder();
    }
}
