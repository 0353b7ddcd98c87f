/*
 * Runs measurement tasks against lambda-backed clients and records what reaches them. LogEventTask
 * forwards its origin, name, parameters and two flags, using its own timestamp when given one and
 * otherwise its exposed timestamp field. ConditionalPropertiesTask always hands its receiver a
 * list: the service's answer when connected, and an empty list when the service is missing or
 * throws. A failing call leaves the client's last-call time at zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.RemoteException;
import com.google.android.gms.measurement.internal.zzo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTasksTest {

    @Test
    public void loggedEventUsesItsOwnTimestampOrTheTasks() {
        List<Object[]> logged = new ArrayList<>();
        // The lambda keeps all six arguments in call order, so the assertions can compare them by
        // position.
        AnalyticsClient client = new AnalyticsClient((origin, name, params, autoLogging, immediate, timestamp) ->
                logged.add(new Object[] {origin, name, params, autoLogging, immediate, timestamp}));
        Bundle params = new Bundle();

        new LogEventTask(client, 1234L, "app", "open", params, true, false).execute();
        // With a null timestamp the task logs the value of its own timestamp field, which the
        // assertion reads back.
        LogEventTask untimed = new LogEventTask(client, null, "app", "close", params, false, true);
        untimed.execute();

        assertEquals(List.of("app", "open", params, true, false, 1234L), List.of(logged.get(0)));
        assertEquals(List.of("app", "close", params, false, true, untimed.timestamp), List.of(logged.get(1)));
    }

    private static List<ArrayList> answers(MeasurementServiceClient client) {
        List<ArrayList> received = new ArrayList<>();
        new ConditionalPropertiesTask(client, "scope", "name", new zzo(), received::add).run();
        return received;
    }

    @Test
    public void conditionalPropertiesAreAlwaysSentToTheReceiver() {
        List<String> properties = List.of("p1", "p2");
        MeasurementServiceClient connected = new MeasurementServiceClient((scope, name, metadata) -> properties);
        assertEquals(List.of(properties), answers(connected));
        assertTrue(connected.lastServiceCallMillis > 0);

        // With no service the task still answers, with an empty list.
        assertEquals(List.of(List.of()), answers(new MeasurementServiceClient(null)));

        MeasurementServiceClient failing = new MeasurementServiceClient((scope, name, metadata) -> {
            throw new RemoteException("gone");
        });
        assertEquals(List.of(List.of()), answers(failing));
        // A RemoteException leaves the last-call time at zero, so the time is not stamped when the
        // call throws.
        assertEquals(0, failing.lastServiceCallMillis);
    }
}
